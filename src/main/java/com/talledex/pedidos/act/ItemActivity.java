/*
 * Shows one product's code, description, summary, image and video, lets the user pick one of its
 * price tiers and a quantity, and returns the result to the calling screen. A "productoData" extra
 * starts a new line. Otherwise "index" and "detalleData" open an existing line for editing, which
 * swaps the Add button for the Edit button and preselects the tier that matches the line's stored
 * price. A long press on the price spinner lets the user type a temporary price, kept on the
 * selected tier as valorTemp when it passes the cost and discount floor. Both buttons run
 * validarDatos before returning RESULT_OK and finishing.
 */
package com.talledex.pedidos.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talledex.pedidos.R;
import com.talledex.pedidos.ent.AsignacionPrecios;
import com.talledex.pedidos.ent.DetalleOperacion;
import com.talledex.pedidos.ent.Productos;
import com.talledex.pedidos.enu.TipoUnidades;
import com.talledex.pedidos.sis.Sesion;
import com.talledex.pedidos.utl.ViewPagerAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class ItemActivity extends AppCompatActivity {

    private ViewPager mView;
    private TextView mCodigo;
    private TextView mDescrip;
    private TextView mDetalle;
    private Spinner mPrecios;
    private EditText mCantidad;

    private Button bAgregar, bEditar;
    /**
     * Line being edited; stays null when the screen was opened to add a new product.
     */
    private DetalleOperacion detalle;
    private Productos producto;
    /**
     * Position of the edited line, sent back with the Edit result; stays -1 when adding.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        // Price of the line being edited. It stays null when adding, which makes the default-tier
        // search below look for the preset tier instead.
        Double precio = null;

        mCodigo = (TextView) findViewById(R.id.pro_codigo);
        mDescrip = (TextView) findViewById(R.id.pro_descrip);
        mDetalle = (TextView) findViewById(R.id.pro_detalle);
        mPrecios = (Spinner) findViewById(R.id.pro_precios);
        mCantidad = (EditText) findViewById(R.id.pro_cant);
        mView = (ViewPager) findViewById(R.id.view_imagen);

        bAgregar = (Button) findViewById(R.id.btn_agregar);
        bEditar = (Button) findViewById(R.id.btn_editar);
        // Edit stays hidden until the intent shows this is an edit; Add is the default button.
        bEditar.setVisibility(View.INVISIBLE);

        detalle = null;
        index = -1;
        producto = (Productos) getIntent().getSerializableExtra("productoData");
        // With no product extra the screen is in edit mode, and the product is taken from the
        // passed line.
        if(producto == null){
            index = (Integer) getIntent().getSerializableExtra("index");
            detalle = (DetalleOperacion) getIntent().getSerializableExtra("detalleData");
            producto = detalle.getProducto();

            bEditar.setVisibility(View.VISIBLE);
            bAgregar.setVisibility(View.INVISIBLE);

            precio = detalle.getPrecio();
        }

        // Listado de los precios
        final List<AsignacionPrecios> precioslist = producto.getPrecios();

        final ArrayAdapter preadapter = new ArrayAdapter<>(ItemActivity.this,
                android.R.layout.simple_spinner_dropdown_item, precioslist);
        mPrecios.setAdapter(preadapter);

        // Busca precio por defecto
        int pos = 0;
        // Scans for the first matching tier and stops by pushing i past the end. When editing, a
        // tier matches if its value equals the stored price; when adding, the first tier whose
        // getPreo() is 1 matches. With no match pos stays 0, so the first tier is selected.
        for(int i = 0; i < precioslist.size(); i++){

            boolean coincide = false;

            // Selecciona si viene de editar
            if(precio != null && precioslist.get(i).getValor().equals(precio)){
                coincide = true;
            }
            // Selecciona si es nuevo y tiene predeterminado
            if(coincide || (precio == null && precioslist.get(i).getPreo() == 1)){
                pos = i;
                i = precioslist.size();
            }
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(this);

        // The image is looked up as the product code plus .jpg under the session image path. If
        // that file is absent, the .png path is used whether or not it exists. The image is added
        // before the video, so it is the pager's first page and the video the second.
        File imgFile = new File(Sesion.getInstance().getImagenPath() + producto.getCodigo() + ".jpg");
        if(!imgFile.exists()){
            imgFile = new File(Sesion.getInstance().getImagenPath() + producto.getCodigo() + ".png");
        }
        adapter.addToList(imgFile.getAbsolutePath());

        adapter.addToList(Sesion.getInstance().getVideoPath() + producto.getCodigo() + ".mp4");

        mView.setAdapter(adapter);

        // textoDetalle is the summary shown in the detail label; the line being edited stays in the
        // field detalle.
        if(producto != null) {

            // Null fields show as empty text after their labels; for example, a product without a
            // brand shows "Marca:   " with nothing after it.
            String textoDetalle = "Tipo: " + (producto.getFamilia() != null ? producto.getFamilia() : "") +
                    "\nMarca:   " + (producto.getMarca() != null ? producto.getMarca() : "") +
                    "\nDetalle: " + (producto.getDetalle() != null ? producto.getDetalle() : "");

            mCodigo.setText(producto.getCodigo());
            mDescrip.setText(producto.getDescripcion());
            mDetalle.setText(textoDetalle);
        }
        if(this.detalle != null){
            // Only in edit mode: fills in the stored quantity so the user can change it instead of
            // retyping it.
            mCantidad.setText(this.detalle.getCantidad().toString());
        }
        if(!precioslist.isEmpty()){
            // Skipped on an empty list, where there is no position 0 to select.
            mPrecios.setSelection(pos);
        }

        bAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!validarDatos()){
                    return;
                }

                // Stays 0.0 when the product has no price tiers, so the new line is priced at
                // zero.
                Double precio = 0.0;

                // Cannot fail here because validarDatos has already refused empty or non-numeric
                // text.
                Double cantidad = Double.parseDouble(mCantidad.getText().toString());
                // An accepted price override (valorTemp) wins over the tier's value.
                if (mPrecios.getSelectedItem() != null){
                    AsignacionPrecios asignacion = (AsignacionPrecios) mPrecios.getSelectedItem();
                    // Example: a tier with valor 20.0 and valorTemp 18.5 yields 18.5; with
                    // valorTemp null or 0 it yields 20.0.
                    precio = asignacion.getValorTemp() != null && asignacion.getValorTemp() > 0 ? asignacion.getValorTemp() : asignacion.getValor();
                }
                DetalleOperacion detalle = new DetalleOperacion();
                detalle.setProducto(producto);
                detalle.setSalida(cantidad);
                detalle.setPrecio(precio);

                Intent intent = new Intent();
                // The whole new line, with the quantity set through setSalida, is returned under
                // the key "detalle".
                intent.putExtra("detalle", detalle);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        bEditar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                if(!validarDatos()){
                    return;
                }

                // Stays null for a product without tiers and is then sent back as null.
                AsignacionPrecios asignacion = null;

                Double cantidad = Double.parseDouble(mCantidad.getText().toString());
                if (mPrecios.getSelectedItem() != null){
                    asignacion = ((AsignacionPrecios) mPrecios.getSelectedItem());
                }
                Intent intent = new Intent();
                // Unlike Add, Edit returns separate pieces (list position, quantity and the
                // selected tier with any valorTemp) rather than a finished line; no price is
                // computed here.
                intent.putExtra("index", index);
                intent.putExtra("cantidad", cantidad);
                intent.putExtra("asignacion", asignacion);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        mPrecios.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {

                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                final View inview = factory.inflate(R.layout.input_numdialog, null);

                final EditText value = (EditText) inview.findViewById(R.id.dlg_value);

                Double precio = 0.0;

                // Fills the dialog with the effective price by the same rule as Add: a positive
                // valorTemp, else valor, else 0.0 when nothing is selected.
                if (mPrecios.getSelectedItem() != null){
                    AsignacionPrecios asignacion =  (AsignacionPrecios) mPrecios.getSelectedItem();
                    if(asignacion.getValorTemp() != null && asignacion.getValorTemp() > 0.0) {
                        precio = asignacion.getValorTemp();
                    }
                    else{
                        precio = asignacion.getValor();
                    }
                }

                value.setText(precio.toString());
                // Selecting the whole text lets the user type a new price over the old one.
                value.setSelection(0, value.length());
                value.requestFocus();

                AlertDialog.Builder dialog = new AlertDialog.Builder(ItemActivity.this).setView(inview);
                dialog.setTitle("Precio");
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (value.getText() != null && value.getText().length() > 0) {

                            BigDecimal newprecio = new BigDecimal(value.getText().toString());
                            // The floor starts at the product's cost.
                            BigDecimal preciomin = new BigDecimal(producto.getCosto().toString());

                            AsignacionPrecios asignacion = null;
                            Double preciotemp = null;
                            if(mPrecios.getSelectedItem() != null){
                                asignacion = (AsignacionPrecios) mPrecios.getSelectedItem();
                                // The previous override is saved and then cleared, so it can be
                                // restored if the new price is refused.
                                preciotemp = asignacion.getValorTemp();
                                asignacion.setValorTemp(null);

                                if(asignacion.getPrecio().getDescuento() != null &&
                                        asignacion.getPrecio().getDescuento() > 0) {
                                    BigDecimal descuento = new BigDecimal(
                                            asignacion.getPrecio().getDescuento().toString());

                                    // With a tier discount, the floor becomes the tier value minus
                                    // that percentage. Example: valor 50 and descuento 10 give 50
                                    // - 50*10/100 = 45, so 44 is refused and 45 passes if it is
                                    // also above cost.
                                    preciomin = new BigDecimal(asignacion.getValor().toString());
                                    descuento = preciomin.multiply(descuento).divide(new BigDecimal("100"));
                                    preciomin = preciomin.subtract(descuento);
                                }
                                else{
                                    // Without a discount, the typed price is replaced by the cost.
                                    // The check below then always refuses it, because cost <=
                                    // cost, and the previous override is restored.
                                    newprecio = preciomin;
                                }
                            }

                            if (asignacion != null) {
                                // A price is refused when it is under the floor or not strictly
                                // above the product's cost.
                                if ((newprecio.doubleValue() < preciomin.doubleValue()) ||
                                        (newprecio.doubleValue() <= producto.getCosto())) {
                                    asignacion.setValorTemp(preciotemp);
                                    Toast.makeText(getApplicationContext(), "Precio NO Permitido.",
                                            Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    asignacion.setValorTemp(newprecio.doubleValue());
                                    // The adapter is told the tier changed so the spinner redraws;
                                    // the new valorTemp is also the price that Add will use.
                                    preadapter.notifyDataSetChanged();
                                }
                            }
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

                // Returning true consumes the long press.
                return true;
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up behaves like Back and closes the screen without calling setResult here.
        onBackPressed();

        return false;
    }

    /**
     * Checks the quantity and the selected tier. It shows a toast with the first problem found and
     * returns false, or returns true when every check passes. The do-while(false) works as a block
     * that break leaves at the first failure.
     */
    private boolean validarDatos(){

        String msg = null;

        do {

            if (mCantidad.getText().toString().trim().isEmpty()) {
                msg = "Debe especificar una cantidad.";
                break;
            }

            // Text that is not a number, such as a lone separator, is refused like an empty one.
            Double cantidad;
            try {
                cantidad = Double.parseDouble(mCantidad.getText().toString());
            } catch (NumberFormatException e) {
                msg = "Debe especificar una cantidad.";
                break;
            }

            // En modo por precio solo requiere de la cantidad
            if(Sesion.getInstance().getTipoUnidades() == TipoUnidades.POR_PRECIO){
                msg = null;
                break;
            }

            AsignacionPrecios asignacion = null;

            if (mPrecios.getSelectedItem() != null){
                asignacion = ((AsignacionPrecios) mPrecios.getSelectedItem());
            }
            // A product with no prices has no tier to check: its line is created at 0.0.
            if (asignacion == null) {
                break;
            }

            Double valor = 0.0;
            if(asignacion.getValorTemp() != null && asignacion.getValorTemp() > 0.0) {
                valor = asignacion.getValorTemp();
            }
            else{
                valor = asignacion.getValor();
            }

            // A tier accepts any quantity only when its minimum is 0.0 and it has no unit; a tier
            // with a positive minimum needs at least that quantity. Example: minimum 12 refuses 10
            // and accepts 12, while minimum 0.0 with a unit set refuses every quantity.
            boolean camin = asignacion.getCantidadMin().equals(0.0) &&
                    asignacion.getUnidad() == null;
            boolean cantv = asignacion.getCantidadMin() > 0.0 &&
                    cantidad >= asignacion.getCantidadMin();

            if(camin || cantv){
                msg = null;
            }
            else{
                msg = "No se puede aplicar el precio y/o cantidad.";
            }
        }while(false);

        if (msg != null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
