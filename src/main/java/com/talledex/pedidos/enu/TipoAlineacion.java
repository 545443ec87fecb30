/*
 * Codes DERECHA, CENTRO and IZQUIERDA as 1 to 3, with getValue returning a primitive int.
 */
package com.talledex.pedidos.enu;

public enum TipoAlineacion {

    DERECHA(1), CENTRO(2), IZQUIERDA(3);

    private final int value;

    TipoAlineacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Enum getData(int index) {
        return getEnum(index);
    }

    /**
     * Scans values() in declaration order and returns null for a code outside 1 to 3.
     */
    public static TipoAlineacion getEnum(int value) {
        for (TipoAlineacion ta : TipoAlineacion.values()) {
            if (ta.getValue() == value) {
                return ta;
            }
        }
        return null;
    }
}
