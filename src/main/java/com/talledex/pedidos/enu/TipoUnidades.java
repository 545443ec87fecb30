/*
 * Codes NINGUNA, POR_PRODUCTO and POR_PRECIO as 0 to 2 and maps codes back to constants.
 */
package com.talledex.pedidos.enu;

public enum TipoUnidades {

    NINGUNA(0), POR_PRODUCTO(1), POR_PRECIO(2);

    private final int value;

    TipoUnidades(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Returns null, not NINGUNA, for a code outside 0 to 2.
     */
    public static TipoUnidades getEnum(int value) {
        for (TipoUnidades tu : TipoUnidades.values()) {
            if (tu.getValue() == value) {
                return tu;
            }
        }
        return null;
    }

    public Enum getData(int value) {
        return getEnum(value);
    }
}
