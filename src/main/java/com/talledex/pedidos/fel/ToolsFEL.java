package com.talledex.pedidos.fel;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives FEL: the certifier URLs of the issuer come from the back-end.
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
}
