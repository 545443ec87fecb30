/*
 * Keeps the local documentos table in step with Documentos entities. It can insert a document with
 * its given id, update it by iddocumento, advance its correlativo by one, or clear the table. Each
 * call opens and closes its own writable connection from DBMSQLite. Whether an edit overwrites
 * correlativo depends on the session's application type.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Documentos;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.sis.Sesion;

public class DocumentosDBController {

    private DBMSQLite dbm;

    public DocumentosDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Stores the entity's own iddocumento instead of letting SQLite assign one, and writes tipodte
     * only when it is set. Returns false when insert reports -1.
     */
    public boolean create(Documentos documento) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("iddocumento", documento.getIddocumento());
        values.put("descripcion", documento.getDescripcion());
        values.put("serie", documento.getSerie());
        values.put("correlativo", documento.getCorrelativo());
        values.put("doco", documento.getDoco());
        values.put("tipo", documento.getTipo().getValue());
        if (documento.getTipoDTE() != null) {
            values.put("tipodte", documento.getTipoDTE().getValue());
        }
        values.put("estado", documento.getEstado().getValue());
        long ret = db.insert("documentos", "iddocumento", values);
        db.close();
        return ret != -1;
    }

    public boolean edit(Documentos documento) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {documento.getIddocumento().toString()};
        ContentValues values = new ContentValues();
        values.put("descripcion", documento.getDescripcion());
        values.put("serie", documento.getSerie());
        values.put("doco", documento.getDoco());
        values.put("tipo", documento.getTipo().getValue());
        if (documento.getTipoDTE() != null) {
            values.put("tipodte", documento.getTipoDTE().getValue());
        }
        values.put("estado", documento.getEstado().getValue());
        // Only the PEDIDOS application overwrites correlativo from the entity; otherwise the
        // stored value is left unchanged.
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS) {
            values.put("correlativo", documento.getCorrelativo());
        }
        long ret = db.update("documentos", values, "iddocumento=?", parms);
        db.close();
        return (ret > 0);
    }

    /**
     * Writes the entity's correlativo plus one, so a document at 41 is stored as 42. The entity
     * itself is not changed. Returns true when a row matched.
     */
    public boolean updateCorrelativo(Documentos documento) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        String[] parms = {documento.getIddocumento().toString()};
        ContentValues values = new ContentValues();
        values.put("correlativo", documento.getCorrelativo()+1);
        long ret = db.update("documentos", values, "iddocumento=?", parms);
        db.close();
        return ret > 0;
    }

    public boolean destroy(Integer id) {
        return false;
    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("documentos", null, null);
        db.close();
    }

}
