/*
 * Keeps the local product catalogue: create and edit copy a product's fields into productos,
 * destroy() clears the catalogue tables, and getProducto rebuilds one product with its unit and
 * its price assignments.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.Precios;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.ent.Unidades;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.enu.TipoPrecio;

import java.util.ArrayList;
import java.util.List;

public class ProductosDBController {
    private DBMSQLite dbm;

    public ProductosDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * The product id is written explicitly; tipo and estado must be non-null because their values
     * are read directly.
     */
    public boolean create(Productos producto) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idproducto", producto.getIdproducto());
        values.put("codigo", producto.getCodigo());
        values.put("codbar", producto.getCodBar());
        values.put("descripcion", producto.getDescripcion());
        values.put("detalle", producto.getDetalle());
        values.put("familia", producto.getFamilia());
        values.put("marca", producto.getMarca());
        values.put("categoria", producto.getCategoria());
        values.put("costo", producto.getCosto());
        values.put("idunidad", producto.getIdunidad());
        values.put("idraiz", producto.getIdraiz());
        values.put("tipo", producto.getTipo().getValue());
        values.put("estado", producto.getEstado().getValue());
        values.put("idimpuesto", producto.getIdimpuesto());
        long ret = db.insert("productos", "idproducto", values);
        db.close();
        return ret != -1;
    }

    public boolean edit(Productos producto) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {producto.getIdproducto().toString()};
        ContentValues values = new ContentValues();
        values.put("codigo", producto.getCodigo());
        values.put("codbar", producto.getCodBar());
        values.put("descripcion", producto.getDescripcion());
        values.put("detalle", producto.getDetalle());
        values.put("familia", producto.getFamilia());
        values.put("marca", producto.getMarca());
        values.put("categoria", producto.getCategoria());
        values.put("costo", producto.getCosto());
        values.put("idunidad", producto.getIdunidad());
        values.put("idraiz", producto.getIdraiz());
        values.put("tipo", producto.getTipo().getValue());
        values.put("estado", producto.getEstado().getValue());
        values.put("idimpuesto", producto.getIdimpuesto());
        long ret = db.update("productos", values, "idproducto=?", parms);
        db.close();
        return ret > 0;
    }

    public boolean destroy(Integer id) {
        return false;
    }

    /**
     * Rows that refer to products and prices, in preciosalmacen and asignacionprecios, are deleted
     * before productos and precios, and unidades goes last.
     */
    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("preciosalmacen", null, null);
        db.delete("asignacionprecios", null, null);
        db.delete("productos", null, null);
        db.delete("precios", null, null);
        db.delete("unidades", null, null);
        db.close();
    }

    /**
     * Returns null when no product has this id; otherwise returns a product with its unit, if any,
     * and a price list that may be empty.
     */
    public Productos getProducto(int id) {
        Productos producto = null;
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT codigo, p.descripcion, familia, marca, categoria, detalle, costo, idraiz, 0, p.idunidad, u.descripcion, u.unidades, u.decimales FROM productos p " +
                "LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad WHERE idproducto = " + id, null);
        if (cursor.moveToFirst()) {
            Unidades unidad = null;
            // The LEFT JOIN keeps products without a unit; a unit object is built only when the
            // product's own idunidad is not null.
            if(!cursor.isNull(9)) {
                unidad = new Unidades(cursor.getInt(9), cursor.getString(10), cursor.getDouble(11), cursor.getInt(12));
            }
            producto = new Productos();
            producto.setIdproducto(id);
            producto.setCodigo(cursor.getString(0));
            producto.setDescripcion(cursor.getString(1));
            producto.setFamilia(cursor.getString(2));
            producto.setMarca(cursor.getString(3));
            producto.setCategoria(cursor.getString(4));
            producto.setDetalle(cursor.getString(5));
            producto.setCosto(cursor.getDouble(6));
            producto.setUnidad(unidad);
            // estado is not read from the row; every product loaded here is marked HABILITADO.
            producto.setEstado(TipoEstado.HABILITADO);
            // When idraiz is null the setter is skipped, so the field keeps the default that
            // Productos gives it.
            if(!cursor.isNull(7)) {
                producto.setIdraiz(cursor.getInt(7));
            }
            //precios
            Cursor cursor2 = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc FROM asignacionprecios a " +
                    "INNER JOIN precios p ON a.idprecio = p.idprecio WHERE idproducto = " + producto.getIdproducto() + " ORDER BY a.valor DESC", null);
            List<AsignacionPrecios> precioslist = new ArrayList<>();
            AsignacionPrecios precioasig;
            Precios precio;
            if (cursor2.moveToFirst()) {
                do {
                    precioasig = new AsignacionPrecios();
                    precioasig.setValor(cursor2.getDouble(0));
                    precioasig.setCantidadMin(cursor2.getDouble(1));
                    precioasig.setPreo(cursor2.getInt(2));
                    precioasig.setIdProducto(cursor2.getInt(3));
                    precio = new Precios();
                    precio.setIdprecio(cursor2.getInt(4));
                    precio.setDescripcion(cursor2.getString(5));
                    precio.setValor(cursor2.getDouble(6));
                    precio.setDescuento(cursor2.getDouble(7));
                    precio.setTipo(TipoPrecio.getEnum(cursor2.getInt(8)));
                    precio.setIdtipoc(cursor2.getInt(9));
                    precioasig.setPrecio(precio);
                    precioasig.setIdPrecio(precio.getIdprecio());
                    precioslist.add(precioasig);
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            // Set even when no rows came back, so a found product gets an empty list rather than
            // none.
            producto.setPrecios(precioslist);
        }
        cursor.close();
        db.close();
        return producto;
    }
}
