/*
 * Holds one Almacenes record mapped to and from JSON by Gson, with tipo and estado kept as raw
 * integers and exposed as TipoAlmacen and TipoEstado enums. The linked Empresas object is set only
 * through setEmpresa and is not derived from idempresa, so the two are not kept in step. Equality
 * and hashing rest on idalmacen alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoAlmacen;
import com.talledex.pedidos.enu.TipoEstado;

import java.io.Serializable;

public class Almacenes implements Serializable {
    @SerializedName("idalmacen")
    private Integer idalmacen;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("idempresa")
    private Integer idempresa;
    @SerializedName("estado")
    private Integer estado;

    private Empresas empresa;

    public Almacenes() {
    }

    public Almacenes(Integer id) {
        this.idalmacen = id;
    }

    public Almacenes(Integer id, String nombre) {
        this.idalmacen = id;
        this.descripcion = nombre;
    }

    public Almacenes(Integer id, String nombre, Integer tipo, Integer idempresa, Integer estado) {
        this.idalmacen = id;
        this.descripcion = nombre;
        this.tipo = tipo;
        this.idempresa = idempresa;
        this.estado = estado;
    }

    public Integer getIdalmacen() {
        return idalmacen;
    }

    public void setIdalmacen(Integer id) {
        this.idalmacen = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String nombre) {
        this.descripcion = nombre;
    }

    public Integer getIdempresa() {
        return idempresa;
    }

    public void setIdempresa(Integer idempresa) {
        this.idempresa = idempresa;
    }

    public Empresas getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresas empresa) {
        this.empresa = empresa;
    }

    /**
     * Converts the stored integer with TipoAlmacen.getEnum, and returns null without a lookup when
     * tipo is null.
     */
    public TipoAlmacen getTipo() {
        return this.tipo != null ? TipoAlmacen.getEnum(this.tipo) : null;
    }

    /**
     * Only the enum's integer is stored, so tipo must not be null.
     */
    public void setTipo(TipoAlmacen tipo) {
        this.tipo = tipo.getValue();
    }

    public TipoEstado getEstado() {
        return this.estado != null ? TipoEstado.getEnum(this.estado) : null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    /**
     * Uses only idalmacen, in line with equals, so records with the same id share a hash whatever
     * their other fields hold. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idalmacen != null ? idalmacen.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Almacenes)) {
            return false;
        }
        Almacenes other = (Almacenes) object;
        if ((this.idalmacen == null && other.idalmacen != null) || (this.idalmacen != null && !this.idalmacen.equals(other.idalmacen))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the description alone, which may be null.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
