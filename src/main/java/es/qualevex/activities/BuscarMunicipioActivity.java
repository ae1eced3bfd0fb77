/*
 * Lets the user type a municipality name, lists the matching rows from the municipalities
 * database, and then does one of two things with the chosen row. It either opens that row's
 * forecast or appends it to a JSON favourites list in the default shared preferences, depending on
 * the misUbicaciones extra. MostrarTodosMunicipiosTask runs the first query off the main thread
 * and builds the cursor adapter. Later keystrokes only re-filter that adapter. busquedaIniciada,
 * dataAdapter and tareaMuestraMunicipios together record whether a search is live.
 */
package es.qualevex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.qualevex.R;
import es.qualevex.adapters.LocalidadCursorAdapter;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.exceptions.AEMException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase que implementa la búsqueda de una localidad para mostrar su predicción o añadirla a las ubicaciones favoritas.
 */
public class BuscarMunicipioActivity extends QualevexActivity {

	private static final String TAG = "BuscarMunicipioFragment";
	private MunicipiosDbAdapter dbHelper;
	private ListView listView;
	/**
	 * Set when a background search is launched. It is cleared when the text shrinks to two
	 * characters or fewer, or when a forecast is opened. The watcher only empties the list while
	 * this is true.
	 */
	boolean busquedaIniciada = false;
	EditText myFilter;
	MostrarTodosMunicipiosTask tareaMuestraMunicipios;
	Context ctx;
    LocalidadCursorAdapter dataAdapter;
    public final static String ARG_SECTION_NUMBER = "section_number";
    /**
     * When true, tapping a row stores it as a favourite instead of opening its forecast, and Back
     * does not go to the front page.
     */
    boolean misUbicaciones=false;
    
