/*
 * Holds an order header and its lines for exchange as JSON through Gson. The date is kept in two
 * forms. fecha is the serialized text in yyyy-MM-dd form, and fechatemp caches it as a Date.
 * getFecha parses the text on first use, and setFecha writes both forms. Identity rests on
 * idpedido alone in equals and hashCode. The status enum is stored as its integer value.
 */
package com.talledex.pedidos.utl;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstadoOpe;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Pedidos implements Serializable {

    @SerializedName("idpedido")
    protected Integer idpedido;
    @SerializedName("idalmacen")
    private Integer idalmacen;
    @SerializedName("idcliente")
    private Integer idcliente;
    @SerializedName("idvendedor")
    private Integer idvendedor;
    @SerializedName("iddocumento")
    private Integer iddocumento;
    @SerializedName("fecha")
    private String fecha;
    /**
     * getFecha parses with this pattern and setFecha formats with it, so both directions agree on
     * the yyyy-MM-dd layout.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Cache of the parsed date. Null means it has not been parsed yet or the last parse failed.
     */
    private Date fechatemp;
    @SerializedName("monto")
    private Double monto;
    @SerializedName("descuento")
    private Double descuento;
    @SerializedName("estado")
    private Integer estado;

    @SerializedName("numero")
    private Long numero;
    @SerializedName("observaciones")
    private String observaciones;

    @SerializedName("detalle")
    private List<DetallePedido> detalleList;

    public Pedidos() {
        fechatemp = null;
        descuento = 0.0;
    }

    /**
     * Leaves descuento null, whereas the no-argument constructor starts it at 0.0.
     */
    public Pedidos(Integer idpedido) {
        this.idpedido = idpedido;
    }

    public Integer getIdpedido() {
        return this.idpedido;
    }

    public void setIdpedido(Integer idpedido) {
        this.idpedido = idpedido;
    }

    public String getStringFecha() {
        return fecha;
    }

    /**
     * Only the text changes. A Date already cached by getFecha or setFecha stays in place and
     * getFecha keeps returning it.
     */
    public void setStringFecha(String fecha) {
        this.fecha = fecha;
    }

    public Date getFecha() {
        // If parsing throws ParseException, the trace is printed and null is returned. The cache
        // stays null, so the next call tries to parse again.
        if (fechatemp==null){
            try {
                fechatemp = dateFormat.parse(this.fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return fechatemp;
    }

    public void setFecha(Date fecha) {
        // Caches the Date as given and rewrites the text from it. The text keeps only year, month
        // and day, while the cached Date keeps the time of day as well.
        this.fechatemp=fecha;
        this.fecha = dateFormat.format(fecha);
    }

    public Integer getIdalmacen() {
        return idalmacen;
    }

    public void setIdalmacen(Integer idalmacen) {
        this.idalmacen = idalmacen;
    }

    public Integer getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Long getNumero() {
        return this.numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Integer getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(Integer idcliente) {
        this.idcliente = idcliente;
    }

    public Integer getIdvendedor() {
        return idvendedor;
    }

    public void setIdvendedor(Integer idvendedor) {
        this.idvendedor = idvendedor;
    }

    public Double getMonto() {
        return monto;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        this.descuento = descuento;
    }

    public void setEstado(TipoEstadoOpe estado) {
        // Only the enum's numeric value is kept, which Gson writes under "estado".
        this.estado = estado.getValue();
    }

    public List<DetallePedido> getDetalleList() {
        return detalleList;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (this.idpedido != null ? this.idpedido.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Pedidos)) {
            return false;
        }
        Pedidos other = (Pedidos) object;
        // Two orders with null ids count as equal, and a null id never equals a set one.
        if ((this.idpedido == null && other.idpedido != null) || (this.idpedido != null && !this.idpedido.equals(other.idpedido))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Document 4 and number 120 read as "4 No. 120"; unset fields print as "null".
        return this.iddocumento + " No. " + this.numero;
    }
}
