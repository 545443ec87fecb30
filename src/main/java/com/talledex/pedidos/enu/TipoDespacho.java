/*
 * Assigns the five constants the codes 0 to 4, with NINGUNO taking 0, and converts codes back by
 * scanning values().
 */
package com.talledex.pedidos.enu;

public enum TipoDespacho {

    NINGUNO(0), POR_ALMACEN(1), POR_CLIENTE(2), PEDIDOS(3), RUTEROS(4);

    private final int value;

    TipoDespacho(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * A code outside 0 to 4 returns null, which is distinct from NINGUNO.
     */
    public static TipoDespacho getEnum(int value) {
        for (TipoDespacho td : TipoDespacho.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }

    public Enum getData(int value) {
        return getEnum(value);
    }
}
