/*
 * Shows a form for creating or editing one client, checks the required fields and stores the
 * client in the local SQLite database. Depending on the session's application type, it then either
 * returns the client to the caller at once or first posts it to the web service. onCreate fills
 * the form from an optional "cliente" extra and keeps that object in the cliente field. A save
 * click runs getCliente to validate, guardarCliente to write locally and, for PEDIDOS,
 * enviarCliente to upload. The saved client goes back in the result intent under the same
 * "cliente" key.
 */
package com.talledex.pedidos.act;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ctr.AsgClientesDBController;
import com.talledex.pedidos.ctr.ClientesDBController;
import com.talledex.pedidos.ent.AsignacionClientes;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoEstadoC;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.sis.WebService;
import com.talledex.pedidos.utl.Tools;
import com.talledex.pedidos.utl.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ClienteActivity extends AppCompatActivity {

    private EditText mNombre;
    private EditText mCodigo;
    private EditText mNit;
    private EditText mDireccion;
    private EditText mTelefono;
    private EditText mEmail;
    private boolean flag;
    private Button mSave;
    /**
     * Client passed in by the caller. Null means the form creates a new client; otherwise its id,
     * type and state are carried into the saved copy.
     */
    private Clientes cliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);
        mNombre = (EditText) findViewById(R.id.edit_nombre);
        mCodigo = (EditText) findViewById(R.id.edit_codigo);
        mNit = (EditText) findViewById(R.id.edit_nit);
        mDireccion = (EditText) findViewById(R.id.edit_dir);
        mTelefono = (EditText) findViewById(R.id.pref_svl);
        mEmail = (EditText) findViewById(R.id.pref_svr);

        mSave = (Button) findViewById(R.id.save_button);
        mSave.setEnabled(true);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled to block double submits. It is enabled again when
                // validation fails, on a duplicate and on a network error.
                mSave.setEnabled(false);
                Clientes newcliente = getCliente();
                if( newcliente != null ){
                    if( cliente != null ){
                        // When editing, the original id, type and state are copied onto the new
                        // object. Without this, guardarCliente would treat the edit as a new client.
                        newcliente.setIdcliente( cliente.getIdcliente() );
                        newcliente.setIdtipo( cliente.getIdtipo() );
                        newcliente.setEstado( cliente.getEstado() );
                    }
                    guardarCliente(newcliente);
                }
            }
        });
        Button mCancel = (Button) findViewById(R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The extra may be absent, in which case the form starts empty and saving takes the
        // new-client path.
        Clientes cliente = (Clientes) getIntent().getSerializableExtra("cliente");
        setDatosCliente(cliente);
        this.cliente = cliente;
    }

    private void setDatosCliente(Clientes cliente){
        if( cliente != null ){
            mNombre.setText( cliente.getNombre() );
            mCodigo.setText( cliente.getCodigo() );
            mNit.setText( cliente.getNit() );
            mDireccion.setText( cliente.getDireccion() );
            mTelefono.setText( cliente.getTelefono() );
            mEmail.setText( cliente.getEmail() );
        }
    }

    /**
     * Builds a Clientes from the trimmed form text, or returns null after marking the first empty
     * required field. The checks run in the order nombre, nit, direccion and stop at the first
     * failure, so only one error shows at a time. Codigo, telefono and email are optional.
     */
    private Clientes getCliente(){
        // Reset errors.
        mNombre.setError(null);
        mNit.setError(null);
        mCodigo.setError(null);
        mDireccion.setError(null);
        mTelefono.setError(null);
        mEmail.setError(null);

        // Read the values entered in the form.
        Clientes newcliente = new Clientes();
        newcliente.setNombre(mNombre.getText().toString().trim());
        newcliente.setCodigo(mCodigo.getText().toString().trim());
        newcliente.setNit(mNit.getText().toString().trim());
        newcliente.setDireccion(mDireccion.getText().toString().trim());
        newcliente.setTelefono(mTelefono.getText().toString().trim());
        newcliente.setEmail(mEmail.getText().toString().trim());

        boolean cancel = false;
        View focusView = null;

        // An empty code is stored as null rather than as an empty string.
        if( newcliente.getCodigo().isEmpty() ){
            newcliente.setCodigo(null);
        }
        if (newcliente.getNombre().isEmpty()) {
            mNombre.setError( getString(R.string.error_field_required) );
            focusView = mNombre;
            cancel = true;
        } else if (newcliente.getNit().isEmpty()) {
            mNit.setError( getString(R.string.error_field_required) );
            focusView = mNit;
            cancel = true;
        } else if (newcliente.getDireccion().isEmpty()) {
            mDireccion.setError( getString(R.string.error_field_required) );
            focusView = mDireccion;
            cancel = true;
        }
        flag = false;

        // The button is re-enabled here because the click handler does nothing more when null
        // comes back.
        if (cancel) {
            mSave.setEnabled(true);
            focusView.requestFocus();
            newcliente = null;
        }
        return newcliente;
    }

    /**
     * Saves the client locally and decides the next step from the resulting id. An id already set
     * means an edit. No id means a new client, which is checked for duplicates by nit and nombre
     * and then given the next free id in this device's block.
     */
    private void guardarCliente(Clientes cliente){
        ClientesDBController dbcliente = new ClientesDBController(getApplicationContext());
        DBMSQLite dbm = new DBMSQLite(getApplicationContext());
        SQLiteDatabase db = dbm.getReadableDatabase();
        Integer idcliente = cliente.getIdcliente();

        // Every local save marks the client SINCRO; only an accepted upload in enviarCliente moves
        // it to HABILITADO.
        cliente.setEstado( TipoEstadoC.SINCRO );
        if( idcliente != null ){
            dbcliente.edit( cliente );
        } else {
            Cursor cursor = db.rawQuery("SELECT idcliente FROM clientes WHERE nit = ? AND nombre = ?",
                    new String[]{cliente.getNit(), cliente.getNombre()});

            boolean existe = false;
            // Any existing row with the same nit and nombre counts as a duplicate.
            if (cursor.moveToFirst()) {
                existe = true;
            }
            if( !existe ) {
                cursor.close();
                // Each device owns a block of 2000 ids ending at idmax. For example, with
                // getCodigoDB() 1 and getIdDevice() 52, idmax is MINID + (52 - 50) * 2000 = MINID
                // + 4000, and idmin is MINID + 2001.
                Integer idmax = Sesion.getInstance().getCodigoDB() * 50;
                idmax = (Sesion.getInstance().getIdDevice() - idmax) * 2000;
                idmax = Sesion.MINID + idmax;
                Integer idmin = idmax - 2000 + 1;

                // MAX always returns one row, whose value is NULL while the block is empty. In
                // that case the id starts at idmin; otherwise it is one above the highest id
                // already used in the block.
                cursor = db.rawQuery("SELECT MAX(idcliente) FROM clientes WHERE idcliente >= ? AND idcliente <= ?", new String[]{idmin.toString(), idmax.toString()});
                idcliente = idmin;
                if (cursor.moveToFirst()) {
                    if( !cursor.isNull(0) ){
                        idcliente = cursor.getInt(0) + 1;
                    }
                }
                cliente.setIdcliente( idcliente );
                if( dbcliente.create( cliente ) ){
                    // With per-seller assignment on, the new client is also linked to the
                    // session's seller, so it appears in that seller's client list.
                    if( Sesion.getInstance().isAsignacionClientes() ){
                        AsgClientesDBController asignaciondb = new AsgClientesDBController( getApplicationContext() );
                        AsignacionClientes asignacion = new AsignacionClientes( Sesion.getInstance().getVendedor().getIdvendedor(), cliente.getIdcliente() );
                        asignaciondb.create( asignacion );
                    }
                }
            } else {
                // idcliente stays null on this path, so neither branch below runs and the form
                // stays open.
                Toast.makeText(getApplicationContext(), "El Cliente ya existe.", Toast.LENGTH_SHORT).show();
                mSave.setEnabled(true);
            }
            cursor.close();
        }
        db.close();
        // RUTEROS returns the client right after the local save. PEDIDOS waits for the upload,
        // whose listener finishes the activity.
        if( idcliente != null && Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.RUTEROS ){
            Toast.makeText(getApplicationContext(), "Datos Guardados.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra( "cliente", cliente);
            setResult(RESULT_OK, intent);
            finish();
        } else if( idcliente != null && Sesion.getInstance().getTipoAplicacion() == TipoAplicacion.PEDIDOS ){
            enviarCliente(cliente);
        }
    }

    /**
     * Posts the client as JSON to the setCliente endpoint on the host and service from the
     * session's local configuration. Volley delivers both listeners on the main thread, so they
     * can show toasts, touch views and finish the activity.
     */
    private void enviarCliente(final Clientes cliente){
        WebService config = Sesion.getInstance().getConfiguracionLocal();
        String url = "http://" + config.getHost() + "/" + config.getService() + "/Sistema/setCliente";
        JSONObject json = Tools.getClienteJson(cliente,null);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener <JSONObject> () {

            @Override
            public void onResponse(JSONObject response) {
                String result = "";
                try {
                    // If the key is missing, result stays empty. That is not "-1", so the branch
                    // below still runs.
                    result = response.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any result other than "-1" is treated as accepted.
                if( !result.equals("-1") ){
                    Toast.makeText(getApplicationContext(), "Datos Guardados y Enviados.", Toast.LENGTH_SHORT).show();
                    // The local row is rewritten with the new state only after the server answers.
                    cliente.setEstado( TipoEstadoC.HABILITADO );
                    ClientesDBController dbcliente = new ClientesDBController( getApplicationContext() );
                    dbcliente.edit( cliente );

                    Intent intent = new Intent();
                    intent.putExtra( "cliente", cliente);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                // Re-enabling the button lets the user press save again after a timeout or
                // connection error.
                mSave.setEnabled(true);
            }
        });

        // The first attempt waits 15 seconds. Later attempts use Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jsonRequest);
    }
}
