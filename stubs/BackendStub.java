// Stand-in for the "wsstarbusiness" back-end (…/<service>/Sistema/<op>), for tests and local runs.
// Keeps clients, orders, sales and counts in memory, numbers documents per iddocumento, searches
// the products of a JSON file and hands out the FEL certifier URLs it was given.
// Run alone: java -cp gson-2.10.1.jar stubs/BackendStub.java PORT [productos.json] [INFILE=urlfr|urlrg|urlan ...]

package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendStub {

    private final HttpServer server;
    private final JsonArray productos;
    private final Map<String, List<JsonObject>> recibidos = new HashMap<>();
    private final Map<String, JsonObject> clientes = new HashMap<>();
    private final Map<Integer, Long> correlativos = new HashMap<>();
    private final Map<String, JsonObject> urlsFEL = new HashMap<>();

    private BackendStub(int port, JsonArray productos) throws IOException {
        this.productos = productos;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return start(port, Path.of("stubs", "productos.json"));
    }

    private static BackendStub start(int port, Path productosFile) throws IOException {
        String text;
        if (Files.exists(productosFile)) {
            text = Files.readString(productosFile, StandardCharsets.UTF_8);
        } else {
            try (InputStream in = BackendStub.class.getResourceAsStream("/productos.json")) {
                text = in == null ? "[]" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new BackendStub(port, JsonParser.parseString(text).getAsJsonArray());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setUrlsFEL(String certificador, String urlfr, String urlrg, String urlan) {
        JsonObject u = new JsonObject();
        u.addProperty("idasignacion", urlsFEL.size() + 1);
        u.addProperty("certificador", certificador);
        u.addProperty("urlrg", urlrg);
        u.addProperty("urlan", urlan);
        u.addProperty("urlfr", urlfr);
        urlsFEL.put(certificador.toUpperCase(Locale.ROOT), u);
    }

    public synchronized void setCorrelativo(int iddocumento, long next) {
        correlativos.put(iddocumento, next);
    }

    public synchronized List<JsonObject> getRecibidos(String op) {
        return new ArrayList<>(recibidos.getOrDefault(op, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        String reply;
        int status = 200;
        String replyType = "application/json; charset=utf-8";
        synchronized (this) {
            JsonObject in = new JsonObject();
            try {
                in = ctype != null && ctype.startsWith("application/x-www-form-urlencoded")
                        ? form(body) : JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException notAnObject) {
                // an empty or malformed body is answered as one lacking every field
            }
            recibidos.computeIfAbsent(op, k -> new ArrayList<>()).add(in);
            switch (op) {
                case "setCliente": reply = setCliente(in); break;
                case "createPedido": reply = result(createOperacion(in, true)); break;
                case "createVenta": reply = result(createOperacion(in, true)); break;
                case "createConteo": reply = result(createOperacion(in, false)); break;
                case "getCorrelativo": {
                    String iddoc = text(in, in.has("iddoc") ? "iddoc" : "iddocumento");
                    if (iddoc == null || !iddoc.matches("\\d+")) {
                        status = 400;
                        reply = "falta iddoc";
                    } else {
                        reply = String.valueOf(correlativos.getOrDefault(Integer.parseInt(iddoc), 1L));
                    }
                    replyType = "text/plain; charset=utf-8";
                    break;
                }
                case "findArticulos": reply = findArticulos(text(in, "text")); break;
                case "getUrlsFEL": reply = getUrlsFEL(in); break;
                default: status = 404; reply = result("operacion desconocida: " + op);
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", replyType);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // setCliente: "ok" for a new client, "exist" (and updated) for a known idcliente. On a fault
    // the result is "-1", the only value ClienteActivity treats as a rejection; "mensaje" names it.
    private String setCliente(JsonObject in) {
        for (String k : new String[]{"idcliente", "nombre", "nit"}) {
            if (text(in, k) == null) {
                JsonObject r = new JsonObject();
                r.addProperty("result", "-1");
                r.addProperty("mensaje", "falta " + k);
                return r.toString();
            }
        }
        return result(clientes.put(text(in, "idcliente"), in) == null ? "ok" : "exist");
    }

    // createPedido / createVenta (conCliente) and createConteo. An accepted operation with a
    // numeric iddocumento takes the next number of that document when numero is -1 (PEDIDOS
    // mode), else it moves the counter past its own numero.
    private String createOperacion(JsonObject in, boolean conCliente) {
        List<String> needed = new ArrayList<>(List.of("idalmacen", "fecha"));
        if (conCliente) needed.add("idcliente");
        for (String k : needed) {
            if (text(in, k) == null) return "falta " + k;
        }
        JsonElement det = in.get("detalle");
        if (det == null || !det.isJsonArray() || det.getAsJsonArray().size() == 0) return "falta detalle";
        for (JsonElement d : det.getAsJsonArray()) {
            if (!d.isJsonObject() || text(d.getAsJsonObject(), "idproducto") == null) return "detalle sin idproducto";
        }
        String iddoc = text(in, "iddocumento");
        String numero = text(in, "numero");
        if (iddoc != null && iddoc.matches("\\d+")) {
            int id = Integer.parseInt(iddoc);
            long next = correlativos.getOrDefault(id, 1L);
            long n = numero == null ? -1 : (long) Double.parseDouble(numero);
            correlativos.put(id, n > 0 ? Math.max(next, n + 1) : next + 1);
        }
        return "ok";
    }

    // findArticulos: a JSON array (Productos[]) of the products whose codigo or descripcion
    // contains the text, ignoring case.
    private String findArticulos(String text) {
        String q = text == null ? "" : text.toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : productos) {
            JsonObject p = e.getAsJsonObject();
            String codigo = text(p, "codigo"), descripcion = text(p, "descripcion");
            if ((codigo != null && codigo.toLowerCase(Locale.ROOT).contains(q))
                    || (descripcion != null && descripcion.toLowerCase(Locale.ROOT).contains(q))) {
                out.add(p);
            }
        }
        return out.toString();
    }

    // getUrlsFEL: the URLs set for the certifier type, shaped as fel.UrlsFEL.
    private String getUrlsFEL(JsonObject in) {
        String nit = text(in, "nit"), cert = text(in, "certificador");
        if (nit == null) return result("falta nit");
        if (cert == null) return result("falta certificador");
        JsonObject u = urlsFEL.get(cert.toUpperCase(Locale.ROOT));
        return u == null ? result("certificador sin urls: " + cert) : u.toString();
    }

    private static String result(String r) {
        JsonObject o = new JsonObject();
        o.addProperty("result", r);
        return o.toString();
    }

    // The value as text, or null when absent, JSON null, empty or the text "null" the app sends.
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() || s.equals("null") ? null : s;
    }

    private static JsonObject form(String body) {
        JsonObject o = new JsonObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            o.addProperty(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    public static void main(String[] args) throws IOException {
        Path file = Path.of("stubs", "productos.json");
        List<String[]> fel = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) file = Path.of(args[i]);
            else fel.add(new String[]{args[i].substring(0, eq), args[i].substring(eq + 1)});
        }
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, file);
        for (String[] f : fel) {
            String[] u = (f[1] + "||").split("\\|", -1);
            stub.setUrlsFEL(f[0], u[0].isEmpty() ? null : u[0], u[1].isEmpty() ? null : u[1], u[2].isEmpty() ? null : u[2]);
        }
        System.out.println("BackendStub listening on 127.0.0.1:" + stub.getPort());
    }
}
