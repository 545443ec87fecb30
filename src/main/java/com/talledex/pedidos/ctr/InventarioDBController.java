/*
 * Stores stock per product and warehouse in the local inventario table, where a row is found by
 * the pair idproducto and idalmacen rather than by a single id. create inserts a row, edit
 * rewrites the row for that pair, and destroy with no argument empties the table. Each method
 * opens and closes its own writable connection.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Inventario;

public class InventarioDBController {

    private DBMSQLite dbm;

    public InventarioDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(Inventario inventario) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        long ret;
        ContentValues values = new ContentValues();
        values.put("idalmacen", inventario.getIdalmacen());
        values.put("idproducto", inventario.getIdproducto());
        values.put("cantidad", inventario.getCantidad());
        values.put("costo", inventario.getCosto());
        values.put("fechaven", inventario.getStringFecha());
        // No nullColumnHack is passed because values always holds the five columns; -1 means the
        // insert failed.
        ret = db.insert("inventario", null, values);
        db.close();
        return ret != -1;
    }

    public boolean edit(Inventario inventario) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        // The order of these arguments must match the placeholders below: product first, then
        // warehouse. Both ids must be non-null.
        String[] parms = {inventario.getIdproducto().toString(), inventario.getIdalmacen().toString()};
        ContentValues values = new ContentValues();
        // The key columns are written back with the same values, so the pair stays the same and
        // only cantidad, costo and fechaven change.
        values.put("idalmacen", inventario.getIdalmacen());
        values.put("idproducto", inventario.getIdproducto());
        values.put("cantidad", inventario.getCantidad());
        values.put("costo", inventario.getCosto());
        values.put("fechaven", inventario.getStringFecha());
        long ret = db.update("inventario", values, "idproducto=? AND idalmacen=?", parms);
        db.close();
        return ret > 0;
    }

    public boolean destroy(Integer id) {
        return false;
    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("inventario", null, null);
        db.close();
    }
}
