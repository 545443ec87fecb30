// Stand-in for the three FEL certifiers the app talks to (INFILE: fel/WebServiceIF, DIGIFACT:
// fel/WebServiceDF, TOTALDOC: fel/WebServiceTD), for tests and local runs. One loopback port:
//   POST /infile/firma       JSON {llave, archivo(Base64 DTE), codigo, alias, es_anulacion} -> {resultado, descripcion, archivo}
//   POST /infile/registro    headers usuario, llave, identificador; JSON {nit_emisor, correo_copia, xml_dte} -> {resultado, descripcion, uuid, xml_certificado}
//   POST /digifact/registro  ?NIT=&TIPO=CERTIFICATE_DTE_XML_TOSIGN&FORMAT=XML&USERNAME=, header Authorization, body = DTE XML -> {Codigo, Mensaje, ResponseDATA1}
//   POST /totaldoc/firma     header apiKey; JSON {dte:{nit_transmitter, xml_dte}} -> {xmlSigned} (errors: HTTP 4xx {message})
//   POST /totaldoc/registro  header apiKey; JSON {dte:{nit_transmitter, serie, number, xml_dte}} -> {status:"ok", message, uuid, xmlSigned}
// Signing adds a ds:Signature whose ds:SignatureValue is a SHA-256 of a per-run secret and dte:SAT;
// certifying checks it (INFILE, TOTALDOC), the NIT, the totals, and inserts dte:Certificacion in dte:DTE.
// Annulment is not served (no client implements it): /<certificador>/anulacion answers 501.
// Run alone: java -cp gson-2.10.1.jar stubs/CertificadorStub.java PORT

package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;

public class CertificadorStub {

    /** A refusal: HTTP status (used by DIGIFACT and TOTALDOC) and message. */
    private static class Rechazo extends Exception {
        final int status;
        Rechazo(int status, String mensaje) { super(mensaje); this.status = status; }
    }

    private final HttpServer server;
    private final Map<String, String[]> credenciales = new HashMap<>(); // certificador -> {usuario, llave, token}
    private final String secreto = UUID.randomUUID().toString();
    private int certificados;

    public static CertificadorStub start(int port) throws IOException { return new CertificadorStub(port); }

