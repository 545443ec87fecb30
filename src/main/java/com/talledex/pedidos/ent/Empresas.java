/*
 * Holds a company's identity, address, tax data, state, service credentials and an expiry date
 * that is kept both as yyyy-MM-dd text and as a cached Date. getFechaVen parses the text on first
 * use and setFechaVen writes both forms. The certifier appears as both an id and an object, each
 * set on its own. Equality and hashing use only idempresa.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Empresas implements Serializable {

    @SerializedName("idempresa")
    private Integer idempresa;
    @SerializedName("codigo")
    private Integer codigo;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("nombrecom")
    private String nombrecom;
    @SerializedName("nit")
    private String nit;
    @SerializedName("afiliacioniva")
    private String afiliacioniva;
    @SerializedName("frases")
    private String frases;
    @SerializedName("direccion")
    private String direccion;
    @SerializedName("codigopos")
    private String codigopos;
    @SerializedName("municipio")
    private String municipio;
    @SerializedName("departamento")
    private String departamento;
    @SerializedName("pais")
    private String pais;
    /**
     * Numeric state code, converted to and from TipoEstado by getEstado and setEstado.
     */
    @SerializedName("estado")
    private Integer estado;
    @SerializedName("email")
    private String email;
    @SerializedName("usuario")
    private String usuario;
    @SerializedName("apikey")
    private String apikey;
    @SerializedName("token")
    private String token;
    /**
     * Expiry date as yyyy-MM-dd text; fechatemp caches its parsed Date.
     */
    @SerializedName("fechaven")
    private String fechaven;
    /**
     * One formatter instance is shared by every call to getFechaVen and setFechaVen on this
     * object.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @SerializedName("idcertificador")
    private Integer idcertificador;
    private Date fechatemp;
    /**
     * Set independently of idcertificador; nothing here keeps the two in step.
     */
    private Certificadores certificador;

    public Empresas() {
        fechatemp = null;
    }

    public Empresas(Integer idempresa) {
        this.idempresa = idempresa;
    }

    public Empresas(Integer idempresa, Integer codigo, String nombre, String nombrecom, String nit, Integer estado) {
        this.idempresa = idempresa;
        this.codigo = codigo;
        this.nombre = nombre;
        this.nombrecom = nombrecom;
        this.nit = nit;
        this.estado = estado;
    }

    public Integer getIdempresa() {
        return idempresa;
    }

    public void setIdempresa(Integer idempresa) {
        this.idempresa = idempresa;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombreComercial() {
        return nombrecom;
    }

    public void setNombreComercial(String nombre) {
        this.nombrecom = nombre;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getAfiliacionIVA() { return afiliacioniva; }

    public void setAfiliacionIVA(String afiliacion) {
        this.afiliacioniva = afiliacion;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCodigoPostal() { return codigopos; }

    public void setCodigoPostal(String codigo) {
        this.codigopos = codigo;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getDepartamento() {
        return departamento;
    }

    public void setDepartamento(String departamento) {
        this.departamento = departamento;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns null when no state code has been set.
     */
    public TipoEstado getEstado(){
        if (estado != null){
            return TipoEstado.getEnum(estado);
        }
        else{
            return null;
        }
    }

    public void setEstado(TipoEstado estado){ this.estado = estado.getValue(); }

    public String getUsuario() { return usuario; }
    public void setUsuario(String value) { this.usuario = value; }

    public String getApiKey() { return apikey; }
    public void setApiKey(String value) { this.apikey = value; }

    public String getToken(){ return token; }
    public void setToken(String value) { this.token = value; }

    public String getStringFechaVen(){ return fechaven; }
    /**
     * Only the text changes, so a date already cached by getFechaVen or setFechaVen keeps being
     * returned.
     */
    public void setStringFechaVen(String fecha){
        this.fechaven = fecha;
    }

    /**
     * Parses once and caches the result. On a parse failure the trace is printed and null
     * returned, and since the cache stays empty the next call tries again: "2024-03-01" parses to
     * midnight of that day in the default time zone.
     */
    public Date getFechaVen(){
        if (fechatemp == null) {
            try {
                fechatemp = dateFormat.parse(fechaven);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp;
    }
    public void setFechaVen(Date fecha){
        fechatemp = fecha;
        // Writes the text form as well, so getStringFechaVen matches the new date.
        fechaven = dateFormat.format(fecha);
    }

    public Integer getIdcertificador() {
        return idcertificador;
    }

    public void setIdcertificador(Integer idcertificador) {
        this.idcertificador = idcertificador;
    }

    public Certificadores getCertificador() {
        return certificador;
    }

    public void setCertificador(Certificadores certificador) {
        this.certificador = certificador;
    }

    public String getFrases() { return frases; }
    public void setFrases(String value) { this.frases = value; }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idempresa != null ? idempresa.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Empresas)) {
            return false;
        }
        Empresas other = (Empresas) object;
        // Companies with null ids compare equal, consistent with a hash of 0 for both.
        if ((this.idempresa == null && other.idempresa != null) || (this.idempresa != null && !this.idempresa.equals(other.idempresa))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders as code and name joined by " - ", for example "12 - Name".
        return codigo+" - "+nombre;
    }
}
