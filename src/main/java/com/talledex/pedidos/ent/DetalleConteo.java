/*
 * Holds one line of a count: a product, an optional derived product, a quantity and a unit price,
 * keyed by the count id and the line's order within it. Quantity and price are rounded as they are
 * set, and the line amount is recomputed from them on each read. setProducto must run before
 * setCantidad, which reads the product's unit. Lines sort by orden and are equal when count id and
 * orden match, so orden must be set before a line is hashed, sorted or put in a set.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class DetalleConteo implements Comparable<DetalleConteo> , Serializable {

    @SerializedName("Productos")
    private Productos idproducto;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("cantidad")
    private Double cantidad;
    @SerializedName("precio")
    private double precio;
    @SerializedName("idconteo")
    private Integer idconteo;
    @SerializedName("orden")
    private Short orden;
    @SerializedName("Derivado")
    private Productos idderivado;
    private boolean isdelete;
    private boolean aplicar;

    /**
     * Holds the last cantidad × precio result; it is only current right after calcularMontoPrecio
     * runs.
     */
    private double monto;

    public DetalleConteo() {
        cantidad = 0d;
        precio = 0d;
        monto = 0d;
        isdelete = false;
    }

    /**
     * precio and monto are not assigned here and keep the primitive default of zero.
     */
    public DetalleConteo(Integer idconteo, Short orden) {
        cantidad = 0d;
        isdelete =false;
        this.idconteo = idconteo;
        this.orden = orden;
    }

    public Integer getIdconteo() {
        return idconteo;
    }

    public void setIdconteo(Integer idconteo) {
        this.idconteo = idconteo;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        // Truncates toward negative infinity to the product unit's decimal count: with 2 decimals,
        // 1.239 becomes 1.23 and -1.231 becomes -1.24.
        int decimales = getProducto().getUnidad().getDecimales();
        this.cantidad = new BigDecimal(cantidad.toString()).setScale(decimales, RoundingMode.FLOOR).doubleValue();
    }

    /**
     * Converts the stored quantity into counts of the derived product's unit when one is set,
     * otherwise of the main product's unit, dividing by that unit's units and rounding half-even
     * to its decimals; 25 over 12 units with 2 decimals gives 2.08.
     */
    public BigDecimal getCantidadBig(){
        BigDecimal cantidadbig = new BigDecimal(cantidad.toString());
        BigDecimal unidades = null;
        int decimales = 0;
        if (idderivado != null){
            unidades = new BigDecimal(idderivado.getUnidad().getUnidades().toString());
            decimales = idderivado.getUnidad().getDecimales();
        }
        else{
            unidades = new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            decimales = idproducto.getUnidad().getDecimales();
        }
        return cantidadbig.divide(unidades, decimales, RoundingMode.HALF_EVEN);
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        // Prices keep two decimals, rounded half-even, so 2.345 becomes 2.34.
        BigDecimal newprecio = new BigDecimal(precio.toString()).setScale(2,RoundingMode.HALF_EVEN);
        this.precio = newprecio.doubleValue();
    }

    public Productos getProducto() {
        return idproducto;
    }

    public void setProducto(Productos producto) {
        this.idproducto = producto;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }

    public Productos getDerivado() {
        return idderivado;
    }

    public void setDerivado(Productos derivado) {
        this.idderivado = derivado;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // orden is unboxed here and in compareTo, so it must be non-null; idconteo may be null.
        hash = hash * 31 + this.orden;
        hash = hash * 31 + (idconteo == null ? 0 : idconteo.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleConteo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        DetalleConteo other = (DetalleConteo) object;
        if (!Objects.equals(this.idconteo, other.idconteo)) {
            return false;
        }
        if (!Objects.equals(this.orden, other.orden)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return idproducto.getDescripcion();
    }

    @Override
    public int compareTo(DetalleConteo o) {
        if (this.orden < o.orden) { return -1; }
        if (this.orden > o.orden) { return 1; }
        return 0;
    }

    public Double getMontoPrecio() {
        calcularMontoPrecio();
        return monto;
    }

    public void setMontoPrecio(double monto) {
        // Back-derives the unit price from a line total. After two-decimal rounding, the stored
        // total can differ: 10 over quantity 3 gives precio 3.33 and monto 9.99. A zero quantity
        // gives an infinite or NaN quotient whose text BigDecimal rejects with
        // NumberFormatException.
        double newprecio = monto / getCantidad();
        setPrecio(newprecio);
        calcularMontoPrecio();
    }

    private void calcularMontoPrecio(){
        // Multiplies the stored quantity as is, not the unit-converted value from getCantidadBig.
        Double value = cantidad * precio;
        this.monto = new BigDecimal(value.toString()).setScale(2,RoundingMode.HALF_EVEN).doubleValue();
    }

    public void setDelete(boolean value){
        isdelete = value;
    }

    public boolean isDelete() {
        return isdelete;
    }

}
