/*
 * Codes five constants from EFECTIVO as 1 to OTRO as 5, so 0 has no constant.
 */
package com.talledex.pedidos.enu;

public enum TipoFormaPago {

    EFECTIVO(1), CREDITO(2), CHEQUE(3), DEPOSITO(4), OTRO(5);

    private final int value;

    TipoFormaPago(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
    
    /**
     * Walks values() comparing unboxed codes; a miss, such as 0 or 6, returns null.
     */
    public static TipoFormaPago getEnum(int value) {
        for (TipoFormaPago tp : TipoFormaPago.values()) {
            if (tp.getValue() == value) {
                return tp;
            }
        }
        return null;
    }
    
    public Enum getData(int value){
        return getEnum(value);
    }
}
