/*
 * Shows each group name as a row, with a picture loaded from the session's image folder when one
 * exists. The file is named after the group and the .jpg is tried before the .png. The picture is
 * decoded at a reduced size to suit the row's image view.
 */
package com.talledex.pedidos.utl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.sis.Sesion;

import java.io.File;
import java.util.List;

public class AdaptadorGrupos extends BaseAdapter {

	private Context context;
	private List<String> gruposList;
	
	public AdaptadorGrupos(Context context, List<String> gruposlist) {

		this.context = context;
		this.gruposList = gruposlist;
	}
	
	@Override
	public int getCount() {
		return this.gruposList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gruposList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final String grupo = (String) this.getItem(position);
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.grupo_item, null);
		
		TextView vDescripcion = (TextView) view.findViewById(R.id.grupo_descrip);
		ImageView vImagen = (ImageView) view.findViewById(R.id.grupo_imagen);
		
		vDescripcion.setText(grupo);
		
		// Cargar imagen del Grupo
		File imgFile = new  File(Sesion.getInstance().getImagenPath()+grupo+".jpg");
		if(!imgFile.exists()) 
			imgFile = new  File(Sesion.getInstance().getImagenPath()+grupo+".png");
		
		if(imgFile.exists()){
			int height = vImagen.getLayoutParams().height; 
	        int width = vImagen.getLayoutParams().width;
			//Obtener tamaño de imagen
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the pixel size without allocating a bitmap, which gives
			// the size needed for the sample ratio.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		    int imageHeight = options.outHeight;
		    int imageWidth = options.outWidth;
		     
		    //Cargar imagen sin exceder memoria
		    options.inJustDecodeBounds = false;
		    // Takes the larger integer ratio of image to view size. A 400x300 image in a 100x100
		    // view gives 4 and decodes at 100x75. This relies on the view's layout width and
		    // height being fixed positive sizes.
		    int ratio = imageWidth/width > imageHeight/height ? imageWidth/width:imageHeight/height;
		    options.inSampleSize = ratio;
		    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
		    vImagen.setImageBitmap(bm);
		} 

		return view;
	}

}
