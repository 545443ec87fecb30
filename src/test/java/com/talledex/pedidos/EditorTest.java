/*
 * Drives the order editor of a logged-in session through the shared base class. A new operation
 * takes its number from the back-end, its date from a picker, a typed number through a long press,
 * and another document through a long press on the document label. The client comes from a typed
 * code or from the client list activity's result. Lines are joined, given notes, swiped away and
 * totalled. Each step acts on a view, then reads the editor's texts, the fragment's line list or
 * the stored preferences.
 */
package com.talledex.pedidos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.talledex.pedidos.act.ClientesActivity;
import com.talledex.pedidos.act.PedidoFragment;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.sis.Sesion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order editor: a new operation, its date, number and document, the client, the lines. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends Pantalla {

    @Test
    public void nuevoTomaNumeroDelServidorFechaNumeroYDocumento() throws Exception {
        // The back-end stub answers the order document's next number with 41. The editor shows it
        // only after that answer is handled on the main looper, so the check waits for it instead
        // of reading at once.
        backend.setCorrelativo(Datos.DOC_PEDIDO, 41);
        iniciar();
        assertEquals("PEDIDO Serie P", texto(R.id.ped_doc));
        Esperar.hasta(() -> texto(R.id.ped_numero).equals("41"));

        // The picked day is written day first, as dd/MM/yyyy.
        pedido(R.id.ped_fecha).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2026, 0, 15);
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("15/01/2026", texto(R.id.ped_fecha));

        // A long press opens a value dialog, and confirming 77 replaces the shown number.
        pedido(R.id.ped_numero).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_value)).setText("77");
        si();
        assertEquals("77", texto(R.id.ped_numero));
        // a cleared number is refused, and the one shown stays
        pedido(R.id.ped_numero).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_value)).setText("");
        si();
        assertEquals("77", texto(R.id.ped_numero));

        // Point-of-sale mode is switched on and the session reloads the system preferences, so the
        // document dialog below is built with that mode on.
        preferencias("ispos", "true");
        Sesion.getInstance().setPreferenciasSistema();
        pedido(R.id.ped_doc).performLongClick();
        android.app.AlertDialog documentos = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With point-of-sale mode the dialog lists four documents. Row 3 is the sale: it is stored
        // as the preferred document, shown with its series, and its number reads 1.
        assertEquals(4, documentos.getListView().getCount());
        documentos.getListView().performItemClick(null, 3, 3);
        esperar();
        assertEquals("" + Datos.DOC_VENTA, PreferenceManager.getDefaultSharedPreferences(context).getString("documento", ""));
        assertEquals("VENTA Serie V", texto(R.id.ped_doc));
        assertEquals("1", texto(R.id.ped_numero));
    }

    @Test
    public void clientePorCodigoDeLaListaYQuitado() throws Exception {
        iniciar();
        // Lowercase c01 followed by Enter finds the client by code. The field then shows the
        // client's name and can no longer take focus.
        EditText campo = (EditText) pedido(R.id.ped_cliente);
        campo.setText("c01");
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Juan Perez", campo.getText().toString());
        assertFalse(campo.isFocusable());

        // A long press on the search button clears the client and makes the field focusable again.
        pedido(R.id.ped_buscn).performLongClick();
        assertEquals("", campo.getText().toString());
        assertTrue(campo.isFocusable());

        // With the field empty, a click starts the client list for a result. Its first row is
        // picked and its result intent is handed back to the launcher, which fills in the name.
        pedido(R.id.ped_buscn).performClick();
        ShadowActivity.IntentForResult pedida = shadowOf(main).getNextStartedActivityForResult();
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class, pedida.intent).setup().get();
        ListView lista = (ListView) clientes.findViewById(R.id.data_list);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        shadowOf(main).receiveResult(pedida.intent, Activity.RESULT_OK, shadowOf(clientes).getResultIntent());
        esperar();
        assertEquals("Juan Perez", campo.getText().toString());
    }

    @Test
    public void lineasSeJuntanSeAnotanSeQuitanYSuman() throws Exception {
        // Property 8 set to 1 makes equal products share one line, so adding the first product
        // again below raises that line instead of adding a new one.
        Datos.sql(context, "INSERT INTO propiedades VALUES (?,?,?)", 8, "agruparp", "1");
        iniciar();
        agregar(1, "2");
        PedidoFragment pedido = (PedidoFragment) fragmento("pedidofr");
        // Trace: 2 units of family 1's product plus 1 more through the fragment make one line of
        // 3, and 3 units of family 0's product make a second line. The total 339.00 minus the
        // second line's later 3.00 leaves 336.00 for 3 units, 112.00 each.
        Productos martillo = pedido.getDetalleList().get(0).getProducto();
        pedido.agregarProducto(martillo, 1);
        agregar(0, "3");
        assertEquals(2, lineas().getAdapter().getCount());
        assertEquals(3.0, pedido.getDetalleList().get(0).getSalida(), 0);
        assertEquals("339.00", texto(R.id.ped_total));

        // A long press on row 1 opens a text dialog, and the confirmed text becomes that line's
        // note.
        lineas().getOnItemLongClickListener().onItemLongClick(lineas(), null, 1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_text)).setText("+ en caja");
        si();
        assertEquals("+ en caja", pedido.getDetalleList().get(1).getObservaciones());

        // A long press on the general notes field edits the operation's note the same way.
        pedido(R.id.ped_obser).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_text)).setText("Entregar en bodega");
        si();
        assertEquals("Entregar en bodega", texto(R.id.ped_obser));

        // Swiping row 0 asks for confirmation once the looper has run. Confirming removes the
        // 336.00 line and leaves 3.00 as the total.
        Deslizar.linea(lineas(), 0);
        esperar();
        si();
        assertEquals(1, lineas().getAdapter().getCount());
        assertEquals("3.00", texto(R.id.ped_total));
    }
}
