/*
 * Tests the catalogue screens by driving the real activities under Robolectric. abrir seeds the
 * database with extra warehouses, price tiers, stock and a product, writes the given preferences
 * and opens the catalogue after logging in. Each test then reads the grid or list adapters
 * directly and drives the quantity and price dialogs through ShadowAlertDialog, checking the order
 * through linea and lineas. Server searches start a BackendStub, point the serverlocal preference
 * at its port and stop it in a finally block. ItemActivity is built by hand from the intent the
 * catalogue starts, and its result is handed back with receiveResult.
 */
package com.talledex.pedidos;

import stubs.BackendStub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talledex.pedidos.act.ImagenActivity;
import com.talledex.pedidos.act.ItemActivity;
import com.talledex.pedidos.act.MainActivity;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.utl.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue: groups, products as grid or list, searches, adding to the order, detail. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {

    /**
     * Seeds the shop plus warehouse 2, a CENTRAL cash register 2, a wholesale tier (no warehouse),
     * a tier of warehouse 2 only, stock in warehouse 2 and a second product of brand TRUPER; sets
     * the string preferences (key, value, ...), starts the launcher, logs in, shows the catalogue.
     */
    static MainActivity abrir(String... prefs) {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from the base seed, and every insert below relies on the rows it creates, such as
        // product 1 and price tier 1.
        Datos.sembrar(context, 0);
        Datos.sql(context, "INSERT INTO almacenes VALUES (?,?,?,?,?)", 2, "Bodega norte", 2, 1, 1);
        Datos.sql(context, "INSERT INTO cajas VALUES (?,?,?,?)", 2, "Caja central", 2, 1);
        Datos.sql(context, "INSERT INTO precios VALUES (?,?,?,?,?,?,?,?)", 2, "Mayoreo", 0.0, 0.0, 1, null, null, null);
        Datos.sql(context, "INSERT INTO precios VALUES (?,?,?,?,?,?,?,?)", 3, "Norte", 0.0, 0.0, 1, null, null, null);
        Datos.sql(context, "INSERT INTO preciosalmacen VALUES (?,?)", 2, 3);
        Datos.sql(context, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 2, 1, 100.0, 12.0, 0, 1);
        Datos.sql(context, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 3, 1, 95.0, 12.0, 0, 1);
        Datos.sql(context, "INSERT INTO inventario VALUES (?,?,?,?,?)", 2, 1, 5.0, 50.0, null);
        Datos.sql(context, "INSERT INTO productos (idproducto, codigo, descripcion, familia, marca, categoria, costo, "
                + "idunidad, tipo, estado) VALUES (?,?,?,?,?,?,?,?,?,?)", 3, "DES01", "Desarmador plano", "HERRAMIENTAS", "TRUPER", "MANUALES", 10.0, 1, 1, 1);
        // Gives the new product 3 a price in tier 1 of 25 with a minimum of 1, so it shows a price
        // in the catalogue.
        Datos.sql(context, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 1, 3, 25.0, 1.0, 1, 1);
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Preferences come in key, value pairs, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        editor.commit();
        // Preferences are committed before the activity is built, because the launcher reads them
        // at startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InicioTest.ingresar(main, "ana", "secreto");
        main.findViewById(R.id.catalogo).performClick();
        InicioTest.idle();
        return main;
    }

    /**
     * Reads the order's lines straight from the adapter of ped_detalle rather than from the rows
     * on screen.
     */
    static DetalleOperacion linea(MainActivity main, int i) {
        return (DetalleOperacion) ((ListView) main.findViewById(R.id.ped_detalle)).getAdapter().getItem(i);
    }

    static int lineas(MainActivity main) {
        return ((ListView) main.findViewById(R.id.ped_detalle)).getAdapter().getCount();
    }

    static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the "Cantidad" dialog of a list row, types the quantity and accepts. */
    static void cantidad(ListView lista, int posicion, String cantidad) {
        // Clicking the row opens the quantity dialog, and the asserted default of 1 shows that it
        // opened fresh.
        lista.performItemClick(null, posicion, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        EditText valor = (EditText) dialogo.findViewById(R.id.dlg_value);
        assertEquals("1", valor.getText().toString());
        valor.setText(cantidad);
        // idle lets the work that accepting the dialog posts, such as adding the line, run before
        // the caller asserts.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InicioTest.idle();
    }

    @Test
    public void marcasEnCuadriculaConExistenciaDelAlmacenFiltroYBotonAgregar() throws Exception {
        // With vistapro "2" the catalogue shows its groups in a grid, and with tipoexs "1" a
        // product shows the stock of the current warehouse only.
        MainActivity main = abrir("vistapro", "2", "tipoexs", "1");
        GridView grupos = (GridView) main.findViewById(R.id.grupo_grid);
        // Two groups, with TRUPER second, since abrir added product 3 under that brand.
        assertEquals(2, grupos.getAdapter().getCount());
        assertEquals("TRUPER", grupos.getAdapter().getItem(1));
        grupos.performItemClick(null, 1, 1);
        InicioTest.idle();

        final GridView productos = (GridView) main.findViewById(R.id.pro_grid);
        assertEquals(2, productos.getAdapter().getCount());
        ((SearchView) main.findViewById(R.id.pro_search)).setQuery("marti", false);
        // The filtered count is polled instead of checked at once, because the search does not
        // update the adapter straight away.
        Esperar.hasta(() -> productos.getAdapter().getCount() == 1);
        View celda = productos.getAdapter().getView(0, null, productos);
        assertEquals("Martillo de una", texto(celda, R.id.txv_descrip));
        assertEquals("Q. 112.00", texto(celda, R.id.txv_precio));
        // Product 1 shows 20 here, the current warehouse's stock only, without the 5 seeded for
        // warehouse 2.
        assertEquals("Existencia: 20", texto(celda, R.id.txv_exis));

        celda.findViewById(R.id.btn_agregar).performClick();
        // The grid's add button puts one unit on the order at the public price without opening a
        // dialog.
        assertEquals(1, lineas(main));
        assertEquals(112.0, linea(main, 0).getPrecio(), 0);
        assertEquals(1.0, linea(main, 0).getSalida(), 0);
    }

    @Test
    public void cuadriculaAgregaUnProductoSinPreciosEnCero() {
        MainActivity main = abrir("vistapro", "2");
        // Product 4 is inserted after the catalogue opens and is given no price row at all.
        Datos.sql(main, "INSERT INTO productos (idproducto, codigo, descripcion, familia, marca, categoria, costo, "
                + "idunidad, tipo, estado) VALUES (?,?,?,?,?,?,?,?,?,?)", 4, "LLA01", "Llave ajustable", "HERRAMIENTAS", "TRUPER", "MANUALES", 10.0, 1, 1, 1);
        ((GridView) main.findViewById(R.id.grupo_grid)).performItemClick(null, 1, 1);
        InicioTest.idle();
        GridView productos = (GridView) main.findViewById(R.id.pro_grid);
        View celda = null;
        for (int i = 0; i < productos.getAdapter().getCount(); i++) {
            View vista = productos.getAdapter().getView(i, null, productos);
            // If no cell matches, celda stays null and the next line fails the test with an
            // exception.
            if (texto(vista, R.id.txv_descrip).equals("Llave ajustable")) celda = vista;
        }
        // With no price the cell shows "0.00", without the "Q. " prefix that priced products have.
        assertEquals("0.00", texto(celda, R.id.txv_precio));
        celda.findViewById(R.id.btn_agregar).performClick();
        assertEquals(1, lineas(main));
        assertEquals(0.0, linea(main, 0).getPrecio(), 0);
        assertEquals(1.0, linea(main, 0).getSalida(), 0);
    }

    @Test
    public void listadoConExistenciaDeTodosLosAlmacenesYPrecioPorCantidad() throws Exception {
        // vistapro "4" shows products as a list, and tipoexs "2" adds up stock across warehouses.
        MainActivity main = abrir("vistapro", "4", "tipoexs", "2");
        final ListView lista = (ListView) main.findViewById(R.id.pro_list);
        // Lists all three seeded products: 1, 2 and the product 3 added by abrir.
        assertEquals(3, lista.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.inputSearch)).setText("mar");
        Esperar.hasta(() -> lista.getAdapter().getCount() == 1);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("MAR01", texto(fila, R.id.txv_codigo));
        // 25 is the 20 in the current warehouse plus the 5 seeded for warehouse 2.
        assertEquals("Existencia: 25", texto(fila, R.id.txv_exis));

        // 12 reaches the wholesale tier of 100; the tier of 95 belongs to warehouse 2 only
        cantidad(lista, 0, "12");
        assertEquals("Se agregó el Producto a la lista.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lineas(main));
        assertEquals(100.0, linea(main, 0).getPrecio(), 0);
        assertEquals(12.0, linea(main, 0).getSalida(), 0);
    }

    @Test
    public void descripcionBuscaEnLaBaseLocalPorCodigoODescripcion() {
        MainActivity main = abrir("vistapro", "5");
        ListView lista = (ListView) main.findViewById(R.id.pro_list);
        // With vistapro "5" the list starts empty and is filled only when a search is submitted.
        assertNull(lista.getAdapter());
        SearchView buscar = (SearchView) main.findViewById(R.id.prols_search);
        assertEquals(View.VISIBLE, buscar.getVisibility());
        // "MAR0" matches the product code MAR01.
        buscar.setQuery("MAR0", true);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Martillo de una", texto(lista.getAdapter().getView(0, null, lista), R.id.txv_descrip));
        buscar.setQuery("XYZ", true);
        assertEquals(0, lista.getAdapter().getCount());
        buscar.setQuery("pulgadas", true);
        // "pulgadas" matches on the description, finding only "Clavo de 2 pulgadas".
        assertEquals(1, lista.getAdapter().getCount());

        cantidad(lista, 0, "3");
        assertEquals("Clavo de 2 pulgadas", linea(main, 0).getProducto().getDescripcion());
        assertEquals(3.0, linea(main, 0).getSalida(), 0);
    }

    @Test
    public void busquedaEnElServidorConCajaCentral() throws Exception {
        BackendStub backend = BackendStub.start(0);
        try {
            // Cash register 2 is the one abrir seeds for warehouse 2, and with it the list
            // searches on the server at serverlocal instead of the local database.
            MainActivity main = abrir("vistapro", "4", "caja", "2", "serverlocal", "127.0.0.1:" + backend.getPort());
            // The price row for product 104 exists only locally; the product itself comes from the
            // server.
            Datos.sql(main, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 1, 104, 60.0, 1.0, 1, 1);
            final ListView lista = (ListView) main.findViewById(R.id.pro_list);
            assertNull(lista.getAdapter());
            ((SearchView) main.findViewById(R.id.prols_search)).setQuery("cinta", true);
            Esperar.hasta(() -> lista.getAdapter() != null);
            // The server request carries warehouse 1 and the typed text, as findArticulos recorded
            // them.
            assertEquals("1", backend.getRecibidos("findArticulos").get(0).get("idalm").getAsString());
            assertEquals("cinta", backend.getRecibidos("findArticulos").get(0).get("text").getAsString());
            assertEquals(1, lista.getAdapter().getCount());
            assertEquals("CINT-MT", texto(lista.getAdapter().getView(0, null, lista), R.id.txv_codigo));

            // the result is not stored; its price comes from the local tiers
            cantidad(lista, 0, "2");
            assertEquals("Cinta métrica 5 metros", linea(main, 0).getProducto().getDescripcion());
            assertEquals(60.0, linea(main, 0).getPrecio(), 0);
            // No row for 104 is written to the local productos table.
            assertNull(Datos.valor(main, "SELECT idproducto FROM productos WHERE idproducto = 104"));
        } finally {
            backend.stop();
        }
    }

    /** A product found on the server counts its stock in its own unit: 150 by the dozen is 12. */
    @Test
    public void busquedaEnElServidorMuestraLaExistenciaEnLaUnidadDelProducto() throws Exception {
        BackendStub backend = BackendStub.start(0);
        try {
            MainActivity main = abrir("vistapro", "4", "tipoexs", "1", "caja", "2", "serverlocal", "127.0.0.1:" + backend.getPort());
            final ListView lista = (ListView) main.findViewById(R.id.pro_list);
            ((SearchView) main.findViewById(R.id.prols_search)).setQuery("clavo de acero", true);
            Esperar.hasta(() -> lista.getAdapter() != null);
            // The stock of 150 is counted in the product's own unit of a dozen, which gives 12.5,
            // and the cell shows "Existencia: 12".
            assertEquals("Existencia: 12", texto(lista.getAdapter().getView(0, null, lista), R.id.txv_exis));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void cuadriculaConCajaCentralBuscaEnElServidor() throws Exception {
        BackendStub backend = BackendStub.start(0);
        try {
            // Without vistapro the groups grid is used, and cash register 2 makes its product
            // search go to the server as well.
            MainActivity main = abrir("caja", "2", "serverlocal", "127.0.0.1:" + backend.getPort());
            Datos.sql(main, "INSERT INTO asignacionprecios VALUES (?,?,?,?,?,?)", 1, 104, 60.0, 1.0, 1, 1);
            ((GridView) main.findViewById(R.id.grupo_grid)).performItemClick(null, 1, 1);
            InicioTest.idle();
            final GridView productos = (GridView) main.findViewById(R.id.pro_grid);
            // Opening a group with this register loads no products until a search is submitted.
            assertNull(productos.getAdapter());
            ((SearchView) main.findViewById(R.id.pro_search)).setQuery("cinta", true);
            Esperar.hasta(() -> productos.getAdapter() != null);
            assertEquals(1, productos.getAdapter().getCount());
            View celda = productos.getAdapter().getView(0, null, productos);
            assertEquals("Cinta métrica 5 metros", texto(celda, R.id.txv_descrip));
            // The server product is priced from the local tier-1 row of 60 inserted above.
            assertEquals("Q. 60.00", texto(celda, R.id.txv_precio));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void detalleSinPreciosRechazaCantidadNoNumericaYAgregaEnCero() {
        MainActivity main = abrir();
        Productos producto = new Productos(3);
        producto.setCodigo("DES01");
        // An empty list of tiers, so the detail has no price to offer.
        producto.setPrecios(new ArrayList<AsignacionPrecios>());
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
                new Intent(main, ItemActivity.class).putExtra("productoData", producto)).setup().get();
        EditText cantidad = (EditText) item.findViewById(R.id.pro_cant);
        // A lone "." is not a number, so adding is refused with a toast and no result is set.
        cantidad.setText(".");
        item.findViewById(R.id.btn_agregar).performClick();
        assertEquals("Debe especificar una cantidad.", ShadowToast.getTextOfLatestToast());
        cantidad.setText("2");
        item.findViewById(R.id.btn_agregar).performClick();
        // With no tiers the line is returned at price 0, carried in the "detalle" extra of the
        // result intent.
        DetalleOperacion linea = (DetalleOperacion) shadowOf(item).getResultIntent().getSerializableExtra("detalle");
        assertEquals(0.0, linea.getPrecio(), 0);
        assertEquals(2.0, linea.getSalida(), 0);
    }

    @Test
    public void detalleConNivelesPrecioDistintoImagenVideoYAgregar() throws Exception {
        MainActivity main = abrir();
        File imagen = png("MAR01");
        File video = new File(Sesion.getInstance().getVideoPath(), "MAR01.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough for the detail to find the video; it is not played here.
        new FileOutputStream(video).close();

        GridView grupos = (GridView) main.findViewById(R.id.grupo_grid);
        assertEquals("HERRAMIENTAS", grupos.getAdapter().getItem(1));
        grupos.performItemClick(null, 1, 1);
        InicioTest.idle();
        GridView productos = (GridView) main.findViewById(R.id.pro_grid);
        View celda = productos.getAdapter().getView(1, null, productos);
        assertNotNull(((ImageView) celda.findViewById(R.id.imv_imagen)).getDrawable());
        // No tipoexs preference was set, so the stock text is hidden.
        assertEquals(View.GONE, celda.findViewById(R.id.txv_exis).getVisibility());
        celda.performClick();
        // The detail is started for a result; the test builds ItemActivity from that intent by
        // hand.
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, pedido.intent).setup().get();
        InicioTest.idle();

        assertEquals("MAR01", texto(item.getWindow().getDecorView(), R.id.pro_codigo));
        Spinner precios = (Spinner) item.findViewById(R.id.pro_precios);
        // Product 1 has two tiers for this warehouse; tier 3 belongs to warehouse 2 and is left
        // out.
        assertEquals(2, precios.getAdapter().getCount());
        assertEquals("Publico: 112.0   CANT.MIN: 1.0", precios.getSelectedItem().toString());

        ImageView foto = (ImageView) item.findViewById(R.id.image);
        assertTrue(foto.getDrawable() instanceof BitmapDrawable);
        assertTrue(shadowOf((android.widget.VideoView) item.findViewById(R.id.video)).getVideoURIString().endsWith("videos/MAR01.mp4"));
        foto.performClick();
        Intent verFoto = shadowOf(item).getNextStartedActivity();
        assertEquals(ImagenActivity.class.getName(), verFoto.getComponent().getClassName());
        // Clicking the image opens ImagenActivity with the image's absolute path in the "file"
        // extra.
        assertEquals(imagen.getAbsolutePath(), verFoto.getStringExtra("file"));

        // the tier allows 10% off 112: 100 is refused, 105 is kept and goes to the order
        precio(precios, "100");
        assertEquals("Precio NO Permitido.", ShadowToast.getTextOfLatestToast());
        precio(precios, "105");
        assertTrue(precios.getSelectedItem().toString().startsWith("Publico: 105"));
        ((EditText) item.findViewById(R.id.pro_cant)).setText("2");
        item.findViewById(R.id.btn_agregar).performClick();
        // Hands the detail's result back to the catalogue, which adds the line at the chosen
        // price.
        shadowOf(main).receiveResult(pedido.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        InicioTest.idle();
        assertEquals(105.0, linea(main, 0).getPrecio(), 0);
        assertEquals(2.0, linea(main, 0).getSalida(), 0);
    }

    /** The detail's pages: with no file, or one neither image nor video, an empty image page. */
    @Test
    public void paginasDelDetalleSinArchivoConocidoMuestranUnaPaginaVacia() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        ViewPagerAdapter paginas = new ViewPagerAdapter(activity);
        // The first page is made while the file list is still empty, and the second after a .gif
        // is added; both add a page to the pager.
        paginas.instantiateItem(pager, 0);
        paginas.addToList("MAR01.gif");
        paginas.instantiateItem(pager, 0);
        assertEquals(2, pager.getChildCount());
        // The page for the missing file has an ImageView with no drawable.
        assertNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
    }

    /** ImagenActivity shows the picture the detail hands it (decoding a file needs native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fotoEnPantallaCompleta() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Sesion.getInstance().setConfiguracion(context, context.getFilesDir());
        File imagen = png("MAR01");
        Intent intent = new Intent(context, ImagenActivity.class).putExtra("file", imagen.getAbsolutePath());
        ImagenActivity pantalla = Robolectric.buildActivity(ImagenActivity.class, intent).setup().get();
        // The 4x4 PNG that png writes decodes to an image 4 pixels wide.
        assertEquals(4, ((ImageView) pantalla.findViewById(R.id.imagen_view)).getDrawable().getIntrinsicWidth());
    }

    /** A 4x4 PNG named by the product code in the app's imagenes/ folder. */
    private static File png(String codigo) throws Exception {
        // The file is named by the product code, so the catalogue and the detail find it through
        // that code.
        File imagen = new File(Sesion.getInstance().getImagenPath(), codigo + ".png");
        imagen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(imagen)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return imagen;
    }

    private static void precio(Spinner precios, String valor) {
        // A long press on the spinner opens the dialog for typing a different price.
        precios.performLongClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.dlg_value)).setText(valor);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        InicioTest.idle();
    }
}
