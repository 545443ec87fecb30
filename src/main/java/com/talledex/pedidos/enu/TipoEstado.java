/*
 * Codes DESHABILITADO as 0 and HABILITADO as 1, the values Productos keeps in its estado field and
 * maps back through getEnum.
 */
package com.talledex.pedidos.enu;

public enum TipoEstado {

    DESHABILITADO (0), HABILITADO(1);

    private final int value;

    TipoEstado(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Any code other than 0 or 1 returns null.
     */
    public static TipoEstado getEnum(int value) {
        for (TipoEstado te : TipoEstado.values()) {
            if (te.getValue() == value) {
                return te;
            }
        }
        return null;
    }
    
    public Enum getData(int value){
        return getEnum(value);
    }
}
