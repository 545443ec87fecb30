package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Inventario;

/**
 * Local stock per product and warehouse; rows are matched by the pair idproducto and idalmacen.
 */
public class InventarioDBController {

    private DBMSQLite dbm;

    public InventarioDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * No conflict column is passed, so a row with every value null fails to insert.
     */
    public boolean create(Inventario rs) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        long ret;
        ContentValues values = new ContentValues();
        values.put("idalmacen", rs.getIdalmacen());
        values.put("idproducto", rs.getIdproducto());
        values.put("cantidad", rs.getCantidad());
        values.put("costo", rs.getCosto());
        values.put("fechaven", rs.getStringFecha());
        ret = db.insert("inventario", null, values);
        db.close();
        return ret != -1;
    }

    /**
     * The parameter order matches the where clause: product first, then warehouse.
     */
    public boolean edit(Inventario rs) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {rs.getIdproducto().toString(), rs.getIdalmacen().toString()};
        ContentValues values = new ContentValues();
        values.put("idalmacen", rs.getIdalmacen());
        values.put("idproducto", rs.getIdproducto());
        values.put("cantidad", rs.getCantidad());
        values.put("costo", rs.getCosto());
        values.put("fechaven", rs.getStringFecha());
        // Returns false when the product has no row in that warehouse; no row is created.
        long ret = db.update("inventario", values, "idproducto=? AND idalmacen=?", parms);
        db.close();
        return ret > 0;
    }

    /**
     * Always returns false without deleting anything.
     */
    public boolean destroy(Integer id) {
        return false;
    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("inventario", null, null);
        db.close();
    }
}
