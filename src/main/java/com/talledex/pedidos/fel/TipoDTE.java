/*
 * Lists the electronic document types with numeric codes. Each code also selects the type's
 * Spanish description and the TipoDocumento it is booked as.
 */
package com.talledex.pedidos.fel;

import com.talledex.pedidos.enu.TipoDocumento;

public enum TipoDTE {
    FACT(1),
    FCAM(2),
    FPEQ(3),
    RECI(8),
    NCRE(10);

    private final int value;

    TipoDTE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Enum getData(int value){
        // Looks up this constant's own value, so it returns this constant and leaves the argument
        // unused.
        return getEnum(this.value);
    }

    public static TipoDTE getEnum(int value) {
        // The codes skip values, so lookups for 4 to 7 or 9 find no constant and return null.
        for(TipoDTE td: TipoDTE.values()){
            if(td.getValue() == value)
                return td;
        }
        return null;
    }

    public String getDescripcion() {
        String descripcion = null;
        // Switches on the numeric code, not the constant: RECI has value 8 and gives "RECIBO", and
        // a code without a case leaves null.
        switch (value) {
            case 1:
                descripcion = "FACTURA";
                break;
            case 2:
                descripcion = "FACTURA CAMBIARIA";
                break;
            case 3:
                descripcion = "FACTURA PEQUEÑO CONTRIBUYENTE";
                break;
            case 4:
                descripcion =  "FACTURA CAP";
                break;
            case 5:
                descripcion =  "FACTURA ESPECIAL";
                break;
            case 6:
                descripcion =  "NOTA DE ABONO";
                break;
            case 7:
                descripcion =  "RECIBO DONACION";
                break;
            case 8:
                descripcion =  "RECIBO";
                break;
            case 9:
                descripcion =  "NOTA DE DEBITO";
                break;
            case 10:
                descripcion =  "NOTA DE CREDITO";
                break;
        }
        return descripcion;
    }

    public TipoDocumento getTipoDocumento() {
        TipoDocumento td = null;
        // Codes 1, 3, 4, 5 and 8 all fall through to VENTA, so FACT, FPEQ and RECI are booked
        // alike; FCAM maps to VENTA_CREDITO and NCRE to NOTA_CREDITO_CL.
        switch (value) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 8:
                td = TipoDocumento.VENTA;
                break;
            case 2:
                td = TipoDocumento.VENTA_CREDITO;
                break;
            case 6:
                td = TipoDocumento.NINGUNO;
                break;
            case 7:
                td = TipoDocumento.CAJA;
                break;
            case 9:
                td = TipoDocumento.NOTA_DEBITO_CL;
                break;
            case 10:
                td = TipoDocumento.NOTA_CREDITO_CL;
                break;
        }
        return td;
    }
}
