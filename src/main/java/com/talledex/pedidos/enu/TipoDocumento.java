/*
 * Assigns twenty-two constants consecutive codes from 0 for NINGUNO to 21 for VENTA_NDI, and maps
 * a code back to its constant.
 */
package com.talledex.pedidos.enu;

public enum TipoDocumento {

    NINGUNO(0), COMPRA(1), VENTA(2), INGRESO(3), EGRESO(4), TRASPASO(5), 
    CONCILIACION(6), COTIZACION(7), CAJA(8), CONSIGNACION(9), CORTE_CAJA(10),
    VENTA_CREDITO(11), ORDEN_COMPRA(12), NOTA_CREDITO_CL(13), 
    NOTA_DEBITO_CL(14), ORDEN_SERVICIO(15), VENTA_CUENTA(16), 
    NOTA_CREDITO_PR(17), NOTA_DEBITO_PR(18), DESPACHO(19), CONTEO_INVENTARIO(20),
    VENTA_NDI(21);

    private final int value;

    TipoDocumento(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order, so a lookup takes up to 22 comparisons; a code
     * below 0 or above 21 returns null rather than NINGUNO.
     */
    public static TipoDocumento getEnum(int value) {
        for (TipoDocumento td : TipoDocumento.values()) {
            if (td.getValue() == value) {
                return td;
            }
        }
        return null;
    }
    
    public Enum getData(int value){
        return getEnum(value);
    }
}
