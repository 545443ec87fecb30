/*
 * Sends a document to the DIGIFACT certification service and turns its reply into an XML Document.
 * certificarDTE pads the company NIT and posts the XML with the company token to the registration
 * URL in the session's UrlsFEL. It then reads the JSON reply, and the Codigo field decides the
 * outcome: 1 yields the decoded XML, any other code is shown in a dialog, and a missing code is
 * logged. Every other path returns null.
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

import org.w3c.dom.Document;

public class WebServiceDF extends WebServiceFEL {

    public WebServiceDF(Context context) {
        super(context);
    }

    @Override
    protected String firmarDTE(Empresas empresa, String uuid, String xmldte, String esAnulacion) {
        return null;
    }

    @Override
    protected Document certificarDTE(Empresas empresa, String uuid, String xmldte) {
        // Any status of 400 or above is read from the error stream instead of the input stream, so
        // the error body is still parsed. Without a body, getInputStream throws the IOException
        // caught below.
        try {
            // NIT rellenado con ceros a la izquierda hasta 12 caracteres
            String newnit = "000000000000".substring(empresa.getNit().length()) + empresa.getNit();

            // The padding above works like this: a 7-character NIT takes substring(7) of the
            // twelve zeros, leaving five, which gives 000001234567. A NIT over 12 characters makes
            // substring throw StringIndexOutOfBoundsException, which no catch below handles.
            String parameters = "?NIT=" + newnit + "&TIPO=CERTIFICATE_DTE_XML_TOSIGN&FORMAT=XML&USERNAME=" + empresa.getUsuario();

            // The query string is appended directly to the stored registration URL, so that URL
            // must not already carry its own '?' parameters.
            URL url = new URL(Sesion.getInstance().getUrlsFEL().getUrlRegistro() + parameters);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/json");
            conn.setRequestProperty("Authorization", empresa.getToken());
            // Without setDoOutput(true), getOutputStream throws ProtocolException and no body is
            // sent.
            conn.setDoOutput(true);

            // The XML is sent as UTF-8, and try-with-resources closes the writer before the
            // response code is read.
            try(OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")){
                osw.write(xmldte);
                osw.flush();
            }

            BufferedReader in;

            if (conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST && conn.getErrorStream() != null) {
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            }

            StringBuilder response = new StringBuilder();
            String responseLine;
            // The lines are joined without separators, which JSON parsing tolerates.
            while ((responseLine = in.readLine()) != null) {
                response.append(responseLine);
            }
            in.close();
            // Malformed JSON raises JsonSyntaxException, which is caught below; valid JSON that is
            // not an object makes getAsJsonObject throw IllegalStateException, which is not
            // caught.
            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            // getAsString reads Codigo whether it arrives as a JSON string or a number, so both 1
            // and "1" match below.
            String codigo = result.get("Codigo") != null && !result.get("Codigo").isJsonNull() ? result.get("Codigo").getAsString() : null;
            if(codigo != null && codigo.equals("1")) {
                String data = result.get("ResponseDATA1").getAsString();
                // ResponseDATA1 carries Base64 text, and the decoded bytes become a String in the
                // platform default charset before parsing.
                data = new String(Base64.decode(data, Base64.DEFAULT));
                return StringToDocument(data);
            } else if(codigo != null) {
                String data = result.get("ResponseDATA1").getAsString();
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                dialogo1.setTitle("Codigo: " + codigo);
                dialogo1.setMessage(data);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
                // The dialog is only shown; the method returns at once and does not wait for
                // Aceptar.
                return null;
            }
            // Reached only when Codigo is missing or null. The raw response is logged.
            Logger.getLogger(WebServiceDF.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
            return null;

        } catch (MalformedURLException ex) {
            Logger.getLogger(WebServiceDF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException | ProtocolException ex) {
            Logger.getLogger(WebServiceDF.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | JsonSyntaxException ex) {
            Logger.getLogger(WebServiceDF.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    @Override
    protected CertificacionFEL anularDTE(Empresas empresa, String uuid, String motivo) {
        return null;
    }

    @Override
    protected TipoCertificador getTipoCertificador() {
        // This is value 2 in TipoCertificador.
        return TipoCertificador.DIGIFACT;
    }
}
