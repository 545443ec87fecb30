/*
 * Shows a grid of the distinct product groups, taking the grouping column (categoria, marca or
 * familia) from the session's product view setting. Tapping a group replaces the content of
 * root_frame1 with a ProductosFragment for that group and passes on the PedidoFragment given
 * through setPedido. The change goes on the back stack, so Back returns to the grid.
 */
package com.talledex.pedidos.act;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.utl.AdaptadorGrupos;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class GruposFragment extends Fragment {

    private AdaptadorGrupos adaptadorGrupos;
    private GridView gvGrupos;
    /**
     * Order screen given through setPedido. It is only forwarded to each ProductosFragment; if
     * setPedido was never called, null is forwarded.
     */
    private PedidoFragment pedido;

    private static final String TAG = "GruposFragment";
    public GruposFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_grupos, container, false);
        gvGrupos = (GridView) rootView.findViewById(R.id.grupo_grid);
        cargarFamilias();
        return rootView;
    }

    public void setPedido(PedidoFragment pedido) {
        this.pedido = pedido;
    }

    private void cargarFamilias(){
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor;
        // Any view setting other than CATEGORIAS or MARCAS falls back to grouping by familia.
        switch ( Sesion.getInstance().getVistaProductos() ){
            case CATEGORIAS:
                // GROUP BY yields one row per distinct value, so each group appears once in the
                // grid.
                cursor = db.rawQuery("SELECT categoria FROM productos GROUP BY categoria", null);
                break;
            case MARCAS:
                cursor = db.rawQuery("SELECT marca FROM productos GROUP BY marca", null);
            break;
            default:
                cursor = db.rawQuery("SELECT familia FROM productos GROUP BY familia", null);
            break;
        }

        List<String> gruposlist = new ArrayList<>();
        // When there are no products, no adapter or click listener is set.
        if (cursor.moveToFirst()) {
            do {
                gruposlist.add(cursor.getString(0));
            } while(cursor.moveToNext());
            // The cursor and database are closed in both branches once the names are copied.
            cursor.close();
            db.close();
            adaptadorGrupos = new AdaptadorGrupos(getContext(), gruposlist);
            gvGrupos.setAdapter(adaptadorGrupos);
            gvGrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter returns the group name as an Object, so it is cast back to
                    // String.
                    String grupo = (String) adaptadorGrupos.getItem(position);

                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    // A new ProductosFragment is built on every tap, so each one receives the
                    // current order screen and the tapped group.
                    ProductosFragment productos = new ProductosFragment();
                    productos.setPedido(pedido);
                    productos.setGrupo(grupo);
                    trans.replace(R.id.root_frame1, productos);
                    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    trans.addToBackStack(null);
                    trans.commit();
                }
            });
        } else {
            cursor.close();
            db.close();
        }
    }
}
