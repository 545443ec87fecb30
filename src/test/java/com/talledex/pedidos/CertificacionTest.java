/*
 * Runs ToolsFEL.certificarDTE on a stored two-line sale against a local CertificadorStub and
 * checks what the operaciones row holds afterwards. certificar seeds the database for the given
 * certifier type and gives the stub matching credentials. It points the session's signing and
 * certifying URLs at the stub, or at a gateway from pasarela when a test assigned firma or
 * registro first. It then stores and certifies the sale and reads uuid, autorizacion, fechac and
 * idcertificador back in one query. tearDown stops whichever servers a test started, and a last
 * test round-trips a Token through Java serialization.
 */
package com.talledex.pedidos;

import android.app.Activity;
import android.content.Context;

import com.talledex.pedidos.ctr.OperacionesDBController;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.enu.TipoOperacion;
import com.sun.net.httpserver.HttpServer;
import com.talledex.pedidos.fel.TipoCertificador;
import com.talledex.pedidos.fel.Token;
import com.talledex.pedidos.fel.ToolsFEL;
import com.talledex.pedidos.fel.UrlsFEL;
import com.talledex.pedidos.sis.Sesion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.CertificadorStub;

import static org.junit.Assert.*;

/** A sale of a document with a DTE type is certified by its company's certifier. */
@RunWith(RobolectricTestRunner.class)
public class CertificacionTest {

    /**
     * Started anew by each certificar call on a free port and stopped in tearDown.
     */
    private CertificadorStub certificador;
    /** A gateway that stands for the signing (firma) or certifying (registro) URL when set. */
    private HttpServer pasarela;
    /**
     * Null means the stub's own URL; a test must assign these before calling certificar, because
     * that is the only place they are read.
     */
    private String firma, registro;

    @After
    public void tearDown() {
        // Both checks are needed: the Token test starts neither server, and most tests never start
        // a gateway.
        if (certificador != null) {
            certificador.stop();
        }
        if (pasarela != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            pasarela.stop(0);
        }
    }

