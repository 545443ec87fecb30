/*
 * Holds the result of a certification: the certifier, the date and the authorization string. The
 * series and number are derived from that string on each call rather than stored.
 */
package com.talledex.pedidos.fel;

import com.talledex.pedidos.ent.Certificadores;

import java.util.Date;

public class CertificacionFEL {
    private Certificadores certificador;
    private Date fecha;
    private String autorizacion = null;

    public Certificadores getCertificador() {
        return certificador;
    }

    public void setCertificador(Certificadores certificador) {
        this.certificador = certificador;
    }

    public String getAutorizacion() {
        return autorizacion;
    }

    public void setAutorizacion(String autorizacion) {
        this.autorizacion = autorizacion;
    }

    public String getSerie() {
        // The series is the first 8 characters uppercased, so "a1b2c3d4-..." gives "A1B2C3D4"; a
        // null or shorter authorization gives null.
        String serie = null;
        if(autorizacion != null && autorizacion.length() >= 8) {
            serie = autorizacion.substring(0, 8).toUpperCase();
        }
        return serie;
    }

    public Long getNumero() {
        Long numero = null;
        if(autorizacion != null && autorizacion.length() >= 18) {
            // Dashes are removed before slicing, so characters 8 to 15 of the dash-free text are
            // read as hexadecimal: "0000001F" there gives 31, and a non-hex character throws
            // NumberFormatException.
            String snumero = autorizacion.replace("-", "").substring(8, 16);
            numero = Long.parseLong(snumero, 16);
        }
        return numero;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    @Override
    public String toString() {
        return "Autorización No. " + this.autorizacion;
    }

}
