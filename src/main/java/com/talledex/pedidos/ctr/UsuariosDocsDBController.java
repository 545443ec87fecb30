/*
 * Keeps pairs of idusuario and iddocumento in the local SQLite table "usuariosdocs". Rows are
 * added one at a time or cleared all at once, and each call opens and closes its own writable
 * database.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.UsuariosDocs;

public class UsuariosDocsDBController {

    private DBMSQLite dbm;

    public UsuariosDocsDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(UsuariosDocs usuariodocs) {
        boolean createSuccessful = false;

        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idusuario", usuariodocs.getIdusuario());
        values.put("iddocumento", usuariodocs.getIddocumento());

        // Passing null as the second argument works here because values always holds both columns.
        // A -1 result marks a failed insert.
        long result = db.insert("usuariosdocs", null, values);

        db.close();

        if (result != -1)
            createSuccessful = true;

        return createSuccessful;
    }

    public boolean edit(UsuariosDocs usuariodocs) {

        return false;

    }

    public boolean destroy(Integer id) {
        return false;
    }

    /**
     * Deletes every row, since no where clause is given.
     */
    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("usuariosdocs", null, null);
        db.close();
    }

}
