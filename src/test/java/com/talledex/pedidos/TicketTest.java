/*
 * Checks what a Ticket sends to a Bluetooth printer under Robolectric. setUp seeds the data,
 * configures the singleton Sesion and builds a Ticket on a bare activity that prints to MAC. Each
 * test writes a template to a temporary file and passes its path to setDoco. It then prints the
 * lines built by linea with a map of parameters. Finally impreso reads back the bytes that the
 * shadowed RFCOMM socket captured.
 */
package com.talledex.pedidos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.pnt.Ticket;
import com.talledex.pedidos.sis.Sesion;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A ticket filled from a template reaches the Bluetooth printer's socket. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    /**
     * setUp gives this address to the Ticket and impreso looks the device up by it, so only one
     * constant keeps the two on the same socket.
     */
    static final String MAC = "00:11:22:AA:BB:CC";

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private Ticket ticket;

    @Before
    public void setUp() {
        // Seeding and setConfiguracion must run before any test calls linea, which reads unit 1
        // from the configured session.
        Context context = RuntimeEnvironment.getApplication();
        Datos.sembrar(context, 0);
        Sesion.getInstance().setConfiguracion(context, context.getFilesDir());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ticket = new Ticket(activity);
        ticket.setPrinter(MAC);
    }

    @Test
    public void pedidoConDosLineasSaleLlenoYAlineado() throws Exception {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("NOMBRE_COMERCIAL", "El Martillo");
        parametros.put("CLIENTE", "Juan Perez");
        // GregorianCalendar counts months from zero, so 2 is the third month; the expected text
        // prints the date as day/month/year.
        parametros.put("FECHA", new GregorianCalendar(2024, 2, 5).getTime());
        parametros.put("NUMERO", 7L);
        parametros.put("TOTAL", 234.0);
        // As the expected text shows, a leading 2| centres a line in 40 columns (14 spaces, 11
        // characters, 15 spaces). A leading 1| right-aligns it (26 spaces, 14 characters).
        // {DETALLE} becomes one row per order line.
        ticket.setDoco(plantilla("2|{NOMBRE_COMERCIAL}\nCliente: {CLIENTE}\nFecha: {FECHA} No. {NUMERO}\n{DETALLE}\n1|TOTAL: {TOTAL}\n"));
        ticket.printDoco(Arrays.asList(linea(1, "Martillo de una", 2.0, 112.0), linea(2, "Clavo de 2 pulgadas", 10.0, 1.0)), parametros);

        // Each row has the quantity in 5 columns, a space and the description cut to 14
        // characters. Price and amount follow, each in 10 columns with two decimals: 2 × 112.00 =
        // 224.00 and 10 × 1.00 = 10.00.
        assertEquals("              El Martillo               \n"
                + "Cliente: Juan Perez\n"
                + "Fecha: 05/03/2024 No. 7\n"
                + "    2 Martillo de un    112.00    224.00\n"
                + "   10 Clavo de 2 pul      1.00     10.00\n"
                + "                          TOTAL: Q234.00\n", impreso());
    }

    @Test
    public void parametroNuloOAusenteSaleVacio() throws Exception {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("TELEFONO", null);
        // TELEFONO is present but null and CODIGO is absent, and both print as nothing; with no
        // number prefix, the | characters print as written.
        ticket.setDoco(plantilla("Tel: {TELEFONO}|Codigo: {CODIGO}|\n"));
        ticket.printDoco(Arrays.asList(linea(1, "Martillo de una", 1.0, 112.0)), parametros);
        assertEquals("Tel: |Codigo: |\n", impreso());
    }

    private String plantilla(String texto) throws Exception {
        // The file name is fixed, so a second call in one test would overwrite the first template.
        File file = new File(carpeta.getRoot(), "VENTA.jdco");
        FileOutputStream out = new FileOutputStream(file);
        out.write(texto.getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    /** What the printer's socket received so far (the shadow keeps one socket per test). */
    static String impreso() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available() sizes the buffer to what is already written, so the read does not wait for
        // more.
        byte[] bytes = new byte[sink.available()];
        int leidos = sink.read(bytes);
        // Math.max turns the -1 of an exhausted stream into an empty string; ISO-8859-1 maps each
        // byte to exactly one character.
        return new String(bytes, 0, Math.max(leidos, 0), "ISO-8859-1");
    }

    /**
     * One order line: salida is the quantity, precio the unit price, and the unit is the session's
     * unit 1.
     */
    private DetalleOperacion linea(int idproducto, String descripcion, double cantidad, double precio) {
        DetalleOperacion detalle = new DetalleOperacion();
        Productos producto = new Productos(idproducto);
        producto.setDescripcion(descripcion);
        detalle.setProducto(producto);
        detalle.setUnidad(Sesion.getInstance().getUnidad(1));
        detalle.setSalida(cantidad);
        detalle.setPrecio(precio);
        return detalle;
    }
}
