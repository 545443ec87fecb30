/*
 * Keeps app-wide session state in one shared instance, built from three sources: the Propiedades
 * table, the device's default SharedPreferences, and SQLite rows chosen by ids stored in those
 * preferences. setConfiguracion stores the Context and storage paths, then setPropiedades loads
 * database properties and setPreferencias loads device settings. setVendedor then calls
 * setPreferenciasUsuario, which resolves the saved warehouse, cash register and document for that
 * seller. That call reads the application type and the seller, so setConfiguracion must run before
 * setVendedor. Units are loaded lazily on the first lookup by id and cached in unidadesList.
 */
package com.talledex.pedidos.sis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Almacenes;
import com.talledex.pedidos.ent.Cajas;
import com.talledex.pedidos.ent.Certificadores;
import com.talledex.pedidos.ent.Documentos;
import com.talledex.pedidos.ent.Empresas;
import com.talledex.pedidos.ent.Impuestos;
import com.talledex.pedidos.ent.Propiedades;
import com.talledex.pedidos.ent.Unidades;
import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoDespacho;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.enu.TipoOrdenDet;
import com.talledex.pedidos.enu.TipoUnidades;
import com.talledex.pedidos.enu.TipoVista;
import com.talledex.pedidos.fel.TipoImpuesto;
import com.talledex.pedidos.fel.ToolsFEL;
import com.talledex.pedidos.fel.UrlsFEL;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Sesion {

    /**
     * Created eagerly when the class loads; every caller gets this same object through
     * getInstance, so all state below is shared across the app.
     */
    private static final Sesion instance = new Sesion();
    /**
     * Set only by setConfiguracion; every database and preference read in this class uses it, so
     * none of those methods work before setConfiguracion runs.
     */
    private Context context;
    private int decimalesp;
    private Integer iddevice;
    private Integer inputypep;
    private String printer;
    /**
     * Built from the "serverlocal" preference in setPreferencias; null when that preference is
     * empty.
     */
    private WebService configuracionlocal;
    /**
     * Built from the "serveremoto" property in setPropiedades; null when the property is missing
     * or empty.
     */
    private WebService configuracionremota;
    private String empresa;
    private String codigotab;
    private Integer codigodb;
    /**
     * Third field of "serveremoto"; when present it takes priority over codigodb for the id range.
     */
    private Integer codigodbr;
    /**
     * idmin and idmax bound the record-id block of the configured database code; both stay null
     * when neither code is known.
     */
    private Integer idmin;
    private Integer idmax;
    private TipoAplicacion aplicacion;
    private TipoExistencia existencia;
    private TipoUnidades unidades;
    private boolean ispos;
    private boolean agruparp;
    private TipoDespacho despacho;
    private TipoOrdenDet ordendet;
    private TipoVista vistapro;
    /**
     * Share of VAT inside a VAT-inclusive price, held at 9 decimals; null until setPropiedades has
     * run.
     */
    private BigDecimal factoriva;
    private Double iva;
    private Almacenes almacen;
    private Cajas caja;
    private Documentos documento;
    private Vendedores vendedor;
    private Unidades unidad;
    private Impuestos impuesto;
    /**
     * Null until the first getUnidad(Integer) call or an explicit setUnidades call.
     */
    private List<Unidades> unidadesList;
    private UrlsFEL urls;
    private boolean isasgcli;
    private static File file;

    // Generales
    public static String SIM_MON = "Q";
    public static String MONEDA  = "quetzales";

    /**
     * Size of each id block; MINID is the offset added to every block.
     */
    public static int MAXREG   = 14000000;
    public static int MINID    = 2000000000;
    public static String VERSION = "25.002";
    public static String VERSION_WS = "25.03.121";

    // Almacenamiento local
    public String imagen_path;
    public String video_path;
    public String doco_path;

    /**
     * Starts with a placeholder unit (id 0, quantity 1), so getUnidad() returns a usable value
     * before any unit is chosen.
     */
    private Sesion() {
        isasgcli = false;
        unidad = new Unidades(0, "", "", 1D, 0);
        unidadesList = null;
    }

    public Vendedores getVendedor() {
        return vendedor;
    }
    /**
     * Reloads the user-dependent selections as soon as the seller changes; the seller must be set
     * first because setPreferenciasUsuario reads it.
     */
    public void setVendedor(Vendedores vendedor) {
        this.vendedor = vendedor;
        setPreferenciasUsuario();
    }
    public static Sesion getInstance() {
        return instance;
    }
    public WebService getConfiguracionLocal() {
        return configuracionlocal;
    }
    public WebService getConfiguracionRemota() {
        return configuracionremota;
    }
    public void setConfiguracion(Context con) {
        setConfiguracion(con, null);
    }
    /**
     * With a null dirapp the previous storage paths are kept; setPreferencias(false) reloads
     * settings without clearing stored preferences.
     */
    public void setConfiguracion(Context con, File dirapp) {

        context = con;
        if (dirapp != null) {

            imagen_path = dirapp.getPath() + "/imagenes/";
            video_path  = dirapp.getPath() + "/videos/";
            doco_path   = dirapp.getPath() + "/docos/";
        }
        setPropiedades();
        setPreferencias(false);
    }
    public Unidades getUnidad() {
        return unidad;
    }
    /**
     * Linear scan of the cached list. Returns null for a null id or when no unit matches. The list
     * is not refreshed after its first load unless setUnidades is called again.
     */
    public Unidades getUnidad(Integer idunidad) {

        if (idunidad != null) {
            if (unidadesList == null) {
                setUnidades();
            }
            for (Unidades unidad:unidadesList) {
                if (unidad.getIdunidad().equals(idunidad)) {
                    return unidad;
                }
            }
        }

        return null;
    }
    public Almacenes getAlmacen() {
        return almacen;
    }
    public Cajas getCaja() {
        return caja;
    }
    /**
     * Without a selected cash register this falls back to INDEPENDIENTE.
     */
    public TipoCaja getTipoCaja() {
        if (caja != null) {
            return caja.getTipo();
        }
        return TipoCaja.INDEPENDIENTE;
    }
    public Documentos getDocumento() {
        return documento;
    }
    public void setDocumento(Documentos documento) {
        this.documento = documento;
    }
    public String getPrinter() {
        return printer;
    }
    public void setPrinter(String printer) {
        this.printer = printer;
    }
    public String getEmpresa() {
        return empresa;
    }
    public TipoAplicacion getTipoAplicacion() {
        return aplicacion;
    }
    public TipoExistencia getTipoExistencia() {
        return existencia;
    }
    public TipoUnidades getTipoUnidades() {
        return unidades;
    }
    public boolean isPOS() {
        return ispos;
    }
    public boolean isAgrupar() {
        return agruparp;
    }
    public TipoDespacho getDespacho() {
        return despacho;
    }
    /**
     * Never returns null; a missing order setting becomes NINGUNO.
     */
    public TipoOrdenDet getOrdenDetalle() {
        if (ordendet != null) {
            return ordendet;
        }
        return TipoOrdenDet.NINGUNO;
    }
    public Integer getDecimalesPre() {
        return decimalesp;
    }
    public Double getIVA() {
        return iva;
    }
    /**
     * Converts through the Double's text form so the BigDecimal keeps the printed digits rather
     * than the binary expansion. Example with iva 12: factoriva is 0.107142857, and 112 ×
     * 0.107142857 = 11.999999984, which rounds to 12.000000 at 6 decimals. A null valor, or a call
     * before setPropiedades, throws.
     */
    public Double getValorIVA(Double valor) {
        BigDecimal value = new BigDecimal(valor.toString());
        return value.multiply(factoriva).setScale(6, RoundingMode.HALF_EVEN).doubleValue();
    }
    public UrlsFEL getUrlsFEL() {
        return urls;
    }
    public void setUrlsFEL(UrlsFEL urls) {
        this.urls = urls;
    }
    public TipoVista getVistaProductos() {
        return vistapro;
    }
    public String getImagenPath() {
        return imagen_path;
    }
    public String getVideoPath() {
        return video_path;
    }
    public String getDocoPath() {
        return doco_path;
    }
    public Integer getIdMax() {
        return idmax;
    }
    public Integer getIdMin() {
        return idmin;
    }
    public Integer getCodigoDB() {
        return codigodb;
    }
    public Integer getIdDevice() {
        return  iddevice;
    }

    public Integer getInputTypeP() {
        return inputypep;
    }
    public void setInputTypeP(Integer value) {
        inputypep = value;
    }
    /**
     * Built once, using the IVA rate current at the first call; a later reload of iva does not
     * change this cached object.
     */
    public Impuestos getImpuesto() {
        if (impuesto == null) {
            impuesto = new Impuestos(0, 1, "IVA", TipoImpuesto.IVA, getIVA());
        }

        return impuesto;
    }
    /**
     * Current local date and time, to the second.
     */
    public String getFechaCr( ) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(calendar.getTime());
    }
    public boolean isAsignacionClientes() {
        return  isasgcli;
    }

    /**
     * Reads every row first and closes the database, then resets the fields to their defaults and
     * applies each known property. Descriptions not handled in the switch are ignored. If a
     * description appears twice, the later row wins.
     */
    public void setPropiedades() {

        codigodb               = null;
        codigodbr              = null;
        List<Propiedades> pros = new ArrayList<>();
        DBMSQLite dbm          = new DBMSQLite(context);
        SQLiteDatabase db      = dbm.getReadableDatabase();
        Cursor cursor          = db.rawQuery("SELECT idpropiedad, descripcion, valor FROM Propiedades",null);

        if (cursor.moveToFirst()) {
            do {

                Propiedades pro = new Propiedades(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                pros.add(pro);

            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Resetting here makes a reload drop values whose property rows have since been removed.
        configuracionremota = null;
        empresa             = null;
        codigotab           = null;
        agruparp            = false;
        idmax               = null;
        idmin               = null;
        despacho            = TipoDespacho.NINGUNO;
        ordendet            = TipoOrdenDet.NINGUNO;
        unidades            = TipoUnidades.NINGUNA;
        decimalesp          = 2;
        iva                 = 12.0;

        for (Propiedades pro:pros) {

            switch (pro.getDescripcion()) {
                case "serveremoto":

                    // Value format is "host,service,code", split on commas and trimmed. Missing
                    // trailing parts leave those settings unset, and a non-numeric code throws
                    // NumberFormatException.
                    if(pro.getValor() != null && !pro.getValor().isEmpty()) {

                        configuracionremota         = new WebService();
                        String[] values             = pro.getValor().split(",");
                        if ( values.length >= 1 ) configuracionremota.setHost(values[0].trim());
                        if ( values.length >= 2 ) configuracionremota.setService(values[1].trim());
                        if ( values.length >= 3 ) codigodbr = Integer.parseInt(values[2].trim());
                    }
                    break;
                case "empresa":
                    empresa = pro.getValor();
                    break;
                case "despacho":
                    // No null check here, so a null value throws; the same holds for decimalesp
                    // and iva.
                    despacho = TipoDespacho.getEnum(Integer.parseInt(pro.getValor()));
                    break;
                case "agruparp":
                    // Only the exact text "1" turns grouping on; any other value leaves it false.
                    if (pro.getValor() != null && pro.getValor().equals("1")) agruparp = true;
                    break;
                case "codigodb":
                    if (pro.getValor() != null) {
                        codigodb = Integer.parseInt(pro.getValor());
                    }
                    break;
                case "ordendet":
                    if (pro.getValor() != null) {
                        ordendet = TipoOrdenDet.getEnum(Integer.parseInt(pro.getValor()));
                    }
                    break;
                case "decimalesp":
                    decimalesp = Integer.parseInt(pro.getValor());
                    break;
                case "iva":
                    iva = Double.parseDouble(pro.getValor());
                    break;
                case "unidades":
                    if (pro.getValor() != null) {
                        unidades = TipoUnidades.getEnum(Integer.parseInt(pro.getValor()));
                    }
                    break;

            }// fin switch

        }// fin for

        // factoriva = iva / (100 + iva): parte de IVA contenida en un precio con IVA
        BigDecimal bigiva = new BigDecimal(iva.toString());
        // Dividing by 100 always terminates, so no scale is needed. Example: "12.0" becomes 0.120,
        // the divisor becomes 1.120, and factoriva = 0.120 / 1.120 = 0.107142857 at 9 places.
        bigiva = bigiva.divide(new BigDecimal("100"));
        factoriva = bigiva;
        bigiva = bigiva.add(BigDecimal.ONE);
        factoriva = factoriva.divide(bigiva, 9, RoundingMode.HALF_EVEN);

        // The remote code is preferred. Example with code 1: idmax = 14,000,000 + 2,000,000,000 =
        // 2,014,000,000 and idmin = 2,000,000,001. The int arithmetic stays within range only for
        // codes up to 10; at 11 the sum exceeds 2,147,483,647.
        if(codigodbr != null) {

            idmax = (MAXREG * codigodbr) + MINID;
            idmin = (idmax - MAXREG + 1);

        } else if(codigodb != null) {

            idmax = (MAXREG * codigodb) + MINID;
            idmin = (idmax - MAXREG + 1);

        }
    }
    public void setPreferenciasSistema() {
        setPreferencias(false);
    }
    /**
     * With reset true every stored preference is erased synchronously before reading; the calls
     * shown always pass false. The selections are nulled here and only rebuilt by
     * setPreferenciasUsuario.
     */
    private void setPreferencias(boolean reset) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (reset) preferences.edit().clear().commit();
        almacen              = null;
        caja                 = null;
        documento            = null;
        printer              = null;
        configuracionlocal   = null;
        vistapro             = TipoVista.FAMILIAS;
        aplicacion           = TipoAplicacion.PEDIDOS;
        existencia           = TipoExistencia.NINGUNA;

        // Value format is "host[,suffix]", and only the first two parts are used. A suffix "norte"
        // gives the service name "wsstarbusiness_norte"; with no suffix the name is
        // "wsstarbusiness".
        String value = preferences.getString("serverlocal", "");
        if (value != null && !value.isEmpty()) {

            String wsadd = "";
            WebService config = new WebService();
            String[] values = value.split(",");
            config.setHost(values[0].trim());
            if(values.length > 1) wsadd = "_" + values[1].trim();
            config.setService("wsstarbusiness" + wsadd);
            configuracionlocal = config;
        }

        // These settings are stored as numeric text; an empty value keeps the default, and
        // non-numeric text throws NumberFormatException.
        value = preferences.getString("vistapro", "");
        if(!value.isEmpty()) vistapro = TipoVista.getEnum(Integer.parseInt(value));

        value = preferences.getString("aplicacion", "");
        if(!value.isEmpty()) aplicacion = TipoAplicacion.getEnum(Integer.parseInt(value));

        value = preferences.getString("tipoexs", "");
        if(!value.isEmpty()) existencia = TipoExistencia.getEnum(Integer.parseInt(value));

        // iddevice defaults to 0 and inputypep defaults to plain text input when never saved.
        ispos       = preferences.getBoolean("ispos", false);
        iddevice    = preferences.getInt("iddevice",0);
        inputypep   = preferences.getInt("inputypep", InputType.TYPE_CLASS_TEXT);


        String printerName = preferences.getString("printer", "");
        if (!printerName.isEmpty()) printer = printerName;
    }

    /**
     * Each lookup uses an id saved in preferences. A selection is not cleared when its preference
     * is empty or no row matches, so the previous value stays. Each query expects one row; if
     * several come back, the loop keeps the last.
     */
    public void setPreferenciasUsuario() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        DBMSQLite dbm                 = new DBMSQLite(context);

        String value  = preferences.getString("almacen", "");
        if(!value.isEmpty()) {

            int id          = Integer.parseInt(value);
            SQLiteDatabase db = dbm.getReadableDatabase();
            // The id is parsed to int before it goes into the SQL. Only active warehouses match.
            // The LEFT JOINs keep the warehouse row even when it has no company or certifier.
            Cursor cursor = db.rawQuery("SELECT a.idalmacen, a.descripcion, a.tipo, a.idempresa, a.estado, " +
                    "e.codigo, e.nombre, e.nombrecom, e.nit, e.direccion, e.municipio, e.departamento, e.pais, " +
                    "e.codigopos, e.email, e.afiliacioniva, e.usuario, e.apikey, e.token, e.frases, e.idcertificador, " +
                    "e.estado, c.nombre, c.nit, c.estado " +
                    "FROM almacenes a " +
                    "LEFT JOIN empresas e ON a.idempresa = e.idempresa " +
                    "LEFT JOIN certificadores c ON e.idcertificador = c.idcertificador " +
                    "WHERE idalmacen = " + id +
                    " AND a.estado = 1", null);

            if (cursor.moveToFirst()) {

                do {

                    Empresas empresa         = null;
                    Certificadores certificador = null;

                    // Column 3 is the warehouse's company id; when it is null the warehouse is
                    // stored without a company.
                    if (!cursor.isNull(3)) {

                        // A certifier object is created only when the company names a certifier id
                        // (column 20).
                        if (!cursor.isNull(20)) certificador = new Certificadores(cursor.getInt(20), cursor.getString(22), cursor.getString(23), cursor.getInt(24));
                        empresa = new Empresas(cursor.getInt(3),
                                cursor.getInt(5),
                                cursor.getString(6),
                                cursor.getString(7),
                                cursor.getString(8),
                                cursor.getInt(21));
                        empresa.setDireccion(cursor.getString(9));
                        empresa.setMunicipio(cursor.getString(10));
                        empresa.setDepartamento(cursor.getString(11));
                        empresa.setPais(cursor.getString(12));
                        empresa.setCodigoPostal(cursor.getString(13));
                        empresa.setEmail(cursor.getString(14));
                        empresa.setAfiliacionIVA(cursor.getString(15));
                        empresa.setUsuario(cursor.getString(16));
                        empresa.setApiKey(cursor.getString(17));
                        empresa.setToken(cursor.getString(18));
                        empresa.setFrases(cursor.getString(19));
                        empresa.setIdcertificador(cursor.getInt(20));
                        empresa.setCertificador(certificador);
                    }

                    almacen = new Almacenes(cursor.getInt(0),
                                            cursor.getString(1),
                                            cursor.getInt(2),
                                            cursor.getInt(3),
                                            cursor.getInt(4));
                    almacen.setEmpresa(empresa);

                } while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }

        value = preferences.getString("caja", "");
        if(!value.isEmpty()) {

            int id            = Integer.parseInt(value);
            SQLiteDatabase db = dbm.getReadableDatabase();
            // Unlike the warehouse query, this one does not filter by estado.
            Cursor cursor     = db.rawQuery("SELECT idcaja, descripcion, tipo, estado FROM cajas WHERE idcaja = " + id, null);

            if (cursor.moveToFirst()) {

                do {

                    caja = new Cajas(cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getInt(3));

                } while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }

        value = preferences.getString("documento", "");
        if(!value.isEmpty()) {

            SQLiteDatabase db   = dbm.getReadableDatabase();
            // The parameters are bound in order: enabled state, document id, and the current
            // user's id. A document is found only if it is enabled and linked to this user through
            // usuariosdocs. This branch needs a non-null seller.
            String[] parms      = {TipoEstado.HABILITADO.getValue().toString(), value, getVendedor().getIdusuario().toString()};
            Cursor cursor       = db.rawQuery("SELECT usuariosdocs.iddocumento, descripcion, serie, correlativo, tipo, tipodte, estado FROM usuariosdocs " +
                                    "INNER JOIN documentos ON usuariosdocs.iddocumento = documentos.iddocumento " +
                                    "WHERE estado = ? " +
                                    "AND usuariosdocs.iddocumento = ? " +
                                    "AND idusuario = ? " +
                                    "ORDER BY descripcion", parms);

            if (cursor.moveToFirst()) {

                do {

                    documento = new Documentos( cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getLong(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6));

                } while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }

        isasgcli = false;
        // Route sellers get isasgcli true when at least one customer assignment row exists for
        // their seller id; every other application type leaves it false.
        if (getTipoAplicacion() == TipoAplicacion.RUTEROS) {

            SQLiteDatabase db   = dbm.getReadableDatabase();
            String[] parms      = {getVendedor().getIdvendedor().toString()};
            if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM asignacionclientes WHERE idvendedor = ?", parms) > 0L)  isasgcli = true;
            db.close();
        }

        // Runs only while urls is unset and the warehouse has a company with a certifier. It
        // passes the company NIT and the certifier type as text; the call's return value is not
        // stored here.
        if (urls == null) {

            if(almacen != null && almacen.getEmpresa() != null && almacen.getEmpresa().getCertificador() != null ) {
                ToolsFEL.getUrlsFEL(context, almacen.getEmpresa().getNit(), almacen.getEmpresa().getCertificador().getTipo().toString());
            }
        }
    }

    /**
     * Replaces the cache with a fresh list before querying, so an empty table leaves an empty,
     * non-null list and later lookups do not reload it.
     */
    public void setUnidades() {
        unidadesList       = new ArrayList<>();
        DBMSQLite dbm     = new DBMSQLite(context);
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor     = db.rawQuery("SELECT idunidad, simbolo, descripcion, unidades, decimales FROM unidades",null);
        if (cursor.moveToFirst()) {

            do {

                Unidades u = new Unidades(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getDouble(3),
                        cursor.getInt(4));
                unidadesList.add(u);

            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
}
