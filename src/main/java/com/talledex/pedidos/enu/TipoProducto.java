/*
 * Codes ARTICULO, DERIVADO and SERVICIO as 1 to 3; Productos stores this code in its tipo field
 * and reads it back through getEnum.
 */
package com.talledex.pedidos.enu;

public enum TipoProducto {

    ARTICULO(1), DERIVADO(2), SERVICIO(3);

    private final int value;

    TipoProducto(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
    
    /**
     * Unknown codes return null, which Productos.getTipo passes on unchanged.
     */
    public static TipoProducto getEnum(int value) {
        for (TipoProducto tp : TipoProducto.values()) {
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
