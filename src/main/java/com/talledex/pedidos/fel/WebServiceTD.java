/*
 * Sends electronic tax documents (DTE) to the TOTALDOC certifier as JSON over HTTP POST, using
 * endpoint URLs taken from the Sesion singleton and the company's apiKey and NIT. firmarDTE
 * Base64-encodes the XML and posts it to the signing URL, or to the cancellation-signing URL, and
 * returns the response's "xmlSigned" value. certificarDTE derives a series and number from the
 * uuid, posts the XML to the registration URL, then decodes the returned "xmlSigned" and parses it
 * into a DOM Document. On an error status with a body, both methods show the server's message in a
 * modal Android dialog and return null. Other failures are logged, and the method again returns
 * null.
 */
package com.talledex.pedidos.fel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talledex.pedidos.ent.Empresas;
import com.talledex.pedidos.sis.Sesion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * getContext, StringToDocument, DocumentToString, DocumentToFile and isFileReq, used below, are
 * not defined in this class, so they come from WebServiceFEL.
 */
public class WebServiceTD extends WebServiceFEL {

    public WebServiceTD(Context context) { super(context); }

    private Token getToken(String usuario, String password) { return null; }

    private String getDatosCliente(String token, String nit) { return null; }

    @Override
    protected String firmarDTE(Empresas empresa, String uuid, String xmldte, String esAnulacion) {
        try {
            // The XML's UTF-8 bytes are encoded with Base64.DEFAULT, which breaks lines every 76
            // characters; the JSON writer escapes those newlines inside the string.
            xmldte = Base64.encodeToString(xmldte.getBytes("UTF-8"), Base64.DEFAULT);
            URL url;

            // Only the exact value "S" selects the cancellation endpoint. Null or any other value
            // uses the normal signing URL, and the constant-first equals avoids a
            // NullPointerException on null.
            if("S".equals(esAnulacion))
                url = new URL(Sesion.getInstance().getUrlsFEL().getUrlFirmaAn());
            else
                url = new URL(Sesion.getInstance().getUrlsFEL().getUrlFirma());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("apiKey", empresa.getApiKey());

            // Cancellation signing also needs the transmitter NIT as a header, in addition to the
            // NIT in the body.
            if("S".equals(esAnulacion)) {
                conn.setRequestProperty("nit", empresa.getNit());
            }

            conn.setDoOutput(true);
            // Body shape is {"dte":{"nit_transmitter":NIT,"xml_dte":BASE64}}.
            JsonObject jsondte = new JsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("nit_transmitter", empresa.getNit());
            json.addProperty("xml_dte", xmldte);
            jsondte.add("dte", json);

            // Closing the writer closes the connection's output stream, so the whole body is
            // written before getResponseCode sends the request and reads the status.
            try (OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                osw.write(jsondte.toString());
                osw.flush();
            }
            boolean error = false;

            BufferedReader in;
            // For any response other than 200, the body comes from the error stream. An error with
            // no body goes to getInputStream, which throws the IOException caught below, and a body
            // that is not JSON, such as a gateway's error page, is caught there too.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getErrorStream() != null) {
                error = true;
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            }

            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            // A present "xmlSigned" wins even on an error status. It is returned as received,
            // without the Base64 decoding that certificarDTE applies.
            if (result.get("xmlSigned") != null)
                return result.get("xmlSigned").getAsString();

            // The dialog appears only for a non-200 status with an error body. A 200 response
            // lacking "xmlSigned" is only logged.
            if (error) {
                String mensaje = "Error al firmar documento...";
                if (result.get("message") != null)
                    mensaje = result.get("message").getAsString();

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                dialogo1.setTitle("Firma");
                dialogo1.setMessage(mensaje);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });

                dialogo1.show();
                return null;
            } else {
                Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
                return null;
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException | ProtocolException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | JsonSyntaxException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    protected Document certificarDTE(Empresas empresa, String uuid, String xmldte) {
        try {
            //Extraer serie y numero del uuid
            String serie, snumero;
            Long numero;
            // At least 18 characters are needed so that, after the two hyphens of a standard uuid
            // are stripped, 16 characters remain for the substring below.
            if (uuid == null || uuid.length() < 18)
                return null;
            // The series is the first 8 characters, uppercased, so "1a2b3c4d-5e6f-7a8b-..." gives
            // "1A2B3C4D".
            serie = uuid.substring(0, 8).toUpperCase();
            // Once the hyphens are removed, characters 8 to 15 are the next 8 hex digits. For the
            // uuid above this gives "5e6f7a8b", which parses as hex to 1584364171. A non-hex
            // character raises NumberFormatException, which none of the catch clauses handles, so
            // it reaches the caller.
            snumero = uuid.replace("-", "").substring(8, 16);
            numero = Long.parseLong(snumero, 16);
            URL url = new URL(Sesion.getInstance().getUrlsFEL().getUrlRegistro());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("apiKey", empresa.getApiKey());
            conn.setDoOutput(true);
            JsonObject jsondte = new JsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("nit_transmitter", empresa.getNit());
            json.addProperty("serie", serie);
            // The number is sent as a JSON number, not a string. Its value is up to 0xFFFFFFFF,
            // which is why it is parsed as a Long.
            json.addProperty("number", numero);
            // Unlike firmarDTE, this method sends the XML as passed, without Base64-encoding it
            // here.
            json.addProperty("xml_dte", xmldte);
            jsondte.add("dte", json);

            try (OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                osw.write(jsondte.toString());
                osw.flush();
            }
            boolean error = false;
            BufferedReader in;
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getErrorStream() != null) {
                error = true;
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            }
            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);
            in.close();
            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            String estatus = null;
            if (result.get("status") != null)
                estatus = result.get("status").getAsString();

            // Both "ok" and "test" count as success. The signed XML comes back Base64-encoded and
            // is decoded with the platform default charset before parsing.
            if (estatus != null && (estatus.equals("ok") || estatus.equals("test"))) {
                xmldte = result.get("xmlSigned").getAsString();
                xmldte = new String(Base64.decode(xmldte, Base64.DEFAULT));
                return StringToDocument(xmldte);
            } else if (estatus == null && error) {
                String mensaje = "Error al certificar documento...";
                if (result.get("message") != null)
                    mensaje = result.get("message").getAsString();
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                dialogo1.setTitle("Certificación");
                dialogo1.setMessage(mensaje);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
                return null;
            } else {
                Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
                return null;
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException | ProtocolException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | JsonSyntaxException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    protected CertificacionFEL anularDTE(Empresas empresa, String uuid, String motivo){ return null; }

    /**
     * Builds a standalone XML 1.0 document
     * <RetornaDatosClienteRequest><nit>NIT</nit></RetornaDatosClienteRequest>. A copy is written
     * as "cliente_request" when isFileReq is true, and the serialized text is returned. The DOM
     * text node escapes any markup characters in the NIT.
     */
    private String getClienteRequest(String nit) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document documento = dBuilder.getDOMImplementation().createDocument(null, "RetornaDatosClienteRequest", null);
            documento.setXmlVersion("1.0");
            documento.setXmlStandalone(true);
            Element element = documento.createElement("nit");
            Text txtnit = documento.createTextNode(nit);
            element.appendChild(txtnit);
            documento.getDocumentElement().appendChild(element);
            if (isFileReq()) {
                DocumentToFile(documento,"cliente_request");
            }
            return DocumentToString(documento);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(WebServiceTD.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    protected TipoCertificador getTipoCertificador() { return TipoCertificador.TOTALDOC; }
}
