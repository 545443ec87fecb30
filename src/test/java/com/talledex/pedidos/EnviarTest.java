/*
 * Sends the operation open in the editor, or a stored one, to the back-end stub, then checks the
 * JSON bodies the stub recorded under each call name and the local tables. Each test waits until
 * the editor's lines empty or the stub has recorded the expected number of calls, because the
 * answers are handled on the main looper. The tests cover an order with a new client,
 * point-of-sale sales that advance their document's count, a setup with only the remote server
 * property, a count, and deleting a stored sale with and without an authorization.
 */
package com.talledex.pedidos;

import com.google.gson.JsonObject;
import com.talledex.pedidos.sis.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Sending the current operation to the back-end, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EnviarTest extends Pantalla {

    @Test
    public void pedidoNuevoVaConSuClienteNuevoPrimero() throws Exception {
        backend.setCorrelativo(Datos.DOC_PEDIDO, 41);
        // The new client's last value is 3; after sending, its estado reads 1, and its name
        // arrives at the stub through setCliente.
        Datos.sql(context, "INSERT INTO clientes VALUES (?,?,?,?,?,?,?,?,?)", 2000000001, "C02", "Maria Gomez", "998877", "Zona 10", null, null, 1, 3);
        iniciar();
        Esperar.hasta(() -> texto(R.id.ped_numero).equals("41"));
        cliente("C02");
        agregar(1, "2");
        menu(R.id.enviar);
        Esperar.hasta(() -> lineas().getAdapter().getCount() == 0);
        assertEquals("Maria Gomez", backend.getRecibidos("setCliente").get(0).get("nombre").getAsString());
        JsonObject pedido = backend.getRecibidos("createPedido").get(0);
        assertEquals(2000000001, pedido.get("idcliente").getAsInt());
        // The line's unit price times its 2 units gives 224.0, the same amount GuardarTest stores
        // for this product.
        assertEquals(224.0, pedido.getAsJsonArray("detalle").get(0).getAsJsonObject().get("precio").getAsDouble() * 2, 0);
        assertEquals("1", valor("SELECT estado FROM clientes WHERE idcliente = 2000000001"));
        // Sending uses up the fetched number 41, so the order document's count moves to 42.
        assertEquals("42", valor("SELECT correlativo FROM documentos WHERE iddocumento = 1"));
    }

    @Test
    public void ventaPOSSinGuardarSeEnviaYCorreElCorrelativo() throws Exception {
        // A point-of-sale sale is sent without being saved first. The payment text carries the
        // document's label and number 1, the payment form is cash, the count moves to 2, and no
        // operation row is left.
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        cliente("C01");
        agregar(1, "2");
        menu(R.id.enviar);
        Esperar.hasta(() -> lineas().getAdapter().getCount() == 0);
        JsonObject venta = backend.getRecibidos("createVenta").get(0);
        assertEquals("Pago VENTA Serie V No. 1", venta.get("descrip").getAsString());
        assertEquals("EFECTIVO", venta.get("formapago").getAsString());
        assertEquals("2", valor("SELECT correlativo FROM documentos WHERE iddocumento = 2"));
        assertEquals("0", valor("SELECT count(*) FROM operaciones"));

        // the next one takes the next number
        cliente("C01");
        // A second sale takes number 2 and leaves the count at 3.
        agregar(1, "1");
        menu(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 2);
        assertEquals("Pago VENTA Serie V No. 2", backend.getRecibidos("createVenta").get(1).get("descrip").getAsString());
        assertEquals("3", valor("SELECT correlativo FROM documentos WHERE iddocumento = 2"));
    }

    @Test
    public void soloConLaConfiguracionRemotaTomaNumeroYEnviaVentas() throws Exception {
        // The local server address is blank, and property 9 holds the stub's address followed by a
        // second comma-separated value. Both the number 41 and the sales must go through that
        // remote setting.
        preferencias("serverlocal", "", "documento", "" + Datos.DOC_VENTA);
        Datos.sql(context, "INSERT INTO propiedades VALUES (?,?,?)", 9, "serveremoto", "127.0.0.1:" + backend.getPort() + ",wsstarbusiness");
        backend.setCorrelativo(Datos.DOC_VENTA, 41);
        iniciar();
        Esperar.hasta(() -> texto(R.id.ped_numero).equals("41"));
        cliente("C01");
        agregar(1, "2");
        menu(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 1);

        // a stored POS sale, sent from the list
        preferencias("ispos", "true");
        // Both preference sets are reloaded after point-of-sale mode is turned on. A sale is then
        // saved and sent with the stored list's send button.
        Sesion.getInstance().setPreferenciasSistema();
        Sesion.getInstance().setPreferenciasUsuario();
        guardar("C01", 1, "1");
        guardadas();
        lista(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 2);
    }

    @Test
    public void conteoSeEnvia() throws Exception {
        // In application mode 4 with the count document, the 7 units reach the back-end as the
        // line's cantidad.
        preferencias("aplicacion", "4", "documento", "" + Datos.DOC_CONTEO);
        iniciar();
        agregar(1, "7");
        menu(R.id.enviar);
        Esperar.hasta(() -> lineas().getAdapter().getCount() == 0);
        JsonObject conteo = backend.getRecibidos("createConteo").get(0);
        assertEquals(7, conteo.getAsJsonArray("detalle").get(0).getAsJsonObject().get("cantidad").getAsInt());
    }

    @Test
    public void eliminarDevuelveExistenciaYRechazaLaCertificada() throws Exception {
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        // Saving a sale of 2 takes product 1's stock from 20 to 18. Deleting it with confirmation
        // removes the row and puts the 2 units back.
        guardar("C01", 1, "2");
        assertEquals("18", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
        abrir(0);
        menu(R.id.eliminar);
        si();
        assertEquals("0", valor("SELECT count(*) FROM operaciones"));
        assertEquals("20", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));

        guardar("C01", 1, "1");
        // Once the stored sale carries an authorization, deleting it is refused with an error
        // toast and the row stays.
        Datos.sql(context, "UPDATE operaciones SET autorizacion = ?", "A1B2C3D4-0000-1111-2222-333344445555");
        abrir(0);
        menu(R.id.eliminar);
        si();
        assertEquals("Hubo un error al eliminar...", ShadowToast.getTextOfLatestToast());
        assertEquals("1", valor("SELECT count(*) FROM operaciones"));
    }
}
