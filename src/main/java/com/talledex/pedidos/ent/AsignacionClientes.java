package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Link between vendedor and cliente.
 */
public class AsignacionClientes implements Serializable
{
    public AsignacionClientes(Integer idvendedor, Integer idcliente){
        this.idvendedor = idvendedor;
        this.idcliente = idcliente;
    }

    @SerializedName("idvendedor")
    private Integer idvendedor;
    @SerializedName("idcliente")
    private Integer idcliente;

    public Integer getIdvendedor() {
        return idvendedor;
    }

    public Integer getIdcliente() {
        return idcliente;
    }
}
