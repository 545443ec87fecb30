/*
 * Writes Empresas entities to the local empresas table. create inserts every field with the
 * entity's own idempresa, edit rewrites every field except the key, and destroy empties the table.
 * Each method takes a writable connection from DBMSQLite and closes it before returning. create
 * reports failure through insert's -1 and edit through a zero row count.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Empresas;

public class EmpresasDBController {

    private DBMSQLite dbm;

    public EmpresasDBController(Context context) {
        dbm = new DBMSQLite(context);
    }

    /**
     * Some columns differ from the getters: nombrecom takes getNombreComercial, codigopos takes
     * getCodigoPostal, and fechaven takes getStringFechaVen. estado is stored as its getValue
     * code.
     */
    public boolean create(Empresas empresa) {
        long ret;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idempresa", empresa.getIdempresa());
        values.put("codigo", empresa.getCodigo());
        values.put("nombre", empresa.getNombre());
        values.put("nombrecom", empresa.getNombreComercial());
        values.put("nit", empresa.getNit());
        values.put("afiliacioniva", empresa.getAfiliacionIVA());
        values.put("direccion", empresa.getDireccion());
        values.put("municipio", empresa.getMunicipio());
        values.put("departamento", empresa.getDepartamento());
        values.put("pais", empresa.getPais());
        values.put("email", empresa.getEmail());
        values.put("codigopos", empresa.getCodigoPostal());
        values.put("apikey", empresa.getApiKey());
        values.put("token", empresa.getToken());
        values.put("usuario", empresa.getUsuario());
        values.put("frases", empresa.getFrases());
        values.put("fechaven", empresa.getStringFechaVen());
        values.put("idcertificador", empresa.getIdcertificador());
        values.put("estado", empresa.getEstado().getValue());
        ret = db.insert("empresas", "idempresa", values);
        db.close();
        return ret != -1;
    }

    /**
     * Updates the row whose idempresa matches. The key itself is not rewritten, so it cannot be
     * changed here. Returns false when no row has that id.
     */
    public boolean edit(Empresas empresa) {
        SQLiteDatabase db = dbm.getWritableDatabase();
        // idempresa must be non-null, since its string form is the bound argument.
        String[] parms = {empresa.getIdempresa().toString()};
        ContentValues values = new ContentValues();
        values.put("codigo", empresa.getCodigo());
        values.put("nombre", empresa.getNombre());
        values.put("nombrecom", empresa.getNombreComercial());
        values.put("nit", empresa.getNit());
        values.put("afiliacioniva", empresa.getAfiliacionIVA());
        values.put("direccion", empresa.getDireccion());
        values.put("municipio", empresa.getMunicipio());
        values.put("departamento", empresa.getDepartamento());
        values.put("pais", empresa.getPais());
        values.put("email", empresa.getEmail());
        values.put("codigopos", empresa.getCodigoPostal());
        values.put("apikey", empresa.getApiKey());
        values.put("token", empresa.getToken());
        values.put("usuario", empresa.getUsuario());
        values.put("frases", empresa.getFrases());
        values.put("fechaven", empresa.getStringFechaVen());
        values.put("idcertificador", empresa.getIdcertificador());
        values.put("estado", empresa.getEstado().getValue());
        long ret = db.update("empresas", values, "idempresa=?", parms);
        db.close();
        return ret > 0;
    }

    /**
     * Deletes every company row and reports no count.
     */
    public void destroy() {
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("empresas", null, null);
        db.close();
    }   // destroy
}
