/*
 * Stores sales-type operations and their detail lines in the local SQLite database, keeping stock
 * in inventario and each document's next number in documentos in step with them. create and edit
 * run the same number check against other operations of the same document. They then write the
 * header row in operaciones, followed by one detalleoperacion row per list item, numbered from 1
 * in list order. The destroy overloads delete detail rows before headers, and for sales they first
 * add the sold quantities back to inventario. Each method opens its own writable database and
 * closes it on every return path.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.enu.TipoDocumento;
import com.talledex.pedidos.enu.TipoOperacion;

import java.util.List;

public class OperacionesDBController {
    private DBMSQLite dbm;
    /**
     * Used only to show the message when create or edit rejects a number that is already in use.
     */
    private Context context;

    public OperacionesDBController(Context context){
        this.context = context;
        dbm = new DBMSQLite(context);
    }

    /**
     * The header goes in first and its new row id is then stamped on every line. The result is
     * true only when the last line's insert succeeded, so an empty list gives false even though
     * the header was stored and the correlativo advanced.
     */
    public boolean create(Operaciones operacion, List<DetalleOperacion> detallelist){
        boolean value = false;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fecha", operacion.getStringFecha());
        if(operacion.getDocumento() != null) {
            values.put("iddocumento", operacion.getDocumento().getIddocumento());
        }
        Cursor cursor;
        String[] parms;
        // When a document is present this must be non-null, because the lookup below calls
        // toString on it.
        Long newnum = operacion.getNumero();
        boolean valid = operacion.getDocumento() == null;
        // Looks for another operation of the same document with this number. When the document's
        // correlativo is 0 a clash is rejected; otherwise the number is bumped until it is free.
        // For example, with 15 and 16 taken, 15 becomes 17. A sale on hold has no document.
        while(!valid) {
            // Once the operation has an id, its own row is left out of the lookup, so saving it
            // again with its current number does not count as a clash.
            if (operacion.getIdoperacion() != null) {
                parms = new String[]{newnum.toString(), operacion.getDocumento().getIddocumento().toString(), operacion.getIdoperacion().toString()};
                cursor = db.rawQuery("SELECT o.idoperacion FROM operaciones o WHERE o.numero =? AND o.iddocumento =? AND o.idoperacion !=?", parms);
            } else {
                parms = new String[]{newnum.toString(), operacion.getDocumento().getIddocumento().toString()};
                cursor = db.rawQuery("SELECT o.idoperacion FROM operaciones o WHERE o.numero =? AND o.iddocumento =?", parms);
            }
            boolean taken = false;
            if (cursor.moveToFirst()) {
                taken = true;
            }
            cursor.close();
            // With a correlativo of 0 a clash ends the call before anything is written; the
            // database is closed first because this return skips the close at the end.
            if(taken && operacion.getDocumento().getCorrelativo() == 0){
                db.close();
                Toast.makeText(context, "El número de documento ya fue ingresado.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(taken){
                newnum++;
            }else{
                valid=true;
            }
        }
        // The chosen number is written back into the object, so the caller sees any bump, for
        // example 15 becoming 17.
        operacion.setNumero(newnum);
        if(operacion.getNumero() != null) {
            values.put("numero", operacion.getNumero());
        }
        values.put("idalmacen", operacion.getAlmacen().getIdalmacen());
        values.put("idcliente", operacion.getCliente().getIdcliente());
        values.put("idusuario", operacion.getVendedor().getIdusuario());
        values.put("idvendedor", operacion.getVendedor().getIdvendedor());
        values.put("observaciones", operacion.getObservaciones());
        values.put("monto", operacion.getMonto());
        values.put("descuento", operacion.getDescuento());
        values.put("tipo", operacion.getTipo().getValue());
        values.put("formapago", operacion.getFormaPago().getValue());
        if(operacion.getEstado() != null) {
            values.put("estado", operacion.getEstado().getValue());
        }
        values.put("fechacr", operacion.getStringFechaCr());
        values.put("uuid", operacion.getUUID());
        values.put("fechac", operacion.getStringFechaFEL());
        values.put("autorizacion", operacion.getAutorizacion());
        if(operacion.getCertificador() != null) {
            values.put("idcertificador", operacion.getCertificador().getIdcertificador());
        }
        // insert returns the new row id, or -1 on failure, so only a positive id leads on to the
        // lines and the correlativo update.
        long idoperacion = db.insert("operaciones", "idoperacion", values);
        if(idoperacion > 0){
            operacion.setIdoperacion((int) idoperacion);
            values.clear();
            // Line positions start at 1 and follow the list order, whatever orden the items
            // carried before.
            short orden = 1;
            for (DetalleOperacion detalle: detallelist) {
                // Reset for each line, so only the last insert decides the returned value.
                value = false;
                detalle.setIdoperacion((int)idoperacion);
                detalle.setOrden(orden);
                values.clear();
                values.put("idoperacion", detalle.getIdoperacion());
                values.put("orden", detalle.getOrden());
                // Sales lines record only outgoing quantity; entrada is fixed at 0.
                values.put("entrada", 0);
                values.put("salida", detalle.getSalida());
                values.put("costo", detalle.getCosto());
                values.put("precio", detalle.getPrecio());
                values.put("descuento", detalle.getDescuento());
                values.put("idproducto", detalle.getProducto().getIdproducto());
                values.put("observaciones", detalle.getObservaciones());
                // Without a unit id above 0 the column is left out of the insert; the values are
                // cleared for each line, so no earlier line's idunidad is carried over.
                if(detalle.getUnidad() != null && detalle.getUnidad().getIdunidad() > 0){
                    values.put("idunidad", detalle.getUnidad().getIdunidad());
                }
                long ret = db.insert("detalleoperacion", null, values);
                orden++;
                if(ret != -1){
                    value = true;
                    // Stock goes down by salida in the operation's almacen only when the document
                    // is a sale; with no matching inventario row the update changes nothing.
                    if(operacion.getDocumento() != null) {
                        if (operacion.getDocumento().getTipo() == TipoDocumento.VENTA) {
                            db.execSQL("UPDATE inventario SET cantidad = cantidad-? WHERE idproducto=? AND idalmacen=?", new Object[]{
                                    detalle.getSalida(), detalle.getProducto().getIdproducto(), operacion.getAlmacen().getIdalmacen()
                            });
                        }
                    }
                }
            }
        }
        // The document's next number becomes the used number plus one, for example 17 gives 18,
        // once the header was stored.
        if(idoperacion > 0 && operacion.getDocumento() != null) {
            values.clear();
            // Runs even when some line inserts failed, as long as the header was stored.
            values.put("correlativo", operacion.getNumero() + 1);
            db.update("documentos", values, "iddocumento=" + operacion.getDocumento().getIddocumento(), null);
        }
        db.close();
        return value;
    }

    /**
     * Updates the header by id, then replaces every line by deleting and reinserting them. It
     * leaves inventario and documentos unchanged.
     */
    public boolean edit(Operaciones operacion, List<DetalleOperacion> detallelist){
        SQLiteDatabase db = dbm.getWritableDatabase();
        // The operation must already have an id; this also means the number lookup below always
        // takes the branch that excludes the operation's own row.
        String[] parms = {operacion.getIdoperacion().toString()};
		ContentValues values = new ContentValues();
		values.put("fecha", operacion.getStringFecha());
		if(operacion.getDocumento() != null) {
            values.put("iddocumento", operacion.getDocumento().getIddocumento());
        }
        Cursor cursor;
        String[] parms2;
        Long newnum = operacion.getNumero();
        boolean valid = operacion.getDocumento() == null;
        while(!valid) {
            if (operacion.getIdoperacion() != null) {
                parms2 = new String[]{newnum.toString(), operacion.getDocumento().getIddocumento().toString(), operacion.getIdoperacion().toString()};
                cursor = db.rawQuery("SELECT o.idoperacion FROM operaciones o WHERE o.numero =? AND o.iddocumento =? AND o.idoperacion !=?", parms2);
            } else {
                parms2 = new String[]{newnum.toString(), operacion.getDocumento().getIddocumento().toString()};
                cursor = db.rawQuery("SELECT o.idoperacion FROM operaciones o WHERE o.numero =? AND o.iddocumento =?", parms2);
            }
            boolean taken = false;
            if (cursor.moveToFirst()) {
                taken = true;
            }
            cursor.close();
            if(taken && operacion.getDocumento().getCorrelativo() == 0){
                db.close();
                Toast.makeText(context, "El número de documento ya fue ingresado.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(taken){
                newnum++;
            }else{
                valid=true;
            }
        }
        operacion.setNumero(newnum);
        if(operacion.getNumero() != null) {
            values.put("numero", operacion.getNumero());
        }
        values.put("idalmacen", operacion.getAlmacen().getIdalmacen());
		values.put("idcliente", operacion.getCliente().getIdcliente());
        values.put("idusuario", operacion.getVendedor().getIdusuario());
        values.put("idvendedor", operacion.getVendedor().getIdvendedor());
		values.put("observaciones", operacion.getObservaciones());
		values.put("monto", operacion.getMonto());
        values.put("descuento", operacion.getDescuento());
		values.put("tipo", operacion.getTipo().getValue());
        values.put("formapago", operacion.getFormaPago().getValue());
        // Unlike create, estado is read without a null check here, so it must be set.
        values.put("estado", operacion.getEstado().getValue());
        values.put("fechacr", operacion.getStringFechaCr());
        values.put("uuid", operacion.getUUID());
        values.put("fechac", operacion.getStringFechaFEL());
        values.put("autorizacion", operacion.getAutorizacion());
        if(operacion.getCertificador() != null) {
            values.put("idcertificador", operacion.getCertificador().getIdcertificador());
        }
		long ret = db.update("operaciones", values, "idoperacion=?", parms);
		if(ret>0){
            values.clear();
			// Old lines are removed first so the reinserted list is numbered again from 1 without
			// leftover rows.
			db.delete("detalleoperacion", "idoperacion=?", parms);
            int orden = 1;
			for (DetalleOperacion detalle: detallelist){
                values.clear();
				values.put("idoperacion", operacion.getIdoperacion());
				values.put("entrada", 0);
                values.put("salida", detalle.getSalida());
				values.put("costo", detalle.getCosto());
				values.put("precio", detalle.getPrecio());
                values.put("descuento", detalle.getDescuento());
				values.put("idproducto", detalle.getProducto().getIdproducto());
				values.put("orden", orden);
                values.put("observaciones", detalle.getObservaciones());
                if(detalle.getUnidad() != null && detalle.getUnidad().getIdunidad() > 0){
                    values.put("idunidad", detalle.getUnidad().getIdunidad());
                }
				ret = db.insert("detalleoperacion", null, values);
                orden++;
			}
		}
        db.close();
		// ret holds the last insert's result, or the update count when the list is empty; an
		// update count of 0 means no header matched, and returns false.
		return ret>0;
	}

	/**
	 * Deletes every operation of every type, lines first, without restoring any stock; returns
	 * true when at least one header was removed.
	 */
	public boolean destroy(){
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("detalleoperacion", null, null);
		int ret = db.delete("operaciones", null, null);
        db.close();
		return ret>0;
	}

	/**
	 * For sales, each line's salida is first added back to inventario in the almacen stored on its
	 * own header, then lines and headers of that tipo are deleted.
	 */
	public boolean destroy(TipoOperacion tipo){
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {tipo.getValue().toString()};
        if(tipo == TipoOperacion.VENTA) {
            // Column 0 is the header's idalmacen, 1 the product and 2 the quantity, matching the
            // bind order below.
            Cursor cursor = db.rawQuery("SELECT idalmacen, idproducto, salida FROM detalleoperacion d INNER JOIN operaciones o ON d.idoperacion = o.idoperacion " +
                    "WHERE tipo =? ORDER BY d.idoperacion, d.orden", parms);
            if (cursor.moveToFirst()) {
                do {
                    db.execSQL("UPDATE inventario SET cantidad = cantidad+? WHERE idproducto=? AND idalmacen=?", new Object[]{
                            cursor.getDouble(2), cursor.getInt(1), cursor.getInt(0)
                    });
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Lines must be deleted while their headers still exist, because the subquery finds them
        // through operaciones.
        db.delete("detalleoperacion", "idoperacion IN(SELECT idoperacion FROM operaciones WHERE tipo=?)", parms);
		int ret = db.delete("operaciones", "tipo=?", parms);
        db.close();
		return ret>0;
	}

	/**
	 * Removes one operation by id, putting sold quantities back into stock when it is a sale;
	 * returns true only if the header row was deleted.
	 */
	public boolean destroy(Operaciones operacion){
        boolean value = false;
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {operacion.getIdoperacion().toString()};
        Cursor cursor = null;
        if(operacion.getTipo() == TipoOperacion.VENTA) {
            cursor = db.rawQuery("SELECT idproducto, salida FROM detalleoperacion WHERE idoperacion =?", new String[]{operacion.getIdoperacion().toString()});
            if (cursor.moveToFirst()) {
                do {
                    // The almacen comes from the passed object, not from the stored header, so it
                    // must match what was saved.
                    db.execSQL("UPDATE inventario SET cantidad = cantidad+? WHERE idproducto=? AND idalmacen=?", new Object[]{
                            cursor.getDouble(1), cursor.getInt(0), operacion.getAlmacen().getIdalmacen()
                    });
                } while (cursor.moveToNext());
            }
        }
        db.delete("detalleoperacion", "idoperacion=?", parms);
        int ret = db.delete("operaciones", "idoperacion=?", parms);
		if(ret>0){
            value = true;
		}
        if(cursor != null){
            cursor.close();
        }
        db.close();
		return value;
	}

	/**
	 * Sets the document's next number to the operation's number plus one, as create does;
	 * documento and numero must both be set.
	 */
	public void editCorrelativo(Operaciones operacion){
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("correlativo", operacion.getNumero() + 1);
        db.update("documentos", values, "iddocumento=" + operacion.getDocumento().getIddocumento(), null);
        db.close();
	}

}
