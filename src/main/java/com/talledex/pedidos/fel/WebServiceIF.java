/*
 * Implements the certifier-specific calls for electronic tax documents over HTTP. firmarDTE sends
 * a document to the signing URL held by the session, and certificarDTE sends it to the
 * registration URL. Each reads a JSON reply whose "resultado" member picks one of three paths:
 * return the value, show a blocking error dialog, or log the raw reply. Every failure path returns
 * null. Private helpers post a login for a token and look up a customer's name and address by NIT;
 * getClienteRequest builds the XML body for that lookup.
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
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Subclass of WebServiceFEL that fills in its signing, certification and cancellation hooks; the
 * Context given to the constructor is what getContext() later hands to the error dialogs.
 */
public class WebServiceIF extends WebServiceFEL 
{
    public WebServiceIF(Context context)
    {
        super(context);
    }

    /**
     * Posts UserName and Password as a JSON object and builds a Token from the reply's "Token" and
     * "expira_en" members; any caught I/O, JSON or date-parse exception is logged and the method
     * returns null.
     */
    private Token getToken(String usuario, String password)
    {
        try 
        {
            JsonObject jsonobject = new JsonObject();
            jsonobject.addProperty("UserName", usuario);
            jsonobject.addProperty("Password", password);
            
            URL url = new URL("https://felgttestaws.digifact.com.gt/felapi/api/login/get_token");
            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "application/json");
            con.setDoOutput(true);
            con.setDoInput(true);
            
            // The writer is closed before getInputStream is called, so the whole JSON body is sent
            // before the reply is read.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
            bw.write(jsonobject.toString());
            bw.flush();
            bw.close();
            
            // Reading the reply is what completes the exchange; an HTTP error status makes
            // getInputStream throw IOException, which the catch below logs before null is
            // returned.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            
            StringBuilder response = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line reply is joined into one string, which
            // does not change how the JSON parses.
            while ((line = in.readLine()) != null) 
            {
                response.append(line);
            }
            in.close();
            
            JsonObject result = new JsonParser().parse(response.toString()).getAsJsonObject();
            if(result.get("Token").getAsString() != null)
            {
                Token token = new Token();
                token.setToken(result.get("Token").getAsString());
                
                // The expiry text is parsed with the inherited format1 formatter; if it does not
                // match, the ParseException is logged and no token is returned even though "Token"
                // was present.
                Date fecha = format1.parse(result.get("expira_en").getAsString());                
                token.setFechaVen(fecha);
                
                return token;
            }
            else
            {
                Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
            }
        }
        catch (MalformedURLException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IOException | JsonSyntaxException | ParseException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }
      
