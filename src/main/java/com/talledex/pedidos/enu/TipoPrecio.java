/*
 * Codes DIRECTO, DESCUENTO and PORCENTAJE as 1 to 3 and converts codes back by scanning values().
 */
package com.talledex.pedidos.enu;

public enum TipoPrecio {

    DIRECTO(1), DESCUENTO(2), PORCENTAJE(3);

    private final int value;

    TipoPrecio(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
    
    /**
     * Yields null for 0 or any code above 3.
     */
    public static TipoPrecio getEnum(int value) {
        for (TipoPrecio tp : TipoPrecio.values()) {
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
