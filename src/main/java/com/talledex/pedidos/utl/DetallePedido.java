/*
 * Holds one line of an order, keyed by the order id and its position (orden). Gson maps the
 * annotated fields to JSON keys of the same names. Equality and hashing use only idpedido and
 * orden. Natural ordering sorts by orden alone, so lines of different orders at the same position
 * compare as 0 without being equal.
 */
package com.talledex.pedidos.utl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class DetallePedido implements Comparable<DetallePedido>, Serializable {

    @SerializedName("idpedido")
    private Integer idpedido;
    @SerializedName("cantidad")
    private Double cantidad;
    @SerializedName("precio")
    private double precio;
    private double monto;
    @SerializedName("descuento")
    private double descuento;
    @SerializedName("idproducto")
    private Integer idproducto;
    @SerializedName("idderivado")
    private Integer idderivado;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("orden")
    private Short orden;
    private boolean aplicar;

    /**
     * Starts quantity, price, amount and discount at zero and aplicar at false. The ids, orden and
     * observaciones stay null.
     */
    public DetallePedido() {
        this.cantidad = 0.0;
        this.precio = 0;
        this.monto = 0;
        this.descuento = 0;
        this.aplicar = false;
    }

    /**
     * Only the key is set. cantidad stays null, while the primitive price, amount and discount
     * fields default to 0 and aplicar to false.
     */
    public DetallePedido(Integer idpedido, Short orden) {
        this.idpedido = idpedido;
        this.orden = orden;
    }

    public Integer getIdpedido() {
        return idpedido;
    }

    public void setIdpedido(Integer idpedido) {
        this.idpedido = idpedido;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    public Double getPrecio() {
        return precio;
    }

    /**
     * precio and descuento are primitive doubles, so this setter and setDescuento unbox their
     * argument, which must not be null.
     */
    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    public Integer getIdderivado() {
        return idderivado;
    }

    public void setIdderivado(Integer idderivado) {
        this.idderivado = idderivado;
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

    @Override
    public int hashCode() {
        // Example: orden 2 and idpedido 10 give 31 + 2 = 33, then 33 * 31 + 10 = 1033.
        int prime = 31;
        // A null orden hashes as 0, like a null idpedido.
        int result = prime + ((orden == null) ? 0 : this.orden);
        result = prime * result + ((idpedido == null) ? 0 : idpedido.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetallePedido)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DetallePedido other = (DetallePedido) obj;
        // Objects.equals treats two null ids as equal, which agrees with hashCode using 0 for
        // null.
        if (!Objects.equals(this.idpedido, other.idpedido)) {
            return false;
        }
        if (!Objects.equals(this.orden, other.orden)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // "null" while idproducto is not set.
        return String.valueOf(this.idproducto);
    }

    @Override
    public int compareTo(DetallePedido o) {
        // Both sides unbox orden, so both lines need a non-null orden.
        if (this.orden < o.orden) {
            return -1;
        }
        if (this.orden > o.orden) {
            return 1;
        }
        return 0;
    }
}
