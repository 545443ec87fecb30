/*
 * Shows an image from the file path in the "file" extra, with PhotoViewAttacher adding pinch zoom
 * and panning to the ImageView. If the file does not exist, the view is left empty; a missing
 * extra makes the File constructor throw.
 */
package com.talledex.pedidos.act;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.talledex.pedidos.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagenActivity extends AppCompatActivity {

    private ImageView mImagen;
    private PhotoViewAttacher photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        mImagen = (ImageView) findViewById(R.id.imagen_view);
        photoView = new PhotoViewAttacher(mImagen);

        String file = getIntent().getStringExtra("file");
        File imgFile = new  File(file);
        if(imgFile.exists()){
            mImagen.setImageURI(Uri.fromFile(imgFile));
        }
    }


}
