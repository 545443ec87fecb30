/*
 * Lists saved operations as rows with a description and a second line chosen by the session's
 * application type. Outside CONTEO a row shows the document, number, certification state and
 * client, plus a formatted amount. In CONTEO it shows the document, number and almacen
 * description, plus the date. removeRow and removeAll change the caller's list directly and
 * refresh the view.
 */
package com.talledex.pedidos.utl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.sis.Sesion;

import java.text.DecimalFormat;
import java.util.List;

public class AdaptadorPedidos extends BaseAdapter {

	private Context context;
	private List<Operaciones> dataList;

	public AdaptadorPedidos(Context context, List<Operaciones> datalist) {
		this.context = context;
		this.dataList = datalist;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Operaciones operacion = (Operaciones) this.getItem(position);
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.list_pedidos, null);
		
		TextView mDescripcion = (TextView) view.findViewById(R.id.list_descrip);
		TextView mMonto = (TextView) view.findViewById(R.id.list_monto);
		
		if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
			// Amounts show exactly two decimals with grouping: 1234.5 becomes 1,234.50.
			DecimalFormat decimal = new DecimalFormat("#,##0.00");

			if (operacion.getDocumento() != null) {
				// A document with a TipoDTE but no authorization is marked Certificación
				// Pendiente. Once authorized, the authorization text takes that line. Documents
				// without a TipoDTE show only the number and client.
				if (operacion.getDocumento().getTipoDTE() != null && operacion.getAutorizacion() == null)
					mDescripcion.setText(operacion.getDocumento() + " No. " + operacion.getNumero()+ "\nCertificación Pendiente " +"\n" +operacion.getCliente().getNombre());
				else {
					if (operacion.getDocumento().getTipoDTE() != null && operacion.getAutorizacion() != null)
						mDescripcion.setText(operacion.getDocumento() + " No. " + operacion.getNumero() +"\n" +operacion.getAutorizacion() + "\n"+ operacion.getCliente().getNombre());
					else
						mDescripcion.setText(operacion.getDocumento() + " No. " + operacion.getNumero() +"\n"+ operacion.getCliente().getNombre());
				}	
			} 
			else {
				// An operation with no document yet is labeled as waiting, followed by the client
				// name.
				mDescripcion.setText("Venta en Espera...\n" + operacion.getCliente().getNombre());
			}
			mMonto.setText("Monto:   " + decimal.format(operacion.getMonto()));
		}
		else {
			// In CONTEO, an operation with no document keeps the description text of the freshly
			// inflated layout.
			if (operacion.getDocumento() != null) {
				mDescripcion.setText(operacion.getDocumento() + " No. " + operacion.getNumero() +"\n"+ operacion.getAlmacen().getDescripcion());
			}
			mMonto.setText("Fecha:   " + operacion.getStringFecha());
		}
		return view;
	}
	
	/**
	 * The row index is the position in dataList, the same list the caller owns.
	 */
	public void removeRow(int row) {
		this.dataList.remove(row);
		this.notifyDataSetChanged();
	}

	public void removeAll() {
		this.dataList.clear();
		this.notifyDataSetChanged();
	}	

}
