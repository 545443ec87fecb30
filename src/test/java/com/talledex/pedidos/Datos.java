/*
 * Test fixture that writes a fixed catalogue into the app's SQLite database and builds matching
 * in-memory sales and lines. sembrar inserts every row through one writable DBMSQLite handle, then
 * stores the warehouse and register in default preferences. sql and valor open and close their own
 * handle on each call; valor returns the first column of the first row. operacion and linea take
 * the warehouse and unit from the Sesion singleton, so they reflect whatever the session has
 * loaded. The shared id constants keep the tests, the seeded rows and the built entities in
 * agreement.
 */
package com.talledex.pedidos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Documentos;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.enu.TipoFormaPago;
import com.talledex.pedidos.enu.TipoOperacion;
import com.talledex.pedidos.sis.Sesion;

import java.util.Date;

/**
 * What the catalogue download would have stored: one company with its certifier, a warehouse,
 * a cash register, documents for orders, sales and counts, a seller, two products with stock.
 */
public class Datos {

    /**
     * Ids shared by the seeded rows, the built entities and the tests' assertions.
     */
    public static final int VENDEDOR = 5, USUARIO = 10, ALMACEN = 1, CAJA = 1;
    public static final int DOC_PEDIDO = 1, DOC_VENTA = 2, DOC_CONTEO = 3, DOC_FACTURA = 4;

    /** certificador: the TipoCertificador value of the company's certifier, or 0 for none. */
    public static void sembrar(Context context, int certificador) {
        // One handle serves every insert and is closed once they are done.
        SQLiteDatabase db = new DBMSQLite(context).getWritableDatabase();
        sql(db, "INSERT INTO propiedades VALUES (?,?,?)", 1, "codigodb", "1");
        // The 12% iva is the rate behind the tax of 12 on a 112 line in CertificacionTest.
        sql(db, "INSERT INTO propiedades VALUES (?,?,?)", 2, "iva", "12");
        sql(db, "INSERT INTO propiedades VALUES (?,?,?)", 3, "decimalesp", "2");
        sql(db, "INSERT INTO unidades VALUES (?,?,?,?,?)", 1, "U", "Unidad", 1.0, 0);
        // The dozen unit carries a factor of 12 against the single unit.
        sql(db, "INSERT INTO unidades VALUES (?,?,?,?,?)", 2, "DOC", "Docena", 12.0, 0);
        // The certificadores row is written only for a positive value, and the company's
        // idcertificador is left null otherwise.
        if (certificador > 0) {
            sql(db, "INSERT INTO certificadores VALUES (?,?,?,?)", certificador, "Certificador", "12521337", 1);
        }
        // The apikey llave-1, token token-1 and usuario MARTILLO are the credentials
        // CertificadorStub is given in CertificacionTest.
        sql(db, "INSERT INTO empresas (idempresa, codigo, nombre, nombrecom, nit, afiliacioniva, direccion, municipio, "
                + "departamento, pais, email, codigopos, apikey, token, usuario, frases, idcertificador, estado) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 1, 1, "Ferreteria El Martillo, S.A.", "El Martillo",
                "1234567K", "GEN", "6a avenida 1-20 zona 1", "Guatemala", "Guatemala", "GT", "ventas@martillo.gt",
                "01001", "llave-1", "token-1", "MARTILLO", "1-1", certificador > 0 ? certificador : null, 1);
        sql(db, "INSERT INTO almacenes VALUES (?,?,?,?,?)", ALMACEN, "Sala central", 2, 1, 1);
        sql(db, "INSERT INTO cajas VALUES (?,?,?,?)", CAJA, "Caja 1", 1, 1);
        // The documents differ in their sixth and seventh columns. Datos.operacion copies these
        // for orders (7) and the other types (2), with 1 only for the invoice.
        sql(db, "INSERT INTO documentos VALUES (?,?,?,?,?,?,?,?)", DOC_PEDIDO, "PEDIDO", "P", 1, null, 7, 0, 1);
        sql(db, "INSERT INTO documentos VALUES (?,?,?,?,?,?,?,?)", DOC_VENTA, "VENTA", "V", 1, null, 2, 0, 1);
        sql(db, "INSERT INTO documentos VALUES (?,?,?,?,?,?,?,?)", DOC_CONTEO, "CONTEO", "C", 1, null, 20, 0, 1);
        sql(db, "INSERT INTO documentos VALUES (?,?,?,?,?,?,?,?)", DOC_FACTURA, "FACTURA", "F", 1, null, 2, 1, 1);
        // The user gets every document id from 1 to 4.
        for (int doc = DOC_PEDIDO; doc <= DOC_FACTURA; doc++) {
            sql(db, "INSERT INTO usuariosdocs VALUES (?,?)", USUARIO, doc);
        }
        // The login ana with password secreto is the one InicioTest.ingresar uses in ClienteTest.
        sql(db, "INSERT INTO vendedores VALUES (?,?,?,?,?,?,?)", VENDEDOR, USUARIO, "V01", "Ana Lopez", "ana", "secreto", 1);
        // Client 1 has code C01 and NIT 4455667, which ClienteTest uses for search and for the
        // duplicate check.
        sql(db, "INSERT INTO clientes VALUES (?,?,?,?,?,?,?,?,?)", 1, "C01", "Juan Perez", "4455667", "Zona 1", "55550000", null, 1, 1);
        sql(db, "INSERT INTO productos (idproducto, codigo, codbar, descripcion, detalle, familia, marca, categoria, costo, "
                + "idunidad, tipo, estado) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", 1, "MAR01", "7401", "Martillo de una",
                "Mango de madera", "HERRAMIENTAS", "TRUPER", "MANUALES", 50.0, 1, 1, 1);
        sql(db, "INSERT INTO productos (idproducto, codigo, codbar, descripcion, detalle, familia, marca, categoria, costo, "
                + "idunidad, tipo, estado) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", 2, "CLA01", "7402", "Clavo de 2 pulgadas",
                "Caja", "FIJACION", "FIERRO", "CONSUMIBLES", 0.5, 1, 1, 1);
        sql(db, "INSERT INTO precios VALUES (?,?,?,?,?,?,?,?)", 1, "Publico", 0.0, 10.0, 1, null, null, null);
        sql(db, "INSERT INTO preciosalmacen VALUES (?,?)", ALMACEN, 1);
        // Price list 1 gives the hammer 112 and the nails 1.
        sql(db, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 1, 1, 112.0, 1.0, 1, 1);
        sql(db, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 1, 2, 1.0, 1.0, 1, 1);
        // There are 20 hammers at cost 50 and 500 nails at cost 0.5 in the warehouse.
        sql(db, "INSERT INTO inventario VALUES (?,?,?,?,?)", ALMACEN, 1, 20.0, 50.0, null);
        sql(db, "INSERT INTO inventario VALUES (?,?,?,?,?)", ALMACEN, 2, 500.0, 0.5, null);
        db.close();
        // apply writes in the background but updates the in-memory preferences at once. Both
        // values are stored as strings.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("almacen", "" + ALMACEN).putString("caja", "" + CAJA).apply();
    }

