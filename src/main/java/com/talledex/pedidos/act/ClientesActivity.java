/*
 * Lists active clients from the local database so the user can pick one, with a search box that
 * filters the list while typing. onCreate reads every matching row into Clientes objects at once
 * and hands the list to AdaptadorClientes. A click returns the chosen client to the caller as the
 * "cliente" extra with RESULT_OK.
 */
package com.talledex.pedidos.act;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Clientes;
import com.talledex.pedidos.enu.TipoEstadoC;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.utl.AdaptadorClientes;

import java.util.ArrayList;
import java.util.List;

public class ClientesActivity extends AppCompatActivity {

    private ListView lvClientes;
    /**
     * Shared by the click listener and the search watcher, which both act on the adapter's current
     * contents.
     */
    AdaptadorClientes adapter;
    EditText inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_data);

        lvClientes = (ListView) findViewById(R.id.data_list);
        lvClientes.setTextFilterEnabled(true);
        inputSearch = (EditText) findViewById(R.id.inputSearch);

        DBMSQLite dbm = new DBMSQLite(getApplicationContext());
        List<Clientes> clienteslist = new ArrayList<Clientes>();
        SQLiteDatabase db = dbm.getReadableDatabase();
        Cursor cursor = null;
        // With per-seller assignment on, only clients linked to the session's seller in
        // asignacionclientes are listed. Both queries keep estado 1 or 3 and sort by name.
        if( Sesion.getInstance().isAsignacionClientes() ){
            String [] parms = { Sesion.getInstance().getVendedor().getIdvendedor().toString() };
            cursor = db.rawQuery("SELECT c.idcliente, codigo, nombre, nit, direccion, telefono, " +
                                        "email, idtipo, estado FROM clientes c " +
                                    "INNER JOIN asignacionclientes a ON c.idcliente = a.idcliente " +
                                        "WHERE a.idvendedor = ? AND (estado = 1 OR estado = 3) ORDER BY nombre", parms);
        }
        // The cursor is still null here only when assignment is off.
        if( cursor == null ){
            cursor = db.rawQuery("SELECT idcliente, codigo, nombre, nit, direccion, telefono, " +
                                        "email, idtipo, estado FROM clientes WHERE (estado = 1 OR estado = 3) ORDER BY nombre", null);
        }
        // Both queries select the same nine columns in the same order, so either cursor is read by
        // the same indexes: 0 id through 8 estado.
        if (cursor.moveToFirst()) {
            do {
                Clientes cliente = new Clientes();
                cliente.setIdcliente(cursor.getInt(0));
                cliente.setCodigo(cursor.getString(1));
                cliente.setNombre(cursor.getString(2));
                cliente.setNit(cursor.getString(3));
                cliente.setDireccion(cursor.getString(4));
                cliente.setTelefono(cursor.getString(5));
                cliente.setEmail(cursor.getString(6));
                cliente.setIdtipo(cursor.getInt(7));
                // The stored integer is turned back into the TipoEstadoC enum.
                cliente.setEstado( TipoEstadoC.getEnum( cursor.getInt(8) ) );
                clienteslist.add(cliente);
            } while (cursor.moveToNext());
        }
        // The list is fully built before the cursor and database close, so the adapter holds only
        // plain objects.
        cursor.close();
        db.close();
        adapter = new AdaptadorClientes(getApplicationContext(), clienteslist);
        lvClientes.setAdapter(adapter);

        lvClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                               {
                                                   // The item comes from the adapter at the clicked
                                                   // position and is sent back whole through the
                                                   // intent.
                                                   Clientes cliente = (Clientes) adapter.getItem( position );
                                                   Intent intent = new Intent();
                                                   intent.putExtra( "cliente", cliente );
                                                   setResult(RESULT_OK, intent);
                                                   finish();
                                               }
                                           });
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change passes the whole current text to the adapter's filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
}
