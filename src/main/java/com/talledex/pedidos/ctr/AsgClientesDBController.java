package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.AsignacionClientes;

/**
 * This is a link table between sellers and clients.
 */
public class AsgClientesDBController {

    private DBMSQLite dbm;

    public AsgClientesDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(AsignacionClientes asignacion) {
        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idvendedor", asignacion.getIdvendedor());
        values.put("idcliente", asignacion.getIdcliente());

        long result = db.insert("asignacionclientes", null, values);

        db.close();

        return result != -1;
    }
}
