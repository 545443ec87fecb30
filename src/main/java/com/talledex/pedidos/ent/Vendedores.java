package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstado;

import java.io.Serializable;

/**
 * Seller and its login; equality uses only idvendedor, so lists can de-duplicate sellers.
 */
public class Vendedores implements Serializable {

    @SerializedName("idvendedor")
    private Integer idvendedor;
    @SerializedName("idusuario")
    private Integer idusuario;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("usuario")
    private String usuario;
    @SerializedName("clave")
    private String clave = "";
    @SerializedName("estado")
    private Integer estado;

    public Vendedores() {
    }

    public Vendedores(Integer idvendedor, Integer idusuario, String nombre) {
        this.idvendedor = idvendedor;
        this.idusuario = idusuario;
        this.nombre = nombre;
    }

    public Integer getIdvendedor() { return idvendedor; }

    public Integer getIdusuario() { return idusuario; }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getNombre() { return nombre; }

    public String getUsuario() { return usuario; }
    public void setUsuario(String usuario) { this.usuario = usuario; }

    public String getClave() { return clave; }
    public void setClave(String clave) { this.clave = clave; }

    public TipoEstado getEstado() {
        return this.estado != null ? TipoEstado.getEnum(this.estado) : null;
    }
    public void setEstado(TipoEstado estado) { this.estado = estado.getValue(); }

    @Override
    public int hashCode() {
        return idvendedor != null ? idvendedor.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Vendedores)) {
            return false;
        }
        Vendedores other = (Vendedores) object;
        return idvendedor != null ? idvendedor.equals(other.idvendedor) : other.idvendedor == null;
    }
}
