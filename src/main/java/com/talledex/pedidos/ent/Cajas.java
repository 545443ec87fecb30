/*
 * Holds one Cajas record for Gson mapping, with tipo and estado stored as integers and converted
 * to TipoCaja and TipoEstado when read. Equality and hashing depend on idcaja alone, and toString
 * returns the description.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoEstado;

import java.io.Serializable;

public class Cajas implements Serializable {
    @SerializedName("idcaja")
    private Integer idcaja;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("estado")
    private Integer estado;

    public Cajas() {
    }

    public Cajas(Integer id) {
        this.idcaja = id;
    }

    public Cajas(Integer id, String nombre, Integer tipo, Integer estado) {
        this.idcaja = id;
        this.descripcion = nombre;
        this.tipo = tipo;
        this.estado = estado;
    }

    public Integer getIdcaja() {
        return idcaja;
    }

    public void setIdcaja(Integer idcaja) {
        this.idcaja = idcaja;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String nombre) {
        this.descripcion = nombre;
    }

    /**
     * Returns null when tipo is null; otherwise TipoCaja.getEnum maps the stored integer.
     */
    public TipoCaja getTipo() {
        return this.tipo != null ? TipoCaja.getEnum(this.tipo) : null;
    }

    /**
     * Only the enum's integer is kept, so tipo must not be null.
     */
    public void setTipo(TipoCaja tipo) {
        this.tipo = tipo.getValue();
    }

    public TipoEstado getEstado() {
        return this.estado != null ? TipoEstado.getEnum(this.estado) : null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    /**
     * Based on idcaja only, so it agrees with equals. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idcaja != null ? idcaja.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Cajas)) {
            return false;
        }
        // Two records with the same idcaja are equal even when descripcion, tipo or estado differ.
        Cajas other = (Cajas) object;
        if ((this.idcaja == null && other.idcaja != null) || (this.idcaja != null && !this.idcaja.equals(other.idcaja))) {
            return false;
        }
        return true;
    }

    /**
     * May return null when no description has been set.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
