/*
 * Holds one currency record as Gson maps it, with code, symbol, description and a status stored as
 * an integer and converted to TipoEstado on access. Identity in equals and hashCode is idmoneda
 * alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;

import java.io.Serializable;

public class Monedas implements Serializable
{

    public Monedas() {}
    public Monedas(Integer idmoneda) {
        this.idmoneda = idmoneda;
    }
    public Monedas(Integer idmoneda, String descripcion) {
        this.idmoneda = idmoneda;
        this.descripcion = descripcion;
    }

    /***
     * Propiedades
     */

    @SerializedName("idoperacion")
    private Integer idmoneda;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("simbolo")
    private String simbolo;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("estado")
    private Integer estado;


    /**
     * The id is read from and written to the JSON key "idoperacion", not "idmoneda", so payloads
     * must carry the currency id under that key.
     */
    public Integer getIdmoneda() {
        return idmoneda;
    }
    public void setIdmoneda(Integer idmoneda) {
        this.idmoneda = idmoneda;
    }

    public String getCodigo() {
        return codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getSimbolo() {
        return simbolo;
    }
    public void setSimbolo(String simbolo) {
        this.simbolo = simbolo;
    }

    public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(estado);
        return null;
    }
    /**
     * The argument must not be null, since its integer code is read through getValue().
     */
    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    //////////////////////////////////////////
    // Utilidades

    @Override
    public int hashCode() {
        int hash = 0;
        // Uses only the id's hash, or 0 for a null id, matching the single-field equals.
        hash += (idmoneda != null ? idmoneda.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {

        // instanceof covers the null case; two currencies that both have a null id compare equal.
        if (!(object instanceof Monedas)) {
            return false;
        }
        Monedas other = (Monedas) object;
        if ((this.idmoneda == null && other.idmoneda != null) || (this.idmoneda != null && !this.idmoneda.equals(other.idmoneda))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {

        // Concatenation turns unset parts into the text "null": descripcion "Dólar" with simbolo
        // "$" gives "Dólar ($)", and without a symbol gives "Dólar (null)".
        return descripcion + " (" + simbolo + ")";
    }
}
