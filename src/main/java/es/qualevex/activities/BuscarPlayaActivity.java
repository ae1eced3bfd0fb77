/*
 * Searches the beaches database by name as the user types and lists matches with their province.
 * The chosen beach either opens its detail screen or, when the misUbicaciones extra is set, is
 * appended to a JSON favourites list in the default shared preferences. MostrarTodasPlayasTask
 * runs the first query for text longer than two characters off the main thread. Later keystrokes
 * re-filter the resulting adapter through its FilterQueryProvider. Back always leads to a concrete
 * screen, either the saved locations or the beach list.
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
import es.qualevex.adapters.PlayaCursorAdapter;
import es.qualevex.bbdd.PlayasDbAdapter;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.exceptions.AEMException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase que implementa la búsqueda de una playa para mostrar su predicción o añadirla a las ubicaciones favoritas.
 */
public class BuscarPlayaActivity extends QualevexActivity {

	private static final String TAG = "BuscarPlayaActivity";
	private PlayasDbAdapter dbHelper;
	private ListView listView;
	/**
	 * Marks that a background search has been launched. The watcher uses it to decide whether
	 * shortening the text must discard the list and cancel the task.
	 */
	boolean busquedaIniciada = false;
	EditText myFilter;
	MostrarTodasPlayasTask tareaMuestraPlayas;
	Context ctx;
    PlayaCursorAdapter dataAdapter;
    /**
     * Chosen by the launching intent's extras. It switches both the row tap (favourite or detail
     * screen) and the screen Back returns to.
     */
    boolean misUbicaciones=false;
	/**
	 * Vuelve a mis ubicaciones o al listado de playas, según desde dónde se haya llegado
	 */
	@Override
	  public void onBackPressed() {
	    // After the superclass call, the screen always starts its successor explicitly. That is
	    // the saved locations when opened from there, and the beach list otherwise.
	    super.onBackPressed();
	    if (misUbicaciones)
	    {
	    	Intent intentprincipal=new Intent(this, MisUbicacionesActivity.class);
		    startActivity(intentprincipal);
		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    finish();
	    }
	    else
	    {
		    Intent intentprincipal=new Intent(this, PlayasActivity.class);
		    startActivity(intentprincipal);
		    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    finish();
	    }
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
        // The layout is shared with the municipality search, so only the hint text marks this as a
        // beach search.
        myFilter.setHint(R.string.buscar_playa);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            misUbicaciones = args.getBoolean("misUbicaciones", false);
        }

        myFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Text is compared after trimming, so "  Sa " counts as two characters and does
            // nothing. "San" starts the background query, and further letters only re-filter the
            // adapter it built.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String texto = s.toString().trim();
                if (texto.length() > 2) {
                    if (dataAdapter == null) {
                        // A search still running for earlier text is cancelled, so only the
                        // latest one attaches its list.
                        if (tareaMuestraPlayas != null) tareaMuestraPlayas.cancel(false);
                        busquedaIniciada = true;
                        tareaMuestraPlayas = new MostrarTodasPlayasTask();
                        tareaMuestraPlayas.execute(s.toString().trim());
                    } else {
                        // The filter calls the adapter's FilterQueryProvider, which fetches a new
                        // cursor for the current text.
                        dataAdapter.getFilter().filter(s.toString().trim());
                    }
                } else if ((busquedaIniciada) && !(texto.length() > 2)) {
                    busquedaIniciada = false;
                    dataAdapter = null;
                    tareaMuestraPlayas.cancel(false);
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

    private class MostrarTodasPlayasTask extends AsyncTask<String, Void, Integer>
	{
		// Kept in the task; it becomes the shared dataAdapter only in onPostExecute, on the
		// main thread.
		PlayaCursorAdapter adaptador;
		
		@Override
		protected Integer doInBackground(String... filtro) {
			String filter = filtro[0].trim();
			Cursor c = null;
			if (dbHelper==null)
			{
				dbHelper = PlayasDbAdapter.getInstance(getBaseContext());
			}
			c = dbHelper.fetchPlayasConProvinciaPorNombre(filter);
			String[] from = new String[]{
				"NOMBRE", "PROVINCIA"};
			int[] to = new int[]{
					R.id.textViewCiudad,R.id.textViewProvincia};
			adaptador = new PlayaCursorAdapter(ctx, R.layout.prediccion_main_list_loc_layout, c, from, to, 0);
						 
			// Later filtering reuses the same helper and query method with the new constraint
			// text.
			adaptador.setFilterQueryProvider(new FilterQueryProvider()
	        {
	            @Override
	            public Cursor runQuery(CharSequence constraint)
	            {
	                return dbHelper.fetchPlayasConProvinciaPorNombre(constraint.toString());
	            }
	        });
			return 1;
		}
		
		protected void onPostExecute(Integer result) {
			// Results from a task cancelled by newer or shortened text are discarded here instead
			// of replacing the current list.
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
		              // In favourites mode, the row's ID is passed to addFavoritos and the screen
		              // closes without opening the detail.
		              if (misUbicaciones)
		              {
		            	  addFavoritos(cursor.getString(cursor.getColumnIndex("ID")));
		            	  finish();
		              }
		              else
		              {
			              
			              Intent intent= new Intent(getBaseContext(), PlayasDetalleActivity.class);	            
			              intent.putExtra("idPlaya", cursor.getString(cursor.getColumnIndex("ID")));
			              intent.putExtra("nombrePlaya", cursor.getString(cursor.getColumnIndex("NOMBRE")));
			              // The flag is cleared before the text so that the watcher, seeing the
			              // now empty field, skips its reset-and-cancel branch.
			              busquedaIniciada = false;
			              dataAdapter = null;
			              if (myFilter.length()>0)
			              {
			            	  myFilter.getText().clear();
			              }
			              myFilter.clearFocus();
			              listView.setAdapter(null);	              		    
			              // The cursor and helper are closed because the screen finishes as soon
			              // as the detail screen is started.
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
	 * Adds the beach with the given ID to the list under "PlayasFavoritos". With nothing stored
	 * yet, or an empty string, the list is written with just this beach. Otherwise the stored JSON
	 * is parsed, and the method returns without writing if any saved beach shares its get_id. For
	 * example, stored [P1, P2] plus P3 becomes [P1, P2, P3], and plus P1 it is unchanged.
	 */
	private void addFavoritos(String idLoc) {
		Gson gson = new Gson();		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		BeanPlaya playa=null;
		try {
			playa = BeanPlaya.getPlayaPorId(this, idLoc);
		} catch (AEMException e) {
			e.printStackTrace();
		}
		String json = prefs.getString("PlayasFavoritos", null);
		if ((json==null) || ("".equals(json)))
		{

			ArrayList<BeanPlaya> arraylist = new ArrayList<BeanPlaya>();
			arraylist.add(playa);			
			String arraylistJson = gson.toJson(arraylist);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PlayasFavoritos", arraylistJson);
			editor.commit();
		}
		else
		{
			Type type = new TypeToken<List<BeanPlaya>>(){}.getType();
			ArrayList<BeanPlaya> myArrayList = gson.fromJson(json, type);
			for (BeanPlaya m : myArrayList)
			{
				if (playa.get_id().equals(m.get_id()))
				{
					return;
				}
			}
			myArrayList.add(playa);
			String arraylistJson = gson.toJson(myArrayList);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PlayasFavoritos", arraylistJson);
			editor.commit();
		}
		

	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        // The same close runs in onPause and onStop, so the helper is released as soon as the
        // screen leaves the foreground.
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
