/*
 * Stores inventory counts in the local SQLite database: a header row in conteoinventario, its
 * lines in detalleconteo, and the next number for the header's document in documentos. Each method
 * opens its own writable connection from the DBMSQLite helper and closes it before returning. The
 * header is written before the lines because its idconteo keys every line. Lines are numbered by
 * orden from 1 in list order.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.ConteoInventario;
import com.talledex.pedidos.ent.DetalleConteo;

import java.util.List;

public class ConteosDBController {
    /**
     * Helper that opens the database; it is created with the controller and used by every method.
     */
    private DBMSQLite dbm;

    public ConteosDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Inserts the header and, when SQLite returned a row id, one detalleconteo row per list entry.
     * The result is true only when the header was stored and the last line insert did not return
     * -1, so an empty list leaves it false. The inserts run without a transaction, so rows written
     * before a failing line stay in place.
     */
    public boolean create(ConteoInventario cabecera, List<DetalleConteo> detallelist) {
        boolean value = false;
        long idconteo;
        long ret;
        int orden;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Document and numero are written only when set, so null values are simply absent from the
        // insert.
        values.put("fecha", cabecera.getStringFecha());
        if (cabecera.getDocumento() != null) {
            values.put("iddocumento", cabecera.getDocumento().getIddocumento());
        }
        if (cabecera.getNumero() != null) {
            values.put("numero", cabecera.getNumero());
        }
        values.put("idalmacen", cabecera.getAlmacen().getIdalmacen());
        values.put("idusuario", cabecera.getIdusuario());
        values.put("observaciones", cabecera.getObservaciones());
        values.put("estado", cabecera.getEstado().getValue());
        // insert returns the new row id, or -1 on failure, and that id becomes the idconteo of
        // every line.
        idconteo = db.insert("conteoinventario", "idconteo", values);
        if (idconteo > 0) {
            values.clear();
            // A list of three lines gives orden 1, 2 and 3.
            orden = 1;
            for (DetalleConteo detalle : detallelist) {
                values.clear();
                values.put("idconteo", idconteo);
                values.put("cantidad", detalle.getCantidad());
                values.put("precio", detalle.getPrecio());
                values.put("idproducto", detalle.getProducto().getIdproducto());
                // A derived product is optional; its product id goes into idderivado only when
                // present.
                if (detalle.getDerivado() != null) {
                    values.put("idderivado", detalle.getDerivado().getIdproducto());
                }
                values.put("orden", orden);
                values.put("observaciones", detalle.getObservaciones());
                ret = db.insert("detalleconteo", null, values);
                value = (ret != -1);
                ++orden;
            }
        }
        // The document counter is bumped only when the header was stored; with numero 14 the
        // stored correlativo becomes 15.
        if (idconteo > 0 && cabecera.getDocumento() != null && cabecera.getDocumento().getCorrelativo() > 0) {
            values.clear();
            // numero must be non-null whenever the document has a positive correlativo, because it
            // is unboxed here.
            values.put("correlativo", cabecera.getNumero() + 1);
            db.update("documentos", values, "iddocumento=" + cabecera.getDocumento().getIddocumento(), null);
        }
        db.close();
        return value;
    }

    /**
     * Updates the header matched by idconteo, then replaces its lines. All existing detalleconteo
     * rows for that id are deleted and the list is reinserted with orden from 1. Lines are touched
     * only when the update matched a row.
     */
    public boolean edit(ConteoInventario cabecera, List<DetalleConteo> detallelist) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        // getIdconteo must be non-null; its string form binds both the update and the delete.
        String[] parms = {cabecera.getIdconteo().toString()};
        ContentValues values = new ContentValues();
        long ret;
        values.put("fecha", cabecera.getStringFecha());
        if (cabecera.getDocumento() != null) {
            values.put("iddocumento", cabecera.getDocumento().getIddocumento());
        }
        if (cabecera.getNumero() != null) {
            values.put("numero", cabecera.getNumero());
        }
        values.put("idalmacen", cabecera.getAlmacen().getIdalmacen());
        values.put("idusuario", cabecera.getIdusuario());
        values.put("observaciones", cabecera.getObservaciones());
        values.put("estado", cabecera.getEstado().getValue());
        ret = db.update("conteoinventario", values, "idconteo=?", parms);
        if (ret > 0) {
            values.clear();
            // Deleting before reinserting means lines dropped from the list disappear and the kept
            // ones are renumbered from 1.
            db.delete("detalleconteo", "idconteo=?", parms);
            int orden = 1;
            for (DetalleConteo detalle : detallelist) {
                values.clear();
                values.put("idconteo", cabecera.getIdconteo());
                values.put("cantidad", detalle.getCantidad());
                values.put("precio", detalle.getPrecio());
                values.put("idproducto", detalle.getProducto().getIdproducto());
                if (detalle.getDerivado() != null) {
                    values.put("idderivado", detalle.getDerivado().getIdproducto());
                }
                values.put("orden", orden);
                values.put("observaciones", detalle.getObservaciones());
                ret = db.insert("detalleconteo", null, values);
                orden++;
            }
        }
        db.close();
        // ret holds the last insert id, or the header update count when the list is empty, so an
        // empty list still reports success and a missing header (count 0) reports failure.
        return ret > 0;
    }

    /**
     * Empties both tables, lines first; the result is true only if at least one header row was
     * deleted.
     */
    public boolean destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("detalleconteo", null, null);
        int ret = db.delete("conteoinventario", null, null);
        db.close();
        return (ret > 0);
    }

    /**
     * Deletes one count's lines and then its header; the result is true when the header row
     * existed.
     */
    public boolean destroy(ConteoInventario cabecera) {
        boolean value = false;
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {cabecera.getIdconteo().toString()};
        db.delete("detalleconteo", "idconteo=?", parms);
        int ret = db.delete("conteoinventario", "idconteo=?", parms);
        if (ret > 0) {
            value = true;
        }
        db.close();
        return value;
    }

    /**
     * Sets the document's correlativo to the count's numero plus one, as create does, but with no
     * condition; numero 7 stores 8. Both documento and numero must be non-null.
     */
    public void editCorrelativo(ConteoInventario cabecera) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("correlativo", cabecera.getNumero() + 1);
        db.update("documentos", values, "iddocumento=" + cabecera.getDocumento().getIddocumento(), null);
        db.close();
    }

}
