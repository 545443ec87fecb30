package com.talledex.pedidos.ent;

import com.google.gson.annotations.SerializedName;
import com.talledex.pedidos.enu.TipoEstadoC;

import java.io.Serializable;

/**
 * Client; it travels in Intents as extra "cliente".
 */
public class Clientes implements Serializable {

    @SerializedName("idcliente")
    private Integer idcliente;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("nit")
    private String nit;
    @SerializedName("direccion")
    private String direccion;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("email")
    private String email;
    @SerializedName("idtipo")
    private Integer idtipo;
    @SerializedName("estado")
    private Integer estado;

    public Clientes() {
    }

    public Clientes(Integer idcliente, String nit, String nombre, String direccion, String telefono, String email, Integer idtipo, Integer estado) {
        this.idcliente = idcliente;
        this.nit = nit;
        this.nombre = nombre;
        this.direccion = direccion;
        this.telefono = telefono;
        this.email = email;
        this.idtipo = idtipo;
        this.estado = estado;
    }

    public Integer getIdcliente() { return idcliente; }
    public void setIdcliente(Integer idcliente) { this.idcliente = idcliente; }

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public String getNit() { return nit; }
    public void setNit(String nit) { this.nit = nit; }

    public String getDireccion() { return direccion; }
    public void setDireccion(String direccion) { this.direccion = direccion; }

    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public Integer getIdtipo() { return idtipo; }
    public void setIdtipo(Integer idtipo) { this.idtipo = idtipo; }

    public TipoEstadoC getEstado() {
        return this.estado != null ? TipoEstadoC.getEnum(this.estado) : null;
    }
    public void setEstado(TipoEstadoC estado) {
        this.estado = estado != null ? estado.getValue() : null;
    }

}
