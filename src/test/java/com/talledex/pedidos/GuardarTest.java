/*
 * Saves the editor's operation into the local database through the shared helpers and reads the
 * stored rows back with SQL. An order keeps the number fetched from the back-end. A sale takes
 * stock out and advances its document's count, and a reopened sale keeps its first date. A count
 * is stored under the warehouse. The last test starts the certifier stub and writes a ticket
 * template into the app's files, then checks that the saved invoice is certified once, printed
 * with its authorization, and that its worker thread ends.
 */
package com.talledex.pedidos;

import android.app.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Saving the operation: an order, a sale, a count, and a certified sale with its ticket. */
@RunWith(RobolectricTestRunner.class)
public class GuardarTest extends Pantalla {

    @Test
    public void pedidoSeGuardaConElNumeroDelServidor() throws Exception {
        backend.setCorrelativo(Datos.DOC_PEDIDO, 41);
        iniciar();
        Esperar.hasta(() -> texto(R.id.ped_numero).equals("41"));
        guardar("C01", 1, "2");
        // The joined row reads number 41, type 1, amount 224.0 (2 units at 112.00) and client 1.
        // The count then moves to 42 and the editor is left empty.
        assertEquals("41|1|224.0|1", valor("SELECT numero || '|' || tipo || '|' || monto || '|' || idcliente FROM operaciones"));
        assertEquals("2", valor("SELECT CAST(salida AS INTEGER) FROM detalleoperacion WHERE idproducto = 1"));
        assertEquals("42", valor("SELECT correlativo FROM documentos WHERE iddocumento = 1"));
        assertEquals(0, lineas().getAdapter().getCount());
    }

    @Test
    public void ventaDescuentaExistenciaYCorreElCorrelativo() throws Exception {
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        guardar("C01", 1, "2");
        // A sale is stored as type 2, and product 1's stock drops from the seeded 20 to 18.
        assertEquals("2", valor("SELECT tipo FROM operaciones WHERE numero = 1"));
        assertEquals("18", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
        assertEquals("2", valor("SELECT correlativo FROM documentos WHERE iddocumento = 2"));
    }

    @Test
    public void ventaAbiertaDeOtroDiaSeGuardaConSuFecha() throws Exception {
        preferencias("ispos", "true", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        // The sale's date is moved to another day before saving. The stored date is read, then
        // compared after the sale is reopened and saved again.
        pedido(R.id.ped_fecha).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 0, 15);
        si();
        guardar("C01", 1, "2");
        String fecha = valor("SELECT fecha FROM operaciones");
        abrir(0);
        menu(R.id.guardar);
        assertEquals(fecha, valor("SELECT fecha FROM operaciones"));
    }

    @Test
    public void conteoSeGuardaPorAlmacen() throws Exception {
        preferencias("aplicacion", "4", "documento", "" + Datos.DOC_CONTEO);
        iniciar();
        // In count mode the client field shows the warehouse name. Saving stores number 1,
        // warehouse 1 and estado 2 with the 7 units, and moves the count document to 2.
        assertEquals("Sala central", texto(R.id.ped_cliente));
        agregar(1, "7");
        menu(R.id.guardar);
        assertEquals("1|1|2", valor("SELECT numero || '|' || idalmacen || '|' || estado FROM conteoinventario"));
        assertEquals("7", valor("SELECT CAST(cantidad AS INTEGER) FROM detalleconteo"));
        assertEquals("2", valor("SELECT correlativo FROM documentos WHERE iddocumento = 3"));
    }

    @Test
    public void ventaElectronicaSeCertificaEImprimeEnPOS() throws Exception {
        // a refusal elsewhere keeps its worker for the certifier's dialog, so they are counted
        Callable<Long> trabajadores = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.toString(t.getStackTrace()).contains("PedidoFragment")).count();
        // Threads whose stack mentions the order fragment are counted before anything starts, so
        // the final wait compares against that baseline.
        long antes = trabajadores.call();
        certificador("llave-1");
        File docos = new File(context.getFilesDir(), "docos");
        docos.mkdirs();
        // The invoice template is written under files/docos before the session starts, so it is
        // there when the ticket is printed after the save.
        try (FileWriter plantilla = new FileWriter(new File(docos, "FACTURA.jdco"))) {
            plantilla.write("2|{NOMBRE_COMERCIAL}\nAutorizacion: {AUTORIZACION}\n{DETALLE}\n1|TOTAL: {TOTAL}\n");
        }
        preferencias("ispos", "true", "documento", "" + Datos.DOC_FACTURA, "printer", TicketTest.MAC);
        iniciar();
        guardar("C01", 1, "2");
        Esperar.hasta(() -> lineas().getAdapter().getCount() == 0);
        String autorizacion = valor("SELECT autorizacion FROM operaciones");
        // There is one certification, and the certifier is 3, the row the shared helper inserted.
        // The ticket line shows 2 units, the description cut to 14 characters, then 112.00 and
        // 224.00, right after the stored authorization.
        assertEquals(1, certificador.getCertificados());
        assertEquals("3", valor("SELECT idcertificador FROM operaciones"));
        String ticket = TicketTest.impreso();
        assertTrue(ticket, ticket.contains("Autorizacion: " + autorizacion + "\n    2 Martillo de un    112.00    224.00\n"));
        // the certification's worker thread ends
        Esperar.hasta(() -> trabajadores.call() == antes);
    }
}
