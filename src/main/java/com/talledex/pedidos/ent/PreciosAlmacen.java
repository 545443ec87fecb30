/*
 * Links a price to a warehouse by their two ids, acting as a composite key: equals and hashCode
 * both use idalmacen and idprecio, so the same pair is a single entry in a set or map.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class PreciosAlmacen implements Serializable
{
    public PreciosAlmacen() { }
    public PreciosAlmacen(Integer idalmacen, Integer idprecio){
        this.idalmacen = idalmacen;
        this.idprecio = idprecio;
    }

    @SerializedName("idalmacen")
    private Integer idalmacen;
    @SerializedName("idprecio")
    private Integer idprecio;

    public Integer getIdalmacen() {
        return idalmacen;
    }
    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Integer getIdprecio() {
        return idprecio;
    }
    public void setIdprecio(Integer idprecio) {
        this.idprecio = idprecio;
    }

    @Override
    public int hashCode() {
        // With idalmacen 1 and idprecio 4 the hash is (1*31+1)*31+4 = 996; a null id contributes
        // 0.
        int hash = 1;
        hash = hash * 31 + (idalmacen == null ? 0 : idalmacen.hashCode());
        hash = hash * 31 + (idprecio == null ? 0 : idprecio.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Comparing classes excludes subclasses, so only exact PreciosAlmacen instances with equal
        // ids match.
        if (getClass() != object.getClass())
            return false;
        PreciosAlmacen other = (PreciosAlmacen) object;
        if (!Objects.equals(this.idalmacen, other.idalmacen))
            return false;
        return Objects.equals(idprecio, other.idprecio);
    }

    @Override
    public String toString() {
        // Renders as "idalmacen.idprecio", so ids 1 and 4 give "1.4" and a missing id shows as
        // "null".
        return idalmacen + "." + idprecio;
    }
}
