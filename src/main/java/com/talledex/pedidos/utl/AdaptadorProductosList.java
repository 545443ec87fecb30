/*
 * Backs an Android list of products and narrows it by a search text. The constructor puts the same
 * list in two fields. productosList is what the view counts and draws. filtroList keeps the full
 * set, so every search runs against all products and not against the previous result. getView
 * draws one row per product and, depending on the session's application and stock settings, adds a
 * price or stock line. The filter swaps in its result and asks the view to redraw.
 */
package com.talledex.pedidos.utl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.act.PedidoFragment;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.sis.Sesion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdaptadorProductosList extends BaseAdapter implements Filterable {

    private Context context;
    private List<Productos> productosList;
    private List<Productos> filtroList;
    /**
     * Created on the first getFilter call and reused on later calls.
     */
    CustomFilter filtro;
    private PedidoFragment pedido;

    public AdaptadorProductosList(Context context, List<Productos> productoslist) {
        this.context = context;
        this.productosList = productoslist;
        this.filtroList = productoslist;
    }

    @Override
    public int getCount() {
        // Counts the list being shown, which after a search is the filtered list, not the full
        // set.
        return productosList.size();
    }

    @Override
    public Object getItem(int position) {
        return productosList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Productos producto = (Productos) getItem(position);
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.productolist_item, null);
        // In CONTEO mode the row shows the first price of the product. In other modes it shows
        // stock unless the session's stock type is NINGUNA, in which case the extra line keeps its
        // layout default.
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO) {
            TextView vExis = (TextView) view.findViewById(R.id.txv_exis);
            vExis.setVisibility(View.VISIBLE);
            // Two fixed decimals with grouping: 1234.5 shows as "1,234.50" in an English locale.
            DecimalFormat decimal = new DecimalFormat("#,###.00");
            if (!producto.getPrecios().isEmpty()) {
                vExis.setText("Precio: " + decimal.format(producto.getPrecios().get(0).getValor()));
            } else {
                vExis.setText("Precio: 0.00");
            }
        } else {
            if (Sesion.getInstance().getTipoExistencia() != TipoExistencia.NINGUNA) {
                TextView vExis = (TextView) view.findViewById(R.id.txv_exis);
                vExis.setVisibility(View.VISIBLE);
                // Whole numbers with grouping: 1234 shows as "1,234" in an English locale.
                DecimalFormat decimal = new DecimalFormat("#,###");
                if (producto.getCantidad() != null) {
                    vExis.setText("Existencia: " + decimal.format(producto.getExistencia()));
                } else {
                    vExis.setText("Existencia: 0");
                }
            }
        }
        TextView vCodigo = (TextView) view.findViewById(R.id.txv_codigo);
        TextView vDescripcion = (TextView) view.findViewById(R.id.txv_descrip);
        vCodigo.setText(producto.getCodigo());
        vDescripcion.setText(producto.getDescripcion());
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filtro == null) {
            filtro = new CustomFilter();
        }
        return filtro;
    }

    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty search gives back the full list.
            if (constraint != null && constraint.length() > 0) {
                // The search text is upper-cased, and so are each product's description and code,
                // so matching ignores case. A product matches when either field contains the text;
                // "ab" matches the code "XAB1".
                constraint = constraint.toString().toUpperCase();
                List<Productos> filtro = new ArrayList<Productos>();
                for (Integer i = 0; i < filtroList.size(); i++) {
                    if (filtroList.get(i).getDescripcion().toUpperCase().contains(constraint) || filtroList.get(i).getCodigo().toUpperCase().contains(constraint)) {
                        filtro.add(filtroList.get(i));
                    }
                }
                results.count = filtro.size();
                results.values = filtro;
            } else {
                results.count = filtroList.size();
                results.values = filtroList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on getCount, getItem and getView work on this result, while filtroList
            // keeps the full set for the next search.
            productosList = (List<Productos>) results.values;
            notifyDataSetChanged();
        }
    }
}
