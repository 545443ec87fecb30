/*
 * Drives the options menu of the main screen that Pantalla prepares. One test opens UserActivity,
 * checks the confirmation rules for a new password, saves new credentials and shows that a fresh
 * MainActivity then logs in only with them. The other test opens the settings for a result and
 * sets every preference directly on the SettingsFragment. It then returns to main and checks that
 * Sesion and the catalogue follow the new values while the order in progress survives. Robolectric
 * records started activities without launching them, so each test builds them from the intent that
 * main recorded.
 */
package com.talledex.pedidos;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.Toolbar;

import com.talledex.pedidos.act.ConfiguracionActivity;
import com.talledex.pedidos.act.MainActivity;
import com.talledex.pedidos.act.SettingsFragment;
import com.talledex.pedidos.act.UserActivity;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.enu.TipoVista;
import com.talledex.pedidos.sis.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The seller's user name and password, and the settings, from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class UsuarioConfiguracionTest extends Pantalla {

    private static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    @Test
    public void cambioDeUsuarioYClaveConQueSeIngresaDespues() throws Exception {
        iniciar();
        shadowOf(main).clickMenuItem(R.id.usuario);
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // The name field starts out holding the current user name.
        assertEquals("ana", ((EditText) user.findViewById(R.id.new_nombre)).getText().toString());

        escribir(user, R.id.nclave, "nueva1");
        user.findViewById(R.id.save_button).performClick();
        // A new password with an empty confirmation is refused, with the error shown on the
        // confirmation field.
        assertNotNull(((EditText) user.findViewById(R.id.cclave)).getError());
        escribir(user, R.id.cclave, "otra");
        user.findViewById(R.id.save_button).performClick();
        // A different confirmation shows this toast and keeps the screen open.
        assertEquals("Las claves son diferentes", ShadowToast.getTextOfLatestToast());
        assertFalse(user.isFinishing());

        escribir(user, R.id.new_nombre, "ana2");
        escribir(user, R.id.cclave, "nueva1");
        user.findViewById(R.id.save_button).performClick();
        assertTrue(user.isFinishing());
        // The query joins usuario and clave with |, so one string checks both columns.
        assertEquals("ana2|nueva1", Datos.valor(user, "SELECT usuario || '|' || clave FROM vendedores WHERE idvendedor = ?", "" + Datos.VENDEDOR));

        // a new launcher in the same process: no options menu until its own login
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar barra = (Toolbar) otra.findViewById(R.id.action_bar);
        assertEquals(0, barra.getMenu().size());
        InicioTest.ingresar(otra, "ana", "secreto");
        // The old credentials no longer log in, so the login view stays visible.
        assertEquals(View.VISIBLE, otra.findViewById(R.id.login).getVisibility());
        InicioTest.ingresar(otra, "ana2", "nueva1");
        assertEquals(View.GONE, otra.findViewById(R.id.login).getVisibility());
        // Only after its own login does the new launcher show its two menu items.
        assertEquals(2, barra.getMenu().size());
    }

    @Test
    public void configuracionElegidaLaSigueLaSesion() throws Exception {
        iniciar();
        // an order in progress, kept through the settings
        cliente("C01");
        agregar(1, "3");
        // A second warehouse and cash box with id 2 give the settings lists a second choice; the
        // list puts the seeded warehouse first.
        Datos.sql(context, "INSERT INTO almacenes VALUES (?,?,?,?,?)", 2, "Bodega norte", 2, 1, 1);
        Datos.sql(context, "INSERT INTO cajas VALUES (?,?,?,?)", 2, "Caja central", 2, 1);
        shadowOf(main).clickMenuItem(R.id.configuracion);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        ConfiguracionActivity conf = Robolectric.buildActivity(ConfiguracionActivity.class, pedido.intent).setup().get();
        SettingsFragment ajustes = (SettingsFragment) conf.getFragmentManager().findFragmentById(android.R.id.content);

        ListPreference almacen = (ListPreference) ajustes.findPreference("almacen");
        assertEquals("[Sala central, Bodega norte]", Arrays.toString(almacen.getEntries()));
        // Setting values on the preferences directly skips their dialogs.
        almacen.setValue("2");
        ((ListPreference) ajustes.findPreference("caja")).setValue("2");
        ((ListPreference) ajustes.findPreference("aplicacion")).setValue("" + TipoAplicacion.RUTEROS.getValue());
        ((ListPreference) ajustes.findPreference("vistapro")).setValue("" + TipoVista.LISTADO.getValue());
        ((ListPreference) ajustes.findPreference("tipoexs")).setValue("" + TipoExistencia.TODAS.getValue());
        ((EditTextPreference) ajustes.findPreference("serverlocal")).setText("10.0.0.5:8080,2");
        ((CheckBoxPreference) ajustes.findPreference("ispos")).setChecked(true);
        ((EditTextPreference) ajustes.findPreference("printer")).setText("00:11:22:33:44:55");
        conf.finish();
        // The result is RESULT_CANCELED, yet the asserts below show that main still applies the
        // new settings.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        InicioTest.idle();

        Sesion sesion = Sesion.getInstance();
        assertEquals("Bodega norte", sesion.getAlmacen().getDescripcion());
        // Caja 2, the row inserted above, yields TipoCaja.CENTRAL.
        assertEquals(TipoCaja.CENTRAL, sesion.getTipoCaja());
        assertEquals(TipoAplicacion.RUTEROS, sesion.getTipoAplicacion());
        assertEquals(TipoExistencia.TODAS, sesion.getTipoExistencia());
        assertEquals("10.0.0.5:8080", sesion.getConfiguracionLocal().getHost());
        assertEquals("wsstarbusiness_2", sesion.getConfiguracionLocal().getService());
        assertTrue(sesion.isPOS());
        assertEquals("00:11:22:33:44:55", sesion.getPrinter());
        // the catalogue is now the product list (not the groups), loaded with all warehouses' stock
        assertEquals(TipoVista.LISTADO, sesion.getVistaProductos());
        ListView lista = (ListView) main.findViewById(R.id.pro_list);
        // The list view now shows the two seeded products, and the groups grid is gone.
        assertEquals(2, lista.getAdapter().getCount());
        assertNull(main.findViewById(R.id.grupo_grid));
        // The order line and the client chosen before opening the settings are still there.
        assertEquals(1, lineas().getAdapter().getCount());
        assertEquals("Juan Perez", texto(R.id.ped_cliente));
    }
}
