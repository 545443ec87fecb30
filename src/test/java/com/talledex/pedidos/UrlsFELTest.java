/*
 * Starts BackendStub on a free port with DIGIFACT URLs and points the serverlocal preference at
 * it. Then checks that setting a seller makes Sesion fetch the certifier URLs asynchronously,
 * sending a NIT that this test does not set itself.
 */
package com.talledex.pedidos;

import stubs.BackendStub;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.fel.TipoCertificador;
import com.talledex.pedidos.sis.Sesion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The certifier URLs of the seller's company come from the back-end. */
@RunWith(RobolectricTestRunner.class)
public class UrlsFELTest {

    private BackendStub backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void vendedorConCertificadorRecibeSusUrls() throws Exception {
        backend = BackendStub.start(0);
        backend.setUrlsFEL("DIGIFACT", "http://127.0.0.1:1/df/firma", "http://127.0.0.1:1/df/registro", "http://127.0.0.1:1/df/anula");
        Context context = RuntimeEnvironment.getApplication();
        Datos.sembrar(context, TipoCertificador.DIGIFACT.getValue());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverlocal", "127.0.0.1:" + backend.getPort()).commit();
        Sesion sesion = Sesion.getInstance();
        // Sesion is a singleton kept across tests, so clearing it makes the wait below see this
        // test's fetch rather than a leftover value.
        sesion.setUrlsFEL(null);
        sesion.setConfiguracion(context, context.getFilesDir());

        sesion.setVendedor(new Vendedores(Datos.VENDEDOR, Datos.USUARIO, "Ana Lopez"));
        // The URLs on port 1 are only compared as text and are never called.
        Esperar.hasta(() -> sesion.getUrlsFEL() != null);

        assertEquals("http://127.0.0.1:1/df/registro", sesion.getUrlsFEL().getUrlRegistro());
        assertEquals("1234567K", backend.getRecibidos("getUrlsFEL").get(0).get("nit").getAsString());
    }
}
