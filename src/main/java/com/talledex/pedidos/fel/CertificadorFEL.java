/*
 * Describes a certifier by code, name and tax ID, where the code is also the name of a
 * TipoCertificador constant. hashCode and equals rest on the code alone, so two instances with the
 * same code but different names are equal.
 */
package com.talledex.pedidos.fel;

import java.io.Serializable;

public class CertificadorFEL implements Serializable {

    private static final long serialVersionUID = 1L;
    private String codigo;
    private String nombre;
    private String nit;

    public CertificadorFEL() {
    }

    public CertificadorFEL(String codigo, String nombre, String nit) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.nit = nit;
    }

    public Integer getIdcertificador() {
        // valueOf needs the exact constant name, so "DIGIFACT" gives 2, while "digifact" or an
        // unknown code throws IllegalArgumentException; a null code returns null instead.
        if(codigo != null) {
            return TipoCertificador.valueOf(codigo).getValue();
        }
        return null;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public TipoCertificador getTipoCertificador() {
        if(codigo != null) {
            return TipoCertificador.valueOf(codigo);
        }
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only codigo is hashed, matching equals, and a null code hashes to 0.
        hash += (codigo != null ? codigo.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof CertificadorFEL)) {
            return false;
        }
        CertificadorFEL other = (CertificadorFEL) object;
        // Two instances whose codes are both null count as equal.
        if ((this.codigo == null && other.codigo != null) || (this.codigo != null && !this.codigo.equals(other.codigo))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return nombre + ", " + nit + ", " + codigo;
    }
    
}
