/*
 * Holds a named property as a descripcion and valor pair of strings mapped by Gson, identified by
 * idpropiedad alone for equals and hashCode.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

public class Propiedades {
    @SerializedName("idpropiedad")
    private Integer idpropiedad;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("valor")
    private String valor;


    public Propiedades() {
    }

    public Propiedades(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    /**
     * Builds a property known only by its name, with idpropiedad null, so it equals every other
     * property whose id is also null.
     */
    public Propiedades(String descripcion) {
        this.descripcion = descripcion;
    }

    public Propiedades(Integer idpropiedad, String descripcion, String valor) {
        this.idpropiedad = idpropiedad;
        this.descripcion = descripcion;
        this.valor = valor;
    }

    public Integer getIdpropiedad() {
        return idpropiedad;
    }

    public void setIdpropiedad(Integer idpropiedad) {
        this.idpropiedad = idpropiedad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only idpropiedad feeds the hash, keeping it consistent with equals; properties without
        // an id all hash to 0.
        hash += (idpropiedad != null ? idpropiedad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Propiedades)) {
            return false;
        }
        Propiedades other = (Propiedades) object;
        if ((this.idpropiedad == null && other.idpropiedad != null) || (this.idpropiedad != null && !this.idpropiedad.equals(other.idpropiedad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints as "descripcion = valor", for example "ancho = 10"; a missing part appears as the
        // text null.
        return descripcion + " = " + valor;
    }
}
