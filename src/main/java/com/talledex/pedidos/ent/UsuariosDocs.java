package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Link between usuario and documento.
 */
public class UsuariosDocs implements Serializable
{
    public UsuariosDocs(Integer idusuario, Integer iddocumento){
        this.idusuario = idusuario;
        this.iddocumento = iddocumento;
    }

    @SerializedName("idusuario")
    private Integer idusuario;
    @SerializedName("iddocumento")
    private Integer iddocumento;

    public Integer getIdusuario() {
        return idusuario;
    }

    public Integer getIddocumento() {
        return iddocumento;
    }
}
