package es.qualevex.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import es.qualevex.R;
import es.qualevex.adapters.MontanaCursorAdapter;
import es.qualevex.bbdd.MontanaDbAdapter;

/**
 * Clase que implementa el listado de zonas de montaña.
 */
public class MontanaActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Mountain zone list, reachable from the navigation drawer.
	 */
	private static final String TAG = "MontanaActivity";
	private MontanaDbAdapter dbHelper;
	TextView txtFecha;
	ListView lstZonasMontana;
    MontanaCursorAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montana);
        
        // Set up the custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hide title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtFecha = findViewById(R.id.textFecha);
        lstZonasMontana = findViewById(R.id.listViewMontana);

        TextView emptyView = findViewById(android.R.id.empty);
        // The empty view reuses the no-favourite-beach string.
        emptyView.setText(getString(R.string.no_fav_playa));
        lstZonasMontana.setEmptyView(emptyView);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView txtToolbarTitle = findViewById(R.id.toolbar_title);
        txtToolbarTitle.setText(getString(R.string.montana));
    }

    @Override
    protected void onResume() {
        super.onResume();
        txtFecha.setText(getString(R.string.zonas_montana));
        // A new helper, cursor and adapter are created on every resume, so returning from the
        // detail screen reloads the list. The previous cursor and helper are closed first.
        finalizarTareas();
        dbHelper = new MontanaDbAdapter(this.getBaseContext());
        Cursor c = dbHelper.fetchTodasMontanas();
        // The desired columns to be bound
        String[] from = new String[]{
                "NOMBRE", "ID"};
        // the XML defined views which the data will be bound to
        int[] to = new int[]{
                R.id.textViewCiudad, R.id.textViewProvincia
        };

        // create the adapter using the cursor pointing to the desired data
        // as well as the layout information
        dataAdapter = new MontanaCursorAdapter(this, R.layout.prediccion_main_list_loc_layout, c, from, to, 0);
        lstZonasMontana.setAdapter(dataAdapter);


        lstZonasMontana.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                Intent intent = new Intent(getBaseContext(), MontanaDetalleActivity.class);
                intent.putExtra("idMontana", cursor.getString(cursor.getColumnIndex("ID")));
                intent.putExtra("nombreMontana", cursor.getString(cursor.getColumnIndex("NOMBRE")));
                // The helper is closed before the detail screen opens. onResume creates a new one
                // when the user comes back.
                if (dbHelper!=null)
                {
                    dbHelper.close();
                }

                // This screen is not finished here, so back from the detail screen returns to this
                // list.
                startActivity(intent);
            }
        });
    }
	
	@Override
	  public void onBackPressed() {
	    super.onBackPressed();
	    finalizarTareas();
	}
	
	@Override
	  public void onStop() {
	    super.onStop();
	    finalizarTareas();
	}

    private void finalizarTareas(){
        // Closes the list's cursor and the database helper; onResume opens new ones.
        if (dataAdapter != null) {
            dataAdapter.changeCursor(null);
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
