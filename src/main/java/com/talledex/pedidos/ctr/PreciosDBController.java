/*
 * Inserts and updates rows of the precios table from Precios objects, with each call opening and
 * closing the writable database. Ids come from the caller rather than from SQLite.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Precios;

public class PreciosDBController {
	private DBMSQLite dbm;

    public PreciosDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Writes the caller's idprecio explicitly; a failed insert returns -1 and gives false.
     */
    public boolean create(Precios precio){
        SQLiteDatabase db = dbm.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idprecio", precio.getIdprecio());
		values.put("descripcion", precio.getDescripcion());
		values.put("valor", precio.getValor());
		values.put("descuento", precio.getDescuento());
        values.put("tipo", precio.getTipo().getValue());
		values.put("formula", precio.getFormula());
		values.put("idraiz", precio.getRaiz());
		values.put("idtipoc", precio.getIdtipoc());
		long ret = db.insert("precios", "idprecio", values);
        db.close();
		return ret!=-1;
	}

	/**
	 * idprecio is used only to find the row and must be non-null; returns true when at least one
	 * row matched.
	 */
	public boolean edit(Precios precio){
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {precio.getIdprecio().toString()};
		ContentValues values = new ContentValues();
		values.put("descripcion", precio.getDescripcion());
		values.put("valor", precio.getValor());
		values.put("descuento", precio.getDescuento());
        values.put("tipo", precio.getTipo().getValue());
        values.put("formula", precio.getFormula());
		// The column idraiz is filled from getRaiz, as in create.
		values.put("idraiz", precio.getRaiz());
		values.put("idtipoc", precio.getIdtipoc());
		long ret = db.update("precios", values, "idprecio=?", parms);
        db.close();
		return ret>0;
	}
	
	public boolean destroy(Integer id){
		return false;
	}

}
