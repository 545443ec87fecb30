/*
 * Drives the client form that opens on a long press of the order's client field in MainActivity,
 * and checks what it stores and sends. abrir seeds data with no certifier, assigns client 1 to the
 * seller and starts a BackendStub. It commits the device id, application mode and server address
 * to preferences before MainActivity is built, then logs in. Each test fills and saves a form with
 * llenar, then checks the clientes row, the setCliente bodies the stub received and the name
 * returned to the order. In mode "1" the new client is sent and stored with estado 1; in mode "2"
 * it is kept with estado 3, assigned to the seller and not sent.
 */
package com.talledex.pedidos;

import stubs.BackendStub;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talledex.pedidos.act.ClienteActivity;
import com.talledex.pedidos.act.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A client created or edited from the order's client field (ClienteActivity). */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {

    /**
     * Started by abrir on a free port, and stopped after each test.
     */
    private BackendStub backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /**
     * Device 51 of database 1 owns the ids MINID+1 .. MINID+2000; the seller has client 1 assigned
     * (which turns assignment on in RUTEROS).
     */
    private MainActivity abrir(String aplicacion) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A certifier of 0 leaves the company without one.
        Datos.sembrar(context, 0);
        Datos.sql(context, "INSERT INTO asignacionclientes VALUES (?,?)", Datos.VENDEDOR, 1);
        backend = BackendStub.start(0);
        // commit writes synchronously, so MainActivity reads these values when it is created just
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("iddevice", 51)
                .putString("aplicacion", aplicacion).putString("serverlocal", "127.0.0.1:" + backend.getPort()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These credentials are the seller's login seeded by Datos.
        InicioTest.ingresar(main, "ana", "secreto");
        return main;
    }

    /** Long press on the order's client field: the client form, for the client shown there. */
    private static ShadowActivity.IntentForResult formulario(MainActivity main) {
        main.findViewById(R.id.ped_cliente).performLongClick();
        // The started intent is taken off the queue, so each long press yields one intent.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static ClienteActivity llenar(ShadowActivity.IntentForResult pedido, String nombre, String nit, String direccion) {
        // Each call builds a fresh ClienteActivity from the same intent, so one intent can be
        // reused for several attempts.
        ClienteActivity cliente = Robolectric.buildActivity(ClienteActivity.class, pedido.intent).setup().get();
        ((EditText) cliente.findViewById(R.id.edit_nombre)).setText(nombre);
        ((EditText) cliente.findViewById(R.id.edit_nit)).setText(nit);
        ((EditText) cliente.findViewById(R.id.edit_dir)).setText(direccion);
        cliente.findViewById(R.id.save_button).performClick();
        return cliente;
    }

    private static String nombreEnPedido(MainActivity main) {
        return ((EditText) main.findViewById(R.id.ped_cliente)).getText().toString();
    }

    @Test
    public void nuevoEnPedidosSeEnviaYQuedaEnElPedido() throws Exception {
        MainActivity main = abrir("1");
        ShadowActivity.IntentForResult pedido = formulario(main);
        // No client is shown in the order yet, so the form gets no client extra and opens for a
        // new one.
        assertNull(pedido.intent.getSerializableExtra("cliente"));

        // An empty NIT puts an error on the NIT field and keeps the form open.
        ClienteActivity vacio = llenar(pedido, "Maria Gomez", "", "Zona 2");
        assertNotNull(((EditText) vacio.findViewById(R.id.edit_nit)).getError());
        assertFalse(vacio.isFinishing());

        // NIT 4455667 belongs to seeded client 1, so the save is refused with a toast.
        ClienteActivity repetido = llenar(pedido, "Juan Perez", "4455667", "Zona 1");
        assertEquals("El Cliente ya existe.", ShadowToast.getTextOfLatestToast());
        assertFalse(repetido.isFinishing());

        final ClienteActivity nuevo = llenar(pedido, "Maria Gomez", "998877", "Zona 2");
        // In mode "1" the form finishes only after the send, so the test polls instead of
        // asserting at once.
        Esperar.hasta(nuevo::isFinishing);
        // The first new client takes the lowest id of the device's range: 2000000000 + 1 =
        // 2000000001.
        String id = "" + (2000000000 + 1);
        JsonObject enviado = backend.getRecibidos("setCliente").get(0);
        assertEquals(id, enviado.get("idcliente").getAsString());
        assertEquals("998877", enviado.get("nit").getAsString());
        assertEquals("1", Datos.valor(main, "SELECT estado FROM clientes WHERE idcliente = ?", id));
        // Only one call arrived, so the two refused saves sent nothing.
        assertEquals(1, backend.getRecibidos("setCliente").size());

        // Hands the form's result back to the order, and idle runs pending work before the name is
        // read.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(nuevo).getResultIntent());
        InicioTest.idle();
        assertEquals("Maria Gomez", nombreEnPedido(main));
    }

    @Test
    public void nuevoEnRuterosQuedaPorEnviarYAsignadoAlVendedor() throws Exception {
        MainActivity main = abrir("2");

        ClienteActivity nuevo = llenar(formulario(main), "Maria Gomez", "998877", "Zona 2");
        assertTrue(nuevo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nuevo).getResultCode());
        String id = "" + (2000000000 + 1);
        // Mode "2" stores the client with estado 3 and assigns it to the seller instead of sending
        // it.
        assertEquals("3", Datos.valor(main, "SELECT estado FROM clientes WHERE idcliente = ?", id));
        assertEquals("" + Datos.VENDEDOR, Datos.valor(main, "SELECT idvendedor FROM asignacionclientes WHERE idcliente = ?", id));
        assertTrue(backend.getRecibidos("setCliente").isEmpty());
    }

    @Test
    public void editarElClienteDelPedido() throws Exception {
        MainActivity main = abrir("1");
        ((EditText) main.findViewById(R.id.ped_cliente)).setText("C01");
        main.findViewById(R.id.ped_buscn).performClick();
        assertEquals("Juan Perez", nombreEnPedido(main));

        ShadowActivity.IntentForResult pedido = formulario(main);
        ClienteActivity cliente = Robolectric.buildActivity(ClienteActivity.class, pedido.intent).setup().get();
        // The form opens filled with the shown client's data.
        assertEquals("4455667", ((EditText) cliente.findViewById(R.id.edit_nit)).getText().toString());
        ((EditText) cliente.findViewById(R.id.edit_nombre)).setText("Juan Perez Lopez");
        ((EditText) cliente.findViewById(R.id.pref_svl)).setText("55551111");
        cliente.findViewById(R.id.save_button).performClick();
        Esperar.hasta(cliente::isFinishing);

        // The edit changes name and phone while idtipo and estado stay 1.
        assertEquals("Juan Perez Lopez|55551111|1|1", Datos.valor(main,
                "SELECT nombre || '|' || telefono || '|' || idtipo || '|' || estado FROM clientes WHERE idcliente = 1"));
        assertEquals("55551111", backend.getRecibidos("setCliente").get(0).get("tel").getAsString());
        // A single row remains, so the edit updated client 1 and inserted nothing.
        assertEquals("1", Datos.valor(main, "SELECT count(*) FROM clientes"));
    }
}
