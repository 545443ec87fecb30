package com.talledex.pedidos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talledex.pedidos.act.MainActivity;
import com.talledex.pedidos.sis.Sesion;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendStub;
import stubs.CertificadorStub;

/** A seeded shop, the back-end stand-in, and the launcher driven the way a seller drives it. */
public abstract class Pantalla {

    protected Context context;
    protected BackendStub backend;
    protected MainActivity main;
    protected CertificadorStub certificador;

    @Before
    public void preparar() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, which is read back through getPort().
        backend = BackendStub.start(0);
        Datos.sembrar(context, 0);
        // The session is a singleton shared across tests, so certifier URLs from an earlier test
        // are cleared.
        Sesion.getInstance().setUrlsFEL(null);
        // Every test starts pointed at the local back-end with the order document. Tests change
        // these through preferencias().
        preferencias("serverlocal", "127.0.0.1:" + backend.getPort(), "documento", "" + Datos.DOC_PEDIDO);
    }

    @After
    public void cerrar() {
        backend.stop();
        // Only tests that call certificador() start one.
        if (certificador != null) {
            certificador.stop();
        }
    }

    /** Starts the INFILE certifier stand-in with this key, the back-end's URLs and the company's certifier. */
    protected void certificador(String llave) throws Exception {
        certificador = CertificadorStub.start(0);
        certificador.setCredenciales("INFILE", "MARTILLO", llave, "token-1");
        // The back-end hands out this certifier's URLs, so certification goes to it.
        backend.setUrlsFEL("INFILE", certificador.urlFirma("INFILE"), certificador.urlRegistro("INFILE"), certificador.urlAnulacion("INFILE"));
        // Certifier row 3 is inserted and the company is pointed at it. Tests check idcertificador
        // 3.
        Datos.sql(context, "INSERT INTO certificadores VALUES (?,?,?,?)", 3, "INFILE", "12521337", 1);
        Datos.sql(context, "UPDATE empresas SET idcertificador = ?", 3);
    }

    /** Pairs of key and value; "true"/"false" are stored as booleans. */
    protected void preferencias(String... pares) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Arguments are read in pairs; an odd count throws on the missing value.
        for (int i = 0; i < pares.length; i += 2) {
            // Only the exact lowercase strings become booleans. Every other value, even an empty
            // one, is stored as a string.
            if (pares[i + 1].equals("true") || pares[i + 1].equals("false")) {
                editor.putBoolean(pares[i], Boolean.parseBoolean(pares[i + 1]));
            } else {
                editor.putString(pares[i], pares[i + 1]);
            }
        }
        // commit() writes synchronously, so the activity built next reads the new values.
        editor.commit();
    }

    protected void iniciar() throws Exception {
        // Each call builds a new launcher and logs in again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InicioTest.ingresar(main, "ana", "secreto");
        esperar();
    }

    /** Runs the main looper until the stand-ins' answers are handled. */
    protected void esperar() throws Exception {
        // Runs the looper for a fixed 300 ms rather than until a condition holds, so answers that
        // came back in that window get handled.
        long fin = System.currentTimeMillis() + 300;
        Esperar.hasta(() -> System.currentTimeMillis() > fin);
    }

    /** A fragment of the order's container (RootFragment2), by tag. */
    protected Fragment fragmento(String tag) {
        // The editor and the list are children of the order container, not of the activity.
        Fragment root = main.getSupportFragmentManager().findFragmentById(R.id.root_frame_pedido);
        return root.getChildFragmentManager().findFragmentByTag(tag);
    }

    protected View pedido(int id) {
        return fragmento("pedidofr").getView().findViewById(id);
    }

    protected String texto(int id) {
        return ((TextView) pedido(id)).getText().toString();
    }

    /** A bottom menu item of the order editor, or of the stored operations list. */
    protected void menu(int id) throws Exception {
        pedido(id).performClick();
        esperar();
    }

    protected void lista(int id) throws Exception {
        fragmento("pedidosfr").getView().findViewById(id).performClick();
        esperar();
    }

    /** The stored operations list, after the editor's "buscar". */
    protected ListView guardadas() throws Exception {
        menu(R.id.buscar);
        return (ListView) fragmento("pedidosfr").getView().findViewById(R.id.detalle_list);
    }

    /** Opens a stored operation of the list in the editor. */
    protected void abrir(int fila) throws Exception {
        // The row's position is also passed as its id.
        guardadas().performItemClick(null, fila, fila);
        esperar();
    }

    protected ListView lineas() {
        return (ListView) pedido(R.id.ped_detalle);
    }

    protected void boton(int cual) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(cual).performClick();
        esperar();
    }

    protected void si() throws Exception {
        boton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the product of a family in the catalogue grid and adds it through ItemActivity. */
    protected void agregar(int familia, String cantidad) throws Exception {
        main.findViewById(R.id.catalogo).performClick();
        InicioTest.idle();
        ((GridView) main.findViewById(R.id.grupo_grid)).performItemClick(null, familia, familia);
        InicioTest.idle();
        GridView productos = (GridView) main.findViewById(R.id.pro_grid);
        // Always takes the first product of the family.
        productos.getAdapter().getView(0, null, productos).performClick();
        InicioTest.item(main, cantidad);
        // Leaves the catalogue's product page before going back to the order tab.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.pedido).performClick();
        InicioTest.idle();
    }

    /** Unlocks the client field (long press on search) and looks a client up by code or NIT. */
    protected void cliente(String dato) throws Exception {
        // A found client locks the field, so the long press clears and unlocks it before typing.
        pedido(R.id.ped_buscn).performLongClick();
        ((TextView) pedido(R.id.ped_cliente)).setText(dato);
        // With text in the field, a click looks the client up instead of opening the list.
        pedido(R.id.ped_buscn).performClick();
        esperar();
    }

    /** Fills an operation with a client and a product of a family, and saves it. */
    protected void guardar(String cliente, int familia, String cantidad) throws Exception {
        cliente(cliente);
        agregar(familia, cantidad);
        menu(R.id.guardar);
    }

    protected String valor(String sql, String... args) {
        return Datos.valor(context, sql, args);
    }
}
