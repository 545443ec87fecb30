/*
 * Builds a Guatemalan FEL electronic tax document (DTE) as XML from a sales operation, its detail
 * lines and its phrase codes, then sends it for certification and reads back the authorization
 * number and timestamp. registraDocumento drives the flow: it assigns a UUID, checks the session
 * and company token, calls getXmlDTE, optionally calls the subclass's firmarDTE, then the
 * subclass's certificarDTE, and parses the returned DOM into a CertificacionFEL. Subclasses supply
 * the certifier type, signing, certification and annulment; the certifier type also changes parts
 * of the generated XML. The remaining helpers move DOM documents to and from strings and files,
 * and the constructor turns on debug flags when marker files exist in the working directory.
 */
package com.talledex.pedidos.fel;

import android.content.Context;
import android.widget.Toast;

import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Empresas;
import com.talledex.pedidos.ent.Impuestos;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.enu.TipoProducto;
import com.talledex.pedidos.sis.Sesion;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class WebServiceFEL {
    /**
     * Date-only pattern with the default time zone; the instance patterns below are the ones set
     * to Guatemala time in the constructor.
     */
    public static final SimpleDateFormat FORMAT1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The "-06:00" suffix is a quoted literal, so it is written and matched as fixed text rather
     * than computed from the time zone; format1 matches certification timestamps with an offset
     * and no milliseconds.
     */
    public final SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-06:00'", Locale.getDefault());
    /**
     * Same as format1 but with milliseconds; registraDocumento picks it whenever the timestamp
     * contains a dot.
     */
    public final SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'-06:00'", Locale.getDefault());
    /**
     * No offset at all; used as the fallback parser and for the DIGIFACT FECHA_REFERENCIA value.
     */
    public final SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Needed only to show the Toast when no certifier URLs are configured.
     */
    private Context context;

    private boolean isFileReq;  //Prueba para guardar archivo de peticion
    private boolean isFileRes;  //Prueba para guardar archivo de respuesta
    private boolean isXmlFile;  //Prueba para guardar archivo xml generado
    /**
     * Decides both whether registraDocumento signs before certifying and which certifier-specific
     * XML parts getXmlDTE adds (the ds namespace for INFILE, the Adenda for DIGIFACT).
     */
    protected abstract TipoCertificador getTipoCertificador();
    /**
     * Implemented per certifier; nothing in this class calls it.
     */
    protected abstract CertificacionFEL anularDTE(Empresas empresa, String uuid, String motivo);

    /**
     * Each SimpleDateFormat is per instance and pinned to America/Guatemala, so parsing and
     * formatting do not depend on the device's zone.
     */
    public WebServiceFEL(Context context) {
        format1.setTimeZone(TimeZone.getTimeZone("America/Guatemala"));
        format2.setTimeZone(TimeZone.getTimeZone("America/Guatemala"));
        format3.setTimeZone(TimeZone.getTimeZone("America/Guatemala"));
        this.isFileReq = false;
        this.isFileRes = false;
        this.isXmlFile = false;

        //#Prueba
        File file = new File("request_file.xml");
        // Relative paths resolve against the process working directory; the mere existence of the
        // file enables the flag, its content is never read.
        if (file.exists())
            this.isFileReq = true;

        file = new File("response_file.xml");
        if (file.exists())
            this.isFileRes = true;

        // When xml_file.xml exists, getXmlDTE also writes each generated document to doc_FEL.xml.
        file = new File("xml_file.xml");
        if (file.exists())
            this.isXmlFile = true;
        //#Prueba
        this.context = context;

    }

    public Context getContext (){
        return context;
    }

    /**
     * Returns null on every failure path (no certifier URLs, no token, XML build failure, signing
     * or certification failure, no Certificacion node, unparsable date); only ParseException is
     * caught, so other runtime exceptions reach the caller.
     */
    public CertificacionFEL registraDocumento(Operaciones operacion, List<DetalleOperacion> detallelist, List<String> frases) {
        String xmldte;
        Document docdte;
        boolean firma;
        try {
            // The UUID is stored on the operation before any check, so it stays set even when a
            // later step returns null, and a retry with the same operation reuses it.
            if (operacion.getUUID() == null){
                String uuid = UUID.randomUUID().toString().toUpperCase();
                operacion.setUUID(uuid);
            }
            // This is the only failure that is reported to the user; the others are logged or
            // silent.
            if (Sesion.getInstance().getUrlsFEL()==null){
                Toast.makeText(context,"NO se puede Registrar el documento, debe asignar un Certificador",Toast.LENGTH_SHORT).show();
                return null;
            }
            Empresas empresa = operacion.getAlmacen().getEmpresa();
            // A null token stops the flow before any XML is built or sent.
            if (empresa.getToken()==null){
                Logger.getLogger((WebServiceFEL.class.getName())).log(Level.SEVERE, "Error en Token");
                return null;
            }

            // DIGIFACT and G4S receive the unsigned XML directly. Every other certifier needs
            // firmarDTE to succeed first, with esAnulacion "N".
            if (getTipoCertificador() == TipoCertificador.DIGIFACT || getTipoCertificador() == TipoCertificador.G4S)
                firma = false;
            else
                firma = true;
            // getXmlDTE reads operacion.getUUID() for DIGIFACT, so the UUID must already be
            // assigned at this point.
            xmldte = getXmlDTE(operacion, detallelist, frases);

            if (xmldte==null )
                return null;

            if (firma) {
                // The "N" flag marks this as an issuance, not an annulment; the signed text
                // replaces the unsigned XML for certification.
                xmldte = firmarDTE(empresa, operacion.getUUID(), xmldte, "N");
                if (xmldte==null )
                    return null;
            }

            // The same UUID given to signing is passed here, so both calls refer to one document.
            docdte = certificarDTE(empresa, operacion.getUUID(), xmldte);
            if (docdte==null )
                return null;

            // Lookup by the prefixed name "dte:Certificacion" relies on the response DOM keeping
            // prefixes in tag names; only the first match is read.
            NodeList nodos = docdte.getElementsByTagName("dte:Certificacion");
            if (nodos.getLength() > 0) {
                CertificacionFEL out = new CertificacionFEL();
                Element fel = (Element) nodos.item(0);
                // If NumeroAutorizacion or FechaHoraCertificacion is missing, item(0) is null and
                // the resulting NullPointerException is not caught here.
                String data = fel.getElementsByTagName("dte:NumeroAutorizacion").item(0).getTextContent();
                out.setAutorizacion(data);
                out.setCertificador(empresa.getCertificador());
                data = fel.getElementsByTagName("dte:FechaHoraCertificacion").item(0).getTextContent();
                Date fecha;
                // Format choice: a value with a dot uses format2 (milliseconds), one containing
                // "-06:00" uses format1, anything else format3. SimpleDateFormat.parse(String)
                // ignores trailing text, so format3 also accepts a value with a different offset
                // and reads the clock as Guatemala time.
                if (data.contains(".")) {
                    fecha = format2.parse(data);
                } else if (data.contains("-06:00")) {
                    fecha = format1.parse(data);
                } else {
                    fecha = format3.parse(data);
                }
                out.setFecha(fecha);
                return out;
            }
        } catch (ParseException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Reached when the response has no dte:Certificacion element or a date failed to parse.
        return null;
    }

    /**
     * Returns the signed XML or null; esAnulacion tells the implementation whether the document is
     * an issuance ("N") or an annulment.
     */
    protected abstract String firmarDTE(Empresas empresa, String uuid, String xml, String esAnulacion);
    /**
     * Returns the certifier's response as a DOM, or null on failure, which registraDocumento
     * treats as a failed registration.
     */
    protected abstract Document certificarDTE(Empresas empresa, String uuid, String xml);

    public boolean isFileReq (){
        return isFileReq;
    }

    public boolean isFileRes (){
        return isFileRes;
    }

    /**
     * Builds the whole GTDocumento tree in memory and returns it as indented text; returns null
     * when the operation has no client or the parser cannot be configured. Other exceptions, such
     * as from malformed phrase strings, propagate.
     */
    protected String getXmlDTE(Operaciones operacion, List<DetalleOperacion> detallelist, List<String> frases) {
        Element element;
        Document document;
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Text txtdata;

        try {
            // A local formatter with the same pattern as format1, so emission times are written as
            // Guatemala wall-clock time followed by the literal -06:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-06:00'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("America/Guatemala"));
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            // Set after newDocumentBuilder, so it has no effect on this builder; elements are
            // created with createElement, keeping "dte:" as part of each plain element name.
            factory.setNamespaceAware(true);
            Empresas empresa = operacion.getAlmacen().getEmpresa();
            Clientes cliente = operacion.getCliente();
            if (cliente == null)
                return null;

            document = builder.newDocument();
            // The dte prefix is only textual here; it becomes a real namespace when the serialized
            // text is reparsed, thanks to the xmlns:dte declaration added to the root below.
            element = document.createElement("dte:GTDocumento");
            document.appendChild(element);
            // The xmldsig namespace is declared on the root only for INFILE; other certifiers get
            // just xsi and dte.
            if (getTipoCertificador() == TipoCertificador.INFILE)
                document.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
            document.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            document.getDocumentElement().setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dte", "http://www.sat.gob.gt/dte/fel/0.2.0");
            document.getDocumentElement().setAttribute("Version", "0.1");
            document.setXmlVersion("1.0");
            document.setXmlStandalone(true);

            // Fixed skeleton: GTDocumento > SAT > DTE (ID DatosCertificados) > DatosEmision. Later
            // sections are appended to DatosEmision by looking it up again, always taking the
            // first match in document order.
            element = document.createElement("dte:SAT");
            element.setAttribute("ClaseDocumento", "dte");
            document.getDocumentElement().appendChild(element);
            element = document.createElement("dte:DTE");
            element.setAttribute("ID", "DatosCertificados");
            document.getDocumentElement().getElementsByTagName("dte:SAT").item(0).appendChild(element);
            element = document.createElement("dte:DatosEmision");
            element.setAttribute("ID", "DatosEmision");
            ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0).appendChild(element);
            element = document.createElement("dte:DatosGenerales");
            // When the operation has no currency the document defaults to GTQ.
            if (operacion.getMoneda() != null)
                element.setAttribute("CodigoMoneda", operacion.getMoneda().getSimbolo());
            else
                element.setAttribute("CodigoMoneda", "GTQ");

            element.setAttribute("FechaHoraEmision", sdf.format(operacion.getFechaCr()));
            // The document type text comes from the enum's toString, and the same type decides
            // below whether phrases, taxes and tax totals are written.
            element.setAttribute("Tipo", operacion.getDocumento().getTipoDTE().toString());
            ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                    getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);

            element = document.createElement("dte:Emisor");
            element.setAttribute("AfiliacionIVA", empresa.getAfiliacionIVA());
            element.setAttribute("CodigoEstablecimiento", empresa.getCodigo().toString());
            // CorreoEmisor is omitted entirely when the company has no e-mail, unlike
            // CorreoReceptor which is always written.
            if (empresa.getEmail() != null)
                element.setAttribute("CorreoEmisor", empresa.getEmail());

            element.setAttribute("NITEmisor", empresa.getNit());
            element.setAttribute("NombreComercial", empresa.getNombreComercial());
            element.setAttribute("NombreEmisor", empresa.getNombre());

            Element edata;
            Element evarios = document.createElement("dte:DireccionEmisor");

            edata = document.createElement("dte:Direccion");
            txtdata = document.createTextNode(empresa.getDireccion());
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            // Missing company postal code is written as "0"; missing municipality and department
            // become empty elements rather than being omitted.
            edata = document.createElement("dte:CodigoPostal");
            if (empresa.getCodigoPostal() != null)
                txtdata = document.createTextNode(empresa.getCodigoPostal());
            else
                txtdata = document.createTextNode("0");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Municipio");
            if (empresa.getMunicipio() != null)
                txtdata = document.createTextNode(empresa.getMunicipio());
            else
                txtdata = document.createTextNode("");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Departamento");
            if (empresa.getDepartamento() != null)
                txtdata = document.createTextNode(empresa.getDepartamento());
            else
                txtdata = document.createTextNode("");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Pais");
            txtdata = document.createTextNode(empresa.getPais());
            edata.appendChild(txtdata);
            evarios.appendChild(edata);
            element.appendChild(evarios);

            ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                    getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);

            element = document.createElement("dte:Receptor");
            // CorreoReceptor is always present, written as an empty attribute when the client has
            // no e-mail.
            if (cliente.getEmail() != null)
                element.setAttribute("CorreoReceptor", cliente.getEmail());
            else
                element.setAttribute("CorreoReceptor", "");

            element.setAttribute("NombreReceptor", cliente.getNombre());

            // A 13-character NIT is sent unchanged and marked TipoEspecial CUI; any other is
            // upper-cased with dashes removed, e.g. "1234567-k" becomes "1234567K".
            if (cliente.getNit().length() == 13) {
                element.setAttribute("IDReceptor", cliente.getNit());
                element.setAttribute("TipoEspecial", "CUI");
            } else
                element.setAttribute("IDReceptor", cliente.getNit().toUpperCase().replace("-", ""));

            evarios = document.createElement("dte:DireccionReceptor");

            // The receiver address defaults to "CIUDAD"; postal code, municipality, department and
            // country are fixed to "0", empty, empty and "GT" regardless of the client data.
            edata = document.createElement("dte:Direccion");
            if (cliente.getDireccion() != null)
                txtdata = document.createTextNode(cliente.getDireccion());
            else
                txtdata = document.createTextNode("CIUDAD");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:CodigoPostal");
            txtdata = document.createTextNode("0");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Municipio");
            txtdata = document.createTextNode("");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Departamento");
            txtdata = document.createTextNode("");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);

            edata = document.createElement("dte:Pais");
            txtdata = document.createTextNode("GT");
            edata.appendChild(txtdata);
            evarios.appendChild(edata);
            element.appendChild(evarios);

            ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                    getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);

            // Phrases are left out for NCRE documents and when the list is empty; in both cases no
            // dte:Frases element is created.
            if (operacion.getDocumento().getTipoDTE() != TipoDTE.NCRE) {
                if ((frases.size() > 0)) {
                    String[] contenido;
                    Element efrases;
                    element = document.createElement("dte:Frases");
                    ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                            getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);

                    // cada frase viene como "TipoFrase-CodigoEscenario"
                    for (int i = 0; i < frases.size(); i++) {
                        // Each entry is split on "-": "1-2" gives TipoFrase 1 and CodigoEscenario
                        // 2. An entry without a dash throws ArrayIndexOutOfBoundsException, which
                        // the catch below does not handle.
                        contenido = frases.get(i).split("-");
                        efrases = document.createElement("dte:Frase");
                        efrases.setAttribute("CodigoEscenario", contenido[1]);
                        efrases.setAttribute("TipoFrase", contenido[0]);

                        element.appendChild(efrases);
                    }
                }
            }

            element = document.createElement("dte:Items");
            ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                    getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);
            // Line numbers start at 1 and rise by one per detail line, in list order.
            Integer line = 1;
            // monto sums the written line totals for GranTotal and montoiva the written IVA
            // amounts for TotalImpuestos; each is added from the same text put in the XML, so
            // totals match the lines exactly.
            BigDecimal monto = BigDecimal.ZERO, montoiva, montogrv;
            montoiva = new BigDecimal(BigInteger.ZERO);
            montogrv = new BigDecimal(BigInteger.ZERO);
            // Per-type running totals for taxes other than IVA; the list is created lazily, so it
            // stays null when no line carries such a tax and no extra TotalImpuesto is written.
            ImpuestosFEL imptoitem = null;
            List<ImpuestosFEL> imptolist = null;

            for (DetalleOperacion item : detallelist) {
                Element elements = document.createElement("dte:Item");
                if (item.getProducto().getTipo() == TipoProducto.SERVICIO)
                    elements.setAttribute("BienOServicio", "S");
                else
                    elements.setAttribute("BienOServicio", "B");

                elements.setAttribute("NumeroLinea", line.toString());
                element.appendChild(elements);

                edata = document.createElement("dte:Cantidad");
                txtdata = document.createTextNode(item.getCantidad().toString());
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                edata = document.createElement("dte:UnidadMedida");
                // The unit symbol is used only when it is non-blank and exactly three characters
                // before trimming: "KG " gives "KG", "LB" gives "UNI".
                if (!item.getProducto().getUnidad().getSimbolo().trim().isEmpty() && item.getProducto().getUnidad().getSimbolo().length() == 3)
                    txtdata = document.createTextNode(item.getProducto().getUnidad().getSimbolo().trim());
                else
                    txtdata = document.createTextNode("UNI");
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                String descrip = item.getProducto().getDescripcion();
                // Observations starting with "+" are appended to the description: "+ rojo" trims
                // to "+ rojo", drops the plus and yields description + "  rojo".
                if (item.getObservaciones() != null)
                    if (item.getObservaciones().trim().startsWith("+"))
                        descrip += " " + item.getObservaciones().trim().substring(1);
                edata = document.createElement("dte:Descripcion");   //data descripción
                txtdata = document.createTextNode(descrip);
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                edata = document.createElement("dte:PrecioUnitario");
                // Unit price and line price come from the item's FEL amounts rounded with the
                // session's price decimals.
                txtdata = document.createTextNode(item.getPrecioFEL(Sesion.getInstance().getDecimalesPre()).toString());
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                edata = document.createElement("dte:Precio");
                txtdata = document.createTextNode(item.getMontoPrecioFEL(Sesion.getInstance().getDecimalesPre()).toString());
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                edata = document.createElement("dte:Descuento");
                // Discounts are always reported as zero.
                txtdata = document.createTextNode("0.00");
                edata.appendChild(txtdata);
                elements.appendChild(edata);

                // Tax blocks are written only for non-RECI documents from companies whose IVA
                // affiliation equals GEN; otherwise the line has just its Total.
                if (operacion.getDocumento().getTipoDTE() != TipoDTE.RECI) {
                    if (TipoAfiliacion.GEN.toString().equals(empresa.getAfiliacionIVA())) {
                        Impuestos idimpuesto = item.getProducto().getImpuesto();

                        Element ivaimpuesto = document.createElement("dte:Impuestos");
                        elements.appendChild(ivaimpuesto);
                        Element impuesto = document.createElement("dte:Impuesto");
                        ivaimpuesto.appendChild(impuesto);

                        edata = document.createElement("dte:NombreCorto");   //data codigo corto
                        txtdata = document.createTextNode("IVA");
                        edata.appendChild(txtdata);
                        impuesto.appendChild(edata);

                        edata = document.createElement("dte:CodigoUnidadGravable");
                        // A tax with a positive rate is reported with unit code 1; a zero-rate tax
                        // uses the tax's own CodigoUG.
                        if (idimpuesto.getValor() > 0) //si tiene iva
                            txtdata = document.createTextNode("1");
                        else
                            txtdata = document.createTextNode(idimpuesto.getCodigoUG().toString());
                        edata.appendChild(txtdata);
                        impuesto.appendChild(edata);

                        edata = document.createElement("dte:MontoGravable");
                        String montoTexto = item.getMontoGravable(idimpuesto, Sesion.getInstance().getDecimalesPre()).toString();
                        txtdata = document.createTextNode(montoTexto);
                        edata.appendChild(txtdata);
                        impuesto.appendChild(edata);
                        // The taxable amount is read back from its text so the accumulated value
                        // equals what the XML shows.
                        montogrv = montogrv.add(new BigDecimal(montoTexto));

                        edata = document.createElement("dte:MontoImpuesto"); //data monto impuesto
                        // getImpuesto1 supplies the IVA amount for the line.
                        montoTexto = item.getImpuesto1().toString();
                        txtdata = document.createTextNode(montoTexto);
                        edata.appendChild(txtdata);
                        impuesto.appendChild(edata);
                        montoiva = montoiva.add(new BigDecimal(montoTexto));

                        //************ Agregar otros impuestos *****************
                        if (idimpuesto.getTipo() != TipoImpuesto.IVA && idimpuesto.getTipo() != TipoImpuesto.NINGUNO) {
                            imptoitem = null;
                            if (imptolist == null)
                                imptolist = new ArrayList<>();

                            // Linear search for an existing total of the same tax type; setting i
                            // to the size ends the loop after the first match.
                            for (int i = 0; i < imptolist.size(); i++) {
                                if (imptolist.get(i).getTipo() == idimpuesto.getTipo()) {
                                    imptoitem = imptolist.get(i);
                                    i = imptolist.size();
                                }
                            }
                            if (imptoitem == null) {
                                imptoitem = new ImpuestosFEL(idimpuesto.getTipo());
                                imptolist.add(imptoitem);
                            }

                            Element otroimp = document.createElement("dte:Impuesto");  //nuevo bloque por cada impuesto
                            ivaimpuesto.appendChild(otroimp);

                            edata = document.createElement("dte:NombreCorto");   //data codigo corto
                            txtdata = document.createTextNode(idimpuesto.getTipo().getNombreCorto());
                            edata.appendChild(txtdata);
                            otroimp.appendChild(edata);

                            edata = document.createElement("dte:CodigoUnidadGravable");
                            txtdata = document.createTextNode(idimpuesto.getCodigoUG().toString());
                            edata.appendChild(txtdata);
                            otroimp.appendChild(edata);

                            // PETROLEO taxes are reported by quantity of taxable units (the line
                            // quantity) instead of a taxable amount.
                            if (idimpuesto.getTipo() == TipoImpuesto.PETROLEO) {
                                edata = document.createElement("dte:CantidadUnidadesGravables");
                                txtdata = document.createTextNode(item.getCantidad().toString());
                            } else {
                                edata = document.createElement("dte:MontoGravable");
                                montoTexto = item.getMontoGravable(idimpuesto, Sesion.getInstance().getDecimalesPre()).toString();
                                txtdata = document.createTextNode(montoTexto);
                            }

                            edata.appendChild(txtdata);
                            otroimp.appendChild(edata);

                            edata = document.createElement("dte:MontoImpuesto"); //data monto impuesto
                            // getImpuesto2 supplies the amount of the additional tax; addMonto
                            // below adds the same text to its type's running total.
                            montoTexto = item.getImpuesto2().toString();

                            txtdata = document.createTextNode(montoTexto);
                            edata.appendChild(txtdata);
                            otroimp.appendChild(edata);
                            imptoitem.addMonto(montoTexto);
                        }
                    }
                }
                edata = document.createElement("dte:Total");   //data monto total
                // The line Total uses getMontoPrecio, not the decimals-rounded FEL price, and the
                // same text feeds the grand total.
                String montoTexto = item.getMontoPrecio().toString();
                txtdata = document.createTextNode(montoTexto);
                edata.appendChild(txtdata);
                elements.appendChild(edata);
                monto = monto.add(new BigDecimal(montoTexto));
                line++;
            }

            //****************  Totales  *******************************
            element = document.createElement("dte:Totales");
            ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:SAT").item(0)).getElementsByTagName("dte:DTE").item(0)).
                    getElementsByTagName("dte:DatosEmision").item(0).appendChild(element);
            Element totalImp;
            Element totalImpT;
            // The same conditions as the per-line taxes decide whether TotalImpuestos appears.
            if (operacion.getDocumento().getTipoDTE() != TipoDTE.RECI) {
                if (TipoAfiliacion.GEN.toString().equals(empresa.getAfiliacionIVA())) {

                    totalImp = document.createElement("dte:TotalImpuestos");
                    element.appendChild(totalImp);
                    totalImpT = document.createElement("dte:TotalImpuesto");
                    totalImpT.setAttribute("NombreCorto", "IVA");

                    // Credit notes truncate the IVA total to 2 decimals (12.345678 becomes 12.34);
                    // other types keep 6 decimals with banker's rounding (12.3456785 becomes
                    // 12.345678).
                    if (operacion.getDocumento().getTipoDTE() == TipoDTE.NCRE)
                        totalImpT.setAttribute("TotalMontoImpuesto", montoiva.setScale(2, RoundingMode.FLOOR).toString());
                    else {
                        totalImpT.setAttribute("TotalMontoImpuesto", montoiva.setScale(6, RoundingMode.HALF_EVEN).toString());
                    }
                    totalImp.appendChild(totalImpT);

                    // Additional tax totals follow the order in which each type was first seen
                    // among the lines.
                    if (imptolist != null) {
                        for (int i = 0; i < imptolist.size(); i++) {
                            totalImpT = document.createElement("dte:TotalImpuesto");  //nuevo bloque por cada impuesto
                            totalImpT.setAttribute("NombreCorto", imptolist.get(i).getTipo().getNombreCorto());
                            totalImpT.setAttribute("TotalMontoImpuesto", imptolist.get(i).getMonto().toString());
                            totalImp.appendChild(totalImpT);
                        }
                    }
                }
            }
            // Banker's rounding to 2 decimals: 10.125 becomes 10.12 and 10.135 becomes 10.14.
            monto = monto.setScale(2, RoundingMode.HALF_EVEN);
            edata = document.createElement("dte:GranTotal");   //data monto total
            txtdata = document.createTextNode(monto.toString());
            edata.appendChild(txtdata);
            element.appendChild(edata);

            String referencia;
            // Only DIGIFACT documents get an Adenda, placed under dte:SAT after dte:DTE.
            if (getTipoCertificador() == TipoCertificador.DIGIFACT) {
                referencia = "";
                if (operacion.getUUID() != null) {
                    // The reference is the first 8 characters upper-cased plus characters 8 to 15
                    // of the dash-free UUID read as hex: "abcdef01-0000-0010-..." gives "ABCDEF01"
                    // and "00000010", so "ABCDEF0116". A UUID shorter than 18 characters leaves it
                    // empty.
                    if (operacion.getUUID().length() >= 18) {
                        String serie = operacion.getUUID().substring(0, 8).toUpperCase();
                        String snumero = operacion.getUUID().replace("-", "").substring(8, 16);
                        // Eight hex digits are at most 4294967295, which fits in a Long.
                        Long numfel = Long.parseLong(snumero, 16);
                        referencia = serie + numfel.toString();
                    }
                }
                element = document.createElement("dte:Adenda");
                document.getDocumentElement().getElementsByTagName("dte:SAT").item(0).appendChild(element);

                element = document.createElement("dtecomm:Informacion_COMERCIAL");
                // The dtecomm namespace is declared as an ordinary attribute, so it only takes
                // effect once the serialized text is reparsed.
                element.setAttribute("xmlns:dtecomm", "https://www.digifact.com.gt/dtecomm");
                document.getDocumentElement().getElementsByTagName("dte:Adenda").item(0).appendChild(element);

                element = document.createElement("dtecomm:InformacionAdicional");
                element.setAttribute("Version", "7.1234654163");
                ((Element) document.getDocumentElement().getElementsByTagName("dte:Adenda").item(0)).getElementsByTagName("dtecomm:Informacion_COMERCIAL").
                        item(0).appendChild(element);

                element = document.createElement("dtecomm:REFERENCIA_INTERNA");
                txtdata = document.createTextNode(referencia);
                element.appendChild(txtdata);
                ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:Adenda").item(0)).getElementsByTagName("dtecomm:Informacion_COMERCIAL").
                        item(0)).getElementsByTagName("dtecomm:InformacionAdicional").item(0).appendChild(element);

                element = document.createElement("dtecomm:FECHA_REFERENCIA");
                // format3 writes the creation time in Guatemala time without any offset suffix.
                txtdata = document.createTextNode(format3.format(operacion.getFechaCr()));
                element.appendChild(txtdata);
                ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:Adenda").item(0)).getElementsByTagName("dtecomm:Informacion_COMERCIAL").
                        item(0)).getElementsByTagName("dtecomm:InformacionAdicional").item(0).appendChild(element);

                element = document.createElement("dtecomm:VALIDAR_REFERENCIA_INTERNA");
                txtdata = document.createTextNode("VALIDAR");
                element.appendChild(txtdata);
                ((Element) ((Element) document.getDocumentElement().getElementsByTagName("dte:Adenda").item(0)).getElementsByTagName("dtecomm:Informacion_COMERCIAL").
                        item(0)).getElementsByTagName("dtecomm:InformacionAdicional").item(0).appendChild(element);
            }
            // Debug copy of the unsigned document, written as doc_FEL.xml in the working
            // directory.
            if (isXmlFile)
                DocumentToFile(document, "doc_FEL");
            return DocumentToString(document);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Initializes a TLS context with null key and trust managers, which means the platform
     * defaults, and installs it as the default socket factory for HttpsURLConnection instances
     * created afterwards in the process. Errors are logged and the previous default stays in
     * place.
     */
    protected void disableCertificateValidation() {
        try {
            // Install a TLS context using the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Serializes with 3-space indentation; returns null when the transform fails, which getXmlDTE
     * then returns to registraDocumento.
     */
    public String DocumentToString(Document document) {
        try {
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // An empty DOCTYPE_PUBLIC is passed to the transformer as is; the built documents
            // carry no doctype.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (TransformerException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Writes to the given name plus ".xml" relative to the working directory, indented by 4
     * spaces; failures are only logged.
     */
    public void DocumentToFile(Document document, String file) {
        try {
            DOMSource domSource = new DOMSource(document);
            StreamResult result = new StreamResult(new File(file + ".xml"));
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "");
            transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(domSource, result);
        } catch (TransformerException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Ignora entidades externas al leer documentos
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        // Every external entity or DTD reference resolves to empty input, so parsing never fetches
        // content named in a DOCTYPE.
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * The factory is not namespace-aware, so element names keep their prefixes and
     * getElementsByTagName must be given names such as "dte:Certificacion", as registraDocumento
     * does. Returns null on any parse error.
     */
    public Document StringToDocument(String data) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            return builder.parse(new InputSource(new StringReader(data)));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Same parsing setup as StringToDocument but reading from a file path; a missing file or bad
     * XML gives null.
     */
    public Document FileToDocument(String filepath) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
            return builder.parse(new File(filepath));
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(WebServiceFEL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Returns the first 8 characters upper-cased, e.g. "abcdef01-..." gives "ABCDEF01"; null input
     * or fewer than 8 characters gives null.
     */
    private String getSerieFEL(String autorizacion){
        if (autorizacion!=null){
            if (autorizacion.length()>=8)
                return autorizacion.substring(0,8).toUpperCase();
        }
        return null;
    }

    /**
     * Same derivation as the DIGIFACT reference number: dashes removed, characters 8 to 15 read as
     * hex, so "ABCDEF01-0000-0010-..." gives "16". Null or shorter than 18 characters gives null.
     */
    private String getNumeroFEL(String autorizacion){
        if (autorizacion!=null){
            if (autorizacion.length()>=18) {
                String snumero = autorizacion.replace("-", "").substring(8, 16);
                Long numfel = Long.parseLong(snumero, 16);
                return numfel.toString();
            }
        }
        return null;
    }
}
