package com.talledex.pedidos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.talledex.pedidos.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.BackendStub;
import stubs.CertificadorStub;

/**
 * Starts the app under Robolectric, its host here, with the stand-ins of stubs/ running and a
 * demo shop stored, and writes pictures of the launcher (target/inicio.png) and, logged in as
 * ana/secreto, of the order screen (target/pedido.png). Run with: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // The port in use is read back with getPort.
        BackendStub backend = BackendStub.start(0);
        CertificadorStub certificador = CertificadorStub.start(0);
        // The backend hands the certifier stub's addresses to the app, so its certification calls
        // stay local.
        backend.setUrlsFEL("INFILE", certificador.urlFirma("INFILE"), certificador.urlRegistro("INFILE"), certificador.urlAnulacion("INFILE"));
        Datos.sembrar(RuntimeEnvironment.getApplication(), 3);
        // Stored before the activity is built, so the app points at the stub from the first
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverlocal", "127.0.0.1:" + backend.getPort()).commit();

        // setup() runs the lifecycle through resume, so the window has a size to draw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        foto(main.getWindow().getDecorView(), "target/inicio.png");
        InicioTest.ingresar(main, "ana", "secreto");
        foto(main.getWindow().getDecorView(), "target/pedido.png");
        backend.stop();
        certificador.stop();
    }

    private static void foto(View view, String archivo) throws Exception {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + archivo);
    }
}
