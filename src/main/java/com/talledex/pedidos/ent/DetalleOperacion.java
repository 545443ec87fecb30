/*
 * Holds one line of an operation: a product, entry or exit quantity, price, cost, discount and two
 * tax amounts, keyed by operation id and orden. Quantities are stored multiplied by their unit's
 * units and divided back by getCantidad. Every amount calculation reads getCantidad. The
 * electronic-invoice helpers work as a chain: getPrecioFEL adjusts the price, getMontoPrecioFEL
 * multiplies it by the quantity, getMontoGravable removes IVA, and getMontoImpuesto applies the
 * product's tax. Price and discount precision comes from the Sesion singleton, which also resolves
 * units from their id.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.fel.TipoImpuesto;
import com.talledex.pedidos.sis.Sesion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class DetalleOperacion implements Comparable<DetalleOperacion> , Serializable {

    @SerializedName("Productos")
    private Productos idproducto;
    @SerializedName("observaciones")
    private String observaciones;
    @SerializedName("salida")
    private Double salida;
    @SerializedName("entrada")
    private Double entrada;
    @SerializedName("precio")
    private Double precio;
    @SerializedName("costo")
    private double costo;
    @SerializedName("descuento")
    private double descuento;
    @SerializedName("idoperacion")
    private Integer idoperacion;
    @SerializedName("orden")
    private Short orden;
    @SerializedName("impuesto1")
    private Double impuesto1;
    @SerializedName("impuesto2")
    private Double impuesto2;
    /**
     * Unit id kept alongside the unit object. setUnidad and setIdunidad keep the two in step, and
     * getUnidad resolves the object from the id on first use.
     */
    @SerializedName("idunidad")
    protected Integer idunidad;
    private Unidades unidad;
    /**
     * Shared by getMontoPrecio and getMontoCosto, so it holds whichever total was computed last.
     */
    private double monto;
    private boolean aplicar;

    public DetalleOperacion() {
        this(null,null);
    }

    public DetalleOperacion(Integer idoperacion, Short orden) {
        this.idoperacion = idoperacion;
        this.orden = orden;
        salida = 0d;
        entrada = 0d;
        precio = 0d;
        costo = 0d;
        monto = 0d;
        descuento = 0d;
        impuesto1 = null;
        impuesto2 = null;
        idunidad = null;
        unidad = null;
        aplicar = false;
    }

    public Integer getIdoperacion() {
        return idoperacion;
    }

    public void setIdoperacion(Integer idoperacion) {
        this.idoperacion = idoperacion;
    }

    public Double getEntrada() {
        return entrada;
    }

    public void setEntrada(Double cantidad) {
        // Stored in base units through getBigCantidad; setEntradaT and setSalidaT below store the
        // value without conversion.
        this.entrada = getBigCantidad(cantidad).doubleValue();
    }

    public Double getSalida() {
        return salida;
    }

    public void setSalida(Double cantidad) {
        this.salida = getBigCantidad(cantidad).doubleValue();
    }

    public void setEntradaT(Double cantidad){ this.entrada = cantidad; }
    public void setSalidaT(Double cantidad){ this.salida = cantidad; }

    /**
     * Uses entrada unless it is zero, then salida, and divides by the line's unit or else the
     * product's unit, rounding half-even to its decimals: stored 36 with 12 units and 0 decimals
     * gives 3. It reads the unidad field directly, so a unit known only by idunidad counts only
     * after getUnidad or setIdunidad has resolved it.
     */
    public BigDecimal getCantidad(){
        Double entsal = entrada;
        if (entsal == 0) { entsal = salida; }
        BigDecimal cantidad = new BigDecimal(entsal.toString());
        BigDecimal unidades = null;
        int decimales = 0;
        if (unidad != null){
            unidades = new BigDecimal(unidad.getUnidades().toString());
            decimales = unidad.getDecimales();
        }
        else{
            unidades = new BigDecimal(idproducto.getUnidad().getUnidades().toString());
            decimales = idproducto.getUnidad().getDecimales();
        }
        return cantidad.divide(unidades, decimales, RoundingMode.HALF_EVEN);
    }

    public Double getCosto() {
        return costo;
    }

    public void setCosto(Double costo) {
        BigDecimal newcosto = new BigDecimal(costo.toString()).setScale(2,RoundingMode.HALF_EVEN);
        this.costo = newcosto.doubleValue();
    }

    public Double getPrecio() {
        return precio;
    }

    public void setPrecio(Double precio) {
        // Rounds half-even to the decimal count configured in the session; setDescuento does the
        // same, while setCosto fixes two decimals.
        BigDecimal newprecio = new BigDecimal(precio.toString()).setScale(Sesion.getInstance().getDecimalesPre(),RoundingMode.HALF_EVEN);
        this.precio = newprecio.doubleValue();
    }

    public Double getDescuento() {
        return descuento;
    }

    public void setDescuento(Double descuento) {
        BigDecimal newdescuento = new BigDecimal(descuento.toString()).setScale(Sesion.getInstance().getDecimalesPre(),RoundingMode.HALF_EVEN);
        this.descuento = newdescuento.doubleValue();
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

    public Double getImpuesto1(){ return impuesto1; }
    public void setImpuesto1(Double value){
        impuesto1 = value;
    }

    public Double getImpuesto2(){ return impuesto2; }
    public void setImpuesto2(Double value){
        impuesto2 = value;
    }

    public void setUnidad(Unidades unidad){
        this.unidad = unidad;
        idunidad = null;
        if (unidad != null) { idunidad = unidad.getIdunidad(); }
    }

    /**
     * Caches the unit looked up from idunidad, so later calls and getCantidad see it; with neither
     * set it returns null.
     */
    public Unidades getUnidad(){
        if (unidad != null){
            return unidad;
        }
        else if (idunidad != null){
            unidad = Sesion.getInstance().getUnidad(idunidad);
            return unidad;
        }
        else {
            return null;
        }
    }

    public void setIdunidad(Integer value){
        idunidad = value;
        unidad = null;
        if (value != null) { unidad = Sesion.getInstance().getUnidad(idunidad); }
    }

    /**
     * The product's tax decides the result: type value 1 multiplies the tax value by the taxable
     * amount, type value 2 multiplies it by the quantity, and any other type yields zero. Both
     * round up at six decimals, so 0.12 on a taxable 100 gives 12.000000. The impuesto argument
     * only reaches getMontoGravable.
     */
    public Double getMontoImpuesto(Impuestos impuesto, int decimales){
        BigDecimal montoi = BigDecimal.ZERO;
        BigDecimal valor = new BigDecimal(idproducto.getImpuesto().getValor().toString());
        if (idproducto.getImpuesto().getTipo().getTipoValor() == 1) {
            BigDecimal gravable = new BigDecimal(getMontoGravable(impuesto,decimales).toString());
            montoi = valor.multiply(gravable).setScale(6, RoundingMode.CEILING);
        }
        else if (idproducto.getImpuesto().getTipo().getTipoValor() == 2) {
            montoi = valor.multiply(getCantidad()).setScale(6, RoundingMode.CEILING);
        }
        return montoi.doubleValue();
    }

    public Double getMontoGravable(Impuestos impuesto, int decimales) {
        // A given tax of value zero with a type other than NINGUNO takes the full line amount as
        // taxable, without removing IVA; this call also overwrites monto.
        if ((impuesto != null) && impuesto.getValor() == 0 && impuesto.getTipo() != TipoImpuesto.NINGUNO) { return getMontoPrecio(); }
        BigDecimal montofel = new BigDecimal(getMontoPrecioFEL(decimales).toString());
        // IVA is asked of the session for the same FEL amount, which is computed a second time for
        // this call.
        BigDecimal iva = new BigDecimal(Sesion.getInstance().getValorIVA(getMontoPrecioFEL(decimales)).toString());
        return montofel.subtract(iva).setScale(6, RoundingMode.FLOOR).doubleValue();
    }

    public Double getPrecioFEL(int decimales){
        //GASOLINA
        if (idproducto.getImpuesto().getTipo() == TipoImpuesto.PETROLEO) {
            BigDecimal bprecio = new BigDecimal(precio.toString());
            BigDecimal bvalor = new BigDecimal(idproducto.getImpuesto().getValor().toString());
            return bprecio.subtract(bvalor).setScale(decimales, RoundingMode.CEILING).doubleValue();
        }
        return precio;
    }

    public Double getMontoPrecioFEL(int decimales) {
        Double value = getCantidad().doubleValue() * getPrecioFEL(decimales);
        // The quantity times the FEL price, rounded half-even to two decimals.
        return new BigDecimal(value.toString()).setScale(2,RoundingMode.HALF_EVEN).doubleValue();
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + this.orden;
        hash = hash * 31 + (idoperacion == null ? 0 : idoperacion.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DetalleOperacion)) {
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
        DetalleOperacion other = (DetalleOperacion) object;
        if (!Objects.equals(this.idoperacion, other.idoperacion)) {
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
    public int compareTo(DetalleOperacion o) {
        if (this.orden < o.orden) { return -1; }
        if (this.orden > o.orden) { return 1; }
        return 0;
    }

    public Double getMontoPrecio() {
        calcularMontoPrecio();
        return monto;
    }

    public Double getMontoCosto() {
        calcularMontoCosto();
        return monto;
    }

    public void setMontoPrecio(double monto) {
        // Same back-derivation as setMontoCosto: the unit price is the total over the quantity,
        // then rounded and re-multiplied, so the stored total may differ from the argument.
        double newprecio = monto / getCantidad().doubleValue();
        setPrecio(newprecio);
        calcularMontoPrecio();
    }

    public void setMontoCosto(double monto) {
        double newcosto = monto / getCantidad().doubleValue();
        setCosto(newcosto);
        calcularMontoCosto();
    }

    private void calcularMontoPrecio(){
        Double value = getCantidad().doubleValue() * precio;
        this.monto = new BigDecimal(value.toString()).setScale(2,RoundingMode.HALF_EVEN).doubleValue();
    }

    private void calcularMontoCosto(){
        Double value = getCantidad().doubleValue() * costo;
        this.monto = new BigDecimal(value.toString()).setScale(2,RoundingMode.HALF_EVEN).doubleValue();
    }

    protected BigDecimal getBigCantidad(Double cantidad){
        BigDecimal bigcantidad = new BigDecimal(cantidad.toString());
        // Starts from the product unit's decimals and switches to the line unit's decimals when a
        // line unit is set.
        int decimales = getProducto().getUnidad().getDecimales();
        BigDecimal unidades = null;
        if (unidad != null){
            unidades = new BigDecimal(unidad.getUnidades().toString());
            decimales = unidad.getDecimales();
        }
        else{
            unidades = new BigDecimal(idproducto.getUnidad().getUnidades().toString());
        }
        bigcantidad = bigcantidad.multiply(unidades);
        // Only rounds down to the unit's decimals when the product has more, so 2.5 × 12 = 30.0
        // becomes 30 with 0 decimals, while an exact result keeps its scale.
        if (bigcantidad.scale() > decimales) {
            bigcantidad = bigcantidad.setScale(decimales,RoundingMode.HALF_EVEN);
        }
        return bigcantidad;
    }
}
