/*
 * Codes five constants from FAMILIAS as 1 to DESCRIPCION as 5 and maps a code back by a linear
 * scan.
 */
package com.talledex.pedidos.enu;

public enum TipoVista {

    FAMILIAS(1), MARCAS(2), CATEGORIAS(3), LISTADO(4), DESCRIPCION(5);

    private final int value;

    TipoVista(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
    
    public static TipoVista getEnum(int value) {
        for (TipoVista tv : TipoVista.values()) {
            if (tv.getValue() == value) {
                return tv;
            }
        }
        return null;
    }
    
    /**
     * Reaches getEnum through a constant; the receiver does not affect the result.
     */
    public Enum getData(int value){
        return getEnum(value);
    }
}
