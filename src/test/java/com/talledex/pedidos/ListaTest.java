/*
 * Tests the stored operations list reached from the editor's search button. Operations are saved
 * through the shared helpers, then rows are opened, deleted one at a time or all at once, or sent.
 * The checks read the list's adapter, the tables and the back-end stub's recorded calls. Deleting
 * a sale puts its stock back, and sending leaves an uncertified invoice behind while still sending
 * a new client. A refused client leaves the list usable, a second send pressed during the first
 * must not send an order twice, and a refused invoice can be reopened and certified.
 */
package com.talledex.pedidos;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The stored operations list: browse, open, delete one or all, send all pending, back. */
@RunWith(RobolectricTestRunner.class)
public class ListaTest extends Pantalla {

    @Test
    public void abreUnaBorraOtraYVuelveAlEditor() throws Exception {
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        // Two sales are saved: 2 units from family 1 and 5 from family 0. A long press on row 1
        // deletes the second after confirmation, and family 0's product is back at 500.
        guardar("C01", 1, "2");
        guardar("C01", 0, "5");
        ListView lista = guardadas();
        assertEquals(2, lista.getAdapter().getCount());

        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        si();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("500", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 2"));

        // Opening row 0 hides the list and loads the first sale: one line, number 1 and its
        // client's name.
        lista.performItemClick(null, 0, 0);
        esperar();
        assertTrue(fragmento("pedidosfr").isHidden());
        assertEquals(1, lineas().getAdapter().getCount());
        assertEquals("1", texto(R.id.ped_numero));
        assertEquals("Juan Perez", texto(R.id.ped_cliente));

        // Cancel on the list brings the editor back into view.
        guardadas();
        lista(R.id.cancelar);
        assertFalse(fragmento("pedidofr").isHidden());
    }

    @Test
    public void otroEnvioNoSeCruzaConLosPedidosQueSiguenEnviandose() throws Exception {
        iniciar();
        guardar("C01", 1, "2");
        guardar("C01", 0, "5");
        ListView lista = guardadas();
        // The first send is started with a direct click rather than the helper, which would wait,
        // so the loop below can stop right after the first answer.
        fragmento("pedidosfr").getView().findViewById(R.id.enviar).performClick();
        // one main-looper task at a time, up to the first answer, while the next one is on its way
        long fin = System.currentTimeMillis() + 15000;
        while (lista.getAdapter().getCount() == 2 && System.currentTimeMillis() < fin) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The send button is pressed again while the second order may still be on its way. The
        // stub must end with exactly two createPedido calls, one for each order.
        lista(R.id.enviar);
        Esperar.hasta(() -> lista.getAdapter().getCount() == 0);
        esperar();
        assertEquals(2, backend.getRecibidos("createPedido").size());
    }

    @Test
    public void borrarTodasLasVentasDevuelveLaExistencia() throws Exception {
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        // Sales of 2 and 3 units take product 1 from 20 to 15. Deleting all with confirmation
        // empties the table and returns the stock to 20.
        guardar("C01", 1, "2");
        guardar("C01", 1, "3");
        assertEquals("15", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
        guardadas();
        lista(R.id.eliminar);
        si();
        assertEquals("0", valor("SELECT count(*) FROM operaciones"));
        assertEquals("20", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
    }

    @Test
    public void enviarPendientesSinLasNoCertificadasConClienteAntes() throws Exception {
        // The certifier row and the company link are set without starting the certifier stub, so
        // the invoice saved next gets a uuid but no authorization.
        Datos.sql(context, "INSERT INTO clientes VALUES (?,?,?,?,?,?,?,?,?)", 2000000001, "C02", "Maria Gomez", "998877", "Zona 10", null, null, 1, 3);
        Datos.sql(context, "INSERT INTO certificadores VALUES (?,?,?,?)", 3, "INFILE", "12521337", 1);
        Datos.sql(context, "UPDATE empresas SET idcertificador = ?", 3);
        preferencias("ispos", "true", "documento", "" + Datos.DOC_FACTURA);
        iniciar();
        guardar("C01", 1, "1");
        Esperar.hasta(() -> valor("SELECT uuid FROM operaciones") != null);
        // Row 3 of the document dialog switches to the sale document for the second operation,
        // which uses the new client C02.
        pedido(R.id.ped_doc).performLongClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        guardar("C02", 1, "2");

        ListView lista = guardadas();
        assertEquals(2, lista.getAdapter().getCount());
        lista(R.id.enviar);
        // After the send, the dialog is answered with its negative button. One sale is then sent,
        // the new client's name reaches setCliente, and the only row left has document 4.
        boton(DialogInterface.BUTTON_NEGATIVE);
        Esperar.hasta(() -> "Proceso Completado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Maria Gomez", backend.getRecibidos("setCliente").get(0).get("nombre").getAsString());
        assertEquals(1, backend.getRecibidos("createVenta").size());
        assertEquals("4", valor("SELECT iddocumento FROM operaciones"));
    }

    @Test
    public void ventaRechazadaSeAbreYSeCertificaDeNuevo() throws Exception {
        // The certifier stub starts with a key that leaves the saved invoice with a uuid and no
        // authorization. After the stub's key is changed, reopening and saving with confirmation
        // stores an authorization, counted as one certification.
        certificador("otra-llave");
        preferencias("ispos", "true", "documento", "" + Datos.DOC_FACTURA);
        iniciar();
        guardar("C01", 1, "2");
        Esperar.hasta(() -> valor("SELECT uuid FROM operaciones") != null);
        assertNull(valor("SELECT autorizacion FROM operaciones"));

        certificador.setCredenciales("INFILE", "MARTILLO", "llave-1", "token-1");
        abrir(0);
        menu(R.id.guardar);
        si();
        Esperar.hasta(() -> valor("SELECT autorizacion FROM operaciones") != null);
        assertEquals(1, certificador.getCertificados());
    }

    @Test
    public void clienteRechazadoNoBloqueaLaLista() throws Exception {
        // This client's fourth value is null. After its sale is sent, delete is pressed repeatedly
        // until a dialog shows, and confirming empties the table.
        Datos.sql(context, "INSERT INTO clientes VALUES (?,?,?,?,?,?,?,?,?)", 2000000001, "C02", "Sin Nit", null, "Zona 10", null, null, 1, 3);
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        guardar("C01", 1, "1");
        Datos.sql(context, "UPDATE operaciones SET idcliente = ?", 2000000001);
        guardadas();
        lista(R.id.enviar);
        Esperar.hasta(() -> {
            lista(R.id.eliminar);
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
        });
        si();
        assertEquals("0", valor("SELECT count(*) FROM operaciones"));
    }

    @Test
    public void conteoGuardadoSeAbreYSeBorra() throws Exception {
        preferencias("aplicacion", "4", "documento", "" + Datos.DOC_CONTEO);
        iniciar();
        // Two counts are saved: 7 units from family 1 and 9 from family 0. Row 0 opens with one
        // line whose description ends with family 1's product name, and deleting row 1 leaves one
        // count.
        agregar(1, "7");
        menu(R.id.guardar);
        agregar(0, "9");
        menu(R.id.guardar);
        ListView lista = guardadas();
        assertEquals(2, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
        esperar();
        assertEquals(1, lineas().getAdapter().getCount());
        assertTrue(((android.widget.TextView) lineas().getAdapter().getView(0, null, lineas())
                .findViewById(R.id.list_descrip)).getText().toString().endsWith("Martillo de una"));

        lista = guardadas();
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        si();
        assertEquals("1", valor("SELECT count(*) FROM conteoinventario"));
    }
}
