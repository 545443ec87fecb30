/*
 * Tests the login and the way the catalogue feeds the order, without the shared base class, which
 * reuses the static helpers here. One helper seeds the shop and logs in; another fills the login
 * fields, presses the button and runs the main looper. A third plays the item screen the launcher
 * started for a result and hands its answer back, so the launcher adds or changes a line. The
 * tests check refused logins, and a product going from a family grid into the order and then being
 * edited.
 */
package com.talledex.pedidos;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talledex.pedidos.act.ItemActivity;
import com.talledex.pedidos.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: log in, then the order and the catalogue, joined through ItemActivity's results. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /** Seeds the shop, starts the launcher and logs in as the seeded seller. */
    public static MainActivity ingresar() {
        // Seeding comes before the activity is built, so the login is checked against the seeded
        // user.
        Datos.sembrar(RuntimeEnvironment.getApplication(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ingresar(main, "ana", "secreto");
        return main;
    }

    static void ingresar(MainActivity main, String usuario, String clave) {
        ((EditText) main.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) main.findViewById(R.id.clave)).setText(clave);
        main.findViewById(R.id.ingresar).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the ItemActivity the main activity started, sets the quantity, and hands its answer back. */
    public static void item(MainActivity main, String cantidad) {
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        // The item screen is built from the very intent the launcher sent, so it opens on the
        // chosen product or line.
        ActivityController<ItemActivity> controller = Robolectric.buildActivity(ItemActivity.class, pedido.intent).setup();
        ItemActivity item = controller.get();
        ((EditText) item.findViewById(R.id.pro_cant)).setText(cantidad);
        View boton = item.findViewById(R.id.btn_agregar);
        (boton.getVisibility() == View.VISIBLE ? boton : item.findViewById(R.id.btn_editar)).performClick();
        // The result must be OK before it is handed back. The looper then runs so the launcher's
        // handler updates the order.
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(item).getResultIntent());
        idle();
    }

    @Test
    public void ingresoRechazaVacioYParEquivocado() {
        Datos.sembrar(RuntimeEnvironment.getApplication(), 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty password leaves an error on the password field. A wrong one shows a toast, and
        // the login panel stays visible.
        ingresar(main, "ana", "");
        assertNotNull(((EditText) main.findViewById(R.id.clave)).getError());
        ingresar(main, "ana", "otra");
        assertEquals("Usuario o clave incorrectos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void productoElegidoLlegaAlPedidoYSuLineaSeEdita() {
        MainActivity main = ingresar();
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_frame_pedido).getVisibility());
        ListView lineas = (ListView) main.findViewById(R.id.ped_detalle);
        assertNotNull(lineas);

        // The catalogue shows two families. The first product of family 1 is picked, and 2 units
        // make one line.
        main.findViewById(R.id.catalogo).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_frame1).getVisibility());
        GridView grupos = (GridView) main.findViewById(R.id.grupo_grid);
        assertEquals(2, grupos.getAdapter().getCount());
        grupos.performItemClick(null, 1, 1);
        idle();
        GridView productos = (GridView) main.findViewById(R.id.pro_grid);
        View celda = productos.getAdapter().getView(0, null, productos);
        assertEquals("Martillo de una", ((TextView) celda.findViewById(R.id.txv_descrip)).getText().toString());
        celda.performClick();
        item(main, "2");
        assertEquals(1, lineas.getAdapter().getCount());

        // Clicking the line reopens the item screen for it, and 5 units replace the 2 in the same
        // row.
        lineas.performItemClick(null, 0, 0);
        item(main, "5");
        View fila = lineas.getAdapter().getView(0, null, lineas);
        assertEquals("5", ((TextView) fila.findViewById(R.id.list_cant)).getText().toString());
    }
}