	/**
	 * Vuelve a la portada, salvo si se ha llegado desde mis ubicaciones
	 */
	@Override
	  public void onBackPressed() {
	    // The superclass call runs first, so a screen opened from the saved locations simply
	    // closes and its caller reappears; otherwise the front page is started explicitly with a
	    // fade.
	    super.onBackPressed();	    
	    if (misUbicaciones)
	    {
	    	return;
	    }
	    Intent intentprincipal=new Intent(this, PortadaActivity.class);
		startActivity(intentprincipal);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscar_municipio);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Hide title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ctx = this;
        listView = findViewById(R.id.listView1);
        myFilter = findViewById(R.id.myFilter);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            misUbicaciones = args.getBoolean("misUbicaciones", false);
        }

        // Searching starts only once the trimmed text exceeds two characters. "Ma" does nothing,
        // "Mad" launches the background query, and "Madr" then just re-filters the adapter that
        // query produced.
        myFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String texto = s.toString().trim();
                if (texto.length() > 2) {
                    if (dataAdapter == null) {
                        // A search still running for earlier text is cancelled, so only the
                        // latest one attaches its list.
                        if (tareaMuestraMunicipios != null) tareaMuestraMunicipios.cancel(false);
                        busquedaIniciada = true;
                        tareaMuestraMunicipios = new MostrarTodosMunicipiosTask();
                        tareaMuestraMunicipios.execute(s.toString().trim());
                    } else {
                        // Filtering goes through the adapter's FilterQueryProvider, which swaps in
                        // a fresh cursor for the new text without starting another task.
                        dataAdapter.getFilter().filter(s.toString().trim());
                    }
                } else if ((busquedaIniciada) && !(texto.length() > 2)) {
                    busquedaIniciada = false;
                    dataAdapter = null;
                    tareaMuestraMunicipios.cancel(false);
                    listView.setAdapter(null);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imgr!=null)
		{
			imgr.toggleSoftInput(0, 
			                InputMethodManager.HIDE_IMPLICIT_ONLY);
		}		
		myFilter.setFocusable(true);
		myFilter.setFocusableInTouchMode(true);
		myFilter.requestFocus();
				
	}
	
	private class MostrarTodosMunicipiosTask extends AsyncTask<String, Void, Integer>
	{
		// Kept in the task; it becomes the shared dataAdapter only in onPostExecute, on the
		// main thread.
		LocalidadCursorAdapter adaptador;
		
		@Override
		protected Integer doInBackground(String... filtro) {
			String filter = filtro[0].trim();
			Cursor c = null;
			if (dbHelper==null)
			{
				dbHelper = MunicipiosDbAdapter.getInstance(getBaseContext());
			}
			c = dbHelper.fetchLocalidadesConProvinciaPorNombre(filter);
			String[] from = new String[]{"NOMBRE","CAPITAL"};
			int[] to = new int[]{R.id.textViewCiudad,R.id.textViewProvincia};
			adaptador = new LocalidadCursorAdapter(ctx, R.layout.prediccion_main_list_loc_layout, c, from, to, 0);
			
			// Each later filter call runs this query for the current text and returns a new cursor
			// to the adapter.
			adaptador.setFilterQueryProvider(new FilterQueryProvider()
	        {

	            @Override
	            public Cursor runQuery(CharSequence constraint)
	            {
	                return dbHelper.fetchLocalidadesConProvinciaPorNombre(constraint.toString());
	            }
	        });	
			return 1;
		}
		
		protected void onPostExecute(Integer result) {
			// A task cancelled by newer or shortened text leaves the list untouched, so only the
			// latest search's adapter is shown.
			if (!isCancelled() && (result==1))
			{
				dataAdapter = adaptador;
				listView.setAdapter(dataAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		              @Override
		              public void onItemClick(AdapterView<?> listView, View view, 
		                int position, long id) {
		              // Get the cursor, positioned to the corresponding row in the result set
		              Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		              // From the saved locations, the row's ID is added to favourites and the
		              // screen closes, returning to its caller.
		              if (misUbicaciones)
		              {
		            	  addFavoritos(cursor.getString(cursor.getColumnIndex("ID")));
		            	  finish();
		              }
		              else
		              {
			              
			              Intent intent= new Intent(getBaseContext(), PrediccionActivity.class);	            
			              intent.putExtra("idMunicipio", cursor.getString(cursor.getColumnIndex("ID")));
			              intent.putExtra("nombreMunicipio", cursor.getString(cursor.getColumnIndex("NOMBRE")));
			              // Search state is reset before the text is cleared. Because
			              // busquedaIniciada is already false, the watcher's reset branch does not
			              // run when the empty text arrives.
			              busquedaIniciada = false;
			              dataAdapter = null;
			              if (myFilter.length()>0)
			              {
			            	  myFilter.getText().clear();
			              }
			              myFilter.clearFocus();
			              listView.setAdapter(null);	              		    
			              // The cursor and helper are closed here because this screen finishes
			              // right after starting the forecast.
			              if (dbHelper!=null)
				          {			              
				              // Close the cursor
				              cursor.close();
				              dbHelper.close();
				          }
		        			
		        		  startActivity(intent);
		        		  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		        		  finish();
					  }
		              
		              }
		        });
			}
		}
	}
	
	/**
	 * Loads the municipality by ID and adds it to the JSON list stored under
	 * "MunicipiosFavoritos". A missing or empty stored value becomes a one-element list. Otherwise
	 * the list is parsed, and nothing is written if an entry has the same get_id. For example,
	 * stored [A] plus A stays [A], while [A] plus B saves [A, B]. commit writes synchronously.
	 */
	private void addFavoritos(String idLoc) {
		Gson gson = new Gson();		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		BeanMunicipio municipio=null;
		try {
			municipio = BeanMunicipio.getMuncipioPorId(this, idLoc);
		} catch (AEMException e) {
			e.printStackTrace();
		}
		String json = prefs.getString("MunicipiosFavoritos", null);
		if ((json==null) || ("".equals(json)))
		{

			ArrayList<BeanMunicipio> arraylist = new ArrayList<BeanMunicipio>();
			arraylist.add(municipio);			
			String arraylistJson = gson.toJson(arraylist);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("MunicipiosFavoritos", arraylistJson);
			editor.commit();
		}
		else
		{
			Type type = new TypeToken<List<BeanMunicipio>>(){}.getType();
			ArrayList<BeanMunicipio> myArrayList = gson.fromJson(json, type);
			for (BeanMunicipio m : myArrayList)
			{
				if (municipio.get_id().equals(m.get_id()))
				{
					return;
				}
			}
			myArrayList.add(municipio);
			String arraylistJson = gson.toJson(myArrayList);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("MunicipiosFavoritos", arraylistJson);
			editor.commit();
		}
		

	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is closed on pause, stop and destroy alike, so it is released whichever of
        // these runs.
        if (dbHelper!=null)
        {
        	dbHelper.close();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		if (dbHelper!=null)
    	{
    		dbHelper.close();
    	}
	}
	@Override
	  public void onStop() {
	    super.onStop();
	    if (dbHelper!=null)
    	{
    		dbHelper.close();
    	}
	  }
}
