/*
 * Feeds a ViewPager one page per stored file path, choosing the page by a substring test on the
 * path. ".jpg" or ".png" paths get a downscaled image that opens ImagenActivity with the path when
 * tapped, ".mp4" paths get a VideoView with playback controls, and any other path gets a blank
 * image page. Paths are appended through addToList, and with none stored the pager still shows one
 * placeholder page. instantiateItem adds each page to the pager and returns the view itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.talledex.pedidos.utl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.act.ImagenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<String> fileList;

    public ViewPagerAdapter(Context context) {
        this.context = context;
        this.fileList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Reports one page when empty so the placeholder still has a slot.
        return (fileList.isEmpty())? 1 : fileList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // "none" matches neither image nor video extension and gets the placeholder page below.
        String file = (fileList.isEmpty())? "none" : fileList.get(position);
        View view = null;
        // The inflater is fetched again on every call and kept in the field.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if ( file.contains(".jpg") || file.contains(".png") ) {
            view = layoutInflater.inflate(R.layout.view_image, null);
            ImageView imageview = (ImageView) view.findViewById(R.id.image);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImagenActivity.class);
                    // The path is looked up by position when the tap happens, not when the page is
                    // built.
                    intent.putExtra("file",fileList.get(position));
                    context.startActivity(intent);
                }
            });

            File imgFile = new File(file);
            if (imgFile.exists()) {
                int targetH = imageview.getLayoutParams().height;
                int targetW = imageview.getLayoutParams().width;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                int photoH = options.outHeight;
                int photoW = options.outWidth;
                options.inJustDecodeBounds = false;
                // Takes the larger integer ratio so the image fits both target sizes; a 4000x3000
                // photo for a 400x500 view gives 10 and 6, so 10.
                int scaleFactor = (photoW / targetW > photoH / targetH ) ? photoW / targetW : photoH / targetH;
                options.inSampleSize = scaleFactor;
                Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                imageview.setImageBitmap(bm);
            }
        } else if ( file.contains(".mp4") ) {
            view = layoutInflater.inflate(R.layout.view_video, null);
            VideoView videoview = (VideoView) view.findViewById(R.id.video);
            File vidFile = new File(file);
            // A missing file leaves an empty VideoView with no controls.
            if( vidFile.exists() ) {
                videoview.setVideoURI(Uri.fromFile(vidFile));
                videoview.setMediaController(new MediaController(context));
            }
        } else {
            // Placeholder: an empty image page with nothing to open.
            view = layoutInflater.inflate(R.layout.view_image, null);
        }

        ViewPager viewpager = (ViewPager) container;
        // Index 0 puts the page first among the pager's children; the pager places pages by
        // position, not by child order.
        viewpager.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewpager = (ViewPager) container;
        View view = (View) object;
        viewpager.removeView(view);
    }

    public void addToList(String file) {
        fileList.add(file);
    }
}
