/*
 * Holds a certifier assignment's service URLs for registration, annulment, signing and tokens,
 * keyed by idasignacion, which alone drives equals and hashCode. The signing field can also hold
 * an annulment-signing URL, which getUrlFirma and getUrlFirmaAn split out on read.
 */
package com.talledex.pedidos.fel;

import java.io.Serializable;

public class UrlsFEL implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer idasignacion;
    private String certificador;
    private String urlrg;
    private String urlan;
    private String urlfr;
    private String urltk;

    public UrlsFEL() {
    }

    /**
     * The second argument is the signing URL, not the registration one; certificador and the token
     * URL stay null until their setters are called.
     */
    public UrlsFEL(Integer idasignacion, String urlfr, String urlrg, String urlan) {
        this.idasignacion = idasignacion;
        this.urlrg = urlrg;
        this.urlan = urlan;
        this.urlfr = urlfr;
    }

    public Integer getIdasignacion() {
        return idasignacion;
    }

    public void setIdasignacion(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    public String getCertificador() {
        return certificador;
    }

    public void setCertificador(String certificador) {
        this.certificador = certificador;
    }

    public String getUrlRegistro() {
        return urlrg;
    }

    public void setUrlRegistro(String urlrg) {
        this.urlrg = urlrg;
    }

    public String getUrlAnulacion() {
        return urlan;
    }

    public void setUrlAnulacion(String urlan) {
        this.urlan = urlan;
    }

    // urlfr puede contener dos URLs de firma separadas por ';'
    public String getUrlFirma() {
        String url = urlfr;
        if(url != null) {
            // Takes the text before the first ';', so "a;b" gives "a"; with no ';' the whole
            // string comes back.
            url = url.split(";")[0];
        }
        return url;
    }

    public void setUrlFirma(String urlfr) {
        this.urlfr = urlfr;
    }

    public String getUrlFirmaAn() {
        String url = urlfr;
        if(url != null) {
            String[] afirma = url.split(";");
            // With two parts the second is returned, so "a;b" gives "b"; with only one part the
            // stored string is returned unsplit, so a single URL serves both signing calls.
            url = afirma.length > 1 ? afirma[1] : urlfr;
        }
        return url;
    }

    public String getUrlToken() {
        return urltk;
    }

    public void setUrlToken(String urltk) {
        this.urltk = urltk;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only idasignacion is hashed, matching equals, and a null id hashes to 0.
        hash += (idasignacion != null ? idasignacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof UrlsFEL)) {
            return false;
        }
        UrlsFEL other = (UrlsFEL) object;
        // Instances with null ids compare equal to each other regardless of their URLs.
        if ((this.idasignacion == null && other.idasignacion != null) || (this.idasignacion != null && !this.idasignacion.equals(other.idasignacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Urls id: " + idasignacion;
    }

}
