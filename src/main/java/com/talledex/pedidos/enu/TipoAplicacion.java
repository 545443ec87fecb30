/*
 * Codes the four constants PEDIDOS to CONTEO as 1 to 4, with getEnum and getData turning a code
 * back into a constant.
 */
package com.talledex.pedidos.enu;

public enum TipoAplicacion {

    PEDIDOS(1), RUTEROS(2), ENTREGA(3), CONTEO(4);

    private final int value;

    TipoAplicacion(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static TipoAplicacion getEnum(int value) {
        for (TipoAplicacion ta : TipoAplicacion.values()) {
            // Any other code, including 0, gives null.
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
