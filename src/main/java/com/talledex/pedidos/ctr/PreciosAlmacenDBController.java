/*
 * Writes almacen-to-precio links into preciosalmacen, one row per pair, with each method opening
 * and closing the writable database.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.PreciosAlmacen;

public class PreciosAlmacenDBController {
	private DBMSQLite dbm;
	
	public PreciosAlmacenDBController(Context context){
		dbm = new DBMSQLite(context);
	}
	
	public boolean create(PreciosAlmacen precioalmacen){
        SQLiteDatabase db = dbm.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idalmacen", precioalmacen.getIdalmacen());
		values.put("idprecio", precioalmacen.getIdprecio());
		long ret = db.insert("preciosalmacen", null, values);
        db.close();
		return ret!=-1;
	}

	/**
	 * The WHERE clause uses the same two values that are written, so this only reports whether the
	 * pair already exists, returning true when it does.
	 */
	public boolean edit(PreciosAlmacen precioalmacen){
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {precioalmacen.getIdalmacen().toString(), precioalmacen.getIdprecio().toString()};
		ContentValues values = new ContentValues();
		values.put("idalmacen", precioalmacen.getIdalmacen());
		values.put("idprecio", precioalmacen.getIdprecio());
		long ret = db.update("preciosalmacen", values, "idalmacen=? AND idprecio=?", parms);
        db.close();
		return ret>0;
	}

	public boolean destroy(Integer id){
		return false;
	}
	
}
