/*
 * Drives one screen for building an order, sale or inventory count, then saving it, sending it and
 * printing it. The bottom menu calls nuevo, guardar, eliminar, buscar and enviar, and all of them
 * work on the shared operacion, detalleList and calendar fields. nuevo() replaces those fields,
 * and cargarOperacion or cargarConteo fill them from the local SQLite tables. Saving writes
 * through the DB controllers. Sending first posts an unsynced client, then posts the order, sale
 * or count as JSON through Volley, and an "ok" reply deletes the local copy. Session settings
 * choose which fields show and which path each action takes, and nuevo() or setOperacion must run
 * before any method that calls operacion's methods.
 */
package com.talledex.pedidos.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ctr.ClientesDBController;
import com.talledex.pedidos.ctr.ConteosDBController;
import com.talledex.pedidos.ctr.OperacionesDBController;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.ent.ConteoInventario;
import com.talledex.pedidos.ent.DetalleConteo;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Documentos;
import com.talledex.pedidos.ent.Operaciones;
import com.talledex.pedidos.ent.Precios;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.ent.Unidades;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoCaja;
import com.talledex.pedidos.enu.TipoDespacho;
import com.talledex.pedidos.enu.TipoDocumento;
import com.talledex.pedidos.enu.TipoEstadoC;
import com.talledex.pedidos.enu.TipoEstadoOpe;
import com.talledex.pedidos.enu.TipoFormaPago;
import com.talledex.pedidos.enu.TipoOperacion;
import com.talledex.pedidos.enu.TipoOrdenDet;
import com.talledex.pedidos.fel.ToolsFEL;
import com.talledex.pedidos.pnt.Ticket;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.AdaptadorDetalle;
import com.talledex.pedidos.utl.SwipeDismissListViewTouchListener;
import com.talledex.pedidos.utl.Tools;
import com.talledex.pedidos.utl.VolleySingleton;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order and count sends use addToQueue, which this class does not define, so it comes from
 * BaseVolleyFragment. The sale, client and correlativo requests go straight to the VolleySingleton
 * queue with a 15-second socket timeout.
 */
public class PedidoFragment extends BaseVolleyFragment {

    /**
     * One inflated notes layout serves two dialogs: the header observations and the per-line
     * observations. A view can have only one parent, so each dialog first detaches it from the
     * dialog that last held it.
     */
    private View mInview;
    private TextView mFecha;
    private TextView mTotal;
    private TextView mNumero;
    private TextView mDocumento;
    private TextView mPedido;
    private TextView mTPedido;
    private TextView mObser;
    private EditText mCliente;
    private LinearLayout lytPedido;
    /**
     * The day/month/year pattern is used both for the date label and when a loaded operation's
     * date is shown. A new operation's date label is written with this same pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    private ListView lvDetalle;
    /**
     * The adapter is built on this same list object, so adding to it or changing it shows on
     * screen once notifyDataSetChanged runs. nuevo() replaces both the list and the adapter
     * together.
     */
    private List<DetalleOperacion> detalleList;
    private AdaptadorDetalle adaptadorDetalle;
    /**
     * Holds the date chosen in the picker. The date reaches operacion only when validarDatos
     * copies calendar into it, and cargarOperacion sets calendar back from a stored operation so
     * that the copy keeps the stored date.
     */
    private Calendar calendar;
    private Operaciones operacion;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Set to true once a stored operation is loaded and reset by nuevo(). While it is true,
     * onHiddenChanged does not reload operacion when the screen is shown again.
     */
    private boolean flagEdit;
    /**
     * Stays true while an order, sale or count request is waiting for its reply. enviar() does
     * nothing while it is set, and every reply and error path clears it.
     */
    private boolean flagEnvio;
    private ImageButton iBusqCN;

    /**
     * Stays null until configurarImpresora creates it. imprimirTicket shows a "choose a printer"
     * toast when it is null, and guardar and enviar skip printing in that case.
     */
    private Ticket ticket = null;

