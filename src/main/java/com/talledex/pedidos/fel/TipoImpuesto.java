package com.talledex.pedidos.fel;

/**
 * Lists the tax kinds with codes 0 to 2, each with a numeric value type and a short name.
 */
public enum TipoImpuesto {
    NINGUNO (0),
    IVA (1),
    PETROLEO (2);

    private final int value;

    TipoImpuesto(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Enum getData(int value){
        return getEnum(this.value);
    }

    public static TipoImpuesto getEnum(int value) {
        for(TipoImpuesto ti: TipoImpuesto.values()){
            if(ti.getValue() == value)
                return ti;
        }
        return null;
    }

    public int getTipoValor() {
        // For all three constants the returned number equals the constant's own code; NINGUNO has
        // no case and reaches the final return 0.
        switch (this) {
            case IVA:
                return 1;
            case PETROLEO:
                return 2;
        }
        return 0;
    }

    public String getNombreCorto() {
        String nombre = "";
        // NINGUNO matches no case and keeps the initial empty name.
        switch (this) {
            case IVA:
                nombre = "IVA";
                break;
            case PETROLEO:
                nombre = "PETROLEO";
                break;
        }
        return nombre;
    }

}
