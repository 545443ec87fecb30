/*
 * Describes one price entry read from JSON by Gson. It links idprecio, idproducto, a value, a
 * minimum quantity, preo and an optional unit. The unit is resolved lazily from idunidad through
 * the shared Sesion instance, and setUnidad and setIdunidad keep the unit object and its id in
 * step. toString builds the display text: it shows valortemp instead of valor when valortemp is
 * positive, and it caps the decimals at the session setting.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.sis.Sesion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AsignacionPrecios implements Serializable {
    @SerializedName("idprecio")
    private Integer idprecio;
    @SerializedName("idproducto")
    private Integer idproducto;
    @SerializedName("valor")
    private Double valor;
    @SerializedName("cantidadmin")
    private Double cantidadmin;
    @SerializedName("preo")
    private Integer preo; //PRECIO OFERTA
    @SerializedName("idunidad")
    protected Integer idunidad;

    private Precios precio;
    private Unidades unidad;

    private Double valortemp; // SI ES MAYOR QUE CERO SE MUESTRA EN LUGAR DE valor

    public AsignacionPrecios() {
    }

    /**
     * Starts with no unit and a valortemp of 0.0, so toString shows valor until a positive
     * temporary value is set.
     */
    public AsignacionPrecios(Integer idprecio, Integer idproducto, Double valor, Double cantmin, Integer preo) {
        this.idprecio = idprecio;
        this.idproducto = idproducto;
        this.valor = valor;
        this.cantidadmin = cantmin;
        this.preo = preo;
        this.idunidad = null;
        this.valortemp = 0.0;
    }

    public Integer getIdPrecio() {
        return idprecio;
    }

    public void setIdPrecio(Integer idprecio) {
        this.idprecio = idprecio;
    }

    public Precios getPrecio() {
        return precio;
    }

    public void setPrecio(Precios precio) {
        this.precio = precio;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public Double getValorTemp() {
        return valortemp;
    }

    public void setValorTemp(Double valortemp) {
        this.valortemp = valortemp;
    }

    /**
     * A missing minimum quantity reads as 0.0, so this getter never returns null.
     */
    public Double getCantidadMin() {
        return this.cantidadmin != null ? this.cantidadmin : 0.0;
    }

    public void setCantidadMin(Double cantidadmin) {
        this.cantidadmin = cantidadmin;
    }

    public Integer getPreo() {
        return preo;
    }

    public void setPreo(Integer preo) {
        this.preo = preo;
    }

    /**
     * Looks the unit up in the session lazily. A non-null result is cached, while a null lookup is
     * tried again on the next call.
     */
    public Unidades getUnidad() {
        if (unidad == null && idunidad != null) {
            unidad=Sesion.getInstance().getUnidad(this.idunidad);
        }
        return unidad;
    }

    /**
     * Keeps idunidad equal to the unit's id, and clears it when the unit is null.
     */
    public void setUnidad(Unidades unidad) {
        this.unidad =unidad;
        this.idunidad=null;
        if (unidad!=null) {
            this.idunidad=unidad.getIdunidad();
        }
    }

    public Integer getIdunidad() {
        return idunidad;
    }


    /**
     * Sets the id and resolves the unit from the session at once, so an old unit object never
     * stays next to a new id.
     */
    public void setIdunidad(final Integer value) {
        this.idunidad = value;
        this.unidad = null;
        if (value != null) {
            this.unidad = Sesion.getInstance().getUnidad(this.idunidad);
        }
    }

    public Integer getIdProducto() {
        return idproducto;
    }

    public void setIdProducto(Integer idproducto) {
        this.idproducto = idproducto;
    }


    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idprecio != null ? idprecio.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionPrecios)) {
            return false;
        }
        AsignacionPrecios other = (AsignacionPrecios) object;
        if ((this.idprecio == null && other.idprecio != null) || (this.idprecio != null && !this.idprecio.equals(other.idprecio))) {
            return false;
        }
        return true;
    }

    /**
     * The decimals come from the scale of the shown amount, capped by getDecimalesPre when that is
     * positive. For example, valor 12.5 has scale 1, which gives pattern "0.0" and "12.5".
     * valortemp 3.14159 with a cap of 2 gives "0.00" and "3.14".
     */
    @Override
    public String toString() {
        BigDecimal valprecio;
        if (valortemp != null && valortemp > 0) {
            valprecio = new BigDecimal(valortemp.toString());
        } else {
            valprecio = new BigDecimal(valor.toString());
        }
        String pattern = "0";
        int decimales = valprecio.scale();
        if (Sesion.getInstance().getDecimalesPre() > 0) {
            if (decimales > Sesion.getInstance().getDecimalesPre()) {
                decimales = Sesion.getInstance().getDecimalesPre();
            }
        }
        if (decimales > 0) {
            // String.format pads the integer 0 to the given width, so decimales 3 gives "0.000".
            pattern = String.format("0.%0" + decimales + "d", 0);
        }

        DecimalFormat decimal = new DecimalFormat("#,##" + pattern);
        String canmin = "";
        // The minimum quantity is added only when it is positive, printed the way Double prints
        // it, for example "   CANT.MIN: 6.0".
        if (this.cantidadmin!=null && this.cantidadmin>0) {
            canmin = "   CANT.MIN: " + this.cantidadmin;
        }

        if (this.valortemp != null && this.valortemp > 0) {
            return precio.getDescripcion() + ": " + decimal.format(valortemp) + canmin;
        } else {
            return precio.getDescripcion() + ": " + decimal.format(valor) + canmin;
        }
    }

}
