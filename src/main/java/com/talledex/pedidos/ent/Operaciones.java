/*
 * Holds one operation header, with nested warehouse, document, client, seller, currency and
 * certifier objects, plus amount, discount, number, status, payment method and type. Three date
 * strings travel through JSON: fecha as "yyyy-MM-dd", and fechacr and fechac with a time. Each
 * string is paired with a Date cache that its getter fills lazily and that its Date setter writes
 * together with the text. Integer codes for type, status and payment method are converted to enums
 * only in the accessors. The uuid and autorizacion text feed the serie and number derived in
 * getSerieFEL and getNumeroFEL.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstadoOpe;
import com.talledex.pedidos.enu.TipoFormaPago;
import com.talledex.pedidos.enu.TipoOperacion;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Operaciones implements Serializable
{
    /**
     * Only this constructor starts descuento at 0.0; the id constructor leaves it null, so
     * getDescuento after new Operaciones(id) can return null.
     */
    public Operaciones() {
        this.fechatemp1 = null;
        this.fechatemp2 = null;
        this.fechatemp3 = null;
        this.descuento = 0.0;
    }
    public Operaciones(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    /**
     * Propiedades
     */

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both formatters belong to this instance and are not thread-safe; datehrFormat serves both
     * fechacr and fechac.
     */
    SimpleDateFormat datehrFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @SerializedName("idoperacion")
    protected Integer idoperacion;
    @SerializedName("fecha")
    private String fecha;
    /**
     * fechatemp1 caches fecha, fechatemp3 caches fechacr and fechatemp2 caches fechac; each stays
     * null until its getter parses or its Date setter assigns it.
     */
    private Date fechatemp1;
    @SerializedName("fechacr")
    private String fechacr;
    private Date fechatemp3;
    @SerializedName("Almacenes")
    private Almacenes idalmacen;
    @SerializedName("Documentos")
    private Documentos iddocumento;
    @SerializedName("numero")
    private Long numero;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("Clientes")
    private Clientes idcliente;
    @SerializedName("Vendedores")
    private Vendedores idvendedor;
    @SerializedName("monto")
    private Double monto;
    @SerializedName("descuento")
    private Double descuento;
    @SerializedName("idmoneda")
    private Monedas idmoneda;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("autorizacion")
    private String autorizacion;
    @SerializedName("idcertificador")
    private Certificadores idcertificador;
    @SerializedName("fechac")
    private String fechac;
    private Date fechatemp2;
    @SerializedName("formapago")
    private Integer formapago;
    @SerializedName("estado")
    private Integer estado;
    @SerializedName("tipo")
    private Integer tipo;

    public Integer getIdoperacion() {
        return idoperacion;
    }
    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public String getStringFecha() {
        return fecha;
    }
    public void setStringFecha(String fecha) {
        this.fecha = fecha;
    }
    /**
     * Parses fecha once and keeps the result. A malformed string prints the trace and leaves the
     * cache null, so the next call tries again.
     */
    public Date getFecha(){
        if (fechatemp1 == null && fecha != null){
            try {
                fechatemp1 = dateFormat.parse(fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp1;
    }
    /**
     * Sets the cache and the text together; fecha must not be null, since format is called on it.
     */
    public void setFecha(Date fecha){
        this.fechatemp1 = fecha;
        this.fecha = dateFormat.format(fecha);
    }

    public String getStringFechaCr() {
        return fechacr;
    }
    public void setStringFechaCr(String fecha) {
        this.fechacr = fecha;
    }
    /**
     * fechacr must match "yyyy-MM-dd HH:mm:ss"; a date-only string fails to parse, and the method
     * then returns null after printing the trace.
     */
    public Date getFechaCr(){
        if (fechatemp3 == null && fechacr != null){
            try {
                fechatemp3 = datehrFormat.parse(fechacr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp3;
    }
    public void setFechaCr(Date fecha){
        this.fechatemp3 = fecha;
        this.fechacr = datehrFormat.format(fecha);
    }

    public Almacenes getAlmacen() {
        return idalmacen;
    }
    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }
    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Long getNumero() {
        return numero;
    }
    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getObservaciones() {
        return observaciones;
    }
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Clientes getCliente() {
        return idcliente;
    }
    public void setCliente(Clientes cliente) {
        this.idcliente = cliente;
    }

    public Vendedores getVendedor() {
        return idvendedor;
    }
    public void setVendedor(Vendedores vendedor) {
        this.idvendedor = vendedor;
    }

    public Double getMonto() {
        return monto;
    }
    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getDescuento() { return descuento; }
    public void setDescuento(Double descuento) { this.descuento = descuento; }

    /**
     * Returns null when no type code is stored; conversion of a present code is left to
     * TipoOperacion.getEnum.
     */
    public TipoOperacion getTipo() {
        if (tipo != null)
            return TipoOperacion.getEnum(tipo);
        return null;
    }
    public Monedas getMoneda() {
        return idmoneda;
    }
    public void setMoneda(Monedas moneda) {
        this.idmoneda = moneda;
    }
    /**
     * The tipo, estado and formapago setters all read getValue() from their argument, so none of
     * them accepts null.
     */
    public void setTipo(TipoOperacion tipo) {
        this.tipo = tipo.getValue();
    }

    public TipoEstadoOpe getEstado() {
        if (estado != null)
            return TipoEstadoOpe.getEnum(estado);
        return null;
    }
    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }

    public TipoFormaPago getFormaPago() {
        if (formapago != null)
            return TipoFormaPago.getEnum(formapago);
        return null;
    }
    public void setFormaPago(TipoFormaPago formapago) {
        this.formapago = formapago.getValue();
    }

    public String getUUID() {
        return uuid;
    }
    public void setUUID(String value) {
        this.uuid = value;
    }

    public String getAutorizacion() {
        return autorizacion;
    }
    public void setAutorizacion(String value) {
        this.autorizacion = value;
    }
    // La serie son los primeros 8 caracteres de la autorización
    public String getSerieFEL() {
        // Hyphens are not stripped here, unlike getNumeroFEL, and the result is uppercased;
        // autorizacion shorter than 8 characters gives null.
        if (autorizacion != null && autorizacion.length() >= 8)
            return autorizacion.substring(0, 8).toUpperCase();
        return null;
    }
    // El número son los caracteres 9 a 16 (sin guiones) de la autorización, en hexadecimal
    public Long getNumeroFEL() {
        // Example: "ABCDEF12-0000-00FF-1234" loses its hyphens to become "ABCDEF12000000FF1234",
        // characters 8 to 15 are "000000FF", and the result is 255. Non-hex characters in that
        // span make parseLong throw NumberFormatException, which is not caught.
        Long numfel = null;
        if (autorizacion != null && autorizacion.length() >= 18) {
            String snumero = autorizacion.replace("-", "").substring(8, 16);
            numfel = Long.parseLong(snumero, 16);
        }
        return numfel;
    }

    public Certificadores getCertificador() {
        return idcertificador;
    }
    public void setCertificador(Certificadores certificador) {
        this.idcertificador = certificador;
    }

    public String getStringFechaFEL() {
        return fechac;
    }
    public void setStringFechaFEL(String fecha) {
        this.fechac = fecha;
    }
    public Date getFechaFEL(){
        if (fechatemp2 == null && fechac != null){
            try {
                // Replacing "T" with a space lets ISO-style text parse with the space-separated
                // pattern. parse(String) ignores anything after the seconds, such as a fraction or
                // an offset, so the time is read in the JVM's default zone.
                fechatemp2 = datehrFormat.parse(fechac.replace("T", " "));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp2;
    }
    public void setFechaFEL(Date fecha){
        this.fechatemp2 = fecha;
        // Writes the text back with a space rather than "T"; getFechaFEL reads either form.
        this.fechac = datehrFormat.format(fecha);
    }

    //////////////////////////////////////////
    // Utilidades

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idoperacion != null ? idoperacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {

        // instanceof rejects null; equality and hashCode rest on idoperacion alone, so two
        // operations with null ids compare equal.
        if (!(object instanceof Operaciones)) {
            return false;
        }
        Operaciones other = (Operaciones) object;
        if ((this.idoperacion == null && other.idoperacion != null) || (this.idoperacion != null && !this.idoperacion.equals(other.idoperacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Relies on Documentos.toString for the first part; with no document or number set, the
        // text reads "null No. null".
        return iddocumento + " No. " + numero;
    }
}
