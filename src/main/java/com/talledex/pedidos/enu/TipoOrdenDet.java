/*
 * Codes four constants from NINGUNO as 0 to ROWSORTER as 3; unlike most of these enums, getValue
 * returns a primitive int.
 */
package com.talledex.pedidos.enu;

public enum TipoOrdenDet {

    NINGUNO(0), CODIGO(1), DESCRIPCION(2), ROWSORTER(3);

    private final int value;

    TipoOrdenDet(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Enum getData(int index) {
        return getEnum(index);
    }
    
    /**
     * A code outside 0 to 3 returns null.
     */
    public static TipoOrdenDet getEnum(int value) {
        for (TipoOrdenDet to : TipoOrdenDet.values()) {
            if (to.getValue() == value) {
                return to;
            }
        }
        return null;
    }

}
