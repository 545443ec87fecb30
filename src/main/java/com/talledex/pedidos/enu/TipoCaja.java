/*
 * Pairs INDEPENDIENTE with code 1 and CENTRAL with code 2 and converts a code back to its
 * constant.
 */
package com.talledex.pedidos.enu;

public enum TipoCaja {

    INDEPENDIENTE(1), CENTRAL(2);

    private final int value;

    TipoCaja(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
    
    public Enum getData(int value){
        return getEnum(value);
    }

    /**
     * Returns null for any code other than 1 or 2.
     */
    public static TipoCaja getEnum(int value) {
        for (TipoCaja td : TipoCaja.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
}
