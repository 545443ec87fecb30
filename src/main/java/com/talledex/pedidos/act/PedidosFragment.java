/*
 * Lists the locally stored operations of one type (or the inventory counts) from the SQLite
 * database, lets the user open, delete or upload them, and hands the picked one back to the order
 * screen. setDatos supplies the order fragment and the type, cargarDatos fills the list, and the
 * bottom menu starts the delete, send and back actions. Sending is a callback chain that always
 * works on row 0: enviarCliente syncs the client if needed, enviarOperacion picks enviarPedido or
 * enviarVenta, and each success deletes that row locally and calls enviarCliente again until the
 * list is empty. The flagEnvio field is set for the whole chain and blocks the menu actions
 * meanwhile.
 */
package com.talledex.pedidos.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ctr.ClientesDBController;
import com.talledex.pedidos.ctr.ConteosDBController;
import com.talledex.pedidos.ctr.OperacionesDBController;
import com.talledex.pedidos.ent.Almacenes;
import com.talledex.pedidos.ent.Certificadores;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.ConteoInventario;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Documentos;
import com.talledex.pedidos.ent.Empresas;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.ent.Unidades;
import com.talledex.pedidos.ent.Vendedores;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoDocumento;
import com.talledex.pedidos.enu.TipoEstado;
import com.talledex.pedidos.enu.TipoEstadoC;
import com.talledex.pedidos.enu.TipoEstadoOpe;
import com.talledex.pedidos.enu.TipoFormaPago;
import com.talledex.pedidos.enu.TipoOperacion;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.AdaptadorPedidos;
import com.talledex.pedidos.utl.Tools;
import com.talledex.pedidos.utl.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown in place of the order screen; it is hidden and the order fragment shown again
 * through backToPedido, so both instances stay alive between switches.
 */
public class PedidosFragment extends BaseVolleyFragment {

    /**
     * Holds the rows on screen; the send chain reads and removes its first row, so its order (by
     * date, then id) is the upload order.
     */
    private AdaptadorPedidos adaptadorList;
    private ListView lvDetalle;

    /**
     * Screen that receives the chosen operation and is shown again on leaving; while null, nothing
     * is loaded and leaving only commits an empty transaction.
     */
    private PedidoFragment pedidoFragment;
    private TipoOperacion tipo;
    /**
     * flagEnvio is true while a send chain is running. isDocNA is true when some loaded sale has
     * an electronic document type but no authorization. isDocCr is true when some loaded operation
     * already has an authorization; both are recomputed by each cargarOperaciones.
     */
    private boolean flagEnvio, isDocNA, isDocCr;
    /**
     * Row count taken when sending starts, used as the base of the progress percentage while rows
     * are removed.
     */
    private int count;

