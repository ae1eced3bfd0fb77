/*
 * Shows a beach forecast as one tab per entry of the forecast's list, and adds the beach to a
 * favourites list kept as JSON in the default shared preferences. onCreate reads the beach id,
 * name, selected tab and an optional parcelled forecast from the intent, and onResume starts the
 * load. On a cache hit the tabs are built at once; otherwise a background task fetches and parses
 * the forecast while a placeholder tab shows. On success recuperaDatosPrediccionPlaya rebuilds the
 * tabs, and on failure the swipe-to-refresh view replaces them. onStop and back cancel a running
 * task, and onRestart relaunches the activity with the current tab index.
 */
package es.qualevex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.XORCipher;
import es.qualevex.exceptions.AEMException;
import es.qualevex.fragments.DummyFragment;
import es.qualevex.fragments.playas.PrediccionPlayaFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayasDetalleActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {	

    private static final String TAG = "PlayasDetalleActivity";

	/**
	 * Beach id from the intent, used as the cache key, in the download request and for the
	 * favourites lookup through BeanPlaya.getPlayaPorId.
	 */
	String idPlaya;
	String nombre_playa;
	int dia;
	private FragmentTabHost mTabHost; 
	/**
	 * Parsed forecast. When it arrives already set through the intent extras, the background task
	 * uses it and reads neither the cache nor the network.
	 */
	BeanPrediccionPlayaApp prediccionApp = null;
	
	/**
	 * Kept so onStop and onBackPressed can cancel it and onResume can tell whether a load is still
	 * running.
	 */
	RecuperaPrediccionPlayaTask tareaDescargaPrediccionPlaya;
	
		
	// Controles de la pantalla 
	ProgressBar barraProgreso;
	RelativeLayout contenedorTabHost;
	RelativeLayout contenedorSwipe;
	SwipeRefreshLayout swipeLayout;
	
	/**
	 * Tab to select once the tabs are built. It comes from the intent, is updated by the tab
	 * listener and is written back into the extras on restart.
	 */
	int pestSelec = 0;
	
	BeanPlaya beanPlaya = null;
	
	//Caché de la predicción de playas
  	private DataCache cachePrediccionPlayas;
	
	@Override
	public void onStop() {
		super.onStop();
		// cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not
		// deliver onPostExecute, so the views are left untouched.
		if (tareaDescargaPrediccionPlaya != null && tareaDescargaPrediccionPlaya.getStatus() == AsyncTask.Status.RUNNING) {
			tareaDescargaPrediccionPlaya.cancel(true);	                
		}
	}
	
    @Override
    public void onBackPressed() {
        // Proceso que se realiza cuando se pulsa la tecla de volver atras
        super.onBackPressed();        
		// Same cancellation as in onStop, so the download stops as soon as the user leaves with
		// back.
		if (tareaDescargaPrediccionPlaya != null && tareaDescargaPrediccionPlaya.getStatus() == AsyncTask.Status.RUNNING) {
			tareaDescargaPrediccionPlaya.cancel(true);	                
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
        // The layout must hold the toolbar, drawer, navigation view, progress bar, swipe refresh
        // and tab host ids that are looked up below.
        setContentView(R.layout.activity_avisos);     
                               
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView titulo = findViewById(R.id.toolbar_title);


        // Recuperamos las variables principales
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	idPlaya = extras.getString("idPlaya");
        	nombre_playa = extras.getString("nombrePlaya");
        	// dia and pestSelec default to 0, the first tab, when the extras lack them.
        	dia = extras.getInt("dia", 0);
        	if (extras.getParcelable("prediccion") != null)
        		prediccionApp = extras.getParcelable("prediccion");
        	pestSelec = extras.getInt("pestSelec", 0);
        } 
        
        titulo.setText(getString(R.string.prediccion_de) + " " + nombre_playa);
        titulo.setGravity(Gravity.CENTER_HORIZONTAL);
                
        // Guardamos una referencia a los controles de la Activity
		barraProgreso = findViewById(R.id.progressBar1);
		contenedorSwipe = findViewById(R.id.layout_refresh);
		
		swipeLayout = findViewById(R.id.swiperefresh);
			swipeLayout.setOnRefreshListener(this);

		contenedorTabHost = findViewById(R.id.layout_tabhost);
        mTabHost = findViewById(android.R.id.tabhost);
        // Hidden until real tabs exist. onResume treats this GONE state as the sign that no
        // forecast is shown yet.
        mTabHost.setVisibility(FragmentTabHost.GONE);              
             
        // Cacheo de los datos
        cachePrediccionPlayas = ((AEMApp) this.getApplication()).getCachePrediccionPlayas();
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tab host turns VISIBLE only after tabs are built, so this runs on the first resume
		// and again after a failed load, but not after a successful one nor while one still runs.
		if (mTabHost.getVisibility() == FragmentTabHost.GONE && (tareaDescargaPrediccionPlaya == null
				|| tareaDescargaPrediccionPlaya.getStatus() != AsyncTask.Status.RUNNING)) {
			// Añadimos la playa a favoritos
			try {
				// If the lookup throws, addFavoritos is skipped, but the forecast load below still
				// runs.
				beanPlaya = BeanPlaya.getPlayaPorId(this, idPlaya);
				addFavoritos();			
			} catch (AEMException e) {
				e.printStackTrace();
			}
			
			// Descargamos los datos
			descargaDatosPrediccionPlaya();
		}		
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();
        // Instead of reusing this instance, the activity relaunches itself with the same extras
        // plus the current tab, so the screen is rebuilt from the extras or the cache.
        Bundle bundle = getIntent().getExtras();
        // Guardamos la pestaña seleccionada para recrear la actividad
        bundle.putInt("pestSelec", pestSelec);
        
        Intent i = new Intent(getApplicationContext(), PlayasDetalleActivity.class);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
	}	
	
	/**
	 * Puts the screen into the loading state, with the tab container shown and the refresh view
	 * and tabs hidden. It then fills the tabs either straight from the cache or through the
	 * background task.
	 */
	private void descargaDatosPrediccionPlaya() {
		
		swipeLayout.setVisibility(View.GONE);
		contenedorTabHost.setVisibility(View.VISIBLE);
		mTabHost.setVisibility(FragmentTabHost.GONE);
		
		// Inicializamos el TabHost
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
		// Recuperamos de la cache si podemos
		String prediccionCacheada = cachePrediccionPlayas.getData(idPlaya);
		// Cache miss: a placeholder tab gives the tab host content while the task runs, and
		// recuperaDatosPrediccionPlaya clears it later.
		if (prediccionCacheada == null) {
			View tabCustom = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);	

			// Añadimos una pestaña falsa mientras se descargan los datos
	        mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator(tabCustom), DummyFragment.class, null);
	        
			// Cargamos asíncronamente los datos
			tareaDescargaPrediccionPlaya = new RecuperaPrediccionPlayaTask();
			tareaDescargaPrediccionPlaya.execute();
			
		} else {			
			// Cache hit: the stored JSON is parsed on the UI thread and the tabs are built at
			// once, with no task and no progress bar.
			InputStream stream = LlamarWebservice.convertStringToInputStream(prediccionCacheada);						
			InputStreamReader source = new InputStreamReader(stream);
			Gson gson = new Gson();
			prediccionApp = gson.fromJson(source, BeanPrediccionPlayaApp.class);				
			recuperaDatosPrediccionPlaya();
		}					
	}
	
	/**
	 * Loads the forecast off the UI thread and returns 1 when prediccionApp was filled and 0
	 * otherwise. onPostExecute turns that result into the tabs or the error view.
	 */
	private class RecuperaPrediccionPlayaTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute ()	{
			barraProgreso.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)  {
			try{
				if (prediccionApp == null) {
					// The cache is read again here on the background thread, so a hit still avoids
					// the network.
					String responseDiskCache = cachePrediccionPlayas.getData(idPlaya);
					String response = null;				
					InputStreamReader source;
					// On a miss, the request URL is the configured base followed by
					// XORCipher.encode of idPlaya and the token joined by ';'. The response body
					// is decoded as ISO-8859-1.
					if (responseDiskCache == null) {
						// Descargamos el JSON y transformamos los datos
						response = LlamarWebservice.convert(LlamarWebservice.downloadUrl(getResources().getString(R.string.url_json_playas)+
								XORCipher.encode(idPlaya + ";" +
								getResources().getString(R.string.token)) ,getApplicationContext()), "ISO-8859-1");
						
						InputStream streamResponse = LlamarWebservice.convertStringToInputStream(response);
						source = new InputStreamReader(streamResponse);
						// Creamos un objeto Gson para traspasar los datos
						Gson gson = new Gson();
						prediccionApp = gson.fromJson(source, BeanPrediccionPlayaApp.class);
						
						// Only a body that parses to an object is cached, so an empty or
						// unparsable response is requested again next time.
						if (prediccionApp != null) {
							// Insertamos los datos en la caché
							cachePrediccionPlayas.addData(response, idPlaya);
						}	
						Log.i(TAG,"consultamos la prediccion de..." + idPlaya);
					} else {
						InputStream stream = LlamarWebservice.convertStringToInputStream(responseDiskCache);						
						source = new InputStreamReader(stream);
						Gson gson = new Gson();
						prediccionApp = gson.fromJson(source, BeanPrediccionPlayaApp.class);	
						Log.i(TAG,"cogemos de cache la prediccion de..." + idPlaya);
					}								
				}
				// 1 means prediccionApp is ready. A body that parses to nothing or any exception
				// gives 0 and leads to the error view.
				return prediccionApp != null ? 1 : 0;

			} catch (Exception e){
				// Any exception from the download, the cache or the parsing is turned into 0
				// rather than thrown.
				e.printStackTrace(); 	        			
				return 0;
			} 
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress bar is hidden whatever the result, including for a cancelled task.
			barraProgreso.setVisibility(View.GONE);
			// This guard keeps a task that was cancelled after finishing its work from rebuilding
			// the views.
			if (!isCancelled()) {
				if (result == 1){
					recuperaDatosPrediccionPlaya();					
				} else  {
					errorPrediccionPlayas();
				}
			}			
		}		
	}	
	
	/**
	 * Replaces every tab with one PrediccionPlayaFragment per entry of getArrPrediccion. Element 0
	 * of each entry serves as both the tab title and the fragment's 'dia' argument, and each
	 * fragment also gets the whole forecast, the beach id and name, and its own index as pestNum.
	 */
	public void recuperaDatosPrediccionPlaya() {
		
		if (prediccionApp != null) {
			List<ParcelableArrayList> arrPrediccion = prediccionApp.getArrPrediccion();
			int i = 0;
			
			mTabHost.setCurrentTab(0);
			// This also removes the placeholder tab added while loading.
			mTabHost.clearAllTabs();
			
			for (List prediccionPlaya: arrPrediccion) {				
				 View tabLayout = LayoutInflater.from(this).inflate(R.layout.custom_tab_avisos, null);
				 	ImageView icon = tabLayout.findViewById(R.id.icon);
					TextView txtTitulo = tabLayout.findViewById(R.id.text);
						icon.setImageDrawable(null);
						icon.setVisibility(ImageView.GONE);
						txtTitulo.setText((CharSequence) prediccionPlaya.get(0));
						txtTitulo.setPadding(0, 20, 0, 20);

					Bundle bundle = new Bundle();
						bundle.putString("dia", (String) prediccionPlaya.get(0)); 						
						bundle.putInt("pestNum", i);
						bundle.putString("nombrePlaya", nombre_playa);
						bundle.putString("idPlaya", idPlaya);
						bundle.putParcelable("prediccion", prediccionApp);

					// Tags are the index, then '_', then the title, such as '0_<title>' for the
					// first entry. The listener below reads the first character of this tag.
					mTabHost.addTab(mTabHost.newTabSpec(i+"_"+prediccionPlaya.get(0)).setIndicator(tabLayout), PrediccionPlayaFragment.class, bundle);					
				 i++;					 
			 }
			// TabHost ignores an index outside the tabs just added, so a stale pestSelec leaves
			// the first tab selected.
			mTabHost.setCurrentTab(pestSelec);
			mTabHost.setVisibility(FragmentTabHost.VISIBLE);
			
	        // The listener is attached after the tabs are added and selected, so building them
	        // does not overwrite pestSelec.
	        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					// A tag starting with '0' records tab 0, and any other tag records 1.
					if (tabId.substring(0, 1).equals("0")) {
						pestSelec = 0;
					} else {
						pestSelec = 1;
					}
				}
            });		
		}
	}	
	
	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once, because descargaDatosPrediccionPlaya shows its own
		// loading state and progress bar.
		swipeLayout.setRefreshing(false);
		descargaDatosPrediccionPlaya();
	}	
	
	/**
	 * Appends beanPlaya to the JSON list stored under 'PlayasFavoritos', unless an entry with the
	 * same get_id is already there. A missing or empty value starts a new one-item list, and
	 * commit writes synchronously on the calling thread.
	 */
	private void addFavoritos(){
    	Gson gson = new Gson();    			
	  	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String sharedListaFavoritos = sharedPref.getString("PlayasFavoritos", null);	
		if (sharedListaFavoritos != null && !"".equals(sharedListaFavoritos)) {
			Type listType = new TypeToken<List<BeanPlaya>>(){}.getType();  					
	    	ArrayList<BeanPlaya> listaFavoritos = gson.fromJson(sharedListaFavoritos, listType);
	    	for (BeanPlaya playa: listaFavoritos) {
	    		// A match means the beach is already a favourite, so nothing is written.
	    		if (beanPlaya.get_id().equals(playa.get_id())) 
	    			return;
	    	} 
			listaFavoritos.add(beanPlaya);
			String jsonFavoritos = gson.toJson(listaFavoritos);
							
			SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("PlayasFavoritos", jsonFavoritos);
			editor.commit();
			
		} else {
			ArrayList<BeanPlaya> listaFavoritos = new ArrayList<BeanPlaya>();
			listaFavoritos.add(beanPlaya);
			String jsonFavoritos = gson.toJson(listaFavoritos);
							
			SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("PlayasFavoritos", jsonFavoritos);
			editor.commit();
		}
    }	

	/**
	 * Shows the swipe-refresh view in place of the tabs, so a pull retries through onRefresh, and
	 * posts an error snackbar anchored on the tab host.
	 */
	public void errorPrediccionPlayas() {
		contenedorTabHost.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.VISIBLE);
		
		LlamarWebservice.snackbarMessage(this, mTabHost,
				getResources().getString(R.string.error_descargando_datos), true);		
	}

}
