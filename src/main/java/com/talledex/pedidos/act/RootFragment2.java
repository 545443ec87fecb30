package com.talledex.pedidos.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talledex.pedidos.R;

/**
 * Container that places the PedidoFragment into root_frame2 each time its view is created.
 */
public class RootFragment2 extends Fragment {
    private static final String TAG = "RootFragment2";

    /**
     * setPedidoFragment must be called before onCreateView runs, because replace is passed this
     * reference directly.
     */
    private PedidoFragment pedidoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.root_fragment2, container, false);

        // The order fragment is nested in this one's view, so this fragment's own child manager
        // holds it. The tag "pedidofr" lets it be found later through that manager.
        FragmentTransaction ftransaction = getChildFragmentManager().beginTransaction();
        ftransaction.replace(R.id.root_frame2, pedidoFragment, "pedidofr");
        ftransaction.commit();

        return view;
    }

    public void setPedidoFragment(PedidoFragment pedidofr){
        this.pedidoFragment = pedidofr;
    }
}
