package com.talledex.pedidos.act;

import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.talledex.pedidos.utl.VolleySingleton;

/**
 * Fragment that sends its requests through the app's one Volley queue, with the 15 s timeout the
 * rest of the code uses.
 */
public class BaseVolleyFragment extends Fragment {

    public void addToQueue(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).getRequestQueue().add(request);
    }
}
