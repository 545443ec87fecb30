/*
 * Writes Impuestos entities to the local impuestos table. create inserts all fields with the
 * entity's own idimpuesto, edit rewrites the other fields of the row with that id, and destroy
 * deletes all rows. Each method opens a writable connection from DBMSQLite and closes it before
 * returning.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Impuestos;

public class ImpuestosDBController {
    private DBMSQLite dbm;

    public ImpuestosDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(Impuestos impuesto) {
        long ret;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idimpuesto", impuesto.getIdimpuesto());
        values.put("codigoug", impuesto.getCodigoUG());
        values.put("nombre", impuesto.getNombre());
        values.put("valor", impuesto.getValor());
        // tipo and estado are stored through their getValue codes, not as names.
        values.put("tipo", impuesto.getTipo().getValue());
        values.put("frases", impuesto.getFrases());
        values.put("estado", impuesto.getEstado().getValue());
        ret = db.insert("impuestos", "idimpuesto", values);
        db.close();
        return ret != -1;
    }

    /**
     * Returns true when a row with this idimpuesto existed and was updated; getIdimpuesto must be
     * non-null.
     */
    public boolean edit(Impuestos impuesto) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {impuesto.getIdimpuesto().toString()};
        ContentValues values = new ContentValues();
        values.put("codigoug", impuesto.getCodigoUG());
        values.put("nombre", impuesto.getNombre());
        values.put("valor", impuesto.getValor());
        values.put("tipo", impuesto.getTipo().getValue());
        values.put("frases", impuesto.getFrases());
        values.put("estado", impuesto.getEstado().getValue());
        long ret = db.update("impuestos", values, "idimpuesto=?", parms);
        db.close();
        return ret > 0;
    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("impuestos", null, null);
        db.close();
    }

}
