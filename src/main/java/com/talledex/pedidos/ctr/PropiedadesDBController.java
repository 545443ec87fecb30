/*
 * Writes Propiedades rows to the local SQLite table "propiedades" through a DBMSQLite helper that
 * each controller creates for itself. Each method opens a writable database, runs one insert,
 * update or delete, and closes the database before it returns. No connection is held between
 * calls, so callers need no setup beyond the constructor.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Propiedades;

public class PropiedadesDBController {

    private DBMSQLite dbm;

    public PropiedadesDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Returns true only when SQLite reports a row id, because insert returns -1 on failure instead
     * of throwing, for example on a constraint conflict.
     */
    public boolean create(Propiedades propiedad) {

        boolean createSuccessful = false;

        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idpropiedad", propiedad.getIdpropiedad());
        values.put("descripcion", propiedad.getDescripcion());
        values.put("valor",propiedad.getValor());

        long result = db.insert("propiedades", "idpropiedad", values);

        db.close();

        if (result != -1)
            createSuccessful = true;

        return createSuccessful;
    }

    /**
     * Rewrites all three columns of the row whose idpropiedad matches. update returns the number
     * of matched rows, so false means no row has that id.
     */
    public boolean edit(Propiedades propiedad) {

        boolean updateSuccessful = false;
        SQLiteDatabase db = dbm.getWritableDatabase();

        String[] parms = {propiedad.getIdpropiedad().toString()};

        ContentValues values = new ContentValues();
        values.put("idpropiedad", propiedad.getIdpropiedad());
        values.put("descripcion", propiedad.getDescripcion());
        values.put("valor",propiedad.getValor());

        long result = db.update("propiedades", values, "idpropiedad=?", parms);

        db.close();

        if (result > 0)
            updateSuccessful = true;

        return updateSuccessful;
    }

    /**
     * Empties the whole table, because both the where clause and its arguments are null.
     */
    public void destroy() {

        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("propiedades", null, null);
        db.close();
    }
}
