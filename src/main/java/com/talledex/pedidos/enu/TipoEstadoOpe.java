/*
 * Codes five constants from ANULADO as 0 to ENVIADO as 4 and maps codes back by a linear scan.
 */
package com.talledex.pedidos.enu;

public enum TipoEstadoOpe {

    ANULADO(0), OPERADO(1), PENDIENTE(2), EN_PROCESO(3), ENVIADO(4);

    private final int value;

    TipoEstadoOpe(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static TipoEstadoOpe getEnum(int value) {
        for (TipoEstadoOpe te : TipoEstadoOpe.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }

    /**
     * Same lookup as getEnum, reached through any constant; unknown codes give null.
     */
    public Enum getData(int value) {
        return getEnum(value);
    }
}
