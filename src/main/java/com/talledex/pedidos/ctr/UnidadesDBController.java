/*
 * Stores Unidades records in the local SQLite table "unidades". Each call opens a writable
 * database from the controller's own DBMSQLite helper and closes it before returning. create
 * inserts records and edit changes them in place, and both are keyed by idunidad.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Unidades;

public class UnidadesDBController {

    private DBMSQLite dbm;

    public UnidadesDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * All five columns are written, the id included. The result is true unless insert reports -1.
     */
    public boolean create(Unidades unidad) {

        boolean createSuccessful = false;

        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idunidad", unidad.getIdunidad());
        values.put("simbolo", unidad.getSimbolo());
        values.put("descripcion", unidad.getDescripcion());
        values.put("unidades", unidad.getUnidades());
        values.put("decimales", unidad.getDecimales());

        long result = db.insert("unidades", "idunidad", values);

        db.close();

        if (result != -1)
            createSuccessful = true;

        return createSuccessful;
    }

    /**
     * idunidad is used only in the where clause and is not put into the values, so this method
     * never changes the key of an existing row. It returns true when at least one row matched.
     */
    public boolean edit(Unidades unidad) {

        boolean updateSuccessful = false;
        SQLiteDatabase db = dbm.getWritableDatabase();

        String[] parms = {unidad.getIdunidad().toString()};

        ContentValues values = new ContentValues();
        values.put("simbolo", unidad.getSimbolo());
        values.put("descripcion", unidad.getDescripcion());
        values.put("unidades", unidad.getUnidades());
        values.put("decimales", unidad.getDecimales());

        long result = db.update("unidades", values, "idunidad=?", parms);

        db.close();

        if (result > 0)
            updateSuccessful = true;

        return updateSuccessful;
    }

    public boolean destroy(Integer id) {

        return false;

    }

}
