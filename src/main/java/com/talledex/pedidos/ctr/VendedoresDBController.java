/*
 * Persists Vendedores rows in the local SQLite table "vendedores", using one DBMSQLite helper per
 * controller and opening and closing a writable database around each call. Edits decide column by
 * column what to overwrite. The usuario and clave columns follow their own rules, so an empty
 * clave leaves the stored one in place.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Vendedores;

public class VendedoresDBController {

    private DBMSQLite dbm;

    public VendedoresDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    public boolean create(Vendedores vendedor) {
        boolean createSuccessful = false;

        SQLiteDatabase db = dbm.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idvendedor", vendedor.getIdvendedor());
        values.put("idusuario", vendedor.getIdusuario());
        values.put("codigo", vendedor.getCodigo());
        values.put("nombre", vendedor.getNombre());
        values.put("usuario", vendedor.getUsuario());
        values.put("clave", vendedor.getClave());
        // estado is stored as the integer from the enum's getValue, so getEstado must not return
        // null.
        values.put("estado", vendedor.getEstado().getValue());

        long result = db.insert("vendedores", "idvendedor", values);

        db.close();

        if (result != -1)
            createSuccessful = true;

        return createSuccessful;
    }

    /**
     * A plain edit never rewrites usuario unless a new clave comes with it.
     */
    public boolean edit(Vendedores vendedor) {
        return edit(vendedor, false);
    }

    public boolean edit(Vendedores vendedor, boolean isusuario) {

        boolean updateSuccessful = false;
        SQLiteDatabase db = dbm.getWritableDatabase();

        String[] parms = {vendedor.getIdvendedor().toString()};

        ContentValues values = new ContentValues();
        values.put("idusuario", vendedor.getIdusuario());
        values.put("codigo", vendedor.getCodigo());
        values.put("nombre", vendedor.getNombre());
        // A non-empty clave rewrites both clave and usuario. With an empty clave neither is
        // written, unless isusuario is true, in which case only usuario changes and the stored
        // clave is kept. getClave must not return null here.
        if (!vendedor.getClave().isEmpty()) {
            values.put("usuario", vendedor.getUsuario());
            values.put("clave", vendedor.getClave());
        } else if (isusuario) {
            //EDITAR SOLO SI SE MANDA EXPRESAMENTE COMO USUARIO
            values.put("usuario", vendedor.getUsuario());
        }
        values.put("estado", vendedor.getEstado().getValue());

        long result = db.update("vendedores", values, "idvendedor=?", parms);

        db.close();

        if (result > 0)
            updateSuccessful = true;

        return updateSuccessful;
    }

    public boolean destroy(Integer id) {

        return false;

    }

    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("vendedores", null, null);
        db.close();
    }
}
