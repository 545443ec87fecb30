/*
 * Holds the stock of one product in one warehouse: quantity, cost and a date that travels through
 * Gson as "yyyy-MM-dd" text. The date is kept twice, as the serialized string fechaven and as a
 * lazily parsed Date in fechatemp. Each date setter either clears or refills the other form so the
 * two stay in step. Equality and hashing use only the idalmacen and idproducto pair.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class Inventario{

    public Inventario(){
        fechatemp = null;
    }
    public Inventario(Integer idalmacen, Integer idproducto, Double cantidad, Double costo){
        this.idalmacen = idalmacen;
        this.idproducto = idproducto;
        this.cantidad = cantidad;
        this.costo = costo;
        fechatemp = null;
    }

    /**
     * SimpleDateFormat is not thread-safe and each instance owns its own formatter, so callers
     * sharing one object across threads must serialize getFecha and setFecha.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @SerializedName("idalmacen")
    private Integer idalmacen;
    @SerializedName("idproducto")
    private Integer idproducto;
    /**
     * cantidad and costo are primitive doubles: they default to 0.0, and the Double values passed
     * to the setters and the four-argument constructor are unboxed, so they must not be null.
     */
    @SerializedName("cantidad")
    private double cantidad;
    @SerializedName("costo")
    private double costo;

    @SerializedName("fechaven")
    private String fechaven;

    public Integer getIdalmacen() {
        return idalmacen;
    }
    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Integer getIdproducto() {
        return idproducto;
    }
    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    public Double getCantidad() {
        return cantidad;
    }
    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    public Double getCosto() {
        return costo;
    }
    public void setCosto(Double costo) {
        this.costo = costo;
    }

    private Date fechatemp;
    public String getStringFecha() {
        return fechaven;
    }
    /**
     * Dropping the cached Date forces the next getFecha to parse the new text instead of returning
     * the Date parsed from the old one.
     */
    public void setStringFecha(String fecha){
        fechaven = fecha;
        fechatemp = null;
    }
    /**
     * Parses fechaven once and caches it; a null fechaven gives null, a malformed one leaves the
     * cache null, prints the trace and is retried on the next call.
     */
    public Date getFecha(){
        if (fechatemp == null && fechaven != null){
            try {
                fechatemp = dateFormat.parse(fechaven);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp;
    }
    /**
     * Writes both forms at once so getStringFecha and getFecha agree; fecha must not be null,
     * since format is called on it.
     */
    public void setFecha(Date fecha){
        fechatemp = fecha;
        fechaven = dateFormat.format(fecha);
    }

    @Override
    public int hashCode() {
        // Combines the two ids with the usual 31 multiplier: idproducto 2 and idalmacen 3 give
        // (1*31+2)*31+3 = 1026, and a null id contributes 0.
        int hash = 1;
        hash = hash * 31 + (idproducto == null ? 0 : idproducto.hashCode());
        hash = hash * 31 + (idalmacen == null ? 0 : idalmacen.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Comparing classes rather than using instanceof means a subclass instance never equals an
        // Inventario, even when both ids match.
        if (getClass() != object.getClass())
            return false;
        Inventario other = (Inventario) object;
        if (!Objects.equals(this.idalmacen, other.idalmacen))
            return false;
        return Objects.equals(idproducto, other.idproducto);
    }

    @Override
    public String toString() {
        return "Inventario{" +
                "idalmacen=" + idalmacen +
                ", idproduto=" + idproducto +
                '}';
    }
}
