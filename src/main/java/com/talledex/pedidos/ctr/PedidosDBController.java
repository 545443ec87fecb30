/*
 * Saves an order as one operaciones row of type PEDIDO with the cash payment form, plus one
 * detalleoperacion row per order line, in the same tables that OperacionesDBController uses.
 * Unlike that controller, it runs no number check and does not change inventario or documentos.
 */
package com.talledex.pedidos.ctr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.enu.TipoFormaPago;
import com.talledex.pedidos.enu.TipoOperacion;
import com.talledex.pedidos.utl.DetallePedido;
import com.talledex.pedidos.utl.Pedidos;

import java.util.List;

public class PedidosDBController {
    private DBMSQLite dbm;

    public PedidosDBController(Context context){
        dbm = new DBMSQLite(context);
    }

    /**
     * Returns true only when the last line's insert succeeded; an empty list or a failed header
     * insert gives false.
     */
    public boolean create(Pedidos pedido, List<DetallePedido> detallelist){
        boolean value = false;
        SQLiteDatabase db = dbm.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fecha", pedido.getStringFecha());
        values.put("iddocumento", pedido.getIddocumento());
        values.put("numero", pedido.getNumero());
        values.put("idalmacen", pedido.getIdalmacen());
        values.put("idcliente", pedido.getIdcliente());
        values.put("idvendedor", pedido.getIdvendedor());
        values.put("observaciones", pedido.getObservaciones());
        values.put("monto", pedido.getMonto());
        values.put("descuento", pedido.getDescuento());
        values.put("tipo", TipoOperacion.PEDIDO.getValue());
        values.put("formapago", TipoFormaPago.EFECTIVO.getValue());
        long idpedido = db.insert("operaciones", "idoperacion", values);
        if(idpedido > 0){
            values.clear();
            int orden = 1;
            // The values are not cleared between lines, but each pass puts the same set of keys,
            // so every line overwrites all of them.
            for (DetallePedido detalle: detallelist) {
                value = false;
                values.put("idoperacion", idpedido);
                values.put("entrada", 0);
                values.put("salida", detalle.getCantidad());
                values.put("precio", detalle.getPrecio());
                values.put("descuento", detalle.getDescuento());
                // A derived product id takes precedence, for example a line with idderivado 42 is
                // stored under product 42 instead of its idproducto.
                if(detalle.getIdderivado() != null) {
                    values.put("idproducto", detalle.getIdderivado());
                } else {
                    values.put("idproducto", detalle.getIdproducto());
                }
                values.put("orden", orden);
                values.put("observaciones", detalle.getObservaciones());
                long ret = db.insert("detalleoperacion", null, values);
                orden++;
                if(ret != -1){value = true;}
            }
        }
        db.close();
        return value;
    }

    /**
     * Deletes every operation and line, whatever their tipo, not only orders.
     */
    public boolean destroy(){
        SQLiteDatabase db = dbm.getWritableDatabase();
        db.delete("detalleoperacion", null, null);
        int ret = db.delete("operaciones", null, null);
        db.close();
        return ret>0;
    }

}
