/*
 * Supplies client rows to a list view and narrows them by typed text. The constructor stores the
 * given list twice: filtroList keeps the full set that the filter searches, and clientesList is
 * what getCount, getItem and getView read. Each filter result replaces clientesList. The row text
 * and the fields searched both depend on whether the session's application type is RUTEROS.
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
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.sis.Sesion;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorClientes extends BaseAdapter implements Filterable {

	private Context context;
	private List<Clientes> clientesList;
	/**
	 * Holds the full list. The filter searches it and hands it back whole for an empty constraint,
	 * so publishing results must never overwrite it.
	 */
	private List<Clientes> filtroList;
	CustomFilter filtro;
	
	public AdaptadorClientes(Context context, List<Clientes> clienteslist) {

		this.context = context;
		this.clientesList = clienteslist;
		this.filtroList = clienteslist;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows empty instead of failing.
		if (this.clientesList != null) {
		      return this.clientesList.size();
		   }
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return this.clientesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Clientes cliente = (Clientes) this.getItem(position);
		
		// Each call inflates a fresh row and ignores convertView, so nothing carries over from a
		// recycled row.
		View view = LayoutInflater.from(this.context).inflate(R.layout.cliente_item, null);
		
		TextView vNombre = (TextView) view.findViewById(R.id.txv_nombre);
		// RUTEROS rows show the code when present, then NIT and name, with the address on a second
		// line. Other types show only NIT and name.
		if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS) {
			if (cliente.getCodigo() != null)
				vNombre.setText(cliente.getCodigo()+" - "+cliente.getNit()+" - "+cliente.getNombre()+"\n"+cliente.getDireccion());
			else
				vNombre.setText(cliente.getNit()+" - "+cliente.getNombre()+"\n"+cliente.getDireccion());
		}
		else 
			vNombre.setText(cliente.getNit()+" - "+cliente.getNombre());

		return view;
	}

	@Override
	public Filter getFilter() {
		if(filtro == null)
			filtro = new CustomFilter();
		return filtro;
	}
	
	class CustomFilter extends Filter  {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns filtroList itself, which brings back every
			// client.
			if(constraint != null && constraint.length() > 0) {
				// The constraint is upper-cased once, and each name and address is upper-cased
				// below, so those matches ignore case.
				constraint = constraint.toString().toUpperCase();
				List<Clientes> filtro = new ArrayList<Clientes>();
				
				for (Integer i = 0; i < filtroList.size(); i++) {
					// RUTEROS searches name or address; other types search name or NIT. A null
					// address or NIT just fails that half of the test.
					if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS) {
						if (filtroList.get(i).getNombre().toUpperCase().contains(constraint) || 
						   (filtroList.get(i).getDireccion() != null && filtroList.get(i).getDireccion().toUpperCase().contains(constraint)))
							filtro.add(filtroList.get(i));
					}
					else {
						if (filtroList.get(i).getNombre().toUpperCase().contains(constraint) || 
							(filtroList.get(i).getNit() != null && filtroList.get(i).getNit().contains(constraint)))
							filtro.add(filtroList.get(i));
					}
				}
				results.count = filtro.size();
				results.values = filtro ;
			}
			else {
				results.count= filtroList.size();
				results.values = filtroList;
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the UI thread after performFiltering. Swapping clientesList
			// and notifying redraws only the matches, while filtroList keeps the full set.
			clientesList = (List<Clientes>) results.values;
			notifyDataSetChanged();
		}
		
		
	}

}
