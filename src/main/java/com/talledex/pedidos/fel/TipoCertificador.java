/*
 * Lists the supported certifiers with numeric ids 1 to 5; CertificadorFEL resolves its code to
 * these by constant name.
 */
package com.talledex.pedidos.fel;

public enum TipoCertificador {
    MEGAPRINT (1),
    DIGIFACT (2),
    INFILE (3),
    G4S (4),
    TOTALDOC (5);

    private final int value;

    TipoCertificador(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Enum getData(int value){
        return getEnum(this.value);
    }

    public static TipoCertificador getEnum(int value) {
        // An id outside 1 to 5 returns null.
        for(TipoCertificador tc: TipoCertificador.values()){
            if(tc.getValue() == value)
                return tc;
        }
        return null;
    }

}
