/*
 * Lets the logged-in seller change their user name and password. The name field starts with the
 * session's current user and both password fields start empty. Save checks the input, writes the
 * new values into the session's seller object and stores that object in the database before
 * closing. Cancel closes without changes.
 */
package com.talledex.pedidos.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talledex.pedidos.R;
import com.talledex.pedidos.ctr.VendedoresDBController;
import com.talledex.pedidos.sis.Sesion;

public class UserActivity extends AppCompatActivity {

    private EditText mUsuario;
    private EditText mNClave;
    private EditText mCClave;
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mUsuario = (EditText) findViewById(R.id.new_nombre);
        mNClave = (EditText) findViewById(R.id.nclave);
        mCClave = (EditText) findViewById(R.id.cclave);

        mUsuario.setText(Sesion.getInstance().getVendedor().getUsuario());

        // The password fields always start empty, so a new password must be typed twice.
        clearData();

        //Evento click del boton Guardar
        Button mSave = (Button) findViewById(R.id.save_button);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUsuario();
            }
        });

        //Evento click del boton Cancelar
        Button mCancel = (Button) findViewById(R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void saveUsuario() {

        // Reseta errores
        mUsuario.setError(null);
        mNClave.setError(null);
        mCClave.setError(null);

        // Datos ingresados
        String user = mUsuario.getText().toString().trim();
        // Values are trimmed, so leading or trailing spaces never become part of the saved name or
        // password.
        String npas = mNClave.getText().toString().trim();
        String cpas = mCClave.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Valida de datos
        if (user.isEmpty()) {
            // Checks run in order and stop at the first failure, so only one field is marked at a
            // time: name, new password, confirmation, then equality.
            mUsuario.setError(getString(R.string.error_field_required));
            focusView = mUsuario;
            cancel = true;
        }
        else if (npas.isEmpty()) {
            mNClave.setError(getString(R.string.error_field_required));
            focusView = mNClave;
            cancel = true;
        }
        else if (cpas.isEmpty()) {
            mCClave.setError(getString(R.string.error_field_required));
            focusView = mCClave;
            cancel = true;
        }
        else if(npas.compareTo(cpas) != 0){
            // A mismatch shows a toast instead of a field error and moves the focus to the
            // confirmation field.
            Toast.makeText(this, "Las claves son diferentes", Toast.LENGTH_SHORT).show();
            focusView = mCClave;
            cancel = true;
        }

        flag = false;
        if (cancel) {
            // Hay error en los datos, pone foco al campo
            focusView.requestFocus();
        } else {
            // Actualiza los datos del vendedor en la sesión
            Sesion.getInstance().getVendedor().setUsuario(user);
            Sesion.getInstance().getVendedor().setClave(npas);

            // Actualiza el vendedor en la base de datos
            VendedoresDBController dbvendedor = new VendedoresDBController(getApplicationContext());
            // The session's seller object is changed before it is written, so the database
            // receives the new name and password through it.
            dbvendedor.edit(Sesion.getInstance().getVendedor());

            finish();
        }
    }

    private void clearData(){
        mNClave.setText("");
        mCClave.setText("");
    }
}
