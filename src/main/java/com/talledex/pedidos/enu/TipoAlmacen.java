/*
 * Codes BODEGA, SALA_DE_VENTAS and PRODUCCION as 1 to 3 and converts codes back through getEnum.
 */
package com.talledex.pedidos.enu;

public enum TipoAlmacen {

    BODEGA(1), SALA_DE_VENTAS(2), PRODUCCION(3);

    private final int value;

    TipoAlmacen(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static TipoAlmacen getEnum(int value) {
        for (TipoAlmacen ta : TipoAlmacen.values()) {
            // getValue returns a boxed Integer, which == against the int parameter unboxes, so
            // codes are compared by value.
            if (ta.getValue() == value) {
                return ta;
            }
        }
        return null;
    }

    public Enum getData(int value) {
        return getEnum(value);
    }
}
