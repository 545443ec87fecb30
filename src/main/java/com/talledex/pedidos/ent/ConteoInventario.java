/*
 * Holds one ConteoInventario record for Gson mapping, where the warehouse and document arrive as
 * nested Almacenes and Documentos objects under capitalized JSON keys. The date is kept as
 * yyyy-MM-dd text, the form that is mapped, and a parsed Date is cached beside it. getFecha and
 * setFecha go through that cache, while getStringFecha and setStringFecha work on the text. estado
 * is stored as an integer and exposed as TipoEstadoOpe, and identity rests on idconteo alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstadoOpe;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConteoInventario implements Serializable {

    @SerializedName("idconteo")
    protected Integer idconteo;
    @SerializedName("fecha")
    private String fecha;
    @SerializedName("Almacenes")
    private Almacenes idalmacen;
    @SerializedName("Documentos")
    private Documentos iddocumento;
    @SerializedName("numero")
    private Long numero;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("idusuario")
    private Integer idusuario;
    @SerializedName("estado")
    private Integer estado;

    /**
     * Each object owns its formatter. SimpleDateFormat keeps mutable state, so one object should
     * not parse or format dates from several threads at once.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * This is a cache only. setFecha sets it and setStringFecha clears it, so getFecha follows the
     * text.
     */
    private Date fechatemp = null;

    public ConteoInventario() {
    }

    public ConteoInventario(Integer id) {
        this.idconteo = id;
    }

    public Integer getIdconteo() {
        return idconteo;
    }

    public void setIdconteo(Integer idconteo) {
        this.idconteo = idconteo;
    }

    public String getStringFecha() {
        return fecha;
    }

    public void setStringFecha(String fecha) {
        this.fecha = fecha;
        this.fechatemp = null;
    }

    /**
     * On the first call the text is parsed. Without text null is returned; if the text cannot be
     * parsed, the error is logged and null is returned, and parsing is tried again on the next call.
     */
    public Date getFecha() {
        if (this.fechatemp == null && this.fecha != null) {
            try {
                this.fechatemp = dateFormat.parse(this.fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return this.fechatemp;
    }

    /**
     * The given Date becomes the cache, and its yyyy-MM-dd text becomes the stored value. The text
     * therefore drops the time of day, but the cached Date keeps it until setStringFecha clears
     * the cache. fecha must not be null, because format rejects null.
     */
    public void setFecha(Date fecha) {
        this.fechatemp = fecha;
        this.fecha = dateFormat.format(fecha);
    }

    public Almacenes getAlmacen() {
        return idalmacen;
    }

    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos documento) {
        this.iddocumento = documento;
    }

    public Long getNumero() {
        return numero;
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

    public Integer getIdusuario() {
        return idusuario;
    }

    public void setIdusuario(Integer idusuario) {
        this.idusuario = idusuario;
    }

    /**
     * Maps the stored integer through TipoEstadoOpe.getEnum, and returns null when estado is null.
     */
    public TipoEstadoOpe getEstado() {
        return this.estado != null ? TipoEstadoOpe.getEnum(this.estado) : null;
    }

    public void setEstado(TipoEstadoOpe estado) {
        this.estado = estado.getValue();
    }

    /**
     * Depends only on idconteo, in line with equals.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idconteo != null ? idconteo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ConteoInventario)) {
            return false;
        }
        ConteoInventario other = (ConteoInventario) object;
        if ((this.idconteo == null && other.idconteo != null) || (this.idconteo != null && !this.idconteo.equals(other.idconteo))) {
            return false;
        }
        return true;
    }

    /**
     * Joins the Documentos text with the number; with numero 15 the text ends in " No. 15". A null
     * document or number prints as "null".
     */
    @Override
    public String toString() {
        return iddocumento + " No. " + numero;
    }
}
