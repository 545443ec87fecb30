/*
 * Shows the product catalog in a grid or a list, chosen by the session's product view, and turns a
 * chosen product and a typed quantity into an order line for the PedidoFragment given through
 * setPedido. Products arrive by three paths: cargarProductos reads the enabled local products,
 * optionally narrowed to one group, when the view is created; findArticulosLocal runs a code or
 * description search on the local SQLite database; findArticulosRemote posts the search to the
 * configured web service and hands the parsed array to setArticulos. Each path builds its adapter
 * into whichever view was inflated, telling list from grid by which of inputSearch and searchView
 * is non-null. agregarProducto reloads a product's prices with getPrecios and picks a price by
 * quantity.
 */
package com.talledex.pedidos.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Precios;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.enu.TipoOrdenDet;
import com.talledex.pedidos.enu.TipoPrecio;
import com.talledex.pedidos.enu.TipoVista;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.AdaptadorProductos;
import com.talledex.pedidos.utl.AdaptadorProductosList;
import com.talledex.pedidos.utl.DefaultExclusionStrategy;
import com.talledex.pedidos.utl.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host code must call setGrupo before the view is created, since onCreateView may load the catalog
 * at once with that filter. It must call setPedido before the user adds any product, since
 * agregarProducto hands each line straight to that fragment.
 */
public class ProductosFragment extends Fragment {

    private static final String TAG = "ProductosFragment";

    /**
     * Product grid; non-null only while the grid layout is the one inflated.
     */
    private GridView gvProductos;
    /**
     * Product list; set only with the list layout, together with inputSearch.
     */
    private ListView lvProductos;
    /**
     * Search box. In the list layout it is looked up only for a CENTRAL box in the PEDIDOS app or
     * for the DESCRIPCION view, so it can stay null there.
     */
    private SearchView searchView;
    /**
     * Text filter of the list layout; the loading methods take its being non-null to mean the list
     * is showing.
     */
    private EditText inputSearch;
    /**
     * Value of the marca, categoria or familia column that cargarProductos filters by; null loads
     * every enabled product.
     */
    private String grupo;
    /**
     * Order that receives each DetalleOperacion; it is also handed to every grid adapter built
     * here.
     */
    private PedidoFragment pedido;
    private View.OnClickListener viewClickListener;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so values come
     * in through the setters instead.
     */
    public ProductosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreateView can run again on the same instance, so the old widgets are dropped first.
        // Only the widgets of the layout inflated now stay non-null, and the later loads choose
        // list or grid from that.
        gvProductos = null;
        lvProductos = null;
        searchView = null;
        inputSearch = null;

        View rootView = null;

