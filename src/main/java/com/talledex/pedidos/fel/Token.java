/*
 * Keeps an access token and API key together with a creation time and an expiry. The creation time
 * is stored as formatted text and survives serialization, while the transient expiry is lost with
 * it.
 */
package com.talledex.pedidos.fel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Token implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SimpleDateFormat isn't thread-safe, so one Token shouldn't be parsed or formatted from
     * several threads at once. It is serialized with the token, so a deserialized one still has it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String token = null;
    private String apikey = null;
    private String fechacrt = null;
    /**
     * After deserialization this field is null, and isTokenValido then returns false until
     * setFechaVen is called again.
     */
    private transient Date fechaven = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiKey() {
        return apikey;
    }

    public void setApiKey(String apikey) {
        this.apikey = apikey;
    }

    public Date getFechaCrt() {
        Date fecha = null;
        try {
            // Text written by setFechaCrt holds whole seconds only, so the milliseconds of the
            // original Date are gone after parsing; a parse failure is logged and yields null.
            fecha = fechacrt != null ? dateFormat.parse(fechacrt) : null;
        } catch (ParseException ex) {
            Logger.getLogger(Token.class.getName()).log(Level.SEVERE, null, ex);
        }
        return fecha;
    }

    public void setFechaCrt(Date fecha) {
        fechacrt = dateFormat.format(fecha);
    }

    public Date getFechaVen() {
        return fechaven;
    }

    public void setFechaVen(Date fecha) {
        fechaven = fecha;
    }

    public boolean isTokenValido(Date fechagt) {
        boolean valido = false;
        if(fechaven != null && fechagt != null) {
            // compareTo < 1 accepts any date up to and including the expiry, so equal dates give 0
            // and count as valid.
            valido = fechagt.compareTo(fechaven) < 1;
        }
        return valido;
    }

    @Override
    public String toString() {
        return token;
    }

}
