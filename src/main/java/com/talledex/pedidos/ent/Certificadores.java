/*
 * Holds one Certificadores record for Gson mapping, with a name, a nit and an integer estado.
 * idcertificador also serves as the type code, because getTipo and setTipo read and write that
 * same field through TipoCertificador. Setting a type therefore changes the id, and with it
 * equality and the hash. toString shows the type, not the name.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.fel.TipoCertificador;

import java.io.Serializable;

public class Certificadores implements Serializable {

    @SerializedName("idcertificador")
    private Integer idcertificador;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("nit")
    private String nit;
    @SerializedName("estado")
    private Integer estado;

    public Certificadores() {

    }

    public Certificadores(Integer id, String nombre, String nit, Integer estado) {
        this.idcertificador = id;
        this.nombre = nombre;
        this.nit = nit;
        this.estado = estado;
    }

    public Certificadores(Integer id) {
        this.idcertificador = id;
    }

    public Integer getIdcertificador() {
        return idcertificador;
    }

    public void setIdcertificador(Integer id) {
        this.idcertificador = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    /**
     * Converts the id with TipoCertificador.getEnum, and returns null when the id is null.
     */
    public TipoCertificador getTipo() {
        return this.idcertificador != null ? TipoCertificador.getEnum(this.idcertificador) : null;
    }

    /**
     * Overwrites idcertificador with the enum's value, since there is no separate type field.
     */
    public void setTipo(TipoCertificador tipo) {
        this.idcertificador = tipo.getValue();
    }


    public TipoEstado getEstado() {
        return this.estado != null ? TipoEstado.getEnum(this.estado) : null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    /**
     * Reads the id through the getter, which returns the same field that equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (getIdcertificador() != null ? getIdcertificador().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Certificadores)) {
            return false;
        }
        Certificadores other = (Certificadores) object;
        if ((this.idcertificador == null && other.idcertificador != null) || (this.idcertificador != null && !this.idcertificador.equals(other.idcertificador))) {
            return false;
        }
        return true;
    }

    /**
     * Goes through getTipo, so for this to return text the id must be set and known to
     * TipoCertificador.
     */
    @Override
    public String toString() {
        return getTipo().toString();
    }
}
