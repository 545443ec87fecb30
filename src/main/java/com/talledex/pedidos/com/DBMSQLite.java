package com.talledex.pedidos.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Master data comes from the back-end, so an upgrade drops and
 * recreates every table. Ids that inserts leave out (operaciones, conteoinventario) are rowids.
 */
public class DBMSQLite extends SQLiteOpenHelper {

    private static final String DB_NAME = "pedidos.db";
    private static final int DB_VERSION = 1;

    private static final String[] TABLES = {
            "CREATE TABLE propiedades (idpropiedad INTEGER PRIMARY KEY, descripcion TEXT, valor TEXT)",
            "CREATE TABLE unidades (idunidad INTEGER PRIMARY KEY, simbolo TEXT, descripcion TEXT, unidades REAL, decimales INTEGER)",
            "CREATE TABLE impuestos (idimpuesto INTEGER PRIMARY KEY, codigoug INTEGER, nombre TEXT, valor REAL, tipo INTEGER, frases TEXT, estado INTEGER)",
            "CREATE TABLE monedas (idmoneda INTEGER PRIMARY KEY, codigo TEXT, descripcion TEXT, simbolo TEXT, estado INTEGER)",
            "CREATE TABLE certificadores (idcertificador INTEGER PRIMARY KEY, nombre TEXT, nit TEXT, estado INTEGER)",
            "CREATE TABLE empresas (idempresa INTEGER PRIMARY KEY, codigo INTEGER, nombre TEXT, nombrecom TEXT, nit TEXT, afiliacioniva TEXT, direccion TEXT, municipio TEXT, departamento TEXT, pais TEXT, email TEXT, codigopos TEXT, apikey TEXT, token TEXT, usuario TEXT, frases TEXT, fechaven TEXT, idcertificador INTEGER, estado INTEGER)",
            "CREATE TABLE almacenes (idalmacen INTEGER PRIMARY KEY, descripcion TEXT, tipo INTEGER, idempresa INTEGER, estado INTEGER)",
            "CREATE TABLE cajas (idcaja INTEGER PRIMARY KEY, descripcion TEXT, tipo INTEGER, estado INTEGER)",
            "CREATE TABLE documentos (iddocumento INTEGER PRIMARY KEY, descripcion TEXT, serie TEXT, correlativo INTEGER, doco TEXT, tipo INTEGER, tipodte INTEGER, estado INTEGER)",
            "CREATE TABLE usuariosdocs (idusuario INTEGER, iddocumento INTEGER)",
            "CREATE TABLE vendedores (idvendedor INTEGER PRIMARY KEY, idusuario INTEGER, codigo TEXT, nombre TEXT, usuario TEXT, clave TEXT, estado INTEGER)",
            "CREATE TABLE clientes (idcliente INTEGER PRIMARY KEY, codigo TEXT, nombre TEXT, nit TEXT, direccion TEXT, telefono TEXT, email TEXT, idtipo INTEGER, estado INTEGER)",
            "CREATE TABLE asignacionclientes (idvendedor INTEGER, idcliente INTEGER)",
            "CREATE TABLE productos (idproducto INTEGER PRIMARY KEY, codigo TEXT, codbar TEXT, descripcion TEXT, detalle TEXT, familia TEXT, marca TEXT, categoria TEXT, costo REAL, idunidad INTEGER, idraiz INTEGER, tipo INTEGER, estado INTEGER, idimpuesto INTEGER)",
            "CREATE TABLE precios (idprecio INTEGER PRIMARY KEY, descripcion TEXT, valor REAL, descuento REAL, tipo INTEGER, formula TEXT, idraiz INTEGER, idtipoc INTEGER)",
            "CREATE TABLE asignacionprecios (idprecio INTEGER, idproducto INTEGER, valor REAL, cantidadmin REAL, preo INTEGER, idunidad INTEGER)",
            "CREATE TABLE preciosalmacen (idalmacen INTEGER, idprecio INTEGER)",
            "CREATE TABLE inventario (idalmacen INTEGER, idproducto INTEGER, cantidad REAL, costo REAL, fechaven TEXT)",
            "CREATE TABLE operaciones (idoperacion INTEGER PRIMARY KEY, fecha TEXT, fechacr TEXT, iddocumento INTEGER, numero INTEGER, idalmacen INTEGER, idcliente INTEGER, idusuario INTEGER, idvendedor INTEGER, observaciones TEXT, monto REAL, descuento REAL, tipo INTEGER, formapago INTEGER, estado INTEGER, uuid TEXT, fechac TEXT, autorizacion TEXT, idcertificador INTEGER)",
            "CREATE TABLE detalleoperacion (idoperacion INTEGER, orden INTEGER, entrada REAL, salida REAL, costo REAL, precio REAL, descuento REAL, idproducto INTEGER, observaciones TEXT, idunidad INTEGER, impuesto1 REAL, impuesto2 REAL)",
            "CREATE TABLE conteoinventario (idconteo INTEGER PRIMARY KEY, fecha TEXT, iddocumento INTEGER, numero INTEGER, idalmacen INTEGER, idusuario INTEGER, observaciones TEXT, estado INTEGER)",
            "CREATE TABLE detalleconteo (idconteo INTEGER, orden INTEGER, cantidad REAL, precio REAL, idproducto INTEGER, idderivado INTEGER, observaciones TEXT)"
    };

    public DBMSQLite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table.split(" ")[2]);
        }
        onCreate(db);
    }
}
