/*
 * Builds the settings screen from the config preference XML and fills the choices of five list
 * preferences when it is created. Warehouses and cash registers come from local SQLite tables,
 * limited to rows with estado = 1, while application type, product view and stock type come from
 * their enums. Each list shows a descriptive label and stores the matching id or enum value as
 * text, so the saved preference is that string.
 */
package com.talledex.pedidos.act;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.talledex.pedidos.R;
import com.talledex.pedidos.com.DBMSQLite;
import com.talledex.pedidos.ent.Almacenes;
import com.talledex.pedidos.ent.Cajas;
import com.talledex.pedidos.enu.TipoAplicacion;
import com.talledex.pedidos.enu.TipoExistencia;
import com.talledex.pedidos.enu.TipoVista;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.config);

        // Almacenes
        ListPreference listPreference = (ListPreference) findPreference("almacen");
        // A key not found in the XML is skipped, so that list is left as the XML defines it.
        if (listPreference != null) {
            List<Almacenes> resultlist = getAlmacenes();

            // Labels and values are parallel arrays, so index i holds the description and id of
            // the same row. An empty table gives empty arrays and an empty choice list.
            CharSequence[] entries = new String[resultlist.size()];
            CharSequence[] entryValues = new String[resultlist.size()];

            int i = 0;
            for(Almacenes reg : resultlist){
                entries[i] = reg.getDescripcion();
                // The id is stored as its decimal text; for example, warehouse 3 is saved as "3".
                entryValues[i] = reg.getIdalmacen().toString();
                i++;
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
        }

        // Cajas
        listPreference = (ListPreference) findPreference("caja");
        if (listPreference != null) {
            List<Cajas> resultlist = getCajas();

            CharSequence[] entries = new String[resultlist.size()];
            CharSequence[] entryValues = new String[resultlist.size()];

            int i = 0;
            for(Cajas reg : resultlist){
                entries[i] = reg.getDescripcion();
                entryValues[i] = reg.getIdcaja().toString();
                i++;
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
        }

        // TipoAplicacion
        listPreference = (ListPreference) findPreference("aplicacion");
        if (listPreference != null) {
            CharSequence[] entries = new String[TipoAplicacion.values().length];
            CharSequence[] entryValues = new String[TipoAplicacion.values().length];

            int ind = 0;
            // Entries follow enum declaration order. The label is the constant's toString and the
            // stored value is its getValue as text.
            for(TipoAplicacion tipo : TipoAplicacion.values()){
                entries[ind] = tipo.toString();
                entryValues[ind] = tipo.getValue().toString();
                ind++;
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
        }

        // TipoVista
        listPreference = (ListPreference) findPreference("vistapro");
        if (listPreference != null) {
            CharSequence[] entries = new String[TipoVista.values().length];
            CharSequence[] entryValues = new String[TipoVista.values().length];

            int ind = 0;
            for(TipoVista tipo : TipoVista.values()){
                entries[ind] = tipo.toString();
                entryValues[ind] = tipo.getValue().toString();
                ind++;
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
        }

        // TipoExistencia
        listPreference = (ListPreference) findPreference("tipoexs");
        if (listPreference != null) {
            CharSequence[] entries = new String[TipoExistencia.values().length];
            CharSequence[] entryValues = new String[TipoExistencia.values().length];

            int ind = 0;
            for(TipoExistencia tipo : TipoExistencia.values()){
                entries[ind] = tipo.toString();
                entryValues[ind] = tipo.getValue().toString();
                ind++;
            }

            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
        }
    }

    /**
     * Reads active warehouses into entity objects. Columns are read by position, so the order of
     * the SELECT list must match the getInt and getString indexes below.
     */
    private List<Almacenes> getAlmacenes (){

        List<Almacenes> resultlist = new ArrayList<>();

        DBMSQLite dbm = new DBMSQLite(getActivity().getApplicationContext());
        SQLiteDatabase db = dbm.getReadableDatabase();

        // Consulta los datos
        String query = "SELECT idalmacen, descripcion, tipo, idempresa, estado FROM almacenes WHERE estado = 1";

        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst returns false on an empty result, which skips the loop and returns an empty
        // list.
        if(cursor.moveToFirst()) {

            do{
                Almacenes almacen = new Almacenes(cursor.getInt(0), // idalmacen
                        cursor.getString(1),    // descripcion
                        cursor.getInt(2),   // tipo
                        cursor.getInt(3),   // idempresa
                        cursor.getInt(4));  // estado

                resultlist.add(almacen);

            } while(cursor.moveToNext());
        }

        // Cursor and database are closed before returning, once every row has been copied into the
        // list.
        cursor.close();
        db.close();

        return  resultlist;
    }

    /**
     * Reads active cash registers the same way, with four columns mapped by position to the Cajas
     * constructor.
     */
    private List<Cajas> getCajas(){

        List<Cajas> resultlist = new ArrayList<>();

        DBMSQLite dbm = new DBMSQLite(getActivity().getApplicationContext());
        SQLiteDatabase db = dbm.getReadableDatabase();

        // Consulta los datos
        String query = "SELECT idcaja, descripcion, tipo, estado FROM cajas WHERE estado = 1";

        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {

            do{
                Cajas caja = new Cajas(cursor.getInt(0), // idcaja
                        cursor.getString(1),    // descripcion
                        cursor.getInt(2),  // tipo
                        cursor.getInt(3)); // estado

                resultlist.add(caja);

            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return  resultlist;
    }
}
