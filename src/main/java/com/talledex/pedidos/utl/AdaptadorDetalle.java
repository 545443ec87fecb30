/*
 * Renders the lines of an operation as rows showing quantity, a description, and a combined price
 * and amount line. The price's own decimal count, capped by the session's DecimalesPre, decides
 * how many decimals the price and the amount show. The description depends on the session's
 * application type and unit mode. remove edits the very list the caller passed in and then
 * refreshes the view.
 */
package com.talledex.pedidos.utl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoUnidades;
import com.talledex.pedidos.sis.Sesion;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class AdaptadorDetalle extends BaseAdapter {

	private Context context;
	private List<DetalleOperacion> detalleList;
	
	public AdaptadorDetalle(Context context, List<DetalleOperacion> detallelist) {

		this.context = context;
		this.detalleList = detallelist;
	}
	
	@Override
	public int getCount() {
		return this.detalleList.size();
	}

	@Override
	public DetalleOperacion getItem(int position) {
		return this.detalleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final DetalleOperacion detalle = this.getItem(position);
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.list_item, null);
		
		TextView mCant = (TextView) view.findViewById(R.id.list_cant);
		TextView mDescripcion = (TextView) view.findViewById(R.id.list_descrip);
		TextView mPrecio = (TextView) view.findViewById(R.id.list_precio);
		
		//Formateo de numerales
		BigDecimal precio = new BigDecimal (detalle.getPrecio().toString());
			
		String pattern = "0";
		int decimales = precio.scale();
		
		// With DecimalesPre 2, the value 3.14159 is cut to 2 decimals. A lone decimal is widened
		// to 2, so 12.0 prints as 12.00. A scale of 0 or less keeps the pattern 0, with no
		// decimals.
		if (Sesion.getInstance().getDecimalesPre() > 0 && decimales > Sesion.getInstance().getDecimalesPre()) {
			decimales = Sesion.getInstance().getDecimalesPre();
		}
		else {
			if (decimales == 1)
				decimales = 2;
		}

		if (decimales > 0) {
			// Pads zero to the decimal count: 2 yields 0.00, which makes the final pattern
			// #,##0.00.
			pattern = String.format("0.%0"+decimales+"d", 0);
		}
		DecimalFormat decimal = new DecimalFormat("#,##"+pattern);
		
		mCant.setText(detalle.getCantidad().toString());
		// CONTEO rows put the product code first. Other types may put a unit first: the line's own
		// unit with a dash, or else the product's unit with a space. No unit is shown when
		// TipoUnidades is NINGUNA or neither unit is set.
		if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO) {
			mDescripcion.setText(detalle.getProducto().getCodigo() + "  " +detalle.getProducto().getDescripcion());
		}
		else {
			mDescripcion.setText(detalle.getProducto().getDescripcion());
			if (Sesion.getInstance().getTipoUnidades() != TipoUnidades.NINGUNA) {
				if (detalle.getUnidad() != null)
					mDescripcion.setText(detalle.getUnidad().getDescripcion() + " - "+detalle.getProducto().getDescripcion());
				else {
					if (detalle.getProducto().getUnidad() != null)
						mDescripcion.setText(detalle.getProducto().getUnidad().getDescripcion() + " "+detalle.getProducto().getDescripcion());
				}
			}
		}
		// The amount uses the formatter derived from the price's scale, so both figures show the
		// same number of decimals.
		mPrecio.setText("Precio:   " + decimal.format(detalle.getPrecio()) + 
				        "       Monto:   " + decimal.format(detalle.getMontoPrecio()));

		return view;
	}

	/**
	 * Removes from the list shared with the caller, so its owner holds the shortened list too.
	 */
	public void remove(int position) {
		detalleList.remove(position);
		notifyDataSetChanged();
	}
}
