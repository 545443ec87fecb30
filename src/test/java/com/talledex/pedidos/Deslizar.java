package com.talledex.pedidos;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A finger that swipes a row of a list to the right, as a seller does to drop an order line. */
public class Deslizar {

    public static void linea(ListView lista, int posicion) {
        // The list has no child views until measured and laid out; 480 × 800 stands in for a
        // screen.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        // A child index counts visible rows, not adapter positions.
        View fila = lista.getChildAt(posicion);
        float y = fila.getTop() + fila.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // One gesture sharing downTime t: x goes 10, 200, 400 over 100 ms, a swipe to the right.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, y, 0));
        // Runs what the swipe queued, up to one second of main-looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