    public PedidosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pedidos, container, false);

        // Kept in a field because cargarOperaciones and cargarConteos set its adapter and click
        // listeners each time they load.
        lvDetalle = rootView.findViewById(R.id.detalle_list);

        BottomNavigationView mBottomMenu = rootView.findViewById(R.id.navigation);
        mBottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                // Every branch returns true to mark the item as selected; only unknown ids fall
                // through to false.
                switch (item.getItemId())
                {
                    case R.id.eliminar:
                        // Delete-all is ignored while a send is running, so rows cannot vanish
                        // under the send chain, which keeps reading row 0.
                        if (!flagEnvio)
                            eliminar();
                        return true;
                    case R.id.enviar:
                        // In the counting application sending is not offered, only a notice is
                        // shown.
                        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO)
                            Toast.makeText(getContext(),"Opción en desarrollo...",Toast.LENGTH_SHORT).show();
                        else {
                            // Nothing is sent while a send is already running or the list is
                            // empty, so at most one chain and one request are active at a time.
                            if (!flagEnvio && adaptadorList.getCount() > 0) {
                                // When there are sales with a document type but no authorization,
                                // the user decides whether they go along with the rest.
                                if (isDocNA) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                    dialog.setCancelable(false);
                                    dialog.setTitle("Aviso");
                                    dialog.setMessage("Hay Ventas sin Número de Autorización\n" +
                                            "¿Desea Enviarlas?");
                                    dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // "Si" clears the flag, so enviarVenta no longer skips
                                            // unauthorized sales and uploads them too.
                                            isDocNA = false;
                                            enviarDatos();
                                        }
                                    });
                                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "No" keeps isDocNA true, so enviarVenta drops those
                                            // sales from the list without sending or deleting them
                                            // and moves on.
                                            enviarDatos();
                                        }
                                    });
                                    dialog.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    });
                                    AlertDialog alert = dialog.create();
                                    alert.show();
                                } else
                                    enviarDatos();
                            }
                        }
                        return true;
                    case R.id.cancelar:
                        // Leaving is blocked during a send, since the response listeners keep
                        // using this fragment's list.
                        if (!flagEnvio)
                            backToPedido();
                        return true;
                }
                return false;
            }
        });

        // Loads right away, so setDatos has to be called before the view is created for the list
        // to fill here.
        cargarDatos();
        return rootView;
    }

    /**
     * Stores the target screen and the kind of operation to list; it does not reload, so call
     * cargarDatos afterwards if the view already exists.
     */
    public void setDatos(PedidoFragment pedidoFragment, TipoOperacion tipo)
    {
        this.pedidoFragment = pedidoFragment;
        this.tipo = tipo;
    }

    /**
     * Counts come from their own table, every other type from the operations table filtered by
     * type.
     */
    public void cargarDatos()
    {
        if (pedidoFragment != null && tipo != null)
        {
            if (tipo == TipoOperacion.CONTEO)
                cargarConteos();
            else
                cargarOperaciones();
        }
    }

    /**
     * Reads companies and certifiers once, then one joined row per operation of the current type,
     * and builds Operaciones objects in which operations that share a warehouse, client, document
     * or seller share one object. The lookup lists are searched linearly by id, so each entity is
     * created only on its first row. Afterwards the adapter and click listeners are replaced and
     * isDocNA and isDocCr reflect the new rows.
     */
    private void cargarOperaciones()
    {
        List<Operaciones> operacioneslist = new ArrayList<>();
        List<Clientes> clienteslist = new ArrayList<>();
        List<Vendedores> vendedoreslist = new ArrayList<>();
        List<Documentos> docslist = new ArrayList<>();
        List<Almacenes> almaceneslist = new ArrayList<>();
        List<Certificadores> certificadoreslist = new ArrayList<>();
        List<Empresas> empresaslist = new ArrayList<>();
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        // The type's value is bound as the single query parameter, matched against o.tipo.
        String[] parms = {tipo.getValue().toString()};
        // Reset before loading so flags from an earlier load or type do not survive.
        isDocNA = false;
        isDocCr = false;
        String sql = "SELECT idempresa,codigo,nombre,nombrecom,nit,afiliacioniva,direccion," +
                "municipio,departamento,pais,email,codigopos,idcertificador,usuario,apikey,token," +
                "frases,estado FROM empresas";
        Cursor cursor = db.rawQuery(sql, null);
        // Every company is loaded up front so warehouses can be linked to their company by id
        // while the operations are read.
        if (cursor.moveToFirst())
        {
            empresaslist = new ArrayList<>();
            do {
                Empresas empresa = new Empresas();
                empresa.setIdempresa(cursor.getInt(0));
                empresa.setCodigo(cursor.getInt(1));
                empresa.setNombre(cursor.getString(2));
                empresa.setNombreComercial(cursor.getString(3));
                empresa.setNit(cursor.getString(4));
                empresa.setAfiliacionIVA(cursor.getString(5));
                empresa.setDireccion(cursor.getString(6));
                empresa.setMunicipio(cursor.getString(7));
                empresa.setDepartamento(cursor.getString(8));
                empresa.setPais(cursor.getString(9));
                empresa.setEmail(cursor.getString(10));
                empresa.setCodigoPostal(cursor.getString(11));
                empresa.setIdcertificador(cursor.getInt(12));
                empresa.setUsuario(cursor.getString(13));
                empresa.setApiKey(cursor.getString(14));
                empresa.setToken(cursor.getString(15));
                empresa.setFrases(cursor.getString(16));
                empresa.setEstado(TipoEstado.getEnum(cursor.getInt(17)));
                empresaslist.add(empresa);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Certifiers are also loaded in full; they are linked both to companies and directly to
        // operations.
        sql = "SELECT idcertificador, nombre, nit, estado FROM certificadores";
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            certificadoreslist = new ArrayList<>();
            do {
                Certificadores certificador = new Certificadores();
                certificador.setIdcertificador(cursor.getInt(0));
                certificador.setNombre(cursor.getString(1));
                certificador.setNit(cursor.getString(2));
                certificador.setEstado(TipoEstado.getEnum(cursor.getInt(3)));
                certificadoreslist.add(certificador);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Column indexes used below: 0 to 12 operation, 13 to 20 and 36 client, 21 to 27 document,
        // 28 to 30 seller, 31 to 35 warehouse. The document is a LEFT JOIN, so its columns can be
        // NULL; the client, seller and warehouse joins are INNER, so operations missing one of
        // those are not listed at all.
        sql = "SELECT idoperacion,fecha,fechacr,numero,observaciones,monto,descuento,formapago," +
                "uuid,fechac,autorizacion,o.idcertificador,o.estado,o.idcliente,c.nit,c.nombre," +
                "c.direccion,c.telefono,c.email,c.idtipo,c.estado,d.iddocumento,d.descripcion," +
                "d.serie,d.correlativo,d.tipo,d.tipodte,d.estado,o.idvendedor,v.idusuario," +
                "v.nombre,o.idalmacen,a.descripcion,a.tipo,a.idempresa,a.estado,c.codigo FROM operaciones o" +
                " LEFT JOIN documentos d ON o.iddocumento = d.iddocumento" +
                " INNER JOIN clientes c ON c.idcliente = o.idcliente" +
                " INNER JOIN vendedores v ON o.idvendedor = v.idvendedor" +
                " INNER JOIN almacenes a ON o.idalmacen = a.idalmacen" +
                " WHERE o.tipo =?" +
                " ORDER BY fecha, idoperacion";
        cursor = db.rawQuery(sql, parms);
        if (cursor.moveToFirst()) {
            do {
                Operaciones operacion = new Operaciones();
                Almacenes almacen = null;
                // Reuses an already built warehouse with the same id (column 31) so that all
                // operations of one warehouse point to the same object.
                for (int i = 0; i < almaceneslist.size(); i++) {
                    if (almaceneslist.get(i).getIdalmacen().equals(cursor.getInt(31))) {
                        almacen = almaceneslist.get(i);
                        break;
                    }
                }
                if (almacen == null) {
                    almacen = new Almacenes(cursor.getInt(31), cursor.getString(32),
                            cursor.getInt(33), cursor.getInt(34), cursor.getInt(35));
                    almaceneslist.add(almacen);
                }

                Empresas empresa = null;
                // Column 34 is the warehouse's company id; when NULL, or when no loaded company
                // matches, the warehouse gets a null company.
                if (!cursor.isNull(34)) {
                    for (int i = 0; i < empresaslist.size(); i++) {
                        if (empresaslist.get(i).getIdempresa().equals(cursor.getInt(34))) {
                            empresa = empresaslist.get(i);
                            break;
                        }
                    }
                }
                // Set on every row even for a reused warehouse, so the last row read decides its
                // company.
                almacen.setEmpresa(empresa);

                if (empresa != null)
                {
                    Certificadores certificador = null;
                    // A company's certifier is looked up by its certifier id; with no match it is
                    // set to null.
                    if (empresa.getIdcertificador() != null)
                    {
                        for (int i = 0; i < certificadoreslist.size(); i++) {
                            if (certificadoreslist.get(i).getIdcertificador().equals(empresa.getIdcertificador())) {
                                certificador = certificadoreslist.get(i);
                                break;
                            }
                        }
                    }
                    empresa.setCertificador(certificador);
                }

                Clientes cliente = null;
                for (int i = 0; i < clienteslist.size(); i++) {
                    if (clienteslist.get(i).getIdcliente().equals(cursor.getInt(13))) {
                        cliente = clienteslist.get(i);
                        break;
                    }
                }
                // First row for this client id: the client is built from columns 13 to 20 and its
                // code from column 36, then cached.
                if (cliente == null) {
                    cliente = new Clientes(
                            cursor.getInt(13),
                            cursor.getString(14),
                            cursor.getString(15),
                            cursor.getString(16),
                            cursor.getString(17),
                            cursor.getString(18),
                            cursor.getInt(19),
                            cursor.getInt(20)
                    );
                    cliente.setCodigo(cursor.getString(36));
                    clienteslist.add(cliente);
                }

                Documentos documento = null;
                for (int i = 0; i < docslist.size(); i++) {
                    if (docslist.get(i).getIddocumento().equals(cursor.getInt(21))) {
                        documento = docslist.get(i);
                        break;
                    }
                }
                // A new document is built only when the operation actually has one; an operation
                // without a document keeps a null document.
                if (documento == null && !cursor.isNull(21)) {
                    documento = new Documentos(
                            cursor.getInt(21),
                            cursor.getString(22),
                            cursor.getString(23),
                            cursor.getLong(24),
                            cursor.getInt(25),
                            cursor.getInt(26),
                            cursor.getInt(27));
                    docslist.add(documento);
                }

                Vendedores vendedor = null;
                for (int i = 0; i < vendedoreslist.size(); i++) {
                    if (vendedoreslist.get(i).getIdvendedor().equals(cursor.getInt(28))) {
                        vendedor = vendedoreslist.get(i);
                        break;
                    }
                }
                if (vendedor == null) {
                    vendedor = new Vendedores(cursor.getInt(28), cursor.getInt(29), cursor.getString(30));
                    vendedoreslist.add(vendedor);
                }

                Certificadores certificador = null;
                // Column 11 is the operation's own certifier, separate from the company's; NULL
                // leaves it null.
                if (!cursor.isNull(11))
                {
                    for(int i = 0; i < certificadoreslist.size(); i++)
                    {
                        if(certificadoreslist.get(i).getIdcertificador().equals(cursor.getInt(11)))
                        {
                            certificador = certificadoreslist.get(i);
                            break;
                        }
                    }
                }

                operacion.setIdoperacion(cursor.getInt(0));
                operacion.setTipo(tipo);
                operacion.setStringFecha(cursor.getString(1));
                operacion.setStringFechaCr(cursor.getString(2));
                operacion.setNumero(cursor.getLong(3));
                operacion.setObservaciones(cursor.getString(4));
                operacion.setMonto(cursor.getDouble(5));
                operacion.setDescuento(cursor.getDouble(6));
                // Payment form is optional; when the column is NULL the setter is not called and
                // the operation keeps its default.
                if (!cursor.isNull(7))
                    operacion.setFormaPago(TipoFormaPago.getEnum(cursor.getInt(7)));
                operacion.setUUID(cursor.getString(8));
                operacion.setStringFechaFEL(cursor.getString(9));
                operacion.setAutorizacion(cursor.getString(10));
                operacion.setEstado(TipoEstadoOpe.getEnum(cursor.getInt(12)));
                operacion.setAlmacen(almacen);
                operacion.setCliente(cliente);
                operacion.setDocumento(documento);
                operacion.setVendedor(vendedor);
                operacion.setCertificador(certificador);
                operacioneslist.add(operacion);

                // A sale whose document has an electronic document type but no authorization marks
                // the list as having unauthorized sales, which the send menu asks about.
                if (operacion.getDocumento() != null) {
                    if (operacion.getDocumento().getTipoDTE() != null &&
                            operacion.getAutorizacion() == null)
                        isDocNA = true;
                }
                // Any authorized operation blocks the delete-all action in eliminarOperaciones.
                if (operacion.getAutorizacion() != null)
                    isDocCr = true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // A new adapter is made each load, so rows removed during a send are rebuilt from the
        // database on the next load.
        adaptadorList = new AdaptadorPedidos(getContext(), operacioneslist);
        lvDetalle.setAdapter(adaptadorList);

        // Long press offers deleting a single operation after confirmation.
        lvDetalle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);
                dialog.setTitle("Eliminar Operacion");
                dialog.setMessage("Esta seguro de eliminar " + adaptadorList.getItem(position).toString());
                dialog.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Operaciones operacion = (Operaciones) adaptadorList.getItem(position);
                        // An operation with an authorization is never deleted from here, only a
                        // centered notice is shown.
                        if(operacion.getAutorizacion() != null)
                        {
                            Toast toast =
                                    Toast.makeText(getContext(),"Operación con Certificación\n no se puede eliminar...", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
                            toast.show();
                        }
                        else {
                            OperacionesDBController dboperacion = new OperacionesDBController(getContext());
                            // The row is deleted from the database first and then from the adapter
                            // by the same position.
                            dboperacion.destroy(operacion);
                            adaptadorList.removeRow(position);
                        }
                    }
                });

                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

                AlertDialog alert = dialog.create();
                alert.show();
                return true;
            }
        });

        lvDetalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // Tapping a row loads that operation into the order screen in non-editing mode and
                // returns to it.
                if (pedidoFragment != null) {
                    Operaciones operacion = (Operaciones) adaptadorList.getItem(position);
                    pedidoFragment.setOperacion(operacion);
                    pedidoFragment.setFlagEdit(false);
                }
                backToPedido();
            }
        });
    }

    /**
     * Reads every inventory count with its document, seller and warehouse and lists them as
     * Operaciones objects, with no filter by type. Duplicates are found with indexOf, so
     * warehouses, sellers and documents are shared only as far as those classes' equals treats the
     * freshly built objects as the same.
     */
    private void cargarConteos()
    {
        List<Operaciones> operacioneslist = new ArrayList<>();
        List<Vendedores> vendedoreslist = new ArrayList<>();
        List<Documentos> docslist = new ArrayList<>();
        List<Almacenes> almaceneslist = new ArrayList<>();

        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        // Column indexes: 0 to 4 count, 5 to 10 document, 11 to 13 seller, 14 and 15 warehouse.
        // The seller join is by user id, so a count whose user has no seller row is left out.
        String sql = "SELECT idconteo, fecha, numero, observaciones, c.estado," +
                " d.iddocumento, d.descripcion, serie, correlativo, d.tipo, d.estado," +
                " v.idvendedor, c.idusuario, v.nombre, c.idalmacen, a.descripcion" +
                " FROM conteoinventario c LEFT OUTER JOIN documentos d ON c.iddocumento = d.iddocumento" +
                " INNER JOIN vendedores v ON c.idusuario = v.idusuario" +
                " INNER JOIN almacenes a ON c.idalmacen = a.idalmacen" +
                " ORDER BY fecha, idconteo";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // A candidate is built from the row and swapped for the cached one when indexOf
                // finds an equal element, so later rows reuse the first instance.
                Almacenes almacen = new Almacenes(cursor.getInt(14), cursor.getString(15));
                int index = almaceneslist.indexOf(almacen);
                if (index != -1)
                    almacen = almaceneslist.get(index);
                else
                    almaceneslist.add(almacen);

                Vendedores vendedor = new Vendedores(cursor.getInt(11), cursor.getInt(12), cursor.getString(13));
                index = vendedoreslist.indexOf(vendedor);
                if (index != -1)
                    vendedor = vendedoreslist.get(index);
                else
                    vendedoreslist.add(vendedor);

                Documentos documento = null;
                // Document columns come from a LEFT OUTER JOIN; a NULL id means the count has no
                // document, and no document object is built.
                if (!cursor.isNull(5))
                {
                    // Counts pass null as the electronic document type, since that column is not
                    // selected here.
                    documento = new Documentos(
                            cursor.getInt(5),
                            cursor.getString(6),
                            cursor.getString(7),
                            cursor.getLong(8),
                            cursor.getInt(9),
                            null,
                            cursor.getInt(10));
                    index = docslist.indexOf(documento);
                    if (index != -1)
                        documento = docslist.get(index);
                    else
                        docslist.add(documento);
                }

                // Only id, date, number, notes, document, seller, warehouse and state are set; the
                // type field is not set on these objects.
                Operaciones operacion = new Operaciones();
                operacion.setIdoperacion(cursor.getInt(0));
                operacion.setStringFecha(cursor.getString(1));
                operacion.setNumero(cursor.getLong(2));
                operacion.setObservaciones(cursor.getString(3));
                operacion.setDocumento(documento);
                operacion.setVendedor(vendedor);
                operacion.setAlmacen(almacen);
                operacion.setEstado(TipoEstadoOpe.getEnum(cursor.getInt(4)));
                operacioneslist.add(operacion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        adaptadorList = new AdaptadorPedidos(getContext(), operacioneslist);
        lvDetalle.setAdapter(adaptadorList);

        lvDetalle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);
                dialog.setTitle("Eliminar Conteo");
                dialog.setMessage("Esta seguro de eliminar " + adaptadorList.getItem(position).toString());
                dialog.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ConteosDBController dbconteo = new ConteosDBController(getContext());
                        Operaciones operacion = (Operaciones) adaptadorList.getItem(position);
                        // Deletion goes through a count entity built from the row's id alone;
                        // unlike operations there is no authorization check here.
                        ConteoInventario conteo = new ConteoInventario(operacion.getIdoperacion());
                        dbconteo.destroy(conteo);
                        adaptadorList.removeRow(position);
                    }
                });

                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

                AlertDialog alert = dialog.create();
                alert.show();
                return true;
            }
        });

        lvDetalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                // No null check on pedidoFragment is needed here: cargarDatos only reaches
                // cargarConteos when it is set.
                Operaciones operacion = (Operaciones) adaptadorList.getItem(position);
                pedidoFragment.setOperacion(operacion);
                pedidoFragment.setFlagEdit(false);
                backToPedido();
            }
        });
    }
    
    /**
     * Starts the send chain: marks it as running, records the starting size for the progress
     * figure and begins with the first row's client.
     */
    private void enviarDatos()
    {
        flagEnvio = true;
        count = adaptadorList.getCount();
        Toast.makeText(getContext(), "Enviando Datos...", Toast.LENGTH_SHORT).show();
        enviarCliente();
    }

    /**
     * Uploads row 0 as an order to the createPedido service and, on an "ok" result, deletes it
     * locally and continues the chain with the next row.
     */
    private void enviarPedido()
    {
        // The local service configuration is preferred; the remote one is used only when there is
        // no local one.
        WebService config = Sesion.getInstance().getConfiguracionLocal();

        if(config == null && Sesion.getInstance().getConfiguracionRemota()!=null)
            config = Sesion.getInstance().getConfiguracionRemota();

        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/createPedido";

        // Always the first row: each success removes it, so the next call finds the following
        // operation at position 0.
        final Operaciones pedido = (Operaciones) adaptadorList.getItem(0);

        // The order JSON is built from the operation and its detail lines read from the database;
        // a null JSON ends the chain with an error notice.
        JSONObject json = Tools.getPedidoJson(pedido, getDetalleOperacion(pedido));

        if (json != null) {

            Response.Listener listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String strMsg;
                    // When the response has no "result" field the message becomes an error text,
                    // which is not "ok", so the else branch shows it and the chain stops.
                    try {
                        strMsg = response.getString("result");
                    } catch (JSONException e) {
                        strMsg = "Error al enviar.";
                        flagEnvio = false;
                        e.printStackTrace();
                    }

                    if (strMsg.equals("ok")) {
                        OperacionesDBController dboperacion = new OperacionesDBController(getContext());
                        dboperacion.destroy(pedido);
                        adaptadorList.removeRow(0);
                        // Progress is the share already sent. Example: count 4, after the first
                        // success 3 rows remain, 100 * 3 / 4 = 75, so 100 - 75 = 25%.
                        int pcr = 100 - (int) (100 * ((double) adaptadorList.getCount()/(double) count));
                        Toast.makeText(getContext(), "Proceso: " + pcr + "%", Toast.LENGTH_SHORT).show();
                        // More rows restart the chain from the client step for the new row 0; the
                        // last one clears flagEnvio.
                        if (adaptadorList.getCount() > 0)
                            enviarCliente();
                        else {
                            Toast.makeText(getContext(),"Proceso Completado.",Toast.LENGTH_SHORT).show();
                            flagEnvio = false;
                        }
                    } else {
                        Toast.makeText(getContext(), strMsg, Toast.LENGTH_SHORT).show();
                        flagEnvio = false;
                    }
                }
            };
            // Network or HTTP errors stop the chain where it is; the failed row stays first in the
            // list and in the database, so a later send retries it.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(getContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                    flagEnvio = false;
                }
            };

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, url, json, listener, errorListener);

            // Queued through the base fragment's addToQueue, unlike the client request, which sets
            // its own timeout and uses the shared queue directly.
            addToQueue(jsonRequest);

        } else {
            Toast.makeText(getContext(), "Error al enviar Pedido.", Toast.LENGTH_SHORT).show();
            flagEnvio = false;
        }
    }
    
    /**
     * Uploads row 0 as a sale to the createVenta service, or skips it when it is an unauthorized
     * electronic sale that the user chose not to send. On success it deletes the sale locally and
     * continues; once the list is empty it reloads the operations.
     */
    private void enviarVenta()
    {
        WebService config = Sesion.getInstance().getConfiguracionLocal();

        if(config == null && Sesion.getInstance().getConfiguracionRemota()!=null)
            config = Sesion.getInstance().getConfiguracionRemota();

        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/createVenta";

        final Operaciones venta = (Operaciones) adaptadorList.getItem(0);

        // Skip case: only while isDocNA is still true (user answered "No") and the sale has an
        // electronic document type but no authorization. The row leaves the list only, not the
        // database, so it reappears after cargarOperaciones.
        if(isDocNA && venta.getAutorizacion() == null && venta.getDocumento() != null && venta.getDocumento().getTipoDTE() != null) {
            adaptadorList.removeRow(0);
            if (adaptadorList.getCount() > 0)
                enviarCliente();
            else {
                Toast.makeText(getContext(), "Proceso Completado.", Toast.LENGTH_SHORT).show();
                flagEnvio = false;
                // Reloading here brings back the skipped sales and recomputes isDocNA and isDocCr
                // from what is left.
                cargarOperaciones();
            }
            return;
        }

        JSONObject json = Tools.getVentaJson(venta, getDetalleOperacion(venta));

        if (json != null) {
            Response.Listener listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    String strMsg;
                    try {
                        strMsg = response.getString("result");
                    } catch (JSONException e) {
                        strMsg = "Error al enviar.";
                        flagEnvio = false;
                        e.printStackTrace();
                    }

                    // On "ok" the sale is removed from the database and the list, and the progress
                    // figure uses the same formula as for orders.
                    if(strMsg.equals("ok")) {
                        OperacionesDBController dbventa = new OperacionesDBController(getContext());
                        dbventa.destroy(venta);
                        adaptadorList.removeRow(0);
                        int pcr = 100 - (int) (100 * ((double) adaptadorList.getCount()/(double) count));
                        Toast.makeText(getContext(), "Proceso: " + pcr + "%", Toast.LENGTH_SHORT).show();
                        if (adaptadorList.getCount() > 0)
                            enviarCliente();
                        else {
                            Toast.makeText(getContext(), "Proceso Completado.", Toast.LENGTH_LONG).show();
                            flagEnvio = false;
                            // Only sales reload the list at the end; the order branch just clears
                            // flagEnvio.
                            cargarOperaciones();
                        }
                    } else {
                        Toast.makeText(getContext(), strMsg, Toast.LENGTH_SHORT).show();
                        flagEnvio = false;
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(getContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                    flagEnvio = false;
                }
            };

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, url, json, listener, errorListener);

            addToQueue(jsonRequest);
        } else {
            Toast.makeText(getContext(), "Error al enviar Venta.", Toast.LENGTH_SHORT).show();
            flagEnvio = false;
        }
    }

    /**
     * First step of each round: a client in SINCRO state is first sent to setCliente, and only
     * after the server accepts it does the operation itself go out. Clients in any other state go
     * straight to enviarOperacion.
     */
    private void enviarCliente()
    {
        final Operaciones operacion = (Operaciones) adaptadorList.getItem(0);
        if(operacion.getCliente().getEstado() == TipoEstadoC.SINCRO)
        {
            WebService config = Sesion.getInstance().getConfiguracionLocal();

            if(config == null && Sesion.getInstance().getConfiguracionRemota()!=null)
                config = Sesion.getInstance().getConfiguracionRemota();

            String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/setCliente";

            JSONObject json;
            // The routes application sends the session seller's id with the client; other
            // applications send null in its place.
            if(Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS)
                json = Tools.getClienteJson(operacion.getCliente(), Sesion.getInstance().getVendedor().getIdvendedor());
            else
                json = Tools.getClienteJson(operacion.getCliente(), null);

            if (json != null) {
                Response.Listener listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Starts empty so a response without "result" fails both comparisons and
                        // stops the chain without a message.
                        String strMsg = "";
                        try {
                            strMsg = response.getString("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // "exist" counts as success too, since the client is then already on the
                        // server; either way it is marked HABILITADO locally so later rounds skip
                        // this step.
                        if (strMsg.equals("ok") || strMsg.equals("exist")) {
                            operacion.getCliente().setEstado(TipoEstadoC.HABILITADO);
                            ClientesDBController dbcliente = new ClientesDBController(getContext());
                            dbcliente.edit(operacion.getCliente());
                            enviarOperacion();
                        } else
                            flagEnvio = false;
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getContext(), volleyError.toString(), Toast.LENGTH_SHORT).show();
                        flagEnvio = false;
                    }
                };

                JsonObjectRequest jsonRequest = new JsonObjectRequest(
                        Request.Method.POST, url, json, listener, errorListener);

                // 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 15000;//15 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                jsonRequest.setRetryPolicy(policy);

                VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsonRequest);
            } else {
                Toast.makeText(getContext(), "Error al enviar Cliente.", Toast.LENGTH_SHORT).show();
                flagEnvio = false;
            }
        }
        else
            enviarOperacion();
    }

    /**
     * Chooses the upload for row 0: orders go to enviarPedido, everything else to enviarVenta,
     * which needs a cash register in the session.
     */
    private void enviarOperacion()
    {
        final Operaciones operacion = (Operaciones) adaptadorList.getItem(0);

        // Only a document of type COTIZACION makes it an order; an operation with no document is
        // handled as a sale.
        if(operacion.getDocumento()!=null &&
                operacion.getDocumento().getTipo() == TipoDocumento.COTIZACION)
            enviarPedido();
        else if(Sesion.getInstance().getCaja() == null)
         {
             // Without a register the chain stops here before any sale request, and the row stays
             // in place.
             Toast.makeText(getContext(),"Debe asignar una Caja",Toast.LENGTH_SHORT).show();
             flagEnvio = false;
         }
        else
            enviarVenta();
    }

    /**
     * Reads an operation's detail lines with their products and units, in stored order, for the
     * JSON builders.
     */
    private List<DetalleOperacion> getDetalleOperacion(Operaciones operacion)
    {
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        // The operation id is an int appended to the SQL text. Units come from a LEFT OUTER JOIN,
        // so a product without a unit keeps no unit object.
        String sql =
                "SELECT p.idproducto, salida, p.costo, precio, descuento," +
                        " observaciones, idraiz," +
                        " p.idunidad, u.descripcion, u.unidades, u.decimales" +
                        " FROM detalleoperacion d" +
                        " INNER JOIN productos p ON d.idproducto = p.idproducto" +
                        " LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad" +
                        " WHERE idoperacion = " + operacion .getIdoperacion()  + " ORDER BY orden";
        Cursor cursor = db.rawQuery(sql, null);
        List<DetalleOperacion> detallelist = new ArrayList<>();
        // Lines are renumbered from 1 in query order rather than keeping the stored order value.
        // Example: stored orders 2, 5, 9 are sent as 1, 2, 3.
        short orden = 1;
        if (cursor.moveToFirst()) {
            do {
                Productos producto = new Productos(cursor.getInt(0));
                // Root product id is optional and only set when the column is not NULL.
                if(!cursor.isNull(6))
                    producto.setIdraiz(cursor.getInt(6));
                if(!cursor.isNull(7)) {
                    producto.setUnidad(
                            new Unidades(
                                    cursor.getInt(7),
                                    cursor.getString(8),
                                    cursor.getDouble(9),
                                    cursor.getInt(10)
                            )
                    );
                }
                // Cost is copied both onto the product and onto the line itself.
                producto.setCosto(cursor.getDouble(2));
                DetalleOperacion detalle = new DetalleOperacion();
                detalle.setIdoperacion(operacion.getIdoperacion());
                detalle.setProducto(producto);
                detalle.setSalidaT(cursor.getDouble(1));
                detalle.setCosto(cursor.getDouble(2));
                detalle.setPrecio(cursor.getDouble(3));
                detalle.setDescuento(cursor.getDouble(4));
                detalle.setObservaciones(cursor.getString(5));
                detalle.setOrden(orden);
                detallelist.add(detalle);
                orden++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return detallelist;
    }

    /**
     * Asks for confirmation before deleting every listed operation; does nothing on an empty list.
     */
    private void eliminar()
    {
        if(adaptadorList.getCount() > 0)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setCancelable(false);
            dialog.setTitle("Eliminar Operaciones");
            dialog.setMessage("Se eliminaran todas las Operaciones, desea continuar?");
            dialog.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    eliminarOperaciones();
                }
            });
            dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }
    
    /**
     * Deletes all counts, or all operations of the current type, in the database, then clears the
     * list when that succeeded.
     */
    private void eliminarOperaciones()
    {
        boolean eliminado = false;

        if(tipo == TipoOperacion.CONTEO)
        {
            ConteosDBController dbconteos = new ConteosDBController(getContext());
            eliminado = dbconteos.destroy();
        }
        else
        {
            // Any authorized operation blocks the delete-all for this type. eliminado stays false
            // then, so the generic error notice below is also shown.
            if (isDocCr)
            {
                Toast toast = Toast.makeText(getContext(),"Hay Operaciones con Certificación\n no se pueden eliminar...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
                toast.show();
            }
            else {
                OperacionesDBController dboperaciones = new OperacionesDBController(getContext());
                eliminado = dboperaciones.destroy(tipo);
            }
        }

        // The list is cleared only when the controller reports success; otherwise it keeps its
        // rows.
        if(eliminado)
            adaptadorList.removeAll();
        else
            Toast.makeText(getContext(), "Hubo un error al eliminar...", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Hides this fragment and shows the order screen in one transaction, without replacing or
     * removing either fragment.
     */
    private void backToPedido()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (pedidoFragment != null) {
            transaction.hide(this);
            transaction.show(pedidoFragment);
        }
        transaction.commit();
    }

}
