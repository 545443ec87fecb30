package com.talledex.pedidos.fel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Empresas;
import com.talledex.pedidos.ent.Impuestos;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives FEL: the certifier URLs of the issuer come from the back-end, and a sale is certified
 * through the client class of its company's certifier.
 */
public class ToolsFEL {

    /**
     * Asks the back-end for the URLs asynchronously; they reach the session when the answer comes,
     * so this returns the URLs known now. A failed request leaves them null, to be asked again.
     */
    public static UrlsFEL getUrlsFEL(Context context, final String nit, final String certificador) {
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        if (config == null) config = Sesion.getInstance().getConfiguracionRemota();
        if (config == null) return Sesion.getInstance().getUrlsFEL();

        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/getUrlsFEL";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UrlsFEL urls = new Gson().fromJson(response, UrlsFEL.class);
                            if (urls != null && urls.getUrlRegistro() != null) Sesion.getInstance().setUrlsFEL(urls);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nit", nit);
                params.put("certificador", certificador);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
        return Sesion.getInstance().getUrlsFEL();
    }

    /**
     * Blocking: call it off the UI thread, on a thread with a Looper (the clients show toasts and
     * dialogs). The UUID is stored even on failure, so a retry reuses it.
     */
    public static boolean certificarDTE(Operaciones operacion, List<DetalleOperacion> detallelist, Context context) {
        Empresas empresa = operacion.getAlmacen().getEmpresa();
        TipoCertificador tipo = empresa.getCertificador() != null ? empresa.getCertificador().getTipo() : null;
        WebServiceFEL ws;
        if (tipo == TipoCertificador.INFILE) {
            ws = new WebServiceIF(context);
        } else if (tipo == TipoCertificador.DIGIFACT) {
            ws = new WebServiceDF(context);
        } else if (tipo == TipoCertificador.TOTALDOC) {
            ws = new WebServiceTD(context);
        } else {
            Toast.makeText(context, "Certificador sin servicio: " + tipo, Toast.LENGTH_SHORT).show();
            return false;
        }

        // IVA is the share inside the price (as getMontoGravable takes it off); other taxes come
        // on top. An exempt tax (valor 0) carries no IVA.
        int decimales = Sesion.getInstance().getDecimalesPre();
        for (DetalleOperacion detalle : detallelist) {
            Impuestos impuesto = detalle.getProducto().getImpuesto();
            boolean exento = impuesto.getValor() == 0 && impuesto.getTipo() != TipoImpuesto.NINGUNO;
            detalle.setImpuesto1(exento ? 0.0 : Sesion.getInstance().getValorIVA(detalle.getMontoPrecioFEL(decimales)));
            detalle.setImpuesto2(impuesto.getTipo() != TipoImpuesto.IVA && impuesto.getTipo() != TipoImpuesto.NINGUNO
                    ? detalle.getMontoImpuesto(impuesto, decimales) : null);
        }

        // Phrases come as "TipoFrase-CodigoEscenario", separated by commas.
        List<String> frases = new ArrayList<>();
        if (empresa.getFrases() != null) {
            for (String frase : empresa.getFrases().split(",")) {
                if (!frase.trim().isEmpty()) frases.add(frase.trim());
            }
        }

        CertificacionFEL certificacion = ws.registraDocumento(operacion, detallelist, frases);
        if (certificacion != null) {
            operacion.setAutorizacion(certificacion.getAutorizacion());
            operacion.setCertificador(certificacion.getCertificador());
            operacion.setFechaFEL(certificacion.getFecha());
        }

        SQLiteDatabase db = new DBMSQLite(context).getWritableDatabase();
        db.execSQL("UPDATE operaciones SET uuid = ?, autorizacion = ?, fechac = ?, idcertificador = ? WHERE idoperacion = ?",
                new Object[]{operacion.getUUID(), operacion.getAutorizacion(), operacion.getStringFechaFEL(),
                        operacion.getCertificador() != null ? operacion.getCertificador().getIdcertificador() : null, operacion.getIdoperacion()});
        for (DetalleOperacion detalle : detallelist) {
            db.execSQL("UPDATE detalleoperacion SET impuesto1 = ?, impuesto2 = ? WHERE idoperacion = ? AND orden = ?",
                    new Object[]{detalle.getImpuesto1(), detalle.getImpuesto2(), operacion.getIdoperacion(), detalle.getOrden()});
        }
        db.close();
        return certificacion != null;
    }
}
