/*
 * Holds one tax record as Gson maps it from JSON keys named like the fields. The type and status
 * are stored as raw integer codes and converted to TipoImpuesto and TipoEstado only inside their
 * getters and setters. Identity rests on idimpuesto alone, so two records with the same id count
 * as one in sets and maps whatever their name, value or type.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.fel.TipoImpuesto;

import java.io.Serializable;

public class Impuestos implements Serializable
{

    public Impuestos() { }
    public Impuestos(Integer idimpuesto) {
        this.idimpuesto = idimpuesto;
    }
    /**
     * The enum is reduced to its integer code through getValue(), so the tipo argument must not be
     * null here.
     */
    public Impuestos(Integer idimpuesto, Integer codigoug, String nombre, TipoImpuesto tipo, Double valor) {
        this.idimpuesto = idimpuesto;
        this.codigoug = codigoug;
        this.nombre = nombre;
        this.tipo = tipo.getValue();
        this.valor = valor;
    }

    /***
     * Propiedades
     */

    @SerializedName("idimpuesto")
    private Integer idimpuesto;
    @SerializedName("codigoug")
    private Integer codigoug;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("valor")
    private Double valor;
    @SerializedName("frases")
    private String frases;
    @SerializedName("estado")
    private Integer estado;

    public Integer getIdimpuesto() {
        return idimpuesto;
    }
    public void setIdimpuesto(Integer idimpuesto) {
        this.idimpuesto = idimpuesto;
    }

    public Integer getCodigoUG() {
        return codigoug;
    }
    public void setCodigoUG(Integer value) {
        this.codigoug = value;
    }

    public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Double getValor() {
        return valor;
    }
    public void setValor(Double value) {
        this.valor = value;
    }

    /**
     * Returns null when no code was set or deserialized; otherwise the stored integer is handed to
     * TipoImpuesto.getEnum for conversion.
     */
    public TipoImpuesto getTipo() {
        if (tipo != null)
            return TipoImpuesto.getEnum(tipo);
        return null;
    }
    public void setTipo(TipoImpuesto value) {
        this.tipo = value.getValue();
    }

    public String getFrases() {
        return frases;
    }
    public void setFrases(String value) {
        this.frases = value;
    }

    public TipoEstado getEstado() {
        if (estado != null)
            return TipoEstado.getEnum(estado);
        return null;
    }
    /**
     * As with setTipo, the argument must not be null because getValue() is called on it; there is
     * no way to clear estado through this setter.
     */
    public void setEstado(TipoEstado value) {
        this.estado = value.getValue();
    }

    //////////////////////////////////////////
    // Utilidades

    @Override
    public int hashCode() {
        // The hash is just the id's hash, or 0 when the id is null, which keeps it consistent with
        // equals comparing idimpuesto only.
        int hash = 0;
        hash += (idimpuesto != null ? idimpuesto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {

        // instanceof also rejects null, so equals(null) returns false without a separate check;
        // two records that both have a null id compare equal.
        if (!(object instanceof Impuestos)) {
            return false;
        }
        Impuestos other = (Impuestos) object;
        if ((this.idimpuesto == null && other.idimpuesto != null) || (this.idimpuesto != null && !this.idimpuesto.equals(other.idimpuesto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null when nombre was never set.
        return this.nombre;
    }
}