    /** Starts the gateway: every request gets this status and body (none when null); returns its URL. */
    private String pasarela(int status, String cuerpo) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        pasarela = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pasarela.createContext("/", ex -> {
            // The request body is drained before any reply is sent.
            ex.getRequestBody().readAllBytes();
            // A length of -1 sends headers with no body. Otherwise the length counts UTF-8 bytes,
            // not characters.
            ex.sendResponseHeaders(status, cuerpo == null ? -1 : cuerpo.getBytes(StandardCharsets.UTF_8).length);
            if (cuerpo != null) ex.getResponseBody().write(cuerpo.getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        pasarela.start();
        // The port is read back from the bound address because it was chosen by the system.
        return "http://127.0.0.1:" + pasarela.getAddress().getPort() + "/";
    }

    /**
     * Set by each certificar call from the result of certificarDTE, and read by the tests
     * afterwards.
     */
    private boolean certificada;

    private Operaciones certificar(TipoCertificador tipo, String llave) throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the certifier's value makes the seeded company point at that certifier.
        Datos.sembrar(context, tipo.getValue());
        certificador = CertificadorStub.start(0);
        // Type, user MARTILLO and token-1 match the company row seeded by Datos. The key matches
        // only when it is llave-1, which is the seeded apikey.
        certificador.setCredenciales(tipo.toString(), "MARTILLO", llave, "token-1");
        Sesion sesion = Sesion.getInstance();
        // Either URL may be replaced by a gateway. The annulment URL always comes from the stub.
        sesion.setUrlsFEL(new UrlsFEL(1, firma != null ? firma : certificador.urlFirma(tipo.toString()),
                registro != null ? registro : certificador.urlRegistro(tipo.toString()), certificador.urlAnulacion(tipo.toString())));
        sesion.setConfiguracion(context, context.getFilesDir());
        sesion.setVendedor(new Vendedores(Datos.VENDEDOR, Datos.USUARIO, "Ana Lopez"));

        // The invoice document is the only one Datos.operacion builds with 1 in its sixth
        // constructor argument.
        Operaciones operacion = Datos.operacion(Datos.DOC_FACTURA, 1L, 1L);
        operacion.setTipo(TipoOperacion.VENTA);
        List<DetalleOperacion> lineas = Arrays.asList(Datos.linea(1, 2.0), Datos.linea(2, 1.0));
        // The amount is the lines' total: 2 × 112 for the hammer plus 1 × 112 for the nails gives
        // 336.
        operacion.setMonto(336.0);
        // The sale must be stored first, because the outcome is checked by reading its row back.
        assertTrue(new OperacionesDBController(context).create(operacion, lineas));
        certificada = ToolsFEL.certificarDTE(operacion, lineas, context);

        // ifnull turns null columns into empty fields. Splitting with limit -1 keeps trailing
        // empty strings, so the array has four entries even when the last columns are null.
        String[] fila = Datos.valor(context, "SELECT uuid || '|' || ifnull(autorizacion, '') || '|' || ifnull(fechac, '') "
                + "|| '|' || ifnull(idcertificador, '') FROM operaciones WHERE idoperacion = " + operacion.getIdoperacion()).split("\\|", -1);
        assertEquals(operacion.getUUID(), fila[0]);
        // An uncertified sale must keep autorizacion, fechac and idcertificador empty, while its
        // uuid is still stored.
        assertEquals(certificada ? operacion.getAutorizacion() : "", fila[1]);
        assertEquals(certificada ? operacion.getStringFechaFEL() : "", fila[2]);
        assertEquals(certificada ? "" + tipo.getValue() : "", fila[3]);
        // The stub counts the documents it certified: one on success, none on any failure.
        assertEquals(certificada ? 1 : 0, certificador.getCertificados());
        if (certificada) {
            // The FEL series is the first eight characters of the authorization.
            assertEquals(operacion.getAutorizacion().substring(0, 8), operacion.getSerieFEL());
            assertNotNull(operacion.getNumeroFEL());
            assertEquals("12", Datos.valor(context, "SELECT CAST(impuesto1 AS INTEGER) FROM detalleoperacion WHERE orden = 2"));
        }
        return operacion;
    }

    @Test
    public void infileFirmaYCertifica() throws Exception {
        certificar(TipoCertificador.INFILE, "llave-1");
        assertTrue(certificada);
    }

    @Test
    public void digifactCertifica() throws Exception {
        certificar(TipoCertificador.DIGIFACT, "llave-1");
        assertTrue(certificada);
    }

    @Test
    public void totaldocFirmaYCertifica() throws Exception {
        certificar(TipoCertificador.TOTALDOC, "llave-1");
        assertTrue(certificada);
    }

    @Test
    public void rechazoDejaLaVentaSinCertificarConSuUUID() throws Exception {
        // A key other than the seeded llave-1 makes the certifier reject the sale.
        Operaciones venta = certificar(TipoCertificador.INFILE, "otra-llave");
        assertFalse(certificada);
        assertNull(venta.getAutorizacion());
        assertNotNull(venta.getUUID());
    }

    /** A gateway or authentication error in place of the certifier's answer is a sale left uncertified. */
    @Test
    public void infileFirmaSinResultadoNoCertifica() throws Exception {
        // A 200 reply whose body holds no certification result still counts as a failure.
        firma = pasarela(200, "{\"message\":\"Unauthorized\"}");
        certificar(TipoCertificador.INFILE, "llave-1");
        assertFalse(certificada);
    }

    @Test
    public void infileRegistroSinResultadoNoCertifica() throws Exception {
        registro = pasarela(200, "{\"message\":\"Unauthorized\"}");
        certificar(TipoCertificador.INFILE, "llave-1");
        assertFalse(certificada);
    }

    @Test
    public void totaldocPaginaDeErrorNoCertifica() throws Exception {
        // An HTML error page with status 502 is handled as a failure rather than parsed as a
        // result.
        firma = pasarela(502, "<html><head><title>502 Bad Gateway</title></head><body>nginx</body></html>");
        certificar(TipoCertificador.TOTALDOC, "llave-1");
        assertFalse(certificada);
    }

    @Test
    public void digifactErrorSinCuerpoNoCertifica() throws Exception {
        // Status 500 with no body at all.
        registro = pasarela(500, null);
        certificar(TipoCertificador.DIGIFACT, "llave-1");
        assertFalse(certificada);
    }

    @Test
    public void tokenDeserializadoLeeYGuardaSuFecha() throws Exception {
        // A Token is serialized and read back, and its creation date must survive the trip and
        // stay settable afterwards.
        Token token = new Token();
        token.setFechaCrt(new Date(0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(token);
        }
        Token leido = (Token) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Date(0), leido.getFechaCrt());
        leido.setFechaCrt(new Date(60000));
        assertEquals(new Date(60000), leido.getFechaCrt());
    }
}
