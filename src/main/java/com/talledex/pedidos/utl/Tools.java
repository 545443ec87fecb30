/*
 * Turns operations and customers into org.json objects. The order, sale and count builders share
 * one shape. Their header is filled from the operation and the Sesion singleton, and a "detalle"
 * array holds one object per line. A derived product goes out under its root id, with its own id
 * in idderivado. Absent optional values are written as the text "null", not as a JSON null. Each
 * builder catches JSONException, prints it and returns null, so callers must check for null. The
 * customer builders emit one object, or a list under "clientes", with the same fields.
 */
package com.talledex.pedidos.utl;

import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoDespacho;
import com.talledex.pedidos.sis.Sesion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    public static JSONObject getPedidoJson(Operaciones pedido, List<DetalleOperacion> detallelist) {
        try {
            JSONObject jsonPed = new JSONObject();
            // Every operation header built here carries idmin and idmax from the session.
            jsonPed.put("idmin", Sesion.getInstance().getIdMin());
            jsonPed.put("idmax", Sesion.getInstance().getIdMax());
            jsonPed.put("idalmacen", pedido.getAlmacen().getIdalmacen());
            jsonPed.put("fecha", pedido.getStringFecha());
            jsonPed.put("idcliente", pedido.getCliente().getIdcliente());
            jsonPed.put("iddocumento", pedido.getDocumento().getIddocumento());
            // In the PEDIDOS application the number goes out as -1; otherwise the operation's own
            // number is sent.
            if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS) {
                jsonPed.put("numero", -1);
            } else {
                jsonPed.put("numero", pedido.getNumero());
            }
            jsonPed.put("monto", pedido.getMonto());
            jsonPed.put("descuento", pedido.getDescuento());
            jsonPed.put("idvendedor", pedido.getVendedor().getIdvendedor());
            // The text "null" is put first, and put replaces it when observations exist. The same
            // default-then-override order is used for every optional field below.
            jsonPed.put("observaciones", "null");
            if (pedido.getObservaciones() != null) {
                jsonPed.put("observaciones", pedido.getObservaciones());
            }
            JSONArray jsonArr = new JSONArray();
            // An empty line list gives an empty "detalle" array.
            for (DetalleOperacion detalle : detallelist) {
                JSONObject jsonDet = new JSONObject();
                jsonDet.put("idproducto", detalle.getProducto().getIdproducto());
                // Converted with doubleValue, so the quantity is sent as a plain number whatever
                // numeric type the line holds.
                jsonDet.put("cantidad", detalle.getCantidad().doubleValue());
                // The cost comes from the product, not from the line.
                jsonDet.put("costo", detalle.getProducto().getCosto());
                jsonDet.put("precio", detalle.getPrecio());
                jsonDet.put("descuento", detalle.getDescuento());
                jsonDet.put("orden", detalle.getOrden());
                jsonDet.put("idderivado", 0);
                // A derived product is sent under its root product id
                if (detalle.getProducto().getIdraiz() != null) {
                    // Example: a line for product 57 whose idraiz is 12 goes out with idproducto
                    // 12 and idderivado 57. A product without idraiz keeps its own id and
                    // idderivado 0.
                    jsonDet.put("idproducto", detalle.getProducto().getIdraiz());
                    jsonDet.put("idderivado", detalle.getProducto().getIdproducto());
                }
                jsonDet.put("observaciones", "null");
                if (detalle.getObservaciones() != null) {
                    jsonDet.put("observaciones", detalle.getObservaciones());
                }
                jsonDet.put("idunidad", "null");
                if (detalle.getUnidad() != null) {
                    // A unit whose id is 0 or less is treated like no unit and leaves the text
                    // "null".
                    if (detalle.getUnidad().getIdunidad() > 0) {
                        jsonDet.put("idunidad", detalle.getUnidad().getIdunidad());
                    }
                }
                jsonArr.put(jsonDet);
            }
            jsonPed.put("detalle", jsonArr);
            return jsonPed;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getVentaJson(Operaciones venta, List<DetalleOperacion> detallelist) {
        try {
            // Read once and used for tdespacho and for the idcaja override below.
            TipoDespacho tipod=Sesion.getInstance().getDespacho();
            JSONObject jsonVnt = new JSONObject();
            jsonVnt.put("idmin", Sesion.getInstance().getIdMin());
            jsonVnt.put("idmax", Sesion.getInstance().getIdMax());
            jsonVnt.put("idalmacen", venta.getAlmacen().getIdalmacen());
            jsonVnt.put("fecha", venta.getStringFecha());
            jsonVnt.put("idcliente", venta.getCliente().getIdcliente());
            // getCaja is called for every sale, even under RUTEROS where idcaja is overwritten, so
            // the session needs a cash box set.
            jsonVnt.put("idcaja", Sesion.getInstance().getCaja().getIdcaja());
            jsonVnt.put("tdespacho", tipod);
            jsonVnt.put("formapago","");
            // Runs after idcaja is first set, so under RUTEROS dispatch this later put wins and
            // idcaja becomes the text "null".
            if(tipod==TipoDespacho.RUTEROS){
                jsonVnt.put("idcaja", "null");
            }
            // A CENTRAL cash box sends no document, number 0 and the description "Venta en
            // espera". Document, number, payment form and the payment description apply only in
            // the other branch, so formapago stays the empty string here.
            if(Sesion.getInstance().getTipoCaja()== TipoCaja.CENTRAL){
                jsonVnt.put("iddocumento","null");
                jsonVnt.put("numero", 0);
                jsonVnt.put("descrip", "Venta en espera");
            }else {
                jsonVnt.put("iddocumento", venta.getDocumento().getIddocumento());
                // Number -1 is sent when the application is PEDIDOS or dispatch is RUTEROS;
                // otherwise the sale's own number is sent.
                if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS
                        || Sesion.getInstance().getDespacho() == TipoDespacho.RUTEROS) {
                    jsonVnt.put("numero", -1);
                } else {
                    jsonVnt.put("numero", venta.getNumero());
                }
                // Uses the document's string form and the sale's own number, even when -1 was sent
                // as numero. A document that prints as FAC with number 15 gives "Pago FAC No. 15".
                jsonVnt.put("descrip", "Pago " + venta.getDocumento() + " No. " + venta.getNumero());
                // Without a payment form, formapago keeps the empty string set above.
                if(venta.getFormaPago()!=null){
                    jsonVnt.put("formapago", venta.getFormaPago().toString());
                }
            }
            jsonVnt.put("monto", venta.getMonto());
            jsonVnt.put("descuento", venta.getDescuento());
            jsonVnt.put("idvendedor", venta.getVendedor().getIdvendedor());
            jsonVnt.put("idusuario", venta.getVendedor().getIdusuario());
            jsonVnt.put("observaciones", "null");
            if (venta.getObservaciones() != null) {
                jsonVnt.put("observaciones", venta.getObservaciones());
            }
            // An authorization also sends the certifier id and the FEL date, so a certifier must
            // be set whenever an authorization is. Without an authorization all three fields are
            // the text "null".
            if (venta.getAutorizacion() != null) {
                jsonVnt.put("autorizacion", venta.getAutorizacion());
                jsonVnt.put("idcertificador", venta.getCertificador().getIdcertificador());
                jsonVnt.put("fechac", venta.getStringFechaFEL());
            } else {
                jsonVnt.put("autorizacion", "null");
                jsonVnt.put("idcertificador", "null");
                jsonVnt.put("fechac", "null");
            }
            // fechacr and uuid follow the same rule: the value when present, otherwise the text
            // "null".
            if (venta.getStringFechaCr() != null) {
                jsonVnt.put("fechacr", venta.getStringFechaCr());
            } else {
                jsonVnt.put("fechacr", "null");
            }
            if (venta.getUUID() != null) {
                jsonVnt.put("uuid", venta.getUUID());
            } else {
                jsonVnt.put("uuid", "null");
            }
            JSONArray jsonArr = new JSONArray();
            for (DetalleOperacion detalle : detallelist) {
                JSONObject jsonDet = new JSONObject();
                jsonDet.put("idproducto", detalle.getProducto().getIdproducto());
                // Sales send the quantity under "salida" rather than "cantidad"; apart from that and
                // the tax fields below, their lines carry the same fields as orders.
                jsonDet.put("salida", detalle.getSalida());
                jsonDet.put("costo", detalle.getProducto().getCosto());
                jsonDet.put("precio", detalle.getPrecio());
                jsonDet.put("descuento", detalle.getDescuento());
                jsonDet.put("orden", detalle.getOrden());
                jsonDet.put("idderivado", 0);
                // A derived product is sent under its root product id
                if (detalle.getProducto().getIdraiz() != null) {
                    jsonDet.put("idproducto", detalle.getProducto().getIdraiz());
                    jsonDet.put("idderivado", detalle.getProducto().getIdproducto());
                }
                jsonDet.put("observaciones", "null");
                if (detalle.getObservaciones() != null) {
                    jsonDet.put("observaciones", detalle.getObservaciones());
                }
                // Only sale lines carry the two tax fields, and each defaults to the text "null".
                jsonDet.put("impuesto1", "null");
                if (detalle.getImpuesto1() != null) {
                    jsonDet.put("impuesto1", detalle.getImpuesto1());
                }
                jsonDet.put("impuesto2", "null");
                if (detalle.getImpuesto2() != null) {
                    jsonDet.put("impuesto2", detalle.getImpuesto2());
                }
                jsonDet.put("idunidad", "null");
                if (detalle.getUnidad() != null) {
                    if (detalle.getUnidad().getIdunidad() > 0) {
                        jsonDet.put("idunidad", detalle.getUnidad().getIdunidad());
                    }
                }
                jsonArr.put(jsonDet);
            }
            jsonVnt.put("detalle", jsonArr);
            return jsonVnt;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getConteoJson(Operaciones conteo, List<DetalleOperacion> detallelist) {
        try {
            JSONObject jsonCnt = new JSONObject();
            jsonCnt.put("idmin", Sesion.getInstance().getIdMin());
            jsonCnt.put("idmax", Sesion.getInstance().getIdMax());
            jsonCnt.put("idalmacen", conteo.getAlmacen().getIdalmacen());
            jsonCnt.put("fecha", conteo.getStringFecha());
            jsonCnt.put("iddocumento", conteo.getDocumento().getIddocumento());
            // Sent as the operation holds it, with no -1 case as in the order and sale builders.
            jsonCnt.put("numero", conteo.getNumero());
            // A count header carries a status value and the user id, but no customer, seller id,
            // amount or discount.
            jsonCnt.put("estado", conteo.getEstado().getValue());
            jsonCnt.put("idusuario", conteo.getVendedor().getIdusuario());
            jsonCnt.put("observaciones", "null");
            if (conteo.getObservaciones() != null) {
                jsonCnt.put("observaciones", conteo.getObservaciones());
            }
            JSONArray jsonArr = new JSONArray();
            for (DetalleOperacion detalle : detallelist) {
                JSONObject jsonDet = new JSONObject();
                // Count lines carry only product, quantity, price, order, derived id and
                // observations. They have no cost, discount, unit or tax fields.
                jsonDet.put("idproducto", detalle.getProducto().getIdproducto());
                jsonDet.put("cantidad", detalle.getCantidad().doubleValue());
                jsonDet.put("precio", detalle.getPrecio());
                jsonDet.put("orden", detalle.getOrden());
                jsonDet.put("idderivado", 0);
                // A derived product is sent under its root product id
                if (detalle.getProducto().getIdraiz() != null) {
                    jsonDet.put("idproducto", detalle.getProducto().getIdraiz());
                    jsonDet.put("idderivado", detalle.getProducto().getIdproducto());
                }
                jsonDet.put("observaciones", "null");
                if (detalle.getObservaciones() != null) {
                    jsonDet.put("observaciones", detalle.getObservaciones());
                }
                jsonArr.put(jsonDet);
            }
            jsonCnt.put("detalle", jsonArr);
            return jsonCnt;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * nit, nombre and direccion are put directly, and org.json's put removes a key whose value is
     * null, so a null one leaves its key out. Phone, code, email and seller id fall back to the
     * text "null" instead.
     */
    public static JSONObject getClienteJson(Clientes cliente, Integer idvendedor) {
        try {
            JSONObject jsonCli = new JSONObject();
            jsonCli.put("idcliente", cliente.getIdcliente());
            jsonCli.put("nit", cliente.getNit());
            jsonCli.put("nombre", cliente.getNombre());
            jsonCli.put("direccion", cliente.getDireccion());
            if (cliente.getTelefono() != null) {
                jsonCli.put("tel", cliente.getTelefono());
            } else {
                jsonCli.put("tel", "null");
            }
            if (cliente.getCodigo() != null) {
                jsonCli.put("codigo", cliente.getCodigo());
            } else {
                jsonCli.put("codigo", "null");
            }
            if (cliente.getEmail() != null) {
                jsonCli.put("email", cliente.getEmail());
            } else {
                jsonCli.put("email", "null");
            }
            // The customer's status must be set, since its numeric value is read here.
            jsonCli.put("estado", cliente.getEstado().getValue());
            if (idvendedor != null) {
                jsonCli.put("idvendedor", idvendedor);
            } else {
                jsonCli.put("idvendedor", "null");
            }
            return jsonCli;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds, for each customer, the same fields as getClienteJson, all with the same seller id,
     * and wraps the array under "clientes". An empty list gives an empty array. A JSONException on
     * any customer drops the whole result and returns null.
     */
    public static JSONObject getClientesJson(List<Clientes> clienteslist,Integer idvendedor) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        try {
            for (Clientes cliente : clienteslist) {
                JSONObject jsonCli = new JSONObject();
                jsonCli.put("idcliente", cliente.getIdcliente());
                jsonCli.put("nit", cliente.getNit());
                jsonCli.put("nombre", cliente.getNombre());
                jsonCli.put("direccion", cliente.getDireccion());
                if (cliente.getTelefono() != null) {
                    jsonCli.put("tel", cliente.getTelefono());
                } else {
                    jsonCli.put("tel", "null");
                }
                if (cliente.getCodigo() != null) {
                    jsonCli.put("codigo", cliente.getCodigo());
                } else {
                    jsonCli.put("codigo", "null");
                }
                if (cliente.getEmail() != null) {
                    jsonCli.put("email", cliente.getEmail());
                } else {
                    jsonCli.put("email", "null");
                }
                jsonCli.put("estado", cliente.getEstado().getValue());
                if (idvendedor != null) {
                    jsonCli.put("idvendedor", idvendedor);
                } else {
                    jsonCli.put("idvendedor", "null");
                }
                jsonArr.put(jsonCli);
            }
            jsonObject.put("clientes", jsonArr);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends spaces until the length reaches longitud, so 3 gives three spaces, and zero or a
     * negative count gives no spaces.
     */
    public static String Space(int longitud) {
        StringBuilder spaces = new StringBuilder();
        while (spaces.length() < longitud) {
            spaces.append(' ');
        }
        return spaces.toString();
    }
}
