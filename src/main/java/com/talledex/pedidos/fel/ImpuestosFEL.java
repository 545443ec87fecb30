/*
 * Accumulates one tax type's total as a BigDecimal starting from zero, taking Double or String
 * amounts and reporting the total back as a Double.
 */
package com.talledex.pedidos.fel;

import java.math.BigDecimal;

public class ImpuestosFEL {
    private TipoImpuesto tipo;
    private BigDecimal monto;

    public ImpuestosFEL(TipoImpuesto tipo) {
        this.tipo = tipo;
        this.monto = BigDecimal.ZERO;
    }

    public TipoImpuesto getTipo() {
        return tipo;
    }

    public void setTipo(TipoImpuesto impuesto) {
        this.tipo = impuesto;
    }

    public Double getMonto() {
        return monto.doubleValue();
    }

    public void setMonto(Double monto) {
        // Going through Double.toString keeps the decimal form, so 0.1 becomes exactly 0.1 rather
        // than the binary expansion that new BigDecimal(0.1) would give.
        this.monto = new BigDecimal(monto.toString());
    }

    public void addMonto(Double monto) {
        this.monto = this.monto.add(new BigDecimal(monto.toString()));
    }

    public void addMonto(String monto) {
        this.monto = this.monto.add(new BigDecimal(monto));
    }

    @Override
    public String toString() {
        return tipo.name() + ", " + monto;
    }
}
