/*
 * Checks the local database, the session and the controllers under Robolectric. Before each test,
 * setUp seeds a fresh database with Datos.sembrar, configures the shared Sesion singleton and logs
 * in the seeded seller. Each test then acts through a controller or the session and reads the
 * resulting rows back with plain SQL through Datos.valor. Sesion reads preferences and tables when
 * it is configured or given a seller, so tests that change either call setConfiguracion or
 * setVendedor again before asserting.
 */
package com.talledex.pedidos;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talledex.pedidos.ctr.AsgClientesDBController;
import com.talledex.pedidos.ctr.ClientesDBController;
import com.talledex.pedidos.ctr.ConteosDBController;
import com.talledex.pedidos.ctr.OperacionesDBController;
import com.talledex.pedidos.ent.AsignacionClientes;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.ConteoInventario;
import com.talledex.pedidos.ent.DetalleConteo;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Inventario;
import com.talledex.pedidos.ent.Monedas;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.PreciosAlmacen;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoEstadoC;
import com.talledex.pedidos.enu.TipoEstadoOpe;
import com.talledex.pedidos.enu.TipoOperacion;
import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.fel.TipoCertificador;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.utl.DetallePedido;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.*;

/** The local database, the session and the controllers, through DBMSQLite. */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest {

    private Context context;
    /**
     * The same process-wide instance is used by every test, so setUp must reconfigure it each time
     * to keep tests independent.
     */
    private Sesion sesion = Sesion.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Seeding comes first, because setConfiguracion and setVendedor read the rows it writes.
        Datos.sembrar(context, TipoCertificador.INFILE.getValue());
        sesion.setConfiguracion(context, context.getFilesDir());
        sesion.setVendedor(vendedor());
    }

    private Vendedores vendedor() {
        return new Vendedores(Datos.VENDEDOR, Datos.USUARIO, "Ana Lopez");
    }

    @Test
    public void detalleCuentaEnLaUnidadElegidaYSeparaElIVA() {
        DetalleOperacion detalle = new DetalleOperacion();
        detalle.setProducto(new Productos(2));
        // Unit 2 holds 12 base units, as the next assertion shows: 2 of them are stored as 24 in
        // salida while getCantidad still reports the 2 in the chosen unit.
        detalle.setUnidad(sesion.getUnidad(2));
        detalle.setSalida(2.0);
        detalle.setPrecio(112.0);
        assertEquals(24.0, detalle.getSalida(), 0);
        assertEquals(0, detalle.getCantidad().compareTo(new java.math.BigDecimal(2)));
        // 2 units at 112 give 224; with the 12% tax that getValorIVA(112) = 12 confirms, the
        // taxable part is 224 / 1.12 = 200.
        assertEquals(224.0, detalle.getMontoPrecio(), 0);
        assertEquals(200.0, detalle.getMontoGravable(sesion.getImpuesto(), 2), 0.000001);
    }

    @Test
    public void clienteCreadoSeLeeYLaEdicionConservaElResto() {
        ClientesDBController ctr = new ClientesDBController(context);
        Clientes cliente = new Clientes(2000000001, "998877", "Maria Gomez", "Zona 10", "22223333", null, 1, null);
        cliente.setCodigo("C02");
        cliente.setEstado(TipoEstadoC.SINCRO);
        assertTrue(ctr.create(cliente));
        // A second create with the same id returns false instead of throwing.
        assertFalse("duplicate id", ctr.create(cliente));
        // The query accepts states 1 or 3, so the SINCRO state set above is stored as one of those
        // two values.
        assertEquals("Maria Gomez", Datos.valor(context, "SELECT nombre FROM clientes WHERE (estado = 1 OR estado = 3) AND codigo = ?", "C02"));

        cliente.setEstado(TipoEstadoC.HABILITADO);
        cliente.setDireccion("Zona 15");
        assertTrue(ctr.edit(cliente));
        // The edit replaces the address and state and leaves code and phone unchanged.
        assertEquals("C02|Zona 15|22223333|1", Datos.valor(context,
                "SELECT codigo || '|' || direccion || '|' || telefono || '|' || estado FROM clientes WHERE idcliente = 2000000001"));
    }

    @Test
    public void numeroRepetidoSeCorreOSeRechaza() {
        OperacionesDBController ctr = new OperacionesDBController(context);
        Operaciones primera = Datos.operacion(Datos.DOC_PEDIDO, 7L, 1L);
        assertTrue(ctr.create(primera, Collections.singletonList(Datos.linea(1, 1.0))));
        Operaciones segunda = Datos.operacion(Datos.DOC_PEDIDO, 7L, 1L);
        assertTrue(ctr.create(segunda, Collections.singletonList(Datos.linea(1, 1.0))));
        // The second order asked for number 7, which was already taken, so it is moved on to 8 and
        // the document's counter advances to 9.
        assertEquals(8L, (long) segunda.getNumero());
        assertEquals("9", Datos.valor(context, "SELECT correlativo FROM documentos WHERE iddocumento = 1"));

        Operaciones manual = Datos.operacion(Datos.DOC_PEDIDO, 8L, 0L);
        // When the third argument is 0, a number already in use (8) is refused instead of moved
        // on, and no third row is written.
        assertFalse(ctr.create(manual, Collections.singletonList(Datos.linea(1, 1.0))));
        assertEquals("2", Datos.valor(context, "SELECT count(*) FROM operaciones"));
    }

    @Test
    public void ventaDescuentaExistenciaYAlBorrarlaVuelve() {
        OperacionesDBController ctr = new OperacionesDBController(context);
        Operaciones venta = Datos.operacion(Datos.DOC_VENTA, 1L, 1L);
        venta.setTipo(TipoOperacion.VENTA);
        assertTrue(ctr.create(venta, Collections.singletonList(Datos.linea(1, 3.0))));
        // The seeded stock of 20 for product 1 drops by the 3 sold, and the sale takes number 1
        // from document 2, leaving its counter at 2.
        assertEquals("17", Datos.valor(context, "SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
        assertEquals("2", Datos.valor(context, "SELECT correlativo FROM documentos WHERE iddocumento = 2"));

        assertTrue(ctr.destroy(venta));
        // Deleting the sale returns the 3 units and removes its detail lines as well.
        assertEquals("20", Datos.valor(context, "SELECT CAST(cantidad AS INTEGER) FROM inventario WHERE idproducto = 1"));
        assertEquals("0", Datos.valor(context, "SELECT count(*) FROM detalleoperacion"));
    }

    @Test
    public void lineaSinUnidadQuedaSinUnidadYEditarUnConteoInexistenteFalla() {
        OperacionesDBController ctr = new OperacionesDBController(context);
        Operaciones operacion = Datos.operacion(Datos.DOC_PEDIDO, 7L, 1L);
        DetalleOperacion sinunidad = Datos.linea(2, 1.0);
        sinunidad.setUnidad(null);
        assertTrue(ctr.create(operacion, Arrays.asList(Datos.linea(1, 1.0), sinunidad)));
        // A line without a unit is stored with a NULL idunidad, both on create and when the
        // operation is edited.
        assertNull(Datos.valor(context, "SELECT idunidad FROM detalleoperacion WHERE orden = 2"));
        operacion.setEstado(TipoEstadoOpe.PENDIENTE);
        assertTrue(ctr.edit(operacion, Arrays.asList(Datos.linea(1, 1.0), sinunidad)));
        assertNull(Datos.valor(context, "SELECT idunidad FROM detalleoperacion WHERE orden = 2"));

        ConteoInventario conteo = new ConteoInventario(99);
        conteo.setFecha(new Date());
        conteo.setAlmacen(sesion.getAlmacen());
        conteo.setIdusuario(Datos.USUARIO);
        conteo.setEstado(TipoEstadoOpe.PENDIENTE);
        // No count with id 99 exists, so the edit returns false.
        assertFalse(new ConteosDBController(context).edit(conteo, Collections.<DetalleConteo>emptyList()));
    }

    @Test
    public void entidadesSinIdOSinFechaSeUsanSinFallar() {
        // Two instances with no id compare equal and hash alike, so each set keeps one element
        // instead of throwing.
        assertEquals(1, new HashSet<>(Arrays.asList(new Inventario(), new Inventario())).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new PreciosAlmacen(), new PreciosAlmacen())).size());
        assertEquals(1, new HashSet<>(Arrays.asList(new DetallePedido(), new DetallePedido())).size());
        assertNull(new Inventario().getFecha());
        assertEquals(3, (int) new Monedas(3).getIdmoneda());
    }

    @Test
    public void configuracionLeePropiedadesYPreferencias() {
        // These are the id bounds for the seeded configuration, before the remote property row
        // below is added.
        assertEquals(2000000001, (int) sesion.getIdMin());
        assertEquals(2014000000, (int) sesion.getIdMax());
        assertEquals(12.0, sesion.getValorIVA(112.0), 0.000001);
        assertNull(sesion.getConfiguracionLocal());

        Datos.sql(context, "INSERT INTO propiedades VALUES (?,?,?)", 9, "serveremoto", "remoto.example,ws_remoto,2");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("serverlocal", "127.0.0.1:8080, 2").commit();
        sesion.setConfiguracion(context);
        // After the serveremoto row is added, the lower id bound moves to 2014000001.
        assertEquals(2014000001, (int) sesion.getIdMin());
        assertEquals("ws_remoto", sesion.getConfiguracionRemota().getService());
        // The "host, n" preference is split at the comma: the host is kept without the space, and
        // the second part becomes the service name wsstarbusiness_2.
        assertEquals("127.0.0.1:8080", sesion.getConfiguracionLocal().getHost());
        assertEquals("wsstarbusiness_2", sesion.getConfiguracionLocal().getService());
    }

    @Test
    public void vendedorCargaAlmacenCajaDocumentoYAsignacion() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("documento", "" + Datos.DOC_VENTA).putString("aplicacion", "2").commit();
        sesion.setConfiguracion(context);
        sesion.setVendedor(vendedor());
        assertEquals("Sala central", sesion.getAlmacen().getDescripcion());
        assertEquals("1234567K", sesion.getAlmacen().getEmpresa().getNit());
        assertEquals(TipoCertificador.INFILE, sesion.getAlmacen().getEmpresa().getCertificador().getTipo());
        assertEquals("Caja 1", sesion.getCaja().getDescripcion());
        assertEquals("VENTA", sesion.getDocumento().getDescripcion());
        // The aplicacion preference "2" maps to RUTEROS.
        assertEquals(TipoAplicacion.RUTEROS, sesion.getTipoAplicacion());
        assertFalse(sesion.isAsignacionClientes());

        assertTrue(new AsgClientesDBController(context).create(new AsignacionClientes(Datos.VENDEDOR, 1)));
        sesion.setVendedor(vendedor());
        // The assignment is read only when a seller is set, so the flag turns true only after
        // setVendedor is called again.
        assertTrue(sesion.isAsignacionClientes());
    }
}
