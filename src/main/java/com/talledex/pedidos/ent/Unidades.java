/*
 * Describes a unit of measure as Gson fills it. unidades is the divisor and decimales the result
 * scale that Productos.getExistencia applies when expressing a stored quantity in this unit, so
 * unidades 12 with decimales 0 turns 25 into 2. Identity for equals and hashCode is idunidad
 * alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Unidades implements Serializable {
    @SerializedName("idunidad")
    private Integer idunidad;
    @SerializedName("simbolo")
    private String simbolo;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("unidades")
    private Double unidades;
    @SerializedName("decimales")
    private Integer decimales;

    public Unidades() {
    }

    public Unidades(Integer idunidad) {
        this.idunidad = idunidad;
    }

    /**
     * There is no simbolo parameter here, so simbolo stays null.
     */
    public Unidades(Integer idunidad, String descripcion, Double unidades, Integer decimales) {
        this.idunidad = idunidad;
        this.descripcion = descripcion;
        this.unidades = unidades;
        this.decimales = decimales;
    }

    public Unidades(Integer idunidad, String simbolo, String descripcion, Double unidades, Integer decimales) {
        this.idunidad = idunidad;
        this.simbolo = simbolo;
        this.descripcion = descripcion;
        this.unidades = unidades;
        this.decimales = decimales;
    }

    public Integer getIdunidad() {
        return idunidad;
    }

    public void setIdunidad(Integer idunidad) {
        this.idunidad = idunidad;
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

    public Double getUnidades() {
        return unidades;
    }

    public void setUnidades(Double unidades) {
        this.unidades = unidades;
    }

    public Integer getDecimales() {
        return decimales;
    }

    public void setDecimales(Integer decimales) {
        this.decimales = decimales;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash takes only idunidad, matching equals, so units with no id all hash to 0.
        hash += (idunidad != null ? idunidad.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Unidades)) {
            return false;
        }
        Unidades other = (Unidades) object;
        if ((this.idunidad == null && other.idunidad != null) || (this.idunidad != null && !this.idunidad.equals(other.idunidad))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Yields text such as "Caja 12.0" for descripcion Caja and unidades 12.0, since the Double
        // is appended with its decimal point; a null or empty descripcion returns null instead of
        // a string.
        if (descripcion != null && !descripcion.isEmpty()) {
            return this.descripcion + " " + unidades;
        } else {
            return null;
        }
    }
}
