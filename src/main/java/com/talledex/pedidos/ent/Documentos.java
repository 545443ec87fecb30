/*
 * Describes a document series: description, series letters, next correlative and integer codes for
 * type, state and electronic-document type, exposed as enums. Identity rests only on iddocumento.
 * The description and series also give a lower-case/upper-case file name stem and a display label.
 */
package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoDocumento;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.fel.TipoDTE;

public class Documentos {

    @SerializedName("iddocumento")
    private Integer iddocumento;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("serie")
    private String serie;
    @SerializedName("correlativo")
    private Long correlativo;
    @SerializedName("doco")
    private String doco;
    @SerializedName("tipo")
    private Integer tipo;
    @SerializedName("estado")
    private Integer estado;
    @SerializedName("tipodte")
    private Integer tipodte;

    public Documentos() {
    }

    public Documentos(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Documentos(Integer iddocumento, String descripcion, String serie) {
        this.iddocumento = iddocumento;
        this.descripcion = descripcion;
        this.serie = serie;
    }

    /**
     * Arguments arrive in the order tipo, tipodte, estado and are assigned to the matching fields.
     */
    public Documentos(Integer iddocumento, String descripcion, String serie, Long correlativo, Integer tipo, Integer tipodte, Integer estado) {
        this.iddocumento = iddocumento;
        this.descripcion = descripcion;
        this.serie = serie;
        this.correlativo = correlativo;
        this.tipo = tipo;
        this.estado = estado;
        this.tipodte = tipodte;
    }

    public Integer getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Integer iddocumento) {
        this.iddocumento = iddocumento;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Long getCorrelativo() {
        return correlativo;
    }

    public void setCorrelativo(Long correlativo) {
        this.correlativo = correlativo;
    }

    public String getDoco() {
        return doco;
    }

    public void setDoco(String doco) {
        this.doco = doco;
    }

    /**
     * Stores the enum's numeric value, so a null argument cannot be stored this way; the same
     * holds for setTipo and setTipoDTE.
     */
    public void setEstado(TipoEstado estado){ this.estado = estado.getValue(); }
    /**
     * Converts the stored code back to its enum on each call and returns null when no code is set.
     */
    public TipoEstado getEstado(){
        if (estado != null){
            return TipoEstado.getEnum(estado);
        }
        else{
            return null;
        }
    }

    public void setTipo(TipoDocumento tipo){ this.tipo = tipo.getValue(); }
    public TipoDocumento getTipo(){
        if (tipo != null){
            return TipoDocumento.getEnum(tipo);
        }
        else{
            return null;
        }
    }

    public void setTipoDTE(TipoDTE tipo){ this.tipodte = tipo.getValue(); }
    public TipoDTE getTipoDTE(){
        if (tipodte != null){
            return TipoDTE.getEnum(tipodte);
        }
        else{
            return null;
        }
    }

    /**
     * Lower-cases the description and upper-cases the series, or uses nothing when the series is
     * absent: "Factura" with series "a" gives "facturaA". The description must be non-null.
     */
    public String getFileName(){
        String seriedoc = serie != null ? serie : "";
        return descripcion.toLowerCase() + seriedoc.toUpperCase();
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddocumento != null ? iddocumento.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Documentos)) {
            return false;
        }
        Documentos other = (Documentos) object;
        // Two documents with null ids compare equal, which matches hashCode returning 0 for both.
        if ((this.iddocumento == null && other.iddocumento != null) || (this.iddocumento != null && !this.iddocumento.equals(other.iddocumento))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Appends " Serie X" only when a series exists, giving labels such as "Factura Serie A".
        String seriedoc = "";
        if (serie != null) {
            seriedoc = " Serie " + serie;
        }
        return descripcion+seriedoc;
    }
}
