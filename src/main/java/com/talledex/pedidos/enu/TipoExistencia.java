/*
 * Codes NINGUNA, ALMACEN_ASIGNADO and TODAS as 0, 1 and 2 and converts codes back to constants.
 */
package com.talledex.pedidos.enu;

public enum TipoExistencia {

    NINGUNA(0), ALMACEN_ASIGNADO(1), TODAS(2);

    private final int value;

    TipoExistencia(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * An unknown code returns null, not NINGUNA.
     */
    public static TipoExistencia getEnum(int value) {
        for (TipoExistencia te : TipoExistencia.values()) {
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