        // Any view mode other than LISTADO and DESCRIPCION gets the grid layout.
        if (Sesion.getInstance().getVistaProductos() != TipoVista.LISTADO && Sesion.getInstance().getVistaProductos() != TipoVista.DESCRIPCION) {
            rootView = inflater.inflate(R.layout.fragment_productos, container, false);
            gvProductos = (GridView) rootView.findViewById(R.id.pro_grid);
            searchView = (SearchView) rootView.findViewById(R.id.pro_search);
            // With a CENTRAL cash box in the PEDIDOS app the grid, like the list, shows what a
            // search asks the web service for.
            if (Sesion.getInstance().getTipoCaja() == TipoCaja.CENTRAL && Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting starts the web request; returning false leaves the
                        // SearchView's default handling of the submit in place.
                        findArticulosRemote(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_productoslist, container, false);
            // && binds tighter than ||, so the search box is shown either for a CENTRAL box in the
            // PEDIDOS app or for the DESCRIPCION view, whatever the box type.
            if (Sesion.getInstance().getTipoCaja() == TipoCaja.CENTRAL && Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS || Sesion.getInstance().getVistaProductos() == TipoVista.DESCRIPCION) {
                searchView = (SearchView) rootView.findViewById(R.id.prols_search);
                searchView.setVisibility(View.VISIBLE);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // DESCRIPCION searches the local database even with a CENTRAL box; any
                        // other list view that reaches this listener asks the web service.
                        if (Sesion.getInstance().getVistaProductos() == TipoVista.DESCRIPCION) {
                            findArticulosLocal(query);
                        } else {
                            findArticulosRemote(query);
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
            lvProductos = (ListView) rootView.findViewById(R.id.pro_list);
            inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
            // The keyboard type comes from the session; setInputType can change it later.
            inputSearch.setInputType(Sesion.getInstance().getInputTypeP());
        }

        // The local catalog is loaded at once unless products will come from a search instead: a
        // CENTRAL box in the PEDIDOS app searches remotely and the DESCRIPCION view searches
        // locally.
        if ((Sesion.getInstance().getTipoCaja() != TipoCaja.CENTRAL || Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.PEDIDOS) && Sesion.getInstance().getVistaProductos() != TipoVista.DESCRIPCION) {
            cargarProductos();
        }

        return rootView;
    }

    public void setPedido(PedidoFragment pedido) {
        this.pedido = pedido;
    }

    public View.OnClickListener getViewClickListener() {
        return viewClickListener;
    }

    public void setViewClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    /**
     * Only the list layout has the filter field; with the grid layout the call does nothing.
     */
    public void setInputType(int inputType) {
        if (inputSearch != null) {
            inputSearch.setInputType(inputType);
        }
    }

    /**
     * Reads the enabled products whose code starts with the text or whose description contains it,
     * each with its prices, and puts them in the list or the grid. Each call sets a new adapter
     * holding only the new result.
     */
    public void findArticulosLocal(String text) {

        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();

        // For text "ab" the patterns are "ab%" on the code, matching codes that begin with ab, and
        // "%ab%" on the description, matching ab anywhere. SQLite's LIKE ignores case for ASCII
        // letters.
        String[] filtro = new String[]{text + "%", "%" + text + "%"};
        Cursor productos;
        // The stock column follows the session. ALMACEN_ASIGNADO takes the inventory of the
        // session's warehouse, matched on the product or on its idraiz; d joins productos to
        // itself on idproducto, so d.idraiz is the row's own idraiz. TODAS sums inventory over all
        // warehouses, grouped per product. Any other setting puts the constant 0. The left joins
        // keep products that have no inventory row.
        if (Sesion.getInstance().getTipoExistencia() == TipoExistencia.ALMACEN_ASIGNADO) {
            productos = db.rawQuery("SELECT p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto, p.idunidad, i.cantidad FROM productos p LEFT OUTER JOIN productos d on p.idproducto = d.idproducto LEFT OUTER JOIN inventario i ON (p.idproducto = i.idproducto OR d.idraiz = i.idproducto) AND i.idalmacen = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " WHERE (i.idalmacen IS NULL OR i.idalmacen = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " ) AND p.estado = 1 AND (p.codigo LIKE ? OR p.descripcion LIKE ?) ORDER BY p.descripcion", filtro);
        } else if (Sesion.getInstance().getTipoExistencia() == TipoExistencia.TODAS) {
            productos = db.rawQuery("SELECT p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto, p.idunidad, SUM(i.cantidad) FROM productos p LEFT OUTER JOIN productos d on p.idproducto = d.idproducto LEFT OUTER JOIN inventario i ON (p.idproducto = i.idproducto OR d.idraiz = i.idproducto)  WHERE p.estado = 1 AND (p.codigo LIKE ? OR p.descripcion LIKE ?) GROUP BY p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto,  p.idunidad ORDER BY p.descripcion", filtro);
        } else {
            productos = db.rawQuery("SELECT p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto, p.idunidad, 0 FROM productos p LEFT OUTER JOIN productos d on p.idproducto = d.idproducto WHERE p.estado = 1 AND (p.codigo LIKE ? OR p.descripcion LIKE ?) ORDER BY p.descripcion", filtro);
        }

        List<Productos> productoslist = new ArrayList<>();

        // With no match the loop is skipped and an empty list reaches the adapter below.
        if (productos.moveToFirst()) {
            do {
                Productos producto = new Productos();
                producto.setIdproducto(productos.getInt(0));
                producto.setCodigo(productos.getString(1));
                producto.setDescripcion(productos.getString(2));
                producto.setFamilia(productos.getString(3));
                producto.setMarca(productos.getString(4));
                producto.setCategoria(productos.getString(5));
                producto.setDetalle(productos.getString(6));
                producto.setCosto(productos.getDouble(7));
                producto.setEstado(TipoEstado.HABILITADO);
                // In this SELECT column 10 is idunidad and column 11 the stock; cargarProductos
                // has these two the other way round, so each reader must stay in step with its own
                // query.
                producto.setUnidad(Sesion.getInstance().getUnidad(productos.getInt(10)));
                if (!productos.isNull(8))
                    producto.setIdraiz(productos.getInt(8));
                if (!productos.isNull(9))
                    producto.setIdimpuesto(productos.getInt(9));
                // With NINGUNA the stock is not set at all rather than read from the constant
                // column.
                if (Sesion.getInstance().getTipoExistencia() != TipoExistencia.NINGUNA) {
                    producto.setCantidad(productos.getDouble(11));
                }
                // Price query per product: each price assignment joined to its price, kept when
                // the price has a row for the session's warehouse or no warehouse row at all,
                // highest assigned value first. cargarProductos and getPrecios run the same query.
                Cursor preciosproducto = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc, a.idunidad FROM asignacionprecios a INNER JOIN precios p ON a.idprecio = p.idprecio LEFT JOIN preciosalmacen pa ON p.idprecio = pa.idprecio WHERE idproducto = " + producto.getIdproducto() + " AND (pa.idalmacen  = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " OR pa.idalmacen IS NULL) ORDER BY a.valor DESC", null);
                List<AsignacionPrecios> precioslist = new ArrayList<>();
                if (preciosproducto.moveToFirst()) {
                    do {
                        AsignacionPrecios aprecio = new AsignacionPrecios();
                        aprecio.setValor(preciosproducto.getDouble(0));
                        aprecio.setCantidadMin(preciosproducto.getDouble(1));
                        aprecio.setPreo(preciosproducto.getInt(2));
                        aprecio.setIdProducto(preciosproducto.getInt(3));
                        // The assignment's unit is resolved through the session from its unit id.
                        aprecio.setUnidad(Sesion.getInstance().getUnidad(preciosproducto.getInt(10)));
                        Precios precio = new Precios();
                        precio.setIdprecio(preciosproducto.getInt(4));
                        precio.setDescripcion(preciosproducto.getString(5));
                        precio.setValor(preciosproducto.getDouble(6));
                        precio.setDescuento(preciosproducto.getDouble(7));
                        precio.setTipo(TipoPrecio.getEnum(preciosproducto.getInt(8)));
                        precio.setIdtipoc(preciosproducto.getInt(9));
                        aprecio.setPrecio(precio);
                        aprecio.setIdPrecio(precio.getIdprecio());
                        precioslist.add(aprecio);
                    } while (preciosproducto.moveToNext());
                }
                preciosproducto.close();
                producto.setPrecios(precioslist);
                productoslist.add(producto);
            } while (productos.moveToNext());
        }
        // The cursors and the database are closed before the views are touched, whether or not
        // anything matched.
        productos.close();
        db.close();
        // A non-null inputSearch means the list layout is showing; otherwise a non-null searchView
        // means the grid.
        if (inputSearch != null) {
            final AdaptadorProductosList adaptadorlist = new AdaptadorProductosList(getContext(), productoslist);
            lvProductos.setAdapter(adaptadorlist);
            // Each change of the filter text narrows the adapter's own items through its Filter,
            // without another database read.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    adaptadorlist.getFilter().filter(cs);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // A long press opens ItemActivity with the product as an extra. Starting it from the
            // host activity with request code 1 sends the result to that activity, not to this
            // fragment. Returning true consumes the press so it does not also count as a tap.
            lvProductos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Productos producto = (Productos) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getContext(), ItemActivity.class);
                    intent.putExtra("productoData", producto);
                    ((Activity) getContext()).startActivityForResult(intent, 1);
                    return true;
                }
            });
            lvProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap asks for the quantity in a dialog before adding the product.
                    LayoutInflater li = LayoutInflater.from(getContext());
                    View inview = li.inflate(R.layout.input_numdialog, null);
                    final Productos producto = (Productos) parent.getItemAtPosition(position);
                    final EditText input = inview.findViewById(R.id.dlg_value);
                    // Outside CONTEO the field starts at 1, fully selected, so typing replaces it
                    // and Aceptar alone adds one unit. In CONTEO it starts empty, so a count has
                    // to be typed.
                    if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
                        input.setText("1");
                        input.setSelection(0, input.length());
                        input.requestFocus();
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setView(inview);
                    dialog.setTitle("Cantidad");
                    dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty field adds nothing. Text that is not a number is refused.
                            if (input.getText() != null && input.getText().length() > 0) {
                                agregarCantidad(producto, input.getText().toString());
                            }
                        }
                    });
                    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (searchView != null) {
            final AdaptadorProductos adaptadorgrid = new AdaptadorProductos(getContext(), productoslist);
            adaptadorgrid.setPedido(pedido);
            gvProductos.setAdapter(adaptadorgrid);
            // This listener replaces any set in onCreateView, so from here on the box filters the
            // grid on each change of text and submitting does nothing more.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adaptadorgrid.getFilter().filter(newText);
                    return false;
                }
            });
        }
    }

    /**
     * Posts the search text and the session's warehouse id to the findArticulos endpoint of the
     * configured web service and shows the returned products through setArticulos. Volley delivers
     * both callbacks on the main thread, so they may touch the views directly.
     */
    public void findArticulosRemote(final String text) {
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/findArticulos";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response must be a JSON array of products; DefaultExclusionStrategy decides
                // which fields Gson skips while parsing it.
                final GsonBuilder builder = new GsonBuilder();
                builder.setExclusionStrategies(new DefaultExclusionStrategy());
                final Gson gson = builder.create();
                final Productos [] productoslist = gson.fromJson(response, Productos[].class);
                setArticulos(productoslist);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request, including a timeout after the retries, only shows the error
                // text; the current list or grid stays as it was.
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idalm", Sesion.getInstance().getAlmacen().getIdalmacen().toString());
                params.put("text", text);
                return params;
            }
        };

        // Each attempt waits up to 15000 ms; DEFAULT_MAX_RETRIES and DEFAULT_BACKOFF_MULT set how
        // many retries follow and how the wait grows between them.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Loads the enabled local products, narrowed to grupo when it is set and ordered by
     * description or code, each with its prices, and puts them in the list or the grid.
     */
    public void cargarProductos() {

        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();

        Cursor productos;
        String filtroGrupo = "";
        String[] args = null;
        // The group column follows the view mode: MARCAS filters on marca, CATEGORIAS on
        // categoria, any other mode on familia. The value is bound as a query argument; with no
        // group the clause stays empty and args stays null.
        if (grupo != null) {
            if (Sesion.getInstance().getVistaProductos() == TipoVista.MARCAS) {
                filtroGrupo = "AND p.marca = ?";
            } else if (Sesion.getInstance().getVistaProductos() == TipoVista.CATEGORIAS) {
                filtroGrupo = "AND p.categoria = ?";
            } else {
                filtroGrupo = "AND p.familia = ?";
            }
            args = new String[]{grupo};
        }
        // TipoOrdenDet.CODIGO orders by code; any other setting keeps description order.
        String orderby = " ORDER BY p.descripcion";
        if (Sesion.getInstance().getOrdenDetalle() == TipoOrdenDet.CODIGO) {
            orderby = " ORDER BY p.codigo";
        }
        // Same three stock modes as findArticulosLocal, but here the stock is column 10 and
        // idunidad column 11.
        if (Sesion.getInstance().getTipoExistencia() == TipoExistencia.ALMACEN_ASIGNADO) {
            productos = db.rawQuery("SELECT p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto, i.cantidad, p.idunidad FROM productos p LEFT OUTER JOIN productos d on p.idproducto = d.idproducto LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad LEFT OUTER JOIN inventario i ON (p.idproducto = i.idproducto OR d.idraiz = i.idproducto) AND i.idalmacen = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " WHERE (i.idalmacen IS NULL OR i.idalmacen = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " ) AND p.estado = 1 " + filtroGrupo + orderby, args);
        } else if (Sesion.getInstance().getTipoExistencia() == TipoExistencia.TODAS) {
            productos = db.rawQuery("SELECT p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idimpuesto, SUM(i.cantidad), p.idunidad FROM productos p LEFT OUTER JOIN productos d on p.idproducto = d.idproducto LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad LEFT OUTER JOIN inventario i ON (p.idproducto = i.idproducto OR d.idraiz = i.idproducto)  WHERE p.estado = 1 " + filtroGrupo + " GROUP BY p.idproducto, p.codigo, p.descripcion, p.familia, p.marca, p.categoria, p.detalle, p.costo, p.idraiz, p.idunidad " + orderby, args);
        } else {
            productos = db.rawQuery("SELECT idproducto, codigo, p.descripcion, familia, marca, categoria, detalle, costo, idraiz, p.idimpuesto, 0, p.idunidad FROM productos p LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad WHERE estado = 1 " + filtroGrupo + orderby, args);
        }

        List<Productos> productoslist = new ArrayList<>();

        // The adapters are built inside this branch, so they are replaced only when at least one
        // product was found.
        if (productos.moveToFirst()) {
            do {
                Productos producto = new Productos();
                producto.setIdproducto(productos.getInt(0));
                producto.setCodigo(productos.getString(1));
                producto.setDescripcion(productos.getString(2));
                producto.setFamilia(productos.getString(3));
                producto.setMarca(productos.getString(4));
                producto.setCategoria(productos.getString(5));
                producto.setDetalle(productos.getString(6));
                producto.setCosto(productos.getDouble(7));
                producto.setUnidad(Sesion.getInstance().getUnidad(productos.getInt(11)));
                producto.setEstado(TipoEstado.HABILITADO);
                if (!productos.isNull(8))
                    producto.setIdraiz(productos.getInt(8));
                if (!productos.isNull(9))
                    producto.setIdimpuesto(productos.getInt(9));
                if (Sesion.getInstance().getTipoExistencia() != TipoExistencia.NINGUNA) {
                    producto.setCantidad(productos.getDouble(10));
                }
                // Same per-product price query as in findArticulosLocal, restricted to the
                // session's warehouse or to prices with no warehouse row.
                Cursor preciosproducto = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc, a.idunidad FROM asignacionprecios a INNER JOIN precios p ON a.idprecio = p.idprecio LEFT JOIN preciosalmacen pa ON p.idprecio = pa.idprecio WHERE idproducto = " + producto.getIdproducto() + " AND (pa.idalmacen  = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " OR pa.idalmacen IS NULL) ORDER BY a.valor DESC", null);
                List<AsignacionPrecios> precioslist = new ArrayList<>();
                if (preciosproducto.moveToFirst()) {
                    do {
                        AsignacionPrecios aprecio = new AsignacionPrecios();
                        aprecio.setValor(preciosproducto.getDouble(0));
                        aprecio.setCantidadMin(preciosproducto.getDouble(1));
                        aprecio.setPreo(preciosproducto.getInt(2));
                        aprecio.setIdProducto(preciosproducto.getInt(3));
                        aprecio.setUnidad(Sesion.getInstance().getUnidad(preciosproducto.getInt(10)));
                        Precios precio = new Precios();
                        precio.setIdprecio(preciosproducto.getInt(4));
                        precio.setDescripcion(preciosproducto.getString(5));
                        precio.setValor(preciosproducto.getDouble(6));
                        precio.setDescuento(preciosproducto.getDouble(7));
                        precio.setTipo(TipoPrecio.getEnum(preciosproducto.getInt(8)));
                        precio.setIdtipoc(preciosproducto.getInt(9));
                        aprecio.setPrecio(precio);
                        aprecio.setIdPrecio(precio.getIdprecio());
                        precioslist.add(aprecio);
                    } while (preciosproducto.moveToNext());
                }
                preciosproducto.close();
                producto.setPrecios(precioslist);
                productoslist.add(producto);
            } while (productos.moveToNext());
            // Both are closed after the loop and before the views are built.
            productos.close();
            db.close();
            // A non-null inputSearch means the list layout; otherwise a non-null searchView means
            // the grid.
            if (inputSearch != null) {
                final AdaptadorProductosList adaptadorlist = new AdaptadorProductosList(getContext(), productoslist);
                lvProductos.setAdapter(adaptadorlist);
                inputSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int start, int before, int count) {
                        adaptadorlist.getFilter().filter(cs);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // The item screen is started from the host activity with request code 1, so its
                // result goes to that activity; returning true consumes the press.
                lvProductos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Productos producto = (Productos) parent.getItemAtPosition(position);
                        Intent intent = new Intent(getContext(), ItemActivity.class);
                        intent.putExtra("productoData", producto);
                        ((Activity) getContext()).startActivityForResult(intent, 1);
                        return true;
                    }
                });
                lvProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LayoutInflater li = LayoutInflater.from(getContext());
                        View inview = li.inflate(R.layout.input_numdialog, null);
                        final Productos producto = (Productos) parent.getItemAtPosition(position);
                        final EditText input = inview.findViewById(R.id.dlg_value);
                        // Outside CONTEO the field starts at 1, fully selected, so typing replaces
                        // it; in CONTEO a count has to be typed.
                        if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
                            input.setText("1");
                            input.setSelection(0, input.length());
                            input.requestFocus();
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setView(inview);
                        dialog.setTitle("Cantidad");
                        dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Blank input is ignored. Non-numeric input is refused.
                                if (input.getText() != null && input.getText().length() > 0) {
                                    agregarCantidad(producto, input.getText().toString());
                                }
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        dialog.show();
                    }
                });
            } else if (searchView != null) {
                final AdaptadorProductos adaptadorgrid = new AdaptadorProductos(getContext(), productoslist);
                adaptadorgrid.setPedido(pedido);
                gvProductos.setAdapter(adaptadorgrid);
                // Replaces any listener from onCreateView, so the box now filters the grid on each
                // change of text.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        adaptadorgrid.getFilter().filter(newText);
                        return false;
                    }
                });
            }
        } else {
            // With no rows only the cursor and the database are closed, and the views keep
            // whatever adapter they already had.
            productos.close();
            db.close();
        }

    }

    /**
     * Adds the product with the quantity typed in a dialog. Text that is not a number is refused.
     */
    private void agregarCantidad(Productos producto, String texto) {
        // Double.parseDouble reads decimal text with a point, so "2.5" gives 2.5 while "2,5" is
        // refused with the toast below.
        double cantidad;
        try {
            cantidad = Double.parseDouble(texto);
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "Debe especificar una cantidad.", Toast.LENGTH_SHORT).show();
            return;
        }
        agregarProducto(producto, cantidad);
    }

    /**
     * Builds one order line for the product at the given quantity, chooses its unit price and
     * unit, and appends it to the order fragment. The product's price list is first replaced by a
     * fresh read from getPrecios, whatever it held before.
     */
    private void agregarProducto(final Productos producto, final double cantidad) {
        double cantmin = 0D;
        DetalleOperacion detalle = new DetalleOperacion();
        // The product's unit is resolved again from its idunidad through the session.
        producto.setUnidad(Sesion.getInstance().getUnidad(producto.getIdunidad()));
        detalle.setProducto(producto);
        detalle.getProducto().setPrecios(getPrecios(detalle.getProducto()));
        // In CONTEO the price is the first entry, which is the highest assigned value because
        // getPrecios sorts descending; with no prices none is set.
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO) {
            if (!producto.getPrecios().isEmpty()) {
                detalle.setPrecio(producto.getPrecios().get(0).getValor());
            }
        } else {
            // Takes the default price, or the tier with the highest minimum quantity reached
            for (AsignacionPrecios asignacion : detalle.getProducto().getPrecios()) {
                // Entries come highest value first. With A value 10 min 0 preo 1, B value 9 min 6
                // and C value 8 min 12: for 12 units A is taken, then B since 6 <= 12, then C
                // since 12 <= 12 and 6 < 12, giving 8. For 5 units only A is taken, giving 10.
                // While the price reads 0 any entry passes the first part. Once cantmin equals the
                // quantity nothing more is taken, and a quantity of 0 or less takes nothing since
                // cantmin starts at 0.
                if (((asignacion.getCantidadMin() == 0 && asignacion.getPreo() == 1) || detalle.getPrecio() == 0 || asignacion.getCantidadMin() > 0 && asignacion.getCantidadMin() <= cantidad && cantmin <= asignacion.getCantidadMin()) && cantmin < cantidad) {
                    detalle.setPrecio(asignacion.getValor());
                    detalle.setUnidad(asignacion.getUnidad());
                    cantmin = asignacion.getCantidadMin();
                }
            }
        }
        // The line is added whether or not a price was chosen above.
        detalle.setSalida(cantidad);
        // pedido must already be set through setPedido when this runs.
        pedido.addDetalle(detalle);
        Toast.makeText(getContext(), "Se agregó el Producto a la lista.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the products returned by the web service in the list or the grid, with the same text
     * filter and quantity dialog as the local loads.
     */
    private void setArticulos(Productos [] productoslist) {
        if (inputSearch != null) {
            // Arrays.asList wraps the parsed array as a fixed-size list backed by it, without
            // copying.
            final AdaptadorProductosList adaptadorlist = new AdaptadorProductosList(getContext(), Arrays.asList(productoslist));
            lvProductos.setAdapter(adaptadorlist);
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    adaptadorlist.getFilter().filter(cs);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            lvProductos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item screen opens only for an INDEPENDIENTE box, yet the press is
                    // consumed either way, so it does not also count as a tap.
                    if (Sesion.getInstance().getTipoCaja() == TipoCaja.INDEPENDIENTE) {
                        Productos producto = (Productos) parent.getItemAtPosition(position);
                        Intent intent = new Intent(getContext(), ItemActivity.class);
                        intent.putExtra("productoData", producto);
                        ((Activity) getContext()).startActivityForResult(intent, 1);
                    }
                    return true;
                }
            });
            lvProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LayoutInflater li = LayoutInflater.from(getContext());
                    View inview = li.inflate(R.layout.input_numdialog, null);
                    final Productos producto = (Productos) parent.getItemAtPosition(position);
                    final EditText value = inview.findViewById(R.id.dlg_value);
                    // Outside CONTEO the field starts at 1, fully selected; in CONTEO a count has
                    // to be typed.
                    if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
                        value.setText("1");
                        value.setSelection(0, value.length());
                        value.requestFocus();
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setView(inview);
                    dialog.setTitle("Cantidad");
                    dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty input adds nothing. Non-numeric text is refused.
                            if (value.getText() != null && value.getText().length() > 0) {
                                agregarCantidad(producto, value.getText().toString());
                            }
                        }
                    });
                    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (searchView != null) {
            // The grid gets no query listener here, so this result is not filtered as the text
            // changes. Its cells show and add a price, so each product takes its local prices, as
            // agregarProducto does for the list.
            for (Productos producto : productoslist) {
                producto.setPrecios(getPrecios(producto));
            }
            final AdaptadorProductos adaptadorgrid = new AdaptadorProductos(getContext(), Arrays.asList(productoslist));
            adaptadorgrid.setPedido(pedido);
            gvProductos.setAdapter(adaptadorgrid);
        }
    }

    /**
     * Reads the product's price assignments for the session's warehouse, highest assigned value
     * first, on its own database connection, which is closed before returning; no rows give an
     * empty list.
     */
    private List<AsignacionPrecios> getPrecios(Productos producto) {
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor preciosproducto = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc, a.idunidad FROM asignacionprecios a INNER JOIN precios p ON a.idprecio = p.idprecio LEFT JOIN preciosalmacen pa ON p.idprecio = pa.idprecio WHERE idproducto = " + producto.getIdproducto() + " AND (pa.idalmacen  = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " OR pa.idalmacen IS NULL) ORDER BY a.valor DESC", null);
        List<AsignacionPrecios> precioslist = new ArrayList<>();
        if (preciosproducto.moveToFirst()) {
            do {
                AsignacionPrecios aprecio = new AsignacionPrecios();
                aprecio.setValor(preciosproducto.getDouble(0));
                aprecio.setCantidadMin(preciosproducto.getDouble(1));
                aprecio.setPreo(preciosproducto.getInt(2));
                aprecio.setIdProducto(preciosproducto.getInt(3));
                // Unlike the loaders, this stores only the unit id on the assignment instead of
                // resolving the unit through the session.
                aprecio.setIdunidad(preciosproducto.getInt(10));
                Precios precio = new Precios();
                precio.setIdprecio(preciosproducto.getInt(4));
                precio.setDescripcion(preciosproducto.getString(5));
                precio.setValor(preciosproducto.getDouble(6));
                precio.setDescuento(preciosproducto.getDouble(7));
                precio.setTipo(TipoPrecio.getEnum(preciosproducto.getInt(8)));
                precio.setIdtipoc(preciosproducto.getInt(9));
                aprecio.setPrecio(precio);
                aprecio.setIdPrecio(precio.getIdprecio());
                precioslist.add(aprecio);
            } while (preciosproducto.moveToNext());
        }
        preciosproducto.close();
        db.close();
        return precioslist;
    }

}
