package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Clientes;

/**
 * Each method opens and closes its own writable connection. The id comes from the caller.
 */
public class ClientesDBController {

    private DBMSQLite dbm;

    public ClientesDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(Clientes cliente) {
        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = getValues(cliente);
        values.put("idcliente", cliente.getIdcliente());

        long result = db.insert("clientes", "idcliente", values);

        db.close();

        return result != -1;
    }

    public boolean edit(Clientes cliente) {
        SQLiteDatabase db = dbm.getWritableDatabase();

        String[] parms = {cliente.getIdcliente().toString()};
        long result = db.update("clientes", getValues(cliente), "idcliente=?", parms);

        db.close();

        return result > 0;
    }

    private ContentValues getValues(Clientes cliente) {
        ContentValues values = new ContentValues();
        values.put("codigo", cliente.getCodigo());
        values.put("nombre", cliente.getNombre());
        values.put("nit", cliente.getNit());
        values.put("direccion", cliente.getDireccion());
        values.put("telefono", cliente.getTelefono());
        values.put("email", cliente.getEmail());
        values.put("idtipo", cliente.getIdtipo());
        // getEstado() must not be null, or this throws.
        values.put("estado", cliente.getEstado().getValue());
        return values;
    }
}
