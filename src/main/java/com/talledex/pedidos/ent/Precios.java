/*
 * Holds one price definition as Gson maps it: description, value, discount and a type code
 * converted to TipoPrecio on access. It also stores idraiz, idtipoc and a formula string without
 * using them in any computation. Identity in equals and hashCode is idprecio alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoPrecio;

import java.io.Serializable;

public class Precios implements Serializable
{

    public Precios() { }
    public Precios(Integer idprecio) {
        this.idprecio = idprecio;
    }
    /**
     * This constructor takes tipo as a raw Integer code, whereas setTipo takes a TipoPrecio. The
     * code is stored unchecked and converted only when getTipo calls getEnum.
     */
    public Precios(Integer idprecio, String descripcion, Double valor, Double descuento, Integer tipo, Integer idtipoc) {
        this.idprecio = idprecio;
        this.descripcion = descripcion;
        this.valor = valor;
        this.descuento = descuento;
        this.tipo = tipo;
        this.idtipoc = idtipoc;
    }

    /***
     * Propiedades
     */

    @SerializedName("idprecio")
    private Integer idprecio;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("valor")
    private Double valor;
    @SerializedName("descuento")
    private Double descuento;
    @SerializedName("idraiz")
    private Integer idraiz;
    @SerializedName("idtipoc")
    private Integer idtipoc;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("formula")
    private String formula;

    public Integer getIdprecio() {
        return idprecio;
    }
    public void setIdprecio(Integer idprecio) {
        this.idprecio = idprecio;
    }

    public String getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Double getValor() {
        return valor;
    }
    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getDescuento() {
        return descuento;
    }
    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    /**
     * idraiz has no setter and no constructor parameter, so it is filled only when Gson
     * deserializes the object and otherwise stays null.
     */
    public Integer getRaiz() {
        return idraiz;
    }

    public Integer getIdtipoc() {
        return idtipoc;
    }
    public void setIdtipoc(Integer idtipoc) {
        this.idtipoc = idtipoc;
    }

    /**
     * Returns null when no type code is stored, instead of passing null to getEnum.
     */
    public TipoPrecio getTipo() {
        if (tipo != null)
            return TipoPrecio.getEnum(tipo);
        return null;
    }
    /**
     * The argument must not be null, since getValue() is called on it.
     */
    public void setTipo(TipoPrecio tipo) {
        this.tipo = tipo.getValue();
    }

    public String getFormula() {
        return formula;
    }
    public void setFormula(String formula) {
        this.formula = formula;
    }

    //////////////////////////////////////////
    // Utilidades

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id's hash is used, or 0 for a null id, consistent with equals.
        hash += (idprecio != null ? idprecio.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {

        // instanceof handles null; two prices that both have a null id compare equal.
        if (!(object instanceof Precios)) {
            return false;
        }
        Precios other = (Precios) object;
        if ((this.idprecio == null && other.idprecio != null) || (this.idprecio != null && !this.idprecio.equals(other.idprecio))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the bare description, which is null when it was never set.
        return descripcion;
    }
}
