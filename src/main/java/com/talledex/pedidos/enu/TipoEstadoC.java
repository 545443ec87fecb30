/*
 * Uses the same codes 0 and 1 as TipoEstado for its first two constants and adds BLOQUEADO as 2
 * and SINCRO as 3.
 */
package com.talledex.pedidos.enu;

public enum TipoEstadoC {

    DESHABILITADO (0), HABILITADO(1), BLOQUEADO(2), SINCRO(3);

    private final int value;

    TipoEstadoC(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 3 give null.
     */
    public static TipoEstadoC getEnum(int value) {
        for (TipoEstadoC te : TipoEstadoC.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }

    public Enum getData(int value) {
        return getEnum(value);
    }
}