    public PedidoFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the views, hides or relabels fields for the current application type and wires every
     * listener. It then either starts a new operation or rebuilds the one held from before, and
     * last sets up the printer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pedido, container, false);
        mFecha = (TextView) rootView.findViewById(R.id.ped_fecha);
        mTotal = (TextView) rootView.findViewById(R.id.ped_total);
        mNumero = (TextView) rootView.findViewById(R.id.ped_numero);
        mCliente = (EditText) rootView.findViewById(R.id.ped_cliente);
        mDocumento = (TextView) rootView.findViewById(R.id.ped_doc);
        mObser = (TextView) rootView.findViewById(R.id.ped_obser);
        mPedido = (TextView) rootView.findViewById(R.id.ped_pedido);
        mTPedido = (TextView) rootView.findViewById(R.id.txvPedido);
        lvDetalle = (ListView) rootView.findViewById(R.id.ped_detalle);
        lytPedido = (LinearLayout) rootView.findViewById(R.id.linearPedido);
        iBusqCN = (ImageButton) rootView.findViewById(R.id.ped_buscn);

        // The order line, which shows the source order or the FEL authorization, starts hidden
        // except in ENTREGA mode. cargarOperacion shows it again when a loaded operation carries
        // an authorization.
        if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA) {
            lytPedido.setVisibility(View.GONE);
        }
        // In CONTEO mode the client field holds the warehouse instead, so its label changes and
        // the money total is hidden, since a count has no amount.
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO){
            TextView txvCliente =(TextView) rootView.findViewById(R.id.txv_cliente);
            txvCliente.setText("Almacen:");
            LinearLayout lyttotal = (LinearLayout) rootView.findViewById(R.id.linearTotal);
            lyttotal.setVisibility(View.GONE);
        }

        // Each menu item maps to one action. An unknown item returns false, so the menu does not
        // mark it as selected.
        BottomNavigationView mBottomMenu = (BottomNavigationView) rootView.findViewById(R.id.navigation);
        mBottomMenu.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nuevo:
                                nuevo();
                                break;
                            case R.id.guardar:
                                guardar();
                                break;
                            case R.id.eliminar:
                                eliminar();
                                break;
                            case R.id.buscar:
                                buscar();
                                break;
                            case R.id.enviar:
                                enviar();
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });

        mFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on the date held in calendar, which nuevo() or a loaded
                // operation sets. Listeners are bound before nuevo() runs, but they only fire
                // after the view is built.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        mNumero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The number can be typed in by hand only with an independent till and a dispatch
                // mode other than RUTEROS. The long press is consumed in every case, so no other
                // handler sees it.
                if (Sesion.getInstance().getTipoCaja() == TipoCaja.INDEPENDIENTE && Sesion.getInstance().getDespacho() != TipoDespacho.RUTEROS){

                    // The dialog layout is inflated fresh on each long press, with container used
                    // only for layout parameters and not attached. This way no parent has to be
                    // removed, unlike the shared mInview.
                    final View inview = inflater.inflate(R.layout.input_numdialog, container, false);
                    final EditText value = (EditText) inview.findViewById(R.id.dlg_value);
                    value.setText(mNumero.getText());
                    // Selecting all the text lets the first key typed replace the current number
                    // instead of adding to it.
                    value.setSelection(0, value.length());
                    value.requestFocus();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                            .setView(inview);
                    dialog.setTitle("Número");
                    dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is stored as text, and validarDatos and getNumeroDoc parse
                            // it with Long.parseLong, so text that is not a number is refused.
                            try {
                                Long.parseLong(value.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getContext(), "Debe especificar un número.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mNumero.setText(value.getText());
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
                return true;
            }
        });

        mDocumento.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The document can be chosen with an independent till or in the RUTEROS
                // application. Other setups keep the document that setDocumento derives from the
                // session.
                if (Sesion.getInstance().getTipoCaja() == TipoCaja.INDEPENDIENTE || Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS){

                    // setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Seleccione el documento predeterminado");

                    // add a list
                    final List<Documentos> doclist = getDocumentos();
                    String[] selectlist = new String[doclist.size()];
                    for(int index = 0; index < doclist.size(); index++){
                        selectlist[index] = doclist.get(index).toString();
                    }
                    // With -1, no item starts checked. Tapping an entry at once stores its id in
                    // preferences, makes it the session document and refreshes the header through
                    // saveDocumento, with no Accept button needed.
                    builder.setSingleChoiceItems(selectlist, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveDocumento(doclist.get(which));
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
                return true;
            }
        });

        // The picker gives the month starting at 0, and Calendar.MONTH uses the same scale, so no
        // shift is needed. For example, picking 5 March yields month 2, which Calendar reads as
        // March.
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.DATE, dayOfMonth);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                String date = format.format(calendar.getTime());
                mFecha.setText(date);
            }
        };

        // Opens the client detail screen for the current client, which may be null, under request
        // code 3. onActivityResult takes back the edited client. ENTREGA and CONTEO skip this,
        // since their client field is fixed.
        mCliente.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA && Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
                    Intent intent = new Intent(getContext(), ClienteActivity.class);
                    intent.putExtra("cliente", operacion.getCliente());
                    startActivityForResult(intent, 3);
                }
                return true;
            }
        });

        mCliente.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The text is looked up as a client code or tax id. A match fills operacion's
                    // client and locks the field by making it not focusable, so later Enter
                    // presses skip the lookup until a long press on the search button unlocks it.
                    String dato = mCliente.getText().toString().trim();
                    if (!dato.isEmpty() && mCliente.isFocusable()) {
                        Clientes cliente = getCliente(dato);
                        setCliente(cliente);
                        if (cliente != null) {
                            mCliente.setFocusable(false);
                        }
                    }
                    // An Enter key is consumed even when the field is empty or locked, so it never
                    // reaches the EditText as a new line.
                    return true;
                }
                return false;
            }
        });

        iBusqCN.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // With text in an unlocked field, the button does the same lookup as Enter.
                    // With an empty or locked field it opens the client list under request code 3
                    // instead, except in ENTREGA and CONTEO.
                    String dato = mCliente.getText().toString().trim();
                    if (!dato.isEmpty() && mCliente.isFocusable()) {
                        Clientes cliente = getCliente(dato);
                        setCliente(cliente);
                        if (cliente != null) {
                            mCliente.setFocusable(false);
                        }
                    } else if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA && Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.CONTEO) {
                        Intent intent = new Intent(getContext(), ClientesActivity.class);
                        startActivityForResult(intent, 3);
                    }
            }
        });

        // Clears the chosen client and makes the field editable again.
        // setFocusableInTouchMode(true) also turns focusable back on, which the Enter and button
        // lookups check before searching.
        iBusqCN.setOnLongClickListener(new ImageButton.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                setCliente(null);
                mCliente.setClickable(true);
                mCliente.setFocusableInTouchMode(true);
                return true;
            }
        });

        // Inflated once and shared by the header notes dialog and the line notes dialog in
        // setDetalleListener.
        mInview = inflater.inflate(R.layout.input_textdialog, container, false);
        mObser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Adding a view that still has a parent throws IllegalStateException, so the view
                // is taken out of the dialog that last held it before it is set again.
                if (mInview.getParent() != null){
                    ((ViewGroup)mInview.getParent()).removeView(mInview);
                }
                final EditText value = (EditText) mInview.findViewById(R.id.dlg_text);
                value.setText(mObser.getText());
                value.requestFocus();
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setView(mInview);
                dialog.setTitle("Observaciones");
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the label changes here. The text reaches operacion when
                        // validarDatos or onDestroyView reads mObser.
                        mObser.setText(value.getText());
                    }
                });
                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });

        // On the first build there is nothing to keep, so a blank operation is started. A later
        // build after setOperacion with no list yet keeps operacion as it was set.
        if (operacion == null) {
            nuevo();
        } else if (detalleList != null) {
            // The view is built again after a settings change. The operation in progress keeps
            // its client, date, notes and lines; a new one takes the document of the new
            // settings, and a stored one shows its own again.
            Operaciones actual = operacion;
            List<DetalleOperacion> lineas = detalleList;
            Calendar fecha = calendar;
            if (actual.getIdoperacion() == null) {
                nuevo();
                operacion = actual;
                calendar = fecha;
                mFecha.setText(format.format(fecha.getTime()));
                mObser.setText(actual.getObservaciones());
                if (actual.getCliente() != null) {
                    setCliente(actual.getCliente());
                    mCliente.setFocusable(false);
                }
            } else {
                cargar(actual);
            }
            // The lines that nuevo() or cargar just built are dropped, and the held ones are added
            // back through addDetalle. For example, a stored sale with three lines first reloads
            // three from the tables, then those are replaced by the three held lines, so unsaved
            // edits survive and the total is recomputed.
            detalleList.clear();
            for (DetalleOperacion detalle : lineas) {
                addDetalle(detalle);
            }
        }

        File pathdoco = new File(Sesion.getInstance().getDocoPath());
        // The printer is set up each time the view is built (so it follows the settings), and
        // only when the print template folder exists and a printer address is set.
        if(pathdoco.exists() && Sesion.getInstance().getPrinter() != null){
            // Any earlier printer connection is closed before the possibly changed address is set
            // on the same Ticket object.
            cerrarImpresora();
            configurarImpresora(Sesion.getInstance().getPrinter());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Kept for the view that a settings change builds again.
        operacion.setObservaciones(mObser.getText().toString());
    }

    /**
     * Runs both when buscar hides this fragment and when it is shown again. If operacion has an id
     * and flagEdit is false, as setOperacion together with setFlagEdit(false) can leave it, the
     * stored operation is loaded. Loading sets flagEdit, so a later hide/show does not reload it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!flagEdit && operacion != null) {
            if (operacion.getIdoperacion() != null) {
                cargar(operacion);
            }
        }
    }

    /** A stored count is loaded from its count tables, any other stored operation from its own. */
    private void cargar(Operaciones operacion) {
        if (operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.CONTEO_INVENTARIO) {
            cargarConteo(operacion);
        } else {
            cargarOperacion(operacion);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 comes from the client detail and client list screens started in
        // onCreateView. The result must carry a Clientes extra named "cliente", and that client
        // then locks the field like a typed match does.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Clientes cliente = (Clientes) data.getExtras().get("cliente");
            setCliente(cliente);
            mCliente.setFocusable(false);
        }
    }

    /**
     * Returns the very list the adapter shows, not a copy. A caller that changes it must also have
     * the adapter refreshed.
     */
    public List<DetalleOperacion> getDetalleList(){
        return detalleList;
    }

    /**
     * Does nothing before nuevo() has created the list. With grouping on, a line whose product
     * code matches an existing row adds its quantity to the first such row instead of making a new
     * one. For example, code A with 2, then A with 3, leaves one row with 5. The total is then
     * recomputed.
     */
    public void addDetalle(DetalleOperacion detalle) {
        boolean agrupado = false;
        if (detalleList != null) {
            for (DetalleOperacion det : detalleList) {
                if (Sesion.getInstance().isAgrupar() && det.getProducto().getCodigo().equals(detalle.getProducto().getCodigo())) {
                    // The sum is done in BigDecimal from getCantidad and stored back as a double
                    // through setSalida, so the added line's price and notes are dropped.
                    det.setSalida(det.getCantidad().add(detalle.getCantidad()).doubleValue());
                    agrupado = true;
                    break;
                }
            }
            if (!agrupado) {
                detalleList.add(detalle);
            }
            calcularTotal();
            adaptadorDetalle.notifyDataSetChanged();
        }
    }

    /**
     * Applies the quantity, unit and price for the row at index. A negative index or a null
     * assignment is ignored, and an index past the end throws. The temporary value wins only when
     * it is above zero: valor 10 with valorTemp 8.5 gives 8.5, and valorTemp 0 or null gives 10.
     */
    public void updateDetalle(int index, double cantidad, AsignacionPrecios asignacion) {
        if (detalleList != null && index >= 0 && asignacion != null) {
            Double precio = asignacion.getValor();
            if (asignacion.getValorTemp() != null && asignacion.getValorTemp() > 0) {
                precio = asignacion.getValorTemp();
            }
            detalleList.get(index).setPrecio(precio);
            detalleList.get(index).setUnidad(asignacion.getUnidad());
            detalleList.get(index).setSalida(cantidad);
            calcularTotal();
            adaptadorDetalle.notifyDataSetChanged();
        }
    }

    /**
     * Sets the client on operacion and mirrors its name into the text field. Null clears both,
     * which is how the search button's long press resets the client.
     */
    public void setCliente(Clientes cliente) {
        operacion.setCliente(cliente);
        if (cliente != null) {
            mCliente.setText(cliente.getNombre());
        } else {
            mCliente.setText("");
        }
    }

    /**
     * Only swaps the held operation. Nothing is loaded until onHiddenChanged runs with flagEdit
     * false, or until onCreateView rebuilds the view.
     */
    public void setOperacion(Operaciones operacion) {
        this.operacion = operacion;
    }
    /**
     * Parses the number label as shown. Text that is not a number, such as the blank a central
     * PEDIDOS setup leaves, makes parseLong throw NumberFormatException.
     */
    public Long getNumeroDoc(){
        return Long.parseLong(mNumero.getText().toString());
    }
    public void setFlagEdit(boolean value) {
        flagEdit = value;
    }

    /**
     * Resets through nuevo() first, so the list, adapter and labels are fresh, and then takes the
     * stored operation as the current one. ENTREGA shows the source order's date and number in the
     * order line, while other modes fill the date and document header. With no document the
     * operation is shown as a sale on hold.
     */
    private void cargarOperacion(Operaciones operacion) {
        nuevo();
        this.operacion = operacion;
        // validarDatos copies calendar into the operation, so it takes the stored date back.
        calendar.setTime(operacion.getFecha());
        mTotal.setText(operacion.getMonto().toString());
        mCliente.setText(operacion.getCliente().getNombre());
        if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA) {
            String date = format.format(operacion.getFecha());
            mFecha.setText(date);
            if (operacion.getDocumento() != null) {
                mDocumento.setText(operacion.getDocumento().toString());
                mNumero.setText(operacion.getNumero().toString());
            }else {
                mDocumento.setText("VENTA EN ESPERA...");
                mNumero.setText("");
            }
            if(operacion.getAutorizacion() != null){
                lytPedido.setVisibility(View.VISIBLE);
                mTPedido.setText("FEL:");
                mPedido.setText(operacion.getAutorizacion());
            }
        } else{
            mTPedido.setText("Pedido:");
            if(operacion.getDocumento() != null){
                mPedido.setText("Fecha: " + format.format(operacion.getFecha()) + "\nDocumento: " + operacion.getDocumento().toString() + " No. " + operacion.getNumero());
            }else {
                mPedido.setText("Fecha: " + format.format(operacion.getFecha()) + "\n" + "VENTA EN ESPERA...");
            }
        }
        mObser.setText(operacion.getObservaciones());
        // Lines whose units are equal under Unidades.equals share one Unidades object, because
        // indexOf finds the first copy already built.
        List<Unidades> unidadeslist = new ArrayList<Unidades>();
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        // Column positions are fixed. The indexes below (0–23) must change together with this
        // SELECT list. Index 17 is the unit description, 22 is the unit of the detail line, not
        // of the product, and 23 is the unit symbol.
        Cursor cursor = db.rawQuery("SELECT idoperacion, orden, salida, precio, descuento, d.observaciones, p.idproducto, codigo, p.descripcion, familia, marca, categoria, detalle, p.costo, idraiz, p.idimpuesto, p.idunidad, u.descripcion, u.unidades, u.decimales, impuesto1, impuesto2, d.idunidad, u.simbolo FROM detalleoperacion d INNER JOIN productos p ON p.idproducto = d.idproducto LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad WHERE idoperacion = " + operacion.getIdoperacion() + " ORDER BY orden", null);
        if (cursor.moveToFirst()) {
            do {
                Unidades unidad = null;
                if(!cursor.isNull(16)){
                    unidad = new Unidades(cursor.getInt(16), cursor.getString(23), cursor.getString(17), cursor.getDouble(18), cursor.getInt(19));
                    int index = unidadeslist.indexOf(unidad);
                    if(index == -1){
                        unidadeslist.add(unidad);
                    }else{
                        unidad = unidadeslist.get(index);
                    }
                }
                Productos producto = new Productos();
                producto.setIdproducto(cursor.getInt(6));
                producto.setCodigo(cursor.getString(7));
                producto.setDescripcion(cursor.getString(8));
                producto.setFamilia(cursor.getString(9));
                producto.setMarca(cursor.getString(10));
                producto.setCategoria(cursor.getString(11));
                producto.setDetalle(cursor.getString(12));
                producto.setCosto(cursor.getDouble(13));
                producto.setUnidad(unidad);
                if (!cursor.isNull(14)){
                    producto.setIdraiz(cursor.getInt(14));
                }
                if (!cursor.isNull(15)){
                    producto.setIdimpuesto(cursor.getInt(15));
                }
                // Loads every price assigned to the product for the session warehouse, or with no
                // warehouse row (the LEFT JOIN gives NULL), highest value first. The unit of each
                // assignment is read from column 10.
                Cursor cursor2 = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc, a.idunidad FROM asignacionprecios a INNER JOIN precios p ON a.idprecio = p.idprecio LEFT JOIN preciosalmacen pa ON p.idprecio = pa.idprecio WHERE idproducto = " + producto.getIdproducto() + " AND (pa.idalmacen  = " + Sesion.getInstance().getAlmacen().getIdalmacen() + " OR pa.idalmacen IS NULL) ORDER BY a.valor DESC", null);
                List<AsignacionPrecios> precioslist = new ArrayList<AsignacionPrecios>();
                if (cursor2.moveToFirst()) {
                    do {
                        AsignacionPrecios asignacion = new AsignacionPrecios();
                        asignacion.setValor(cursor2.getDouble(0));
                        asignacion.setCantidadMin(cursor2.getDouble(1));
                        asignacion.setPreo(cursor2.getInt(2));
                        asignacion.setIdProducto(cursor2.getInt(3));
                        asignacion.setIdunidad(cursor2.getInt(10));
                        Precios precio = new Precios(cursor2.getInt(4), cursor2.getString(5), cursor2.getDouble(6), cursor2.getDouble(7), cursor2.getInt(8), cursor2.getInt(9));
                        asignacion.setPrecio(precio);
                        asignacion.setIdPrecio(precio.getIdprecio());
                        precioslist.add(asignacion);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                producto.setPrecios(precioslist);
                // Built with the stored operation id and the line order, so editing keeps each
                // line tied to its stored row.
                DetalleOperacion detalle = new DetalleOperacion(cursor.getInt(0), cursor.getShort(1));
                detalle.setProducto(producto);
                if(Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.ENTREGA){
                    detalle.setSalida(cursor.getDouble(2));
                }else {
                    detalle.setSalidaT(cursor.getDouble(2));
                }
                detalle.setPrecio(cursor.getDouble(3));
                detalle.setObservaciones(cursor.getString(5));
                detalle.setCosto(detalle.getProducto().getCosto());
                detalle.setImpuesto1(cursor.getDouble(20));
                detalle.setImpuesto2(cursor.getDouble(21));
                detalle.setIdunidad(cursor.getInt(22));
                // Rows go through addDetalle, so with grouping on, two stored rows of the same
                // product code are merged into one on screen.
                addDetalle(detalle);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // Marks the screen as holding a loaded operation, so onHiddenChanged does not load it
        // again.
        flagEdit = true;
    }

    /**
     * Loads a stored inventory count from detalleconteo. The client field shows the warehouse, and
     * the lines are ordered by entry order, product code or description, as the session's detail
     * ordering says.
     */
    private void cargarConteo(Operaciones operacion) {
        nuevo();
        this.operacion = operacion;
        mCliente.setText(operacion.getAlmacen().getDescripcion());
        String date = format.format(operacion.getFecha());
        mFecha.setText(date);
        mDocumento.setText(operacion.getDocumento().toString());
        mNumero.setText(operacion.getNumero().toString());
        mObser.setText(operacion.getObservaciones());
        List<Unidades> unidadeslist = new ArrayList<Unidades>();

        String orderby = " ORDER BY orden";
        if(Sesion.getInstance().getOrdenDetalle() == TipoOrdenDet.CODIGO){
            orderby = " ORDER BY p.codigo";
        }else if(Sesion.getInstance().getOrdenDetalle() == TipoOrdenDet.DESCRIPCION){
            orderby = " ORDER BY p.descripcion";
        }
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cantidad, precio, d.observaciones, p.idproducto, codigo, p.descripcion, familia, marca, categoria, detalle, p.costo, idraiz, p.idunidad, u.descripcion, u.unidades, u.decimales FROM detalleconteo d INNER JOIN productos p ON p.idproducto = d.idproducto LEFT OUTER JOIN unidades u ON p.idunidad = u.idunidad WHERE idconteo = " + operacion.getIdoperacion() + orderby, null);
        if (cursor.moveToFirst()) {
            do {
                Unidades unidad = null;
                if(!cursor.isNull(12)){
                    // The count query reads no unit symbol, so units here use the four-value
                    // constructor, unlike cargarOperacion.
                    unidad = new Unidades(cursor.getInt(12), cursor.getString(13), cursor.getDouble(14), cursor.getInt(15));
                    int index = unidadeslist.indexOf(unidad);
                    if(index == -1){
                        unidadeslist.add(unidad);
                    }else{
                        unidad = unidadeslist.get(index);
                    }
                }
                Productos producto = new Productos();
                producto.setIdproducto(cursor.getInt(3));
                producto.setCodigo(cursor.getString(4));
                producto.setDescripcion(cursor.getString(5));
                producto.setFamilia(cursor.getString(6));
                producto.setMarca(cursor.getString(7));
                producto.setCategoria(cursor.getString(8));
                producto.setDetalle(cursor.getString(9));
                producto.setCosto(cursor.getDouble(10));
                producto.setUnidad(unidad);
                if (!cursor.isNull(11)){
                    producto.setIdraiz(cursor.getInt(11));
                }
                // Unlike cargarOperacion, prices here are not filtered by warehouse and carry no
                // unit id.
                Cursor cursor2 = db.rawQuery("SELECT a.valor, cantidadmin, preo, idproducto, p.idprecio, p.descripcion, p.valor, p.descuento, p.tipo, p.idtipoc FROM asignacionprecios a INNER JOIN precios p ON a.idprecio = p.idprecio WHERE idproducto = " + producto.getIdproducto() + " ORDER BY a.valor DESC", null);
                List<AsignacionPrecios> precioslist = new ArrayList<AsignacionPrecios>();
                if (cursor2.moveToFirst()) {
                    do {
                        AsignacionPrecios asignacion = new AsignacionPrecios();
                        asignacion.setValor(cursor2.getDouble(0));
                        asignacion.setCantidadMin(cursor2.getDouble(1));
                        asignacion.setPreo(cursor2.getInt(2));
                        asignacion.setIdProducto(cursor2.getInt(3));
                        Precios precio = new Precios(cursor2.getInt(4), cursor2.getString(5), cursor2.getDouble(6), cursor2.getDouble(7), cursor2.getInt(8), cursor2.getInt(9));
                        asignacion.setPrecio(precio);
                        asignacion.setIdPrecio(precio.getIdprecio());
                        precioslist.add(asignacion);
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
                producto.setPrecios(precioslist);
                // Count lines are built without an operation id or order, and the quantity goes in
                // with setSalida.
                DetalleOperacion detalle = new DetalleOperacion();
                detalle.setProducto(producto);
                detalle.setSalida(cursor.getDouble(0));
                detalle.setPrecio(cursor.getDouble(1));
                detalle.setObservaciones(cursor.getString(2));
                detalle.setCosto(detalle.getProducto().getCosto());
                addDetalle(detalle);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        flagEdit = true;
    }

    /**
     * The default price is the first assignment in the product's list, unless an assignment has
     * preo equal to 1, in which case the first such one is used. For example, prices [12, 10 with
     * preo 1] give 10. A product with no prices makes get(0) throw.
     */
    public void agregarProducto(Productos producto, double cantidad) {
        DetalleOperacion detalle = new DetalleOperacion();
        detalle.setProducto(producto);
        detalle.setSalida(cantidad);
        Double precio = producto.getPrecios().get(0).getValor();
        for (AsignacionPrecios asignacion : producto.getPrecios()) {
            if (asignacion.getPreo() == 1) {
                precio = asignacion.getValor();
                break;
            }
        }
        detalle.setPrecio(precio);
        addDetalle(detalle);
        Toast.makeText(getContext(), "Se agregó el Producto a la lista.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a blank operation dated now with an empty list. The adapter and row listeners are
     * rebuilt because the list object changes. The header and number come from the session through
     * setDocumento, which in PEDIDOS without POS fills the number later from the server. It must
     * run after the views are bound.
     */
    private void nuevo() {
        operacion = new Operaciones();
        calendar = Calendar.getInstance();
        String date = format.format(calendar.getTime());
        mFecha.setText(date);
        detalleList = new ArrayList<DetalleOperacion>();
        adaptadorDetalle = new AdaptadorDetalle(getContext(), detalleList);
        lvDetalle.setAdapter(adaptadorDetalle);
        setDetalleListener();
        mTotal.setText("0.00");
        // In CONTEO the client field shows the session warehouse, and validarDatos later copies
        // that warehouse into the operation.
        if(Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO){
            mCliente.setText(Sesion.getInstance().getAlmacen().getDescripcion());
        }else
            mCliente.setText("");
        mObser.setText(null);
        mPedido.setText(null);
        mTPedido.setText(null);
        setDocumento();
        // Clearing flagEnvio lets a blank operation be sent even if an earlier request never
        // answered.
        flagEnvio = false;
        flagEdit = false;
        if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA) {
            lytPedido.setVisibility(View.GONE);
        }
    }

    /**
     * Wires three row gestures: a swipe removes a line after a confirmation, a long press edits
     * the line's notes, and a tap opens ItemActivity to edit the line.
     */
    private void setDetalleListener() {
        // Create a ListView-specific touch listener. ListViews are given special treatment because
        // by default they handle touches for their list items... i.e. they're in charge of drawing
        // the pressed state (the list selector), handling list item clicks, etc.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(lvDetalle, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // One confirmation dialog opens for each swiped position. A position is removed
                // through the adapter only when its dialog is accepted, and the total is
                // recomputed at once.
                for (final int position : reverseSortedPositions) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setCancelable(false);
                    dialog.setTitle("Eliminar Producto");
                    dialog.setMessage("Esta seguro de eliminar el producto de la lista?");
                    dialog.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            adaptadorDetalle.remove(position);
                            calcularTotal();
                        }
                    });
                    dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            }
        });

        lvDetalle.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        lvDetalle.setOnScrollListener(touchListener.makeScrollListener());

        // The notes text is written straight into the DetalleOperacion at that position when
        // Accept is pressed. No list refresh follows.
        lvDetalle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (mInview.getParent() != null){
                    ((ViewGroup)mInview.getParent()).removeView(mInview);
                }
                final EditText value = (EditText) mInview.findViewById(R.id.dlg_text);
                final DetalleOperacion detalle = adaptadorDetalle.getItem(position);
                value.setText(detalle.getObservaciones());
                value.requestFocus();
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                        .setView(mInview);
                dialog.setTitle("Observaciones");
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        detalle.setObservaciones(value.getText().toString());
                    }
                });
                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });

        // The host activity starts ItemActivity, so the result with request code 2 reaches the
        // activity's onActivityResult, not this fragment's. The row's index and data travel in the
        // extras "index" and "detalleData".
        lvDetalle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetalleOperacion detalle = adaptadorDetalle.getItem(position);
                Intent intent = new Intent(getContext(), ItemActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("detalleData", detalle);
                ((Activity)getContext()).startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * A stored operation that is already certified is only printed again and cleared. Any other
     * operation must pass validarDatos before it is saved by one of three paths: asking whether to
     * certify a stored but uncertified sale, saving an order or sale, or saving an inventory
     * count.
     */
    private void guardar() {
        if (operacion.getIdoperacion() != null && operacion.getAutorizacion() != null) {
            if (ticket != null){
                imprimirTicket();
            }
            nuevo();
        }else if (validarDatos()) {
            // The operation is already stored, its document needs certification (getTipoDTE is
            // set) and it has no authorization yet, so only certification is offered and nothing
            // is saved again.
            if (operacion.getIdoperacion() != null && operacion.getDocumento() != null && operacion.getDocumento().getTipoDTE() != null && operacion.getAutorizacion() == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);
                dialog.setTitle("Certificar Operacion");
                dialog.setMessage("Venta sin Número de Autorización, ¿Desea Certificarla Ahora?");
                dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        certificarDTE();
                    }
                });
                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
            } else if (Sesion.getInstance().getDocumento() != null && Sesion.getInstance().getDocumento().getTipo() == TipoDocumento.COTIZACION || Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS || Sesion.getInstance().isPOS()){
                //OPERACION
                OperacionesDBController dboperacion = new OperacionesDBController(getContext());
                // Every operation saved here is stored as operated and paid in cash, and it is
                // typed as an order unless its own document is a sale.
                operacion.setTipo(TipoOperacion.PEDIDO);
                operacion.setFormaPago(TipoFormaPago.EFECTIVO);
                operacion.setEstado(TipoEstadoOpe.OPERADO);
                if(operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.VENTA){
                    operacion.setTipo(TipoOperacion.VENTA);
                }
                boolean guardado = true;
                // The id decides between create and edit: null means the operation was never
                // stored.
                if(operacion.getIdoperacion() == null){
                    guardado = dboperacion.create(operacion, detalleList);
                }else{
                    guardado = dboperacion.edit(operacion, detalleList);
                }
                if (guardado) {

                    // A sale that needs certification and has none goes to certificarDTE, which
                    // clears the screen on its own when it finishes. Every other saved operation
                    // is printed if a printer is set and then cleared.
                    if (operacion.getDocumento() != null && operacion.getDocumento().getTipoDTE() != null && operacion.getAutorizacion() == null) {

                        certificarDTE();

                    }else{
                        if (ticket != null){
                            imprimirTicket();
                        }
                        nuevo();
                    }
                } else {
                    Toast.makeText(getContext(), "Hubo un error al guardar...", Toast.LENGTH_SHORT).show();
                }

            }else if (Sesion.getInstance().getDocumento() != null && Sesion.getInstance().getDocumento().getTipo() == TipoDocumento.CONTEO_INVENTARIO) {
                // A count is stored in its own tables. The header is copied into a
                // ConteoInventario, with the session user and PENDIENTE as the default state. Each
                // line becomes a DetalleConteo keeping its product, order, notes, price and
                // quantity.
                ConteosDBController dbconteo = new ConteosDBController(getContext());
                ConteoInventario conteo = new ConteoInventario();
                conteo.setAlmacen(operacion.getAlmacen());
                conteo.setDocumento(operacion.getDocumento());
                if (operacion.getEstado() != null) {
                    conteo.setEstado(operacion.getEstado());
                } else {
                    conteo.setEstado(TipoEstadoOpe.PENDIENTE);
                }
                conteo.setFecha(operacion.getFecha());
                conteo.setIdusuario(Sesion.getInstance().getVendedor().getIdusuario());
                conteo.setNumero(operacion.getNumero());
                conteo.setObservaciones(operacion.getObservaciones());
                List<DetalleConteo> detallelist = new ArrayList<DetalleConteo>();
                for (DetalleOperacion detalleo : detalleList) {
                    DetalleConteo detalle = new DetalleConteo();
                    detalle.setProducto(detalleo.getProducto());
                    detalle.setOrden(detalleo.getOrden());
                    detalle.setObservaciones(detalleo.getObservaciones());
                    detalle.setPrecio(detalleo.getPrecio());
                    detalle.setCantidad(detalleo.getCantidad().doubleValue());
                    detallelist.add(detalle);
                }
                boolean guardado = true;
                if (operacion.getIdoperacion() == null) {
                    guardado = dbconteo.create(conteo, detallelist);
                } else {
                    // Editing needs the count's id, which the operation carries as its operation
                    // id.
                    conteo.setIdconteo(operacion.getIdoperacion());
                    guardado = dbconteo.edit(conteo, detallelist);
                }
                if (guardado) {
                    nuevo();
                } else {
                    Toast.makeText(getContext(), "Hubo un error al guardar...", Toast.LENGTH_SHORT).show();
                }

            }
            else {
                // Reached when the session document is neither a quote nor a count, outside
                // RUTEROS and POS. Such operations can only be sent.
                Toast.makeText(getContext(), "Solo es permitido Enviar.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ignored while a send is waiting for its reply. A new operation in PEDIDOS or RUTEROS is
     * validated and sent at once. CONTEO validates and sends without the client step. A stored
     * operation is sent, after a confirmation when it is an uncertified sale that needs
     * certification. Anything else must be saved first.
     */
    private void enviar() {
        if (!flagEnvio) {
            if (operacion.getIdoperacion() == null && (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS || Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS)) {
                // Validation also copies the date, number, document and notes into operacion,
                // which the JSON built later reads.
                if (!validarDatos())
                    return;

                // A document that needs certification can only be sent after guardar has stored
                // and certified it.
                if (operacion.getDocumento() != null && operacion.getDocumento().getTipoDTE() != null){
                    Toast.makeText(getContext(), "Debe guardar la Operación.", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // A POS sale sent without being saved moves the local correlativo past its
                    // number, as a saved one does, and is sent as a cash sale.
                    if (Sesion.getInstance().isPOS() && operacion.getDocumento().getTipo() == TipoDocumento.VENTA){
                        // The sale is typed and paid in cash here because it never passes through
                        // guardar, where that would otherwise happen.
                        operacion.setTipo(TipoOperacion.VENTA);
                        operacion.setFormaPago(TipoFormaPago.EFECTIVO);
                        OperacionesDBController dbdocs = new OperacionesDBController(getContext());
                        dbdocs.editCorrelativo(operacion);
                    }
                    if (ticket != null){
                        imprimirTicket();
                    }

                    // enviarCliente pushes the client first when needed and then calls
                    // enviarOperacion, which chooses the endpoint.
                    enviarCliente();

                }
            } else if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO){
                // A count has no client, so it skips enviarCliente and goes straight to
                // enviarOperacion.
                if (!validarDatos())
                    return;
                else
                    enviarOperacion();
            } else if (operacion.getIdoperacion() != null) {
                // Sending a certifiable sale with no authorization needs an explicit yes. Without
                // that, nothing is sent.
                if (operacion.getDocumento() != null && operacion.getDocumento().getTipoDTE() != null && operacion.getAutorizacion() == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setCancelable(false);
                    dialog.setTitle("Aviso");
                    dialog.setMessage("Venta sin Número de Autorización, ¿Desea Enviarla?");
                    dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            enviarCliente();
                        }
                    });
                    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialog.create();
                    alert.show();

                } else {
                    enviarCliente();
                }
            }else{
                Toast.makeText(getContext(), "Debe guardar la Operación.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes by the operation's document type: quotes go to createPedido and counts to
     * createConteo. Anything else is sent as a sale to createVenta, which requires a cash register
     * in the session.
     */
    private void enviarOperacion(){
        if (operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.COTIZACION){
            enviarPedido();
        }else if (operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.CONTEO_INVENTARIO){
            enviarConteo();
        }else if(Sesion.getInstance().getCaja() == null){
            Toast.makeText(getContext(), "Debe asignar una Caja", Toast.LENGTH_SHORT).show();
        } else {
            enviarVenta();
        }
    }

    /**
     * A client in SINCRO state is posted to setCliente first. Only a reply whose "result" is "ok"
     * marks the client HABILITADO in the local table and goes on to send the operation. Any other
     * reply or a network error stops with a toast. Clients in other states go straight to
     * enviarOperacion.
     */
    private void enviarCliente(){
        if (operacion.getCliente().getEstado() == TipoEstadoC.SINCRO) {
            WebService config = Sesion.getInstance().getConfiguracionLocal();
            // The local service configuration is used first. The remote one is used only when the
            // local one is missing.
            if (config == null && Sesion.getInstance().getConfiguracionRemota() != null) {
                config = Sesion.getInstance().getConfiguracionRemota();
            }
            String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/setCliente";
            JSONObject json;
            if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS) {
                // In RUTEROS the seller's id goes into the client JSON, and other modes pass null.
                json = Tools.getClienteJson(operacion.getCliente(), Sesion.getInstance().getVendedor().getIdvendedor());
            } else {
                json = Tools.getClienteJson(operacion.getCliente(), null);
            }

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String result = "";
                            try {
                                // If the reply has no "result" key, result stays "", which counts
                                // as a failure.
                                result = response.getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (result.equals("ok")) {
                                operacion.getCliente().setEstado(TipoEstadoC.HABILITADO);
                                ClientesDBController dbcliente = new ClientesDBController(getContext());
                                dbcliente.edit(operacion.getCliente());
                                enviarOperacion();
                            } else {
                                Toast.makeText(getContext(), "Error al enviar Cliente.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
            // The socket timeout is 15000 ms, used with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 15000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getContext()).getRequestQueue().add(jsonRequest);
        }else{
            enviarOperacion();
        }
    }

    /**
     * Posts the order JSON to createPedido. On "ok" the local correlativo moves past this number
     * through editCorrelativo, and eliminarOperacion(true) removes the stored copy. A new,
     * never-stored order has no id, so it is only cleared. Any other reply text is shown as a
     * toast.
     */
    private void enviarPedido() {
        Toast.makeText(getContext(), "Enviando Pedido...", Toast.LENGTH_SHORT).show();
        flagEnvio = true;
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        if (config == null && Sesion.getInstance().getConfiguracionRemota() != null) {
            config = Sesion.getInstance().getConfiguracionRemota();
        }
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/createPedido";
        JSONObject json = Tools.getPedidoJson(operacion, detalleList);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result;
                        try {
                            result = response.getString("result");
                        } catch (JSONException e) {
                            flagEnvio = false;
                            result = "Error al enviar.";
                            e.printStackTrace();
                        }
                        if (result.equals("ok")) {
                            OperacionesDBController dbpedido = new OperacionesDBController(getContext());
                            dbpedido.editCorrelativo(operacion);
                            Toast.makeText(getContext(), "Pedido Enviado.", Toast.LENGTH_SHORT).show();
                            eliminarOperacion(true);
                        } else {
                            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();

                        }
                        // Cleared on every reply, whatever its result, so the operation can be
                        // sent again after a failure.
                        flagEnvio = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                flagEnvio = false;
            }
        });
        addToQueue(jsonRequest);
    }

    /**
     * Posts the sale JSON to createVenta. An "ok" reply removes the local copy even if it is
     * certified, because eliminarOperacion is told the operation was sent. Unlike the order path,
     * no correlativo is updated here.
     */
    private void enviarVenta() {
        Toast.makeText(getContext(), "Enviando Venta...", Toast.LENGTH_SHORT).show();
        flagEnvio = true;
        // Like the order and count paths, the remote configuration is used when there is no
        // local one, and the shared request queue sends it.
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        if (config == null && Sesion.getInstance().getConfiguracionRemota() != null) {
            config = Sesion.getInstance().getConfiguracionRemota();
        }
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/createVenta";
        JSONObject json = Tools.getVentaJson(operacion, detalleList);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result;
                        try {
                            result = response.getString("result");
                        } catch (JSONException e) {
                            flagEnvio = false;
                            result = "Error al enviar.";
                            e.printStackTrace();
                        }
                        if (result.equals("ok")) {
                            Toast.makeText(getContext(), "Venta Enviada.", Toast.LENGTH_SHORT).show();
                            eliminarOperacion(true);
                        } else {
                            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                        }
                        flagEnvio = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                flagEnvio = false;
            }
        });
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        queue.add(jsonRequest);
    }

    /**
     * Posts the count JSON to createConteo. An "ok" reply removes the stored count through
     * eliminarOperacion(true), and any other reply is shown.
     */
    private void enviarConteo() {
        Toast.makeText(getContext(), "Enviando Conteo...", Toast.LENGTH_SHORT).show();
        flagEnvio = true;
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        if (config == null && Sesion.getInstance().getConfiguracionRemota() != null) {
            config = Sesion.getInstance().getConfiguracionRemota();
        }
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/createConteo";
        JSONObject json = Tools.getConteoJson(operacion, detalleList);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result;
                        try {
                            result = response.getString("result");
                        } catch (JSONException e) {
                            flagEnvio = false;
                            result = "Error al enviar.";
                            e.printStackTrace();
                        }
                        if (result.equals("ok")) {
                            Toast.makeText(getContext(), "Conteo Enviado.", Toast.LENGTH_SHORT).show();
                            eliminarOperacion(true);
                        } else {
                            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                        }
                        flagEnvio = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
                flagEnvio = false;
            }
        });
        addToQueue(jsonRequest);
    }

    /**
     * A stored operation is deleted only after a confirmation. An unsaved one is simply cleared
     * with nuevo().
     */
    private void eliminar() {
        if (operacion.getIdoperacion() != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setCancelable(false);
            dialog.setTitle("Eliminar Operacion");
            dialog.setMessage("Esta seguro de eliminar " + operacion.toString());
            dialog.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    eliminarOperacion(false);
                }
            });
            dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        } else {
            nuevo();
        }
    }

    /**
     * enviada is true after a successful send, which allows certified operations to be removed
     * locally. A manual delete of a certified operation is refused and eliminado stays false, so the
     * error toast also shows.
     */
    private void eliminarOperacion(boolean enviada) {
        if (operacion.getIdoperacion() != null) {
            boolean eliminado = false;
            // Counts are deleted through the count controller by id alone. The certification check
            // below does not apply to them.
            if (operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.CONTEO_INVENTARIO) {
                ConteosDBController dbconteo = new ConteosDBController(getContext());
                ConteoInventario conteo = new ConteoInventario(operacion.getIdoperacion());
                eliminado = dbconteo.destroy(conteo);
            } else if (!enviada && operacion.getAutorizacion() != null) {
                Toast toast = Toast.makeText(getContext(), "Operación con Certificación\n no se puede eliminar...", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                OperacionesDBController dboperacion = new OperacionesDBController(getContext());
                eliminado = dboperacion.destroy(operacion);
            }

            // A refused delete of a certified operation also ends here with eliminado false, so
            // the generic error toast follows the centered one.
            if (eliminado) {
                nuevo();
            } else {
                Toast.makeText(getContext(), "Hubo un error al eliminar...", Toast.LENGTH_SHORT).show();
            }
        } else {
            nuevo();
        }
    }

    /**
     * Opens the list of stored operations. It needs a session document or a central till. The list
     * type is counts in CONTEO, sales when the session document is a sale outside ENTREGA, and
     * orders otherwise.
     */
    private void buscar() {
        if (Sesion.getInstance().getDocumento() != null || Sesion.getInstance().getTipoCaja() == TipoCaja.CENTRAL) {
            TipoOperacion tipo = TipoOperacion.PEDIDO;
            boolean isventa = false;
            if (Sesion.getInstance().getDocumento() != null && Sesion.getInstance().getDocumento().getTipo() == TipoDocumento.VENTA) {
                isventa = true;
            }
            if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO) {
                tipo = TipoOperacion.CONTEO;
            } else if (Sesion.getInstance().getTipoAplicacion() != TipoAplicacion.ENTREGA && isventa) {
                tipo = TipoOperacion.VENTA;
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            boolean creado = false;
            //Buscar Fragment en el FragmentManager
            PedidosFragment pedidosfragment = (PedidosFragment) getFragmentManager().findFragmentByTag("pedidosfr");
            // The list fragment is found by the tag "pedidosfr" in root_frame2 and reused. Only a
            // reused one is told to cargarDatos here, after setDatos has passed this screen and
            // the type.
            if (pedidosfragment == null) {
                pedidosfragment = new PedidosFragment();
                transaction.add(R.id.root_frame2, pedidosfragment, "pedidosfr");
                creado = true;
            }
            pedidosfragment.setDatos(this, tipo);
            if (!creado) {
                pedidosfragment.cargarDatos();
            }
            //Esconder Fragment y mostrar Fragment
            transaction.hide(this);
            // Hiding this fragment calls its onHiddenChanged(true). When it is shown again,
            // onHiddenChanged(false) loads whatever operacion then holds.
            transaction.show(pedidosfragment);
            transaction.commit();
        }
    }

    /**
     * Copies the screen into operacion before checking, so fields are updated even when validation
     * fails. The checks run in this order and stop at the first failure: warehouse, document
     * (independent till or RUTEROS), client (not in CONTEO), at least one line, then a cash
     * register for sales outside CONTEO and RUTEROS dispatch.
     */
    private boolean validarDatos() {
        boolean result = false;
        boolean isdoc = false;
        if (Sesion.getInstance().getTipoCaja() == TipoCaja.INDEPENDIENTE || Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS) {
            isdoc = true;
        }
        boolean isconteo = false;
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO) {
            isconteo = true;
        }
        // The creation time is set only on the first validation, so later saves keep it.
        // imprimirTicket prints it as HORA.
        operacion.setFecha(calendar.getTime());
        if (operacion.getFechaCr() == null) {
            operacion.setFechaCr(calendar.getTime());
        }
        if (isdoc) {
            // With an independent till or in RUTEROS, the number label must hold digits, or
            // parseLong throws before any check runs.
            operacion.setNumero(Long.parseLong(mNumero.getText().toString()));
            if (Sesion.getInstance().getDocumento() != null) {
                operacion.setDocumento(Sesion.getInstance().getDocumento());
            }
        }
        operacion.setVendedor(Sesion.getInstance().getVendedor());
        // The total label uses the #,##0.00 pattern, so the grouping commas are removed before
        // parsing. For example, "1,234.50" becomes 1234.5.
        operacion.setMonto(Double.parseDouble(mTotal.getText().toString().replace(",", "")));
        if (mObser.getText() != null) {
            operacion.setObservaciones(mObser.getText().toString());
        }
        if(operacion.getAlmacen() == null && Sesion.getInstance().getAlmacen() != null){
            operacion.setAlmacen(Sesion.getInstance().getAlmacen());
        }
        if (isconteo) {
            // A count keeps its stored state when it has one. Otherwise it starts as PENDIENTE.
            if (operacion.getEstado() == null) {
                operacion.setEstado(TipoEstadoOpe.PENDIENTE);
            }
        }
        if(operacion.getAlmacen() == null){
            Toast.makeText(getContext(), "Debe elegir un Almacen.", Toast.LENGTH_SHORT).show();
        }else if (isdoc && operacion.getDocumento() == null) {
            Toast.makeText(getContext(), "Debe asignar un Documento.", Toast.LENGTH_SHORT).show();
        }else if (!isconteo && operacion.getCliente() == null) {
            Toast.makeText(getContext(), "Debe seleccionar un Cliente.", Toast.LENGTH_SHORT).show();
        }else if (detalleList.isEmpty()) {
            Toast.makeText(getContext(), "Debe agregar al menos un producto.", Toast.LENGTH_SHORT).show();
        }else if (!isconteo && Sesion.getInstance().getCaja() == null && operacion.getDocumento() != null && operacion.getDocumento().getTipo() == TipoDocumento.VENTA && Sesion.getInstance().getDespacho() != TipoDespacho.RUTEROS) {
            Toast.makeText(getContext(), "Debe asignar una Caja.", Toast.LENGTH_SHORT).show();
        }else {
            result = true;
        }
        return result;
    }

    /**
     * Sets the document header and number from the session. The default is a prompt with number
     * "0". A central till in PEDIDOS shows "VENTA" with a blank number. With a session document,
     * PEDIDOS outside POS asks the server for the number, while other setups read the local
     * correlativo, except with RUTEROS dispatch, which keeps "0".
     */
    private void setDocumento() {
        mDocumento.setText("Asignar Documento -->");
        mNumero.setText("0");
        if (Sesion.getInstance().getTipoCaja() == TipoCaja.CENTRAL && Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS) {
            mDocumento.setText("VENTA");
            mNumero.setText("");
        } else if (Sesion.getInstance().getDocumento() != null) {
            mDocumento.setText(Sesion.getInstance().getDocumento().toString());
            if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS && !Sesion.getInstance().isPOS()) {
                setCorrelativo(Sesion.getInstance().getDocumento().getIddocumento());
            } else if(Sesion.getInstance().getDespacho() != TipoDespacho.RUTEROS) {
                DBMSQLite dbm = new DBMSQLite(getContext());
                SQLiteDatabase db = dbm.getReadableDatabase();
                // Reads the document's stored correlativo as the next number to show. A missing
                // row leaves the number at "0".
                Cursor cursor = db.rawQuery("SELECT correlativo FROM documentos WHERE iddocumento = " + Sesion.getInstance().getDocumento().getIddocumento(), null);
                if (cursor.moveToFirst()) {
                    Long correlativo = cursor.getLong(0);
                    mNumero.setText(correlativo.toString());
                }
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Posts iddoc as a form parameter to getCorrelativo, and the reply body becomes the number
     * label. The reply arrives after nuevo() has returned, so "0" shows until then. A network
     * error leaves the number as it was.
     */
    private void setCorrelativo(final Integer iddoc) {
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        if (config == null && Sesion.getInstance().getConfiguracionRemota() != null) {
            config = Sesion.getInstance().getConfiguracionRemota();
        }
        RequestQueue queue = VolleySingleton.getInstance(getContext()).getRequestQueue();
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/getCorrelativo";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            mNumero.setText("");
                        } else {
                            mNumero.setText(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("iddoc", iddoc.toString());
                return params;
            }
        };
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Sums each line's amount as a BigDecimal built from its string form and rounds to two places
     * after every addition with HALF_EVEN. For example, 10.125 + 5.005: the first step gives
     * 10.12, the next 15.125 rounds to 15.12. The label and operacion's amount are both set from
     * the same value.
     */
    private void calcularTotal() {
        DecimalFormat decimal = new DecimalFormat("#,##0.00");
        BigDecimal total = BigDecimal.ZERO;
        for (DetalleOperacion detalle : detalleList) {
            BigDecimal value = new BigDecimal(detalle.getMontoPrecio().toString());
            total = total.add(value).setScale(2, RoundingMode.HALF_EVEN);
        }
        mTotal.setText(decimal.format(total));
        operacion.setMonto(total.doubleValue());
    }

    /**
     * Lists the active documents (estado = 1) linked to the session user, ordered by description.
     * POS lists every type, RUTEROS dispatch lists sales, CONTEO lists counts, and everything else
     * lists quotes. The column order matches the Documentos constructor arguments.
     */
    private List<Documentos> getDocumentos() {
        List<Documentos> resultlist = new ArrayList<Documentos>();
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor;

        if(Sesion.getInstance().isPOS()){
            // The user id is bound as a ? argument, so the seller must be set in the session, or
            // toString on a null id throws.
            cursor = db.rawQuery("SELECT usuariosdocs.iddocumento, descripcion, serie, correlativo, tipo, tipodte, estado FROM usuariosdocs INNER JOIN documentos ON usuariosdocs.iddocumento = documentos.iddocumento WHERE estado = 1 AND idusuario = ? ORDER BY descripcion", new String[]{Sesion.getInstance().getVendedor().getIdusuario().toString()});

        }else if (Sesion.getInstance().getDespacho() == TipoDespacho.RUTEROS){
            cursor = db.rawQuery("SELECT usuariosdocs.iddocumento, descripcion, serie, correlativo, tipo, tipodte, estado FROM usuariosdocs INNER JOIN documentos ON usuariosdocs.iddocumento = documentos.iddocumento WHERE estado = 1 AND idusuario = ? AND tipo = ? ORDER BY descripcion", new String[]{Sesion.getInstance().getVendedor().getIdusuario().toString(), TipoDocumento.VENTA.getValue().toString()});

        }else if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.CONTEO){
            cursor = db.rawQuery("SELECT usuariosdocs.iddocumento, descripcion, serie, correlativo, tipo, tipodte, estado FROM usuariosdocs INNER JOIN documentos ON usuariosdocs.iddocumento = documentos.iddocumento WHERE estado = 1 AND idusuario = ? AND tipo = ? ORDER BY descripcion", new String[]{Sesion.getInstance().getVendedor().getIdusuario().toString(), TipoDocumento.CONTEO_INVENTARIO.getValue().toString()});

        }else {
            cursor = db.rawQuery("SELECT usuariosdocs.iddocumento, descripcion, serie, correlativo, tipo, tipodte, estado FROM usuariosdocs INNER JOIN documentos ON usuariosdocs.iddocumento = documentos.iddocumento WHERE estado = 1 AND idusuario = ? AND tipo = ? ORDER BY descripcion", new String[]{Sesion.getInstance().getVendedor().getIdusuario().toString(), TipoDocumento.COTIZACION.getValue().toString()});
        }
        if (cursor.moveToFirst()) {
            do {
                Documentos documento = new Documentos(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
                resultlist.add(documento);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return resultlist;
    }

    /**
     * The id is written to the default preferences under "documento" with a synchronous commit, so
     * it is on disk before the session and the header are updated.
     */
    private void saveDocumento(Documentos documento) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putString("documento", documento.getIddocumento().toString()).commit();
        Sesion.getInstance().setDocumento(documento);
        setDocumento();
    }

    /**
     * Returns one more than the largest property id. On an empty table MAX gives NULL, which
     * getInt reads as 0, so the result is 1.
     */
    private int getMaxId() {
        int maxid = 1;
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(idpropiedad) FROM propiedades", null);
        if (cursor.moveToFirst()) {
            maxid = cursor.getInt(0) + 1;
        }
        cursor.close();
        db.close();
        return maxid;
    }

    /**
     * Finds one client whose code or tax id equals the text in any letter case, in state 1 or 3,
     * taking the first by name. In RUTEROS, a seller with assigned clients searches only those. A
     * seller with none, and every other mode, searches all clients. No match returns null.
     */
    private Clientes getCliente(String dato) {
        Clientes cliente = null;
        DBMSQLite dbm = new DBMSQLite(getContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor = null;
        if (Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS) {
            String[] parms = {Sesion.getInstance().getVendedor().getIdvendedor().toString()};
            // Counts the seller's assigned clients first. A count of zero leaves cursor null,
            // which falls through to the search over all clients below.
            long countclientes = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM asignacionclientes WHERE idvendedor = ?", parms);
            if (countclientes > 0) {
                parms = new String[]{Sesion.getInstance().getVendedor().getIdvendedor().toString(), dato, dato
                };
                cursor = db.rawQuery("SELECT c.idcliente, codigo, nombre, nit, direccion, telefono, email, idtipo, estado FROM clientes c INNER JOIN asignacionclientes a ON c.idcliente = a.idcliente WHERE a.idvendedor = ? AND (c.codigo = ? COLLATE NOCASE OR c.nit = ? COLLATE NOCASE) AND (estado = 1 OR estado = 3) ORDER BY nombre LIMIT 1", parms);
            }
        }
        if (cursor == null) {
            String[] parms = {dato, dato
            };
            cursor = db.rawQuery("SELECT idcliente, codigo, nombre, nit, direccion, telefono, email, idtipo, estado FROM clientes WHERE (codigo = ? COLLATE NOCASE OR nit = ? COLLATE NOCASE) AND (estado = 1 OR estado = 3) ORDER BY nombre COLLATE NOCASE LIMIT 1", parms);
        }
        if (cursor.moveToFirst()) {
            cliente = new Clientes();
            cliente.setIdcliente(cursor.getInt(0));
            cliente.setCodigo(cursor.getString(1));
            cliente.setNombre(cursor.getString(2));
            cliente.setNit(cursor.getString(3));
            cliente.setDireccion(cursor.getString(4));
            cliente.setTelefono(cursor.getString(5));
            cliente.setEmail(cursor.getString(6));
            cliente.setIdtipo(cursor.getInt(7));
            cliente.setEstado(TipoEstadoC.getEnum(cursor.getInt(8)));
        }
        cursor.close();
        db.close();
        return cliente;
    }

    /**
     * Fills a map of named values for the ticket template and prints the current lines with it. It
     * needs the warehouse, client, seller and creation time on operacion, which validarDatos sets.
     * A missing template file prints nothing and shows no message.
     */
    private void imprimirTicket(){
        if (ticket != null) {
            String doco;
            // A "VENTA" label (central PEDIDOS) or a sale on hold uses the generic template.
            // Otherwise the template is named after the operation's document. Nothing is printed
            // if the template file is missing.
            if("VENTA".equals(mDocumento.getText()) || operacion.getDocumento() == null){
                doco = Sesion.getInstance().getDocoPath() + "VENTA" + ".jdco";
            }else {
                doco = Sesion.getInstance().getDocoPath() + operacion.getDocumento().getDescripcion() + ".jdco";
            }

            File filedoco = new File(doco);
            if (filedoco.exists()) {
                Map<String, Object> parametros = new HashMap<String, Object>();
                // These keys are the names the .jdco template refers to. Document and number are
                // added only when there is a document, and the company fields only when the
                // warehouse has a company.
                parametros.put("ALMACEN", operacion.getAlmacen().getDescripcion());
                parametros.put("CLIENTE", operacion.getCliente().getNombre());
                parametros.put("NIT", operacion.getCliente().getNit());
                parametros.put("CODIGO", operacion.getCliente().getCodigo());
                parametros.put("DIRECCION", operacion.getCliente().getDireccion());
                parametros.put("TELEFONO", operacion.getCliente().getTelefono());
                parametros.put("FECHA", operacion.getFecha());
                // HORA is the time the operation was first validated, and HORA_IMPRESION is the
                // time of this print.
                parametros.put("HORA", new SimpleDateFormat("HH:mm").format(operacion.getFechaCr()));
                parametros.put("HORA_IMPRESION", new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
                if(operacion.getDocumento() != null){
                    parametros.put("DOCUMENTO", operacion.getDocumento().toString());
                    parametros.put("NUMERO", operacion.getNumero());
                }
                parametros.put("TOTAL", operacion.getMonto());
                parametros.put("VENDEDOR", operacion.getVendedor().getNombre());
                parametros.put("OBSERVACIONES", operacion.getObservaciones());
                if(operacion.getAlmacen().getEmpresa() != null) {
                    parametros.put("NOMBRE_EMPRESA", operacion.getAlmacen().getEmpresa().getNombre());
                    parametros.put("NOMBRE_COMERCIAL", operacion.getAlmacen().getEmpresa().getNombreComercial());
                    parametros.put("NIT_EMISOR", operacion.getAlmacen().getEmpresa().getNit());
                }
                // The FEL fields, including the certifier's name and tax id, are added only for
                // certified operations, so a certifier must be set whenever an authorization is.
                if(operacion.getAutorizacion() != null){
                    parametros.put("AUTORIZACION", operacion.getAutorizacion());
                    parametros.put("SERIE_FEL", operacion.getSerieFEL());
                    parametros.put("NUMERO_FEL", operacion.getNumeroFEL());
                    parametros.put("FECHA_FEL", operacion.getFechaFEL());
                    parametros.put("CERTIFICADOR", operacion.getCertificador().getNombre());
                    parametros.put("NIT_CERTIFICADOR", operacion.getCertificador().getNit());
                }

                ticket.setDoco(doco);
                ticket.printDoco(detalleList, parametros);
            }
        } else {
            Toast.makeText(getContext(), "Debe seleccionar una Impresora.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing before a Ticket exists. onCreateView calls it before setting a new address.
     */
    public void cerrarImpresora(){
        if (ticket != null) {
            ticket.closePrinter();
        }
    }
    /**
     * Creates the Ticket on first use and afterwards only changes its printer address, so one
     * Ticket lasts for the life of the fragment.
     */
    public void configurarImpresora(String direccion){
        if (ticket == null) {
            ticket = new Ticket(getActivity());
        }
        ticket.setPrinter(direccion);
    }

    // Certificacion FEL
    private void certificarDTE(){
        // Each call uses a new single-thread executor. shutdown() below accepts no more tasks but
        // lets the one already queued finish, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Posts to the main thread, where nuevo() has to run because it touches views.
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // something to do in background.
                Looper.prepare();
                // Certification runs on the background thread with the current operation and
                // lines. In POS mode a certified sale is printed right away from this thread.
                if(ToolsFEL.certificarDTE(operacion, detalleList, getContext())){
                    if (Sesion.getInstance().isPOS()){
                        imprimirTicket();
                    }
                    // Nothing more is shown from this thread after a certification that went
                    // through, so its looper quits once what was posted to it is handled, and
                    // the executor, shut down below, ends the thread. A refusal keeps the looper
                    // running for the certifier's dialog.
                    Looper.myLooper().quitSafely();
                }
                // Queued whether certification succeeded or not, so the screen is always reset to
                // a blank operation afterwards.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UI Thread work here
                        nuevo();
                    }
                });
                // Blocks until the looper quits. After a success that happens once queued messages
                // are handled; after a refusal the thread keeps running its looper.
                Looper.loop();
            }
        });
        executor.shutdown();

    }

}
