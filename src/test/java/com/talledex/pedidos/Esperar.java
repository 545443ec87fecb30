package com.talledex.pedidos;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until an answer from a stand-in has been handled. */
public class Esperar {

    public static void hasta(Callable<Boolean> condicion) throws Exception {
        // A fixed 15-second limit, so a condition that never holds fails the test instead of
        // hanging it.
        long fin = System.currentTimeMillis() + 15000;
        // The condition is checked before any looper work, so an already true condition returns at
        // once.
        while (!condicion.call()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to answer before the looper runs again.
            Thread.sleep(20);
        }
    }
}
