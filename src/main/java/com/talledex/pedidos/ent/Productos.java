/*
 * Holds one product record as Gson fills it from JSON, keeping unit, tax, type and state as
 * integer codes. The unit setters keep idunidad and the Unidades object in step, and getUnidad and
 * getImpuesto fall back to values from the Sesion singleton when the product has none of its own.
 * getExistencia expresses the stored cantidad in the product's unit, and getTipo and getEstado
 * turn the stored codes into TipoProducto and TipoEstado constants. equals and hashCode rest on
 * idproducto alone.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.enu.TipoProducto;
import com.talledex.pedidos.sis.Sesion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class Productos implements Serializable {
    @SerializedName("idproducto")
    private Integer idproducto;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("codbar")
    private String codbar;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("familia")
    private String familia;
    @SerializedName("marca")
    private String marca;
    @SerializedName("categoria")
    private String categoria;
    @SerializedName("detalle")
    private String detalle;
    @SerializedName("costo")
    private Double costo;
    @SerializedName("idraiz")
    private Integer idraiz;
    @SerializedName("idunidad")
    private Integer idunidad;
    @SerializedName("idimpuesto")
    private Integer idimpuesto;
    @SerializedName("cantidad")
    private Double cantidad;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("estado")
    private Integer estado;

    private Impuestos impuesto;
    private Unidades unidad;
    private Productos raiz;
    private List<AsignacionPrecios> preciosList;

    public Productos() {
    }

    public Productos(Integer idproducto) {
        this.idproducto = idproducto;
    }

    public Productos(Integer idproducto, String codigo, String codbar, String descripcion, String familia, String marca, String categoria, String detalle, Double costo) {
        this.idproducto = idproducto;
        this.codigo = codigo;
        this.codbar = codbar;
        this.descripcion = descripcion;
        this.familia = familia;
        this.marca = marca;
        this.categoria = categoria;
        this.detalle = detalle;
        this.costo = costo;
    }

    public Integer getIdproducto() {
        return idproducto;
    }

    public void setIdproducto(Integer idproducto) {
        this.idproducto = idproducto;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodBar() {
        return codbar;
    }

    public void setCodBar(String codbar) {
        this.codbar = codbar;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getFamilia() {
        return familia;
    }

    public void setFamilia(String familia) {
        this.familia = familia;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        this.costo = costo;
    }

    public Integer getIdraiz() {
        return idraiz;
    }

    public void setIdraiz(Integer idraiz) {
        this.idraiz = idraiz;
    }

    public Integer getIdunidad() {
        return idunidad;
    }

    public void setIdunidad(Integer idunidad) {
        this.idunidad = idunidad;
        // Dropping the cached unit first means a null id leaves no stale unit behind, and a new id
        // never keeps the old id's unit.
        this.unidad = null;
        if(idunidad != null) {
            this.unidad = Sesion.getInstance().getUnidad(idunidad);
        }
    }

    /**
     * Never returns this product's null unit: a unit known only by idunidad (as Gson leaves it) is
     * resolved through the session, and without one the session-wide default is used.
     */
    public Unidades getUnidad() {
        if(unidad == null && idunidad != null) {
            unidad = Sesion.getInstance().getUnidad(idunidad);
        }
        if(unidad == null) {
            return Sesion.getInstance().getUnidad();
        } else {
            return unidad;
        }
    }

    public void setUnidad(Unidades unidad) {
        this.unidad = unidad;
        // Resetting the id before the check makes setUnidad(null) clear both fields, while a
        // non-null unit overwrites the id with its own, so the pair agrees after this call.
        this.idunidad = null;
        if(unidad != null) {
            this.idunidad = unidad.getIdunidad();
        }
    }

    public Productos getProductoRaiz() {
        return raiz;
    }

    public void setProductoRaiz(Productos producto) {
        this.raiz = producto;
    }

    public Integer getIdimpuesto() {
        return idimpuesto;
    }

    public void setIdimpuesto(Integer idimpuesto) {
        this.idimpuesto = idimpuesto;
    }

    public Impuestos getImpuesto() {
        // Only the impuesto object is consulted and idimpuesto is ignored here, so a product
        // carrying just an idimpuesto, as after parsing, gets the session-wide tax.
        if(this.impuesto != null) {
            return this.impuesto;
        } else {
            return Sesion.getInstance().getImpuesto();
        }
    }

    public void setImpuesto(Impuestos impuesto) {
        this.impuesto = impuesto;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public void setCantidad(Double cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Divides cantidad by the unit's unidades at the unit's decimales scale, rounding toward zero:
     * cantidad 25 with unidades 12 gives 2.0 at decimales 0 and 2.08 at decimales 2. Null, zero or
     * negative cantidad returns 0.0 without touching the unit.
     */
    public Double getExistencia() {
        BigDecimal bigcantidad = BigDecimal.ZERO;
        if(cantidad != null && cantidad > 0) {
            // Going through the Double's string keeps the printed decimal digits, so 0.1 stays
            // exactly 0.1 rather than becoming the long binary value that new BigDecimal(double)
            // would give.
            bigcantidad = new BigDecimal(cantidad.toString());
            BigDecimal unidades = new BigDecimal(getUnidad().getUnidades().toString());
            int decimales = getUnidad().getDecimales();
            // Fixing the scale and rounding mode lets a non-terminating quotient such as 25/12
            // complete instead of throwing; a unit whose unidades is zero still throws
            // ArithmeticException.
            bigcantidad = bigcantidad.divide(unidades, decimales, RoundingMode.DOWN);
        }
        return bigcantidad.doubleValue();
    }

    public List<AsignacionPrecios> getPrecios() {
        return preciosList;
    }

    public void setPrecios(List<AsignacionPrecios> precioslist) {
        this.preciosList = precioslist;
    }

    public TipoProducto getTipo() {
        if(tipo != null) {
            // TipoProducto.getEnum yields null for a code with no constant, so a null result does
            // not prove the field is unset.
            return TipoProducto.getEnum(tipo);
        } else {
            return null;
        }
    }

    public void setTipo(TipoProducto tipo) {
        // Stores the integer code that Gson writes under the tipo key; a null argument throws
        // NullPointerException, so tipo cannot be cleared here.
        this.tipo = tipo.getValue();
    }

    public TipoEstado getEstado() {
        if (estado != null) {
            // Same mapping as getTipo, through TipoEstado codes 0 and 1; any other code also
            // yields null.
            return TipoEstado.getEnum(estado);
        } else {
            return null;
        }
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only idproducto feeds the hash, matching equals, so every product without an id hashes
        // to 0.
        hash += (idproducto != null ? idproducto.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Productos)) {
            return false;
        }
        Productos other = (Productos) object;
        // Products are equal exactly when both ids are null or both ids are equal; description,
        // cost and prices play no part.
        if ((this.idproducto == null && other.idproducto != null) || (this.idproducto != null && !this.idproducto.equals(other.idproducto))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
