/*
 * Lists the taxpayer affiliation types with numeric codes 1 to 3 and maps each code to its
 * constant and to a Spanish description.
 */
package com.talledex.pedidos.fel;

    public enum TipoAfiliacion {
        GEN(1),
        EXE(2),
        PEQ(3);

        private final int value;

        TipoAfiliacion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up this constant's own value, so it returns this constant whatever argument is
         * passed.
         */
        public Enum getData(int value){
            return getEnum(this.value);
        }

        public static TipoAfiliacion getEnum(int value) {
            // Scans the constants in order; a code with no constant, such as 4, returns null.
            for(TipoAfiliacion ta: TipoAfiliacion.values()){
                if(ta.getValue() == value)
                    return ta;
            }
            return null;
        }

        public String getDescripcion() {
            String descripcion = null;
            switch (value) {
                case 1:
                    descripcion = "GENERAL";
                    break;
                case 2:
                    descripcion = "EXENTO";
                    break;
                case 3:
                    descripcion = "PEQUEÑO CONTRIBUYENTE";
            }
            return descripcion;
        }
    }
