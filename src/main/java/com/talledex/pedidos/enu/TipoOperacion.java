/*
 * Codes PEDIDO, VENTA and CONTEO as 1, 2 and 3 and maps a code back to its constant.
 */
package com.talledex.pedidos.enu;

public enum TipoOperacion {

    PEDIDO(1), VENTA(2), CONTEO(3);

    private final int value;

    TipoOperacion(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static TipoOperacion getEnum(int value) {
        for (TipoOperacion to : TipoOperacion.values()) {
            if (to.getValue() == value) {
                return to;
            }
        }
        return null;
    }

    
    /**
     * Instance wrapper around getEnum that ignores the constant it is invoked on.
     */
    public Enum getData(int value) {
        return getEnum(value);
    }
}
