/*
 * Keeps the local monedas table in step with Monedas entities. It inserts a currency with the
 * entity's own idmoneda, updates code, description, symbol and state by that id, or deletes every
 * row. Each method takes a writable connection from DBMSQLite and closes it before returning.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Monedas;

public class MonedasDBController {

    private DBMSQLite dbm;

    public MonedasDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Returns true unless insert reports -1; estado is stored as its getValue code.
     */
    public boolean create(Monedas moneda) {
        long ret;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idmoneda", moneda.getIdmoneda());
        values.put("codigo", moneda.getCodigo());
        values.put("descripcion", moneda.getDescripcion());
        values.put("simbolo", moneda.getSimbolo());
        values.put("estado", moneda.getEstado().getValue());
        ret = db.insert("monedas", "idmoneda", values);
        db.close();
        return ret != -1;
    }

    /**
     * idmoneda must be non-null; the result is false when no row has that id.
     */
    public boolean edit(Monedas moneda) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {moneda.getIdmoneda().toString()};
        ContentValues values = new ContentValues();
        values.put("codigo", moneda.getCodigo());
        values.put("descripcion", moneda.getDescripcion());
        values.put("simbolo", moneda.getSimbolo());
        values.put("estado", moneda.getEstado().getValue());
        long ret = db.update("monedas", values, "idmoneda=?", parms);
        db.close();
        return ret > 0;
    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("monedas", null, null);
        db.close();
    }
}