        return null;
    }
    
    /**
     * Posts the XML from getClienteRequest with a Bearer token and returns "nombre; direccion"
     * when tipo_respuesta is "0", e.g. nombre "ANA" and direccion "ZONA 1" give "ANA; ZONA 1". For
     * any other code it returns that code itself. It returns null when the reply has no
     * RetornaDatosClienteResponse element or an exception is caught.
     */
    private String getDatosCliente(String token, String nit)
    {
        String data = null;
        try 
        {
            URL url = new URL("https://dev.api.ifacere-fel.com/fel-dte-services/api/retornarDatosCliente ");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "text/xml");
            conn.setRequestProperty("Authorization", "Bearer "+token);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            
            // Hyphens are removed from the NIT before it goes into the request, so "1234567-8" is
            // sent as "12345678".
            String clientexml = getClienteRequest(nit.replace("-", ""));
            
            try (OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))
            {
                osw.write(clientexml);
                osw.flush();
            }            

            InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder buf = new StringBuilder();
            // The reply is read in chunks of up to 2048 chars, and only the num chars actually
            // read are appended, so a short final read adds no leftover chars from the previous
            // chunk.
            char[] cbuf = new char[2048];
            int num;
            while (-1 != (num = reader.read(cbuf))) 
            {
                buf.append(cbuf, 0, num);
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references in the reply are kept as nodes rather than replaced by their text
            // while parsing.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlresp = builder.parse(new InputSource(new StringReader(buf.toString())));
            
            NodeList  nodos = xmlresp.getElementsByTagName("RetornaDatosClienteResponse");
            if(nodos.getLength() > 0)
            {
                Element element = (Element)nodos.item(0);
                
                // data first holds the response code, which is why a non-zero code is what the
                // caller gets back instead of a name.
                data = element.getElementsByTagName("tipo_respuesta").item(0).getTextContent();
                if("0".equals(data))
                {
                    String nombre = element.getElementsByTagName("nombre").item(0).getTextContent();
                    data = nombre+"; "+element.getElementsByTagName("direccion").item(0).getTextContent();
                }
                else
                {
                    Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, "tipo_respuesta: {0}", data);
                }
            }
        }
        catch (MalformedURLException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedEncodingException | ProtocolException | ParserConfigurationException | SAXException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }

        return data;
    }
    
    /**
     * Base64-encodes the UTF-8 bytes of the XML and posts them as "archivo", with the company
     * token as "llave", uuid as "codigo" and the user as "alias". It returns the reply's "archivo"
     * member when resultado is "true". On "false" it shows a dialog and returns null; any other
     * reply or caught exception is logged and also yields null.
     */
    @Override
    protected String firmarDTE(Empresas empresa, String uuid, String xmldte, String esAnulacion) 
    {
        try 
        {
            // Base64.DEFAULT wraps its output with line breaks every 76 chars, and that wrapped
            // text is what the server receives.
            String xml64 = Base64.encodeToString(xmldte.getBytes("UTF-8"), Base64.DEFAULT);

            // The endpoint comes from the session's FEL URL set, so which server is called is
            // decided outside this class.
            URL url = new URL (Sesion.getInstance().getUrlsFEL().getUrlFirma());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            
            JsonObject json=new JsonObject();
            json.addProperty("llave", empresa.getToken());
            json.addProperty("archivo", xml64);
            json.addProperty("codigo", uuid);
            json.addProperty("alias", empresa.getUsuario());
            // esAnulacion is passed through as text; this method does not check its value.
            json.addProperty("es_anulacion", esAnulacion);                
            
            try (OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))
            {
                osw.write(json.toString());
                osw.flush();
            }
    
            StringBuilder response = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")))
            {
                String line;
                while ((line = in.readLine()) != null) 
                {
                    response.append(line);
                }
            }

            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            // A reply without "resultado", such as a gateway or authentication error, is only
            // logged below.
            String data = result.get("resultado") != null ? result.get("resultado").getAsString() : null;
            // The test compares text: getAsString on a JSON boolean true gives "true", so both the
            // boolean and the string form of the member match.
            if(data != null && data.equals("true"))
            {
                // The signed content is returned exactly as the server sent it; no Base64 decoding
                // happens here, unlike the certified XML in certificarDTE.
                return result.get("archivo").getAsString();
            }
            else if(data != null && data.equals("false"))
            {
                String mensaje = "Error al firmar documento...";
                if(result.get("descripcion_errores") != null)
                {
                    // descripcion_errores takes precedence over descripcion, and its array is
                    // turned into JSON text before the reformatting below.
                    mensaje = result.get("descripcion_errores").getAsJsonArray().toString();
                }
                else if(result.get("descripcion") != null)
                {
                    mensaje = result.get("descripcion").getAsString();
                }
                // Trace: [{"mensaje_error":"X"},{"mensaje_error":"Y"}] first becomes
                // [{"mensaje_error":"X" + line break + "mensaje_error":"Y"}], then each
                // mensaje_error becomes a line break plus two spaces; brackets and quotes stay in
                // the text shown.
                if (mensaje != null) 
                {
                    // one error per line
                    mensaje = mensaje.replace("},{", "\n").replace("mensaje_error", "\n  ");
                }

                // show() returns at once, so the method goes on to return null while the dialog is
                // still open; because of setCancelable(false), only the Aceptar button closes it.
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                dialogo1.setTitle("Firma");
                dialogo1.setMessage(mensaje);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) 
                    {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();                        
            }
            else
            {
                Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
            }
        } 
        catch(MalformedURLException ex)
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedEncodingException | ProtocolException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IOException | JsonSyntaxException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }
    
    /**
     * Sends the credentials as request headers (usuario, the API key as llave, and uuid as
     * identificador) and posts nit_emisor, an empty correo_copia and the XML as JSON. On success
     * it Base64-decodes xml_certificado and parses it with the inherited StringToDocument. Every
     * other outcome returns null, with a dialog only when resultado is "false".
     */
    @Override
    protected Document certificarDTE(Empresas empresa, String uuid, String xmldte) 
    {
        try 
        {
            URL url = new URL(Sesion.getInstance().getUrlsFEL().getUrlRegistro());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/json");
            
            conn.setRequestProperty("usuario", empresa.getUsuario());
            // This call authenticates with getApiKey, while signing uses getToken, so a company
            // needs both values set.
            conn.setRequestProperty("llave", empresa.getApiKey());
            conn.setRequestProperty("identificador", uuid);
            conn.setDoOutput(true);
            
            JsonObject json=new JsonObject();
            json.addProperty("nit_emisor", empresa.getNit());
            // The copy-to address is always sent as an empty string, so no extra recipient is
            // requested.
            json.addProperty("correo_copia", "");
            json.addProperty("xml_dte", xmldte);
            
            try(OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))
            {
                osw.write(json.toString());
                osw.flush();
            } 

            StringBuilder response = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")))
            {
                String line;
                while ((line = in.readLine()) != null) 
                {
                    response.append(line);
                }
            }
            
            JsonObject result = JsonParser.parseString(response.toString()).getAsJsonObject();
            // The same "resultado" contract as signing applies: "true", "false", or anything else,
            // a missing member included, which is only logged.
            String data = result.get("resultado") != null ? result.get("resultado").getAsString() : null;
            if(data != null && data.equals("true"))
            {
                String xmlCertificado = result.get("xml_certificado").getAsString();
                // new String(byte[]) uses the platform default charset, which is UTF-8 on Android,
                // to turn the decoded bytes back into XML text.
                xmlCertificado = new String(Base64.decode(xmlCertificado, Base64.DEFAULT));

                return StringToDocument(xmlCertificado);
            }
            else if(data != null && data.equals("false"))
            {
                String mensaje = "Error al certificar documento...";
                if(result.get("descripcion_errores") != null)
                {
                    mensaje = result.get("descripcion_errores").getAsJsonArray().toString();
                }
                else if(result.get("descripcion") != null)
                {
                    mensaje = result.get("descripcion").getAsString();
                }
                
                if (mensaje != null) 
                {
                    // one error per line
                    mensaje = mensaje.replace("},{", "\n").replace("mensaje_error", "\n  ");
                }                

                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
                // The title differs from the signing dialog, which lets the user tell which step
                // failed, since the message-building logic is the same.
                dialogo1.setTitle("Certificación");
                dialogo1.setMessage(mensaje);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) 
                    {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();            
            }
            else
            {
                Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, "respuesta: {0}", response.toString());
            }
        }         
        catch(MalformedURLException ex)
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (UnsupportedEncodingException | ProtocolException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (IOException | JsonSyntaxException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }
 
        return null;
    }
    
    /**
     * Returns null for every company, uuid and reason, so a caller gets no CertificacionFEL from
     * this class.
     */
    @Override
    protected CertificacionFEL anularDTE(Empresas empresa, String uuid, String motivo) 
    {return null;}

    /**
     * Builds a document whose root RetornaDatosClienteRequest holds one nit element, e.g.
     * <RetornaDatosClienteRequest><nit>12345678</nit></RetornaDatosClienteRequest>, and returns it
     * serialised by DocumentToString; a ParserConfigurationException is logged and yields null.
     */
    private String getClienteRequest(String nit)
    {
        try 
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document documento = builder.getDOMImplementation().createDocument(null, "RetornaDatosClienteRequest", null);
            documento.setXmlVersion("1.0");
            documento.setXmlStandalone(true);

            Element element = documento.createElement("nit");
            // The NIT goes in as a text node, so characters such as & or < are escaped during
            // serialisation rather than breaking the XML.
            Text txtnit = documento.createTextNode(nit);
            element.appendChild(txtnit);
            documento.getDocumentElement().appendChild(element);

            // When isFileReq() is true, a copy of the request is written under the name
            // cliente_request before the string is produced, so the saved file matches what is
            // sent.
            if(isFileReq()) 
                DocumentToFile(documento, "cliente_request");

            return DocumentToString(documento);
        } 
        catch (ParserConfigurationException ex) 
        {
            Logger.getLogger(WebServiceIF.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }
    
    /**
     * Reports this class's fixed certifier kind so the base class can tell which implementation it
     * holds.
     */
    @Override
    protected TipoCertificador getTipoCertificador()
    {return TipoCertificador.INFILE;}
}