    public static void sql(SQLiteDatabase db, String sql, Object... args) {
        db.execSQL(sql, args);
    }

    public static void sql(Context context, String sql, Object... args) {
        // Each call opens a new handle and closes it after the single statement.
        SQLiteDatabase db = new DBMSQLite(context).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * Arguments bind the ? placeholders as strings. Callers needing several columns concatenate
     * them in SQL.
     */
    public static String valor(Context context, String sql, String... args) {
        SQLiteDatabase db = new DBMSQLite(context).getReadableDatabase();
        android.database.Cursor cursor = db.rawQuery(sql, args);
        // With no rows the result is null rather than an exception.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        db.close();
        return value;
    }

    public static Operaciones operacion(int iddocumento, long numero, long correlativo) {
        Operaciones operacion = new Operaciones();
        // The document is built in memory, not read from the table.
        Documentos documento = new Documentos(iddocumento, "DOC", "A", correlativo, iddocumento == DOC_PEDIDO ? 7 : 2, iddocumento == DOC_FACTURA ? 1 : 0, 1);
        operacion.setDocumento(documento);
        operacion.setNumero(numero);
        operacion.setFecha(new Date());
        operacion.setFechaCr(new Date());
        operacion.setAlmacen(Sesion.getInstance().getAlmacen());
        // The client matches seeded client 1.
        operacion.setCliente(new Clientes(1, "4455667", "Juan Perez", null, null, null, 1, 1));
        operacion.setVendedor(new Vendedores(VENDEDOR, USUARIO, "Ana Lopez"));
        operacion.setTipo(TipoOperacion.PEDIDO);
        operacion.setFormaPago(TipoFormaPago.EFECTIVO);
        // Callers set their own amount, as CertificacionTest does with 336.
        operacion.setMonto(0.0);
        return operacion;
    }

    /**
     * Every line gets unit 1 and a price of 112, whichever product it is for.
     */
    public static DetalleOperacion linea(int idproducto, double cantidad) {
        DetalleOperacion detalle = new DetalleOperacion();
        Productos producto = new Productos(idproducto);
        producto.setDescripcion(idproducto == 1 ? "Martillo de una" : "Clavo de 2 pulgadas");
        producto.setUnidad(Sesion.getInstance().getUnidad(1));
        detalle.setProducto(producto);
        detalle.setUnidad(Sesion.getInstance().getUnidad(1));
        detalle.setSalida(cantidad);
        detalle.setPrecio(112.0);
        return detalle;
    }
}
