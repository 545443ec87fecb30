/*
 * Shows products as rows with optional stock, a price, a picture and an add button, and narrows
 * them by description text. As in the client adapter, filtroList keeps the full list while
 * productosList holds the filtered set the row methods read. Tapping a row opens ItemActivity for
 * that product. Tapping the add button builds a one-unit detail and passes it to the
 * PedidoFragment given to setPedido. Both the shown price and the added price take the first
 * price, replaced by the first entry whose getPreo is 1.
 */
package com.talledex.pedidos.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talledex.pedidos.R;
import com.talledex.pedidos.act.ItemActivity;
import com.talledex.pedidos.act.PedidoFragment;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.sis.Sesion;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdaptadorProductos extends BaseAdapter implements Filterable {

	private Context context;
	private List<Productos> productosList;
	/**
	 * Full product list. The filter searches it and returns it whole for an empty constraint;
	 * published results never overwrite it.
	 */
	private List<Productos> filtroList;
	CustomFilter filtro;
	/**
	 * Receives details from the add button. It must be set through setPedido before any row's
	 * button is tapped.
	 */
	private PedidoFragment pedido;
	
	public AdaptadorProductos(Context context, List<Productos> productoslist) {

		this.context = context;
		this.productosList = productoslist;
		this.filtroList = productoslist;
	}
	
	@Override
	public int getCount() {
		return this.productosList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.productosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Productos producto = (Productos) this.getItem(position);
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.producto_item, null);

		// The stock line is made visible only when the session's TipoExistencia is not NINGUNA.
		// The #,### pattern rounds to a whole number, so 1234.6 shows as 1,235.
		if (Sesion.getInstance().getTipoExistencia() != TipoExistencia.NINGUNA) {
			TextView vExis = (TextView) view.findViewById(R.id.txv_exis);
			vExis.setVisibility(View.VISIBLE);
			DecimalFormat decimal = new DecimalFormat("#,###");
			// When getCantidad is null the text is a plain 0 and getExistencia is not read.
			if (producto.getCantidad() != null) 
				vExis.setText("Existencia: " + decimal.format(producto.getExistencia()));
			else 
				vExis.setText("Existencia: 0");
			
		}
		
		TextView vPrecio = (TextView) view.findViewById(R.id.txv_precio);
		TextView vDescripcion = (TextView) view.findViewById(R.id.txv_descrip);
		ImageView vImagen = (ImageView) view.findViewById(R.id.imv_imagen);
		Button bAgregar = (Button) view.findViewById(R.id.btn_agregar);
		
		vDescripcion.setText(producto.getDescripcion());
		
		if (!producto.getPrecios().isEmpty()) {
			// Starts from the first price, then takes the first assignment with getPreo 1 instead.
			// With prices 5.0 (getPreo 2) and 4.5 (getPreo 1), the row shows 4.50.
			Double precio = producto.getPrecios().get(0).getValor();
			for (AsignacionPrecios asignacion : producto.getPrecios()) {
				if (asignacion.getPreo() == 1) {
					precio = asignacion.getValor();
					break;
				}
			}
			//Formateo de numerales
			BigDecimal bigprecio = new BigDecimal (precio.toString());
			
			String pattern = "0";
			// Same decimal rule as the detail rows. The scale is capped by DecimalesPre when that
			// setting is positive, and one decimal widens to two, so 4.5 prints as 4.50 and 7.0 as
			// 7.00.
			int decimales = bigprecio.scale();
			
			if (Sesion.getInstance().getDecimalesPre() > 0 && decimales > Sesion.getInstance().getDecimalesPre()) {
				decimales = Sesion.getInstance().getDecimalesPre();
			}
			else {
				if (decimales == 1)
					decimales = 2;
			}

			if (decimales > 0) {
				pattern = String.format("0.%0"+decimales+"d", 0);
			}
			DecimalFormat decimal = new DecimalFormat("#,##"+pattern);
			
			// The amount is prefixed with Sesion.SIM_MON and a period.
			vPrecio.setText(Sesion.SIM_MON + ". " + decimal.format(precio));
		}
		else {
			// A product with no prices shows a fixed 0.00 without the currency prefix.
			// agregarCantidad adds such a product at 0.0.
			vPrecio.setText("0.00");
		}
		// Cargar imagen del Producto
		File imgFile = new  File(Sesion.getInstance().getImagenPath()+producto.getCodigo()+".jpg");
		if(!imgFile.exists()) 
			imgFile = new  File(Sesion.getInstance().getImagenPath()+producto.getCodigo()+".png");
		
		if(imgFile.exists()){
			int height = vImagen.getLayoutParams().height; 
	        int width = vImagen.getLayoutParams().width;
			//Obtener tamaño de imagen
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode gives the image's pixel size without allocating a bitmap.
			BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		    int imageHeight = options.outHeight;
		    int imageWidth = options.outWidth;
		     
		    //Cargar imagen sin exceder memoria
		    options.inJustDecodeBounds = false;
		    // Takes the larger integer ratio of image to view size: an 800x600 image in a 200x200
		    // view gives 4 and decodes at 200x150. The view's layout sizes must be fixed and
		    // positive.
		    int ratio = imageWidth/width > imageHeight/height ? imageWidth/width:imageHeight/height;
		    options.inSampleSize = ratio;
		    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		    vImagen.setImageBitmap(bm);
		} 
		
	    // The cast requires the adapter's context to be an Activity. That activity receives the
	    // result under request code 1, and the product travels under the key productoData.
	    view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ItemActivity.class);
				intent.putExtra("productoData", producto);
				((Activity) context).startActivityForResult(intent,1);
			}
		});
	    
	    // The button adds one unit straight to the order without opening ItemActivity.
	    bAgregar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				agregarCantidad(producto);
			}

			
		});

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
			if(constraint != null && constraint.length() > 0) {
				// Only the description is searched. Upper-casing both it and the constraint makes
				// the match ignore case.
				constraint = constraint.toString().toUpperCase();
				List<Productos> filtro = new ArrayList<Productos>();
				
				for (Integer i = 0; i < filtroList.size(); i++) {
					if (filtroList.get(i).getDescripcion().toUpperCase().contains(constraint)) {
						filtro.add(filtroList.get(i));
					}
				}
				results.count = filtro.size();
				results.values = filtro ;
			}
			else {
				// A null or empty constraint returns filtroList itself, which restores every
				// product.
				results.count= filtroList.size();
				results.values = filtroList;
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after performFiltering. Swapping productosList redraws only
			// the matches, and filtroList stays untouched.
			productosList = (List<Productos>) results.values;
			notifyDataSetChanged();
		}
	}

	public void setPedido(PedidoFragment pedido) {
		this.pedido = pedido;
	}
	
	/**
	 * Asks for a quantity in a dialog prefilled with 1 and selected, so typing replaces it.
	 * setCancelable(false) leaves the two buttons as the only way to close the dialog.
	 */
	private void agregarCantidad2(final Productos producto)     {
		View promptView = LayoutInflater.from(context).inflate(R.layout.input_textdialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptView);
		
		final EditText editText = (EditText) promptView.findViewById(R.id.dlg_value);
		editText.setText("1");
		editText.setSelection(0, 1);
		editText.requestFocus();
		// setup a dialog window
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
		    				// An empty field adds nothing; non-numeric text is refused.
		    				if (editText.getText().length() > 0) {
		    					Double cantidad;
		    					try {
		    						cantidad = Double.parseDouble(editText.getText().toString());
		    					} catch (NumberFormatException e) {
		    						Toast.makeText(context, "Debe especificar una cantidad.", Toast.LENGTH_SHORT).show();
		    						return;
		    					}
		    					DetalleOperacion detalle = new DetalleOperacion();
		    					detalle.setProducto(producto);
		    					detalle.setSalida(cantidad);
		    					//Asignación de precio: a product with no prices stays at 0.0
		    					detalle.setPrecio(producto.getPrecios().isEmpty() ? 0.0 : producto.getPrecios().get(0).getValor());
							}
						}
				})
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
		    				dialog.cancel();
						}
				});
		
			AlertDialog dialog = alertDialogBuilder.create();
			// Opens the soft keyboard together with the dialog so the quantity can be typed at
			// once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.show();
	}
	
	/**
	 * Builds a one-unit detail priced like the row display and hands it to the order; a product
	 * with no prices, shown as 0.00, is added at 0.0.
	 */
	private void agregarCantidad(Productos producto)     {
		DetalleOperacion detalle = new DetalleOperacion();
		detalle.setProducto(producto);
		detalle.setSalida(1.0);

		//Asignación de precio
		Double precio = producto.getPrecios().isEmpty() ? 0.0 : producto.getPrecios().get(0).getValor();
		// A product whose prices all have a getPreo other than 1 keeps its first price. For
		// example, a single price of 3.0 with getPreo 2 is added at 3.0.
		for (AsignacionPrecios asignacion : producto.getPrecios()) {
			if (asignacion.getPreo() == 1) {
				precio = asignacion.getValor();
				break;
			}
		}
		detalle.setPrecio(precio);
		// Throws if setPedido has not been called, since pedido is still null then.
		pedido.addDetalle(detalle);
		Toast.makeText(context, "Se agregó el Producto a la lista.", Toast.LENGTH_SHORT).show();
	}

}