    private CertificadorStub(int port) throws IOException {
        for (String c : new String[]{"INFILE", "DIGIFACT", "TOTALDOC"})
            setCredenciales(c, "USUARIO", "LLAVE", "TOKEN");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /**
     * What each protocol compares with what the client sends (sent null/empty is always refused):
     * INFILE   firma: alias == usuario (Empresas.usuario), JSON llave == token (Empresas.token);
     *          registro: header usuario == usuario, header llave == llave (Empresas.apikey).
     * DIGIFACT USERNAME query parameter == usuario (Empresas.usuario), header Authorization == token (Empresas.token).
     * TOTALDOC header apiKey == llave (Empresas.apikey), on firma and registro.
     * Default for all three: usuario "USUARIO", llave "LLAVE", token "TOKEN".
     */
    public synchronized void setCredenciales(String certificador, String usuario, String llave, String token) {
        credenciales.put(certificador.toUpperCase(Locale.ROOT), new String[]{usuario, llave, token});
    }

    public String urlFirma(String certificador) { return url(certificador, "firma"); }
    public String urlRegistro(String certificador) { return url(certificador, "registro"); }
    public String urlAnulacion(String certificador) { return url(certificador, "anulacion"); }

    public synchronized int getCertificados() { return certificados; }

    private String url(String certificador, String servicio) {
        return "http://127.0.0.1:" + getPort() + "/" + certificador.toLowerCase(Locale.ROOT) + "/" + servicio;
    }

    private synchronized void credencial(String certificador, int campo, String enviado, String nombre) throws Rechazo {
        String esperado = credenciales.get(certificador)[campo];
        if (enviado == null || enviado.isEmpty() || !enviado.equals(esperado))
            throw new Rechazo(401, "Credencial no valida: " + nombre);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            if (ruta.endsWith("/anulacion")) { responder(ex, 501, error("message", "Anulacion no implementada")); return; }
            if (!"POST".equals(ex.getRequestMethod())) { responder(ex, 405, error("message", "Use POST")); return; }
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            switch (ruta) {
                case "/infile/firma": infile(ex, cuerpo, false); break;
                case "/infile/registro": infile(ex, cuerpo, true); break;
                case "/digifact/registro": digifact(ex, cuerpo); break;
                case "/totaldoc/firma": totaldoc(ex, cuerpo, false); break;
                case "/totaldoc/registro": totaldoc(ex, cuerpo, true); break;
                default: responder(ex, 404, error("message", "No existe " + ruta));
            }
        } catch (RuntimeException e) {
            responder(ex, 500, error("message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- INFILE: always HTTP 200; resultado true/false (the client reads getInputStream only) ----

    private void infile(HttpExchange ex, byte[] cuerpo, boolean registro) throws IOException {
        JsonObject r = new JsonObject();
        try {
            JsonObject in = json(cuerpo);
            if (!registro) {
                credencial("INFILE", 0, texto(in, "alias"), "alias");
                credencial("INFILE", 2, texto(in, "llave"), "llave");
                requerido(in, "codigo");
                Document d = parsear(base64(texto(in, "archivo")));
                firmar(d);
                r.addProperty("archivo", base64(d));
            } else {
                credencial("INFILE", 0, ex.getRequestHeaders().getFirst("usuario"), "usuario");
                credencial("INFILE", 1, ex.getRequestHeaders().getFirst("llave"), "llave");
                String identificador = ex.getRequestHeaders().getFirst("identificador");
                if (identificador == null || identificador.isEmpty()) throw new Rechazo(400, "Falta identificador");
                Document d = parsear(base64(texto(in, "xml_dte")));
                verificarFirma(d);
                validar(d, texto(in, "nit_emisor"));
                r.addProperty("uuid", certificar(d, "INFILE"));
                r.addProperty("xml_certificado", base64(d));
            }
            r.addProperty("resultado", true);
            r.addProperty("descripcion", registro ? "Documento certificado" : "Documento firmado");
        } catch (Rechazo e) {
            r = new JsonObject();
            r.addProperty("resultado", false);
            r.addProperty("descripcion", e.getMessage());
            JsonArray errores = new JsonArray();
            errores.add(error("mensaje_error", e.getMessage()));
            r.add("descripcion_errores", errores);
        }
        responder(ex, 200, r);
    }

    // ---- DIGIFACT: signs and certifies in one call; Codigo 1 = ok, else HTTP 4xx with the message ----

    private void digifact(HttpExchange ex, byte[] cuerpo) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        try {
            credencial("DIGIFACT", 0, q.get("USERNAME"), "USERNAME");
            credencial("DIGIFACT", 2, ex.getRequestHeaders().getFirst("Authorization"), "Authorization");
            if (!"CERTIFICATE_DTE_XML_TOSIGN".equals(q.get("TIPO")) || !"XML".equals(q.get("FORMAT")))
                throw new Rechazo(400, "TIPO o FORMAT no soportado");
            Document d = parsear(cuerpo);
            validar(d, q.get("NIT"));
            firmar(d);
            String uuid = certificar(d, "DIGIFACT");
            JsonObject r = new JsonObject();
            r.addProperty("Codigo", 1);
            r.addProperty("Mensaje", "Documento certificado");
            r.addProperty("Autorizacion", uuid);
            r.addProperty("ResponseDATA1", base64(d));
            responder(ex, 200, r);
        } catch (Rechazo e) {
            JsonObject r = new JsonObject();
            r.addProperty("Codigo", e.status == 401 ? 3 : 2);
            r.addProperty("Mensaje", e.getMessage());
            r.addProperty("ResponseDATA1", e.getMessage());
            responder(ex, e.status, r);
        }
    }

    // ---- TOTALDOC: 200 {xmlSigned} / {status:"ok", xmlSigned}; errors HTTP 4xx {message} without status ----

    private void totaldoc(HttpExchange ex, byte[] cuerpo, boolean registro) throws IOException {
        try {
            credencial("TOTALDOC", 1, ex.getRequestHeaders().getFirst("apiKey"), "apiKey");
            JsonObject in = json(cuerpo);
            if (!in.has("dte") || !in.get("dte").isJsonObject()) throw new Rechazo(400, "Falta dte");
            JsonObject dte = in.getAsJsonObject("dte");
            Document d = parsear(base64(texto(dte, "xml_dte")));
            JsonObject r = new JsonObject();
            if (!registro) {
                validarNit(d, texto(dte, "nit_transmitter"));
                firmar(d);
            } else {
                requerido(dte, "serie");
                requerido(dte, "number");
                verificarFirma(d);
                validar(d, texto(dte, "nit_transmitter"));
                r.addProperty("status", "ok");
                r.addProperty("message", "Documento certificado");
                r.addProperty("uuid", certificar(d, "TOTALDOC"));
            }
            r.addProperty("xmlSigned", base64(d));
            responder(ex, 200, r);
        } catch (Rechazo e) {
            responder(ex, e.status, error("message", e.getMessage()));
        }
    }

    // ---- the DTE ----

    private static Document parsear(byte[] xml) throws Rechazo {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            if (!"dte:GTDocumento".equals(d.getDocumentElement().getTagName()) || uno(d, "dte:SAT") == null || uno(d, "dte:DatosEmision") == null)
                throw new Rechazo(400, "El XML no es un dte:GTDocumento con dte:SAT/dte:DatosEmision");
            if (uno(d, "dte:Certificacion") != null) throw new Rechazo(400, "Documento ya certificado");
            return d;
        } catch (Rechazo e) {
            throw e;
        } catch (Exception e) {
            throw new Rechazo(400, "XML no valido: " + e.getMessage());
        }
    }

    private static void validarNit(Document d, String nit) throws Rechazo {
        Element emisor = uno(d, "dte:Emisor");
        String nitxml = emisor == null ? "" : emisor.getAttribute("NITEmisor");
        if (nit == null || nitxml.isEmpty() || !nitxml.replaceFirst("^0+", "").equalsIgnoreCase(nit.replaceFirst("^0+", "")))
            throw new Rechazo(400, "NIT " + nit + " no coincide con NITEmisor " + nitxml);
    }

    /** NIT, per item Precio - Descuento (+ taxes other than IVA) = Total, sum of Total = GranTotal. */
    private static void validar(Document d, String nit) throws Rechazo {
        validarNit(d, nit);
        NodeList items = d.getElementsByTagName("dte:Item");
        if (items.getLength() == 0) throw new Rechazo(400, "Documento sin dte:Item");
        BigDecimal suma = BigDecimal.ZERO, tolerancia = new BigDecimal("0.01");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            BigDecimal esperado = numero(item, "dte:Precio").subtract(numero(item, "dte:Descuento"));
            NodeList imp = item.getElementsByTagName("dte:Impuesto");
            for (int j = 0; j < imp.getLength(); j++)
                if (!"IVA".equals(texto((Element) imp.item(j), "dte:NombreCorto")))
                    esperado = esperado.add(numero((Element) imp.item(j), "dte:MontoImpuesto"));
            BigDecimal total = numero(item, "dte:Total");
            if (esperado.subtract(total).abs().compareTo(tolerancia) > 0)
                throw new Rechazo(400, "Item " + item.getAttribute("NumeroLinea") + ": Precio - Descuento (+ impuestos no IVA) = " + esperado + " y Total = " + total);
            suma = suma.add(total);
        }
        BigDecimal gran = numero(d.getDocumentElement(), "dte:GranTotal");
        if (suma.subtract(gran).abs().compareTo(tolerancia) > 0)
            throw new Rechazo(400, "La suma de los Total (" + suma + ") no es GranTotal (" + gran + ")");
    }

    /**
     * Unlike an XML-DSig signature, which carries ds:SignedInfo and a value computed with the
     * signer's private key, this ds:Signature holds only ds:SignatureValue. That value is a
     * SHA-256 of a per-run secret and dte:SAT, so only the same running stub can verify it.
     */
    private void firmar(Document d) throws Rechazo {
        if (uno(d, "ds:Signature") != null) throw new Rechazo(400, "Documento ya firmado");
        Element firma = d.createElement("ds:Signature");
        firma.setAttribute("xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
        firma.setAttribute("Id", "Firma-" + UUID.randomUUID());
        Element valor = d.createElement("ds:SignatureValue");
        valor.setTextContent(huella(d));
        firma.appendChild(valor);
        d.getDocumentElement().appendChild(firma);
    }

    private void verificarFirma(Document d) throws Rechazo {
        Element valor = uno(d, "ds:SignatureValue");
        if (valor == null || !valor.getTextContent().trim().equals(huella(d)))
            throw new Rechazo(400, "El documento no fue firmado por este certificador o fue modificado");
    }

    /** SHA-256 of the per-run secret and the serialized dte:SAT, Base64. */
    private String huella(Document d) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(secreto.getBytes(StandardCharsets.UTF_8));
            md.update(serializar(uno(d, "dte:SAT")).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Inserts dte:Certificacion after dte:DatosEmision and counts the document; returns the authorization UUID. */
    private String certificar(Document d, String certificador) {
        String uuid = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'-06:00'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("America/Guatemala"));
        Element cert = d.createElement("dte:Certificacion");
        hijo(cert, "dte:NITCertificador", "99999999");
        hijo(cert, "dte:NombreCertificador", certificador + " (stand-in)");
        Element aut = hijo(cert, "dte:NumeroAutorizacion", uuid);
        aut.setAttribute("Serie", uuid.substring(0, 8));
        aut.setAttribute("Numero", Long.toString(Long.parseLong(uuid.replace("-", "").substring(8, 16), 16)));
        hijo(cert, "dte:FechaHoraCertificacion", f.format(new Date()));
        Element emision = uno(d, "dte:DatosEmision");
        emision.getParentNode().insertBefore(cert, emision.getNextSibling());
        synchronized (this) { certificados++; }
        return uuid;
    }

    // ---- helpers ----

    private static Element hijo(Element padre, String nombre, String valor) {
        Element e = padre.getOwnerDocument().createElement(nombre);
        e.setTextContent(valor);
        padre.appendChild(e);
        return e;
    }

    private static Element uno(Document d, String nombre) { return (Element) d.getElementsByTagName(nombre).item(0); }

    private static String texto(Element e, String nombre) {
        Node n = e.getElementsByTagName(nombre).item(0);
        return n == null ? null : n.getTextContent().trim();
    }

    private static BigDecimal numero(Element e, String nombre) throws Rechazo {
        String t = texto(e, nombre);
        try {
            return new BigDecimal(t);
        } catch (RuntimeException ex) {
            throw new Rechazo(400, nombre + " no es un numero: " + t);
        }
    }

    private static String serializar(Node n) {
        try {
            StringWriter w = new StringWriter();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (!(n instanceof Document)) t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base64(String s) throws Rechazo {
        if (s == null || s.isEmpty()) throw new Rechazo(400, "Falta el XML en Base64");
        try {
            return Base64.getMimeDecoder().decode(s); // the clients use android Base64.DEFAULT: line breaks every 76 chars
        } catch (IllegalArgumentException e) {
            throw new Rechazo(400, "Base64 no valido");
        }
    }

    private static String base64(Document d) {
        return Base64.getEncoder().encodeToString(serializar(d).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject json(byte[] cuerpo) throws Rechazo {
        try {
            return JsonParser.parseString(new String(cuerpo, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Rechazo(400, "JSON no valido");
        }
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void requerido(JsonObject o, String campo) throws Rechazo {
        String v = texto(o, campo);
        if (v == null || v.isEmpty()) throw new Rechazo(400, "Falta " + campo);
    }

    private static JsonObject error(String campo, String mensaje) {
        JsonObject o = new JsonObject(); o.addProperty(campo, mensaje); return o;
    }

    private static void responder(HttpExchange ex, int status, JsonObject cuerpo) throws IOException {
        byte[] b = cuerpo.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    public static void main(String[] args) throws IOException {
        CertificadorStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (String c : new String[]{"INFILE", "DIGIFACT", "TOTALDOC"})
            System.out.println(c + ": urlfr=" + s.urlFirma(c) + " urlrg=" + s.urlRegistro(c) + " urlan=" + s.urlAnulacion(c));
        System.out.println("Credenciales (todas): usuario=USUARIO llave(apikey)=LLAVE token=TOKEN");
    }
}
