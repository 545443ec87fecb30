/*
 * Codes SUPERVISOR as 1 and USUARIO as 2 and converts a code back to its constant.
 */
package com.talledex.pedidos.enu;

public enum TipoUsuario {

    SUPERVISOR(1), USUARIO(2);

    private final int value;

    TipoUsuario(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Any other code returns null, so 0 matches neither constant.
     */
    public static TipoUsuario getEnum(int value) {
        for (TipoUsuario te : TipoUsuario.values()) {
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
