/*
 * Tests how the application mode and the register type change saving and sending. A route seller's
 * sale is stored, takes stock out, and is later sent with the seller on its new client and no
 * register. A delivery opens an order stored straight through the database controller and sends
 * it. With a central register, a product built in the test is added directly to the fragment, and
 * the sale is stored or sent without a document or number.
 */
package com.talledex.pedidos;

import com.google.gson.JsonObject;
import com.talledex.pedidos.ctr.OperacionesDBController;
import com.talledex.pedidos.act.PedidoFragment;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.sis.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;

/** What the modes change: a route seller, a delivery, a central cash register. */
@RunWith(RobolectricTestRunner.class)
public class ModosTest extends Pantalla {

    @Test
    public void ruteroGuardaLaVentaYLaEnviaDespuesSinCaja() throws Exception {
        // Property 8 named despacho set to 4, together with application mode 2, sets up the route
        // seller. The sale of 2 takes product 1 from 20 to 18 as soon as it is saved.
        Datos.sql(context, "INSERT INTO propiedades VALUES (?,?,?)", 8, "despacho", "4");
        Datos.sql(context, "INSERT INTO clientes VALUES (?,?,?,?,?,?,?,?,?)", 2000000001, "C02", "Maria Gomez", "998877", "Zona 10", null, null, 1, 3);
        preferencias("aplicacion", "2", "documento", "" + Datos.DOC_VENTA);
        iniciar();
        guardar("C02", 1, "2");
        assertEquals("18", valor("SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));

        guardadas();
        lista(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 1);
        // The new client goes out with the seeded seller's id. The sale's idcaja reads as the text
        // null and its number as -1.
        assertEquals(Datos.VENDEDOR, backend.getRecibidos("setCliente").get(0).get("idvendedor").getAsInt());
        JsonObject venta = backend.getRecibidos("createVenta").get(0);
        assertEquals("null", venta.get("idcaja").getAsString());
        assertEquals(-1, venta.get("numero").getAsInt());
    }

    @Test
    public void entregaAbreElPedidoGuardadoYLoEnvia() throws Exception {
        preferencias("aplicacion", "3");
        iniciar();
        // The order is built with number 7 and client 1, given the session's warehouse, and stored
        // with one line of 4 units, so the list shows it at row 0.
        Operaciones pedido = Datos.operacion(Datos.DOC_PEDIDO, 7L, 1L);
        pedido.setAlmacen(Sesion.getInstance().getAlmacen());
        new OperacionesDBController(context).create(pedido, Collections.singletonList(Datos.linea(1, 4.0)));
        abrir(0);
        assertEquals("Pedido:", texto(R.id.txvPedido));
        assertTrue(texto(R.id.ped_pedido).endsWith("Documento: PEDIDO Serie P No. 7"));
        assertEquals(4.0, ((PedidoFragment) fragmento("pedidofr")).getDetalleList().get(0).getSalida(), 0);

        // Sending removes the stored order from the table, and the back-end receives it with the
        // order document's id.
        menu(R.id.enviar);
        Esperar.hasta(() -> "0".equals(valor("SELECT count(*) FROM operaciones")));
        assertEquals(Datos.DOC_PEDIDO, backend.getRecibidos("createPedido").get(0).get("iddocumento").getAsInt());
    }

    @Test
    public void cajaCentralGuardaYEnviaVentasEnEspera() throws Exception {
        // Register type 2 turns on the central register, and the document label then reads just
        // VENTA.
        Datos.sql(context, "UPDATE cajas SET tipo = ?", 2);
        iniciar();
        assertEquals("VENTA", texto(R.id.ped_doc));
        // With a central register the catalogue comes from the back-end's search; a found product:
        Productos martillo = Datos.linea(1, 1.0).getProducto();
        // The product gets a code and one price of 112.0 here, since it is added directly rather
        // than from the catalogue grid.
        martillo.setCodigo("MAR01");
        martillo.setPrecios(Collections.singletonList(new AsignacionPrecios(1, 1, 112.0, 1.0, 1)));
        PedidoFragment pedido = (PedidoFragment) fragmento("pedidofr");
        cliente("C01");
        pedido.agregarProducto(martillo, 1);
        menu(R.id.guardar);
        // The stored sale has neither a document nor a number.
        assertEquals("1", valor("SELECT count(*) FROM operaciones WHERE iddocumento IS NULL AND numero IS NULL"));

        cliente("C01");
        pedido.agregarProducto(martillo, 2);
        menu(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 1);
        JsonObject venta = backend.getRecibidos("createVenta").get(0);
        // A sale sent from the editor carries the waiting-sale text and an iddocumento that reads
        // as null.
        assertEquals("Venta en espera", venta.get("descrip").getAsString());
        assertEquals("null", venta.get("iddocumento").getAsString());

        // the stored one, opened from the list, is sent without a document too
        abrir(0);
        // The stored sale opens under the waiting-sale label and is sent the same way, after which
        // the table empties.
        assertEquals("VENTA EN ESPERA...", texto(R.id.ped_doc));
        menu(R.id.enviar);
        Esperar.hasta(() -> backend.getRecibidos("createVenta").size() == 2);
        assertEquals("null", backend.getRecibidos("createVenta").get(1).get("iddocumento").getAsString());
        Esperar.hasta(() -> "0".equals(valor("SELECT count(*) FROM operaciones")));
    }
}
