package es.qualevex.main.prediccion.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.adapters.DrawerMenuAdapter;
import es.qualevex.activities.AvisosActivity;
import es.qualevex.activities.RadarActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.listeners.AyudaClickListener;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.WarningZone;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.main.prediccion.beans.LocalityBean;
import es.qualevex.main.prediccion.activity.adapters.LocalityListAdapter;
import es.qualevex.main.prediccion.utils.PredictionUtils;
import es.qualevex.exceptions.AEMException;
import es.qualevex.cache.DataCache;

import java.util.ArrayList;

/**
 * Actividad principal de la aplicación. 
 * Muestra la lista de últimas localidades consultadas,
 * el menú lateral y la opción de menú de acción de
 * acceso a la ayuda (esta última no se muestra si se
 * abre el menú lateral)
 *
 */
public class PrediccionMainActivity extends SherlockActivity {

	/**
	 * The drawer lookups in the help and home handlers assume this field is set in onCreate before
	 * any menu callback.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private String[] menuTitles;
	private String[] menuSubtitles;
	private int[] menuIcons;
	private DataCache dataCache;
	/**
	 * Read by the help dialog. Only the exact value "MapaAnimacionReg" selects the regional radar
	 * help; any other value, this default included, selects the peninsula image.
	 */
	public static String radarMapType = "MapaAnimacionPen";
	
	
    DrawerMenuAdapter drawerAdapter;
    ArrayList<LocalityBean> localities;
    ArrayList<LocalityBean> visitedLocalities;
    ListView localitiesList;
    ProgressBar progressBar;
    ArrayList<WarningZone> warningZones;
	
	/**
	 * Drawer positions: 0 only closes the drawer and stays here. 1 and 2 open another screen and
	 * finish this one, so Back does not return to it. Any other position does nothing.
	 */
	void selectMenuItem(int position) {
		
		Intent intent;
		
        switch (position) {
			
			case 0:
				drawerLayout.closeDrawer(drawerList);
				break;
				
			// finish() follows startActivity so this activity leaves the back stack once the new
			// screen is launched.
			case 1:
				intent = new Intent(this, AvisosActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case 2:
				intent = new Intent(this, RadarActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
				
		}
	}
	
	/*
	 * Actualiza la lista de localidades con las predicciones
	 * obtenidas
	 */
	private void updateForecasts(ArrayList<AvisoHora> avisos) {
		
		// Each locality gets the aviso that findAviso returns for its zone. Localities that could
		// not be loaded (null) are skipped here and reported by the null check in onCreate.
		if (localities != null)
		for (LocalityBean locality : localities) {
		
			locality.setAviso(PredictionUtils.findAviso(avisos, locality.getZoneId()));
		
		}
		
		// Avisos whose zone has no matching WarningZone keep their current name and area.
		for (AvisoHora aviso : avisos) {
			
			WarningZone zone = PredictionUtils.findWarningZone(aviso.getIdZona(), this.warningZones);
			
			if (zone != null) {
				
				aviso.setNomZona(zone.getNomZona());
				aviso.setNomComunidad(zone.getNomComunidad());
				
			}
			
		}
		
	}
	
	/**
	 * The drawer toggle must see configuration changes, or its icon drifts out of step after a
	 * rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Pass any configuration change to the drawer toggles
	    drawerToggle.onConfigurationChanged(newConfig);        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.prediccion_main_layout);
		
		// Carga los textos del menú
		this.menuTitles = getResources().getStringArray(R.array.menu_title);
		this.menuSubtitles = getResources().getStringArray(R.array.menu_subtitle);
		this.menuIcons = new int[] {R.drawable.prediccion, R.drawable.geolocalizacion,
									R.drawable.favorito, R.drawable.buscar,
									R.drawable.avisos, R.drawable.radar
		};
		
		// Initializes variables
		this.drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		this.drawerList = (ListView) findViewById(R.id.main_left_drawer);
		// Runs before the adapter and listeners are attached, as in the sister activity.
		this.drawerLayout.closeDrawers();
		this.drawerAdapter = new DrawerMenuAdapter(this, this.menuTitles, this.menuSubtitles, this.menuIcons);
		this.drawerList.setAdapter(this.drawerAdapter);
		this.drawerList.setOnItemClickListener(new MainDrawerItemClickListener());
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.azul_cabecera));
        // The toggle must exist before setDrawerListener and before onPostCreate calls syncState.
        this.drawerToggle = new MainDrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(this.drawerToggle);
        drawerList.setItemChecked(0, true);
        // Through the override below, this sets the action bar subtitle, not the title.
        setTitle(menuTitles[0]);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner shows only while avisos are fetched because the cache had none. If that
        // fetch fails, the spinner is left visible.
        progressBar.setVisibility(View.INVISIBLE);
        this.dataCache = ((AEMApp) this.getApplication()).getCacheAvisos();
		
        // Lee las localidades y las zonas de avisos
        this.localities = LocalityBean.loadLocalities(this);
        this.warningZones = PredictionUtils.loadWarningZones(this);
        
        // Toma los datos para las predicciones
		String key = AvisosRepository.getCacheKey(PrediccionMainActivity.this);
	    // A cache hit skips the network load entirely.
	    String json = dataCache.getData(key);
	    
	    if (json == null) {
	    
	    	progressBar.setVisibility(View.VISIBLE);
	    	
	    	try {
	    		
	    		json = AvisosRepository.loadAvisos(this.dataCache, PrediccionMainActivity.this, key);
	    		
	    	} catch (AEMException e) {
	    		Log.e("PrediccionMainActivity", "Error al obtener los avisos" + e.getStackTrace());
	    	}
	    	
	    	if (json != null) 
	    		progressBar.setVisibility(View.INVISIBLE);
	    }
	    
	    // The locality list is built only when aviso data exists. Without it, only the error toast
	    // is shown and the list keeps no adapter.
	    if (json != null) {
	    	
 	    	// Carga las predicciones en la lista de localidades
	    	this.updateForecasts(AvisosRepository.parseAvisos(json, PrediccionMainActivity.this));
	    	
	    	// Crea el adaptador y le manda la lista de localidades guardadas
	        if (localities != null) {
	        	
	        	LocalityListAdapter adapter = new LocalityListAdapter(PrediccionMainActivity.this, localities);
	        	
	        	// Sets the adapter
	        	localitiesList = (ListView) findViewById(R.id.listViewPrediccion);
	        	localitiesList.setAdapter(adapter);

	        	// This is the same list object as localities, not a copy.
	        	visitedLocalities = localities;
	        	
	        	localitiesList.setOnItemClickListener(new LocalityItemClickListener(PrediccionMainActivity.this));
	        	
	        	
	        } else {
	        	Toast.makeText(PrediccionMainActivity.this, "Se ha producido un error al obtener las ultimas localidades visitadas", Toast.LENGTH_LONG).show();
	        }
	    } else {
	    	Toast.makeText(PrediccionMainActivity.this, "Se ha producido un error al obtener los avisos", Toast.LENGTH_LONG).show();
	    }
			   
		
		// On a fresh start, position 0 closes the drawer. After a restore, the drawer keeps its
		// saved state.
		if (savedInstanceState == null)
			selectMenuItem(0);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		 	case R.id.action_settings:
	            
		 		// Muestra el diálogo con la ayuda
		 		final Dialog dialog = new Dialog(PrediccionMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
	
		 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 		dialog.setCancelable(true);
		 		dialog.setCanceledOnTouchOutside(true);
		 		dialog.setContentView(R.layout.info_ayuda);

		 		ImageView imageView = dialog.findViewById(R.id.imageView1);
		 		
		 		// The help image follows the radar map type last stored in the static field.
		 		if ("MapaAnimacionReg".equals(radarMapType)) 
		 			imageView.setImageResource(R.drawable.ayuda_radar_regionales);
		 		else
		 			imageView.setImageResource(R.drawable.ayuda_radar_peninsula);
		 		
		 		imageView.setOnClickListener(new AyudaClickListener(PrediccionMainActivity.this, dialog));

		 		dialog.show();
	            return true;
	            
		 	case android.R.id.home://drawer icon
		        
	         	// The home button toggles the drawer instead of navigating up.
	         	if (this.drawerLayout.isDrawerOpen(drawerList)) 
	                drawerLayout.closeDrawer(drawerList);
	            else
	            	drawerLayout.openDrawer(drawerList);
	            
		        return true;
		        
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    drawerToggle.syncState();
	}
	
	/**
	 * The help item is hidden while the drawer is open, matching the class description.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		
		boolean drawerOpen = this.drawerLayout.isDrawerOpen(drawerList);
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
		
		return super.onPrepareOptionsMenu(menu);
		
	}
	
	/** 
	 * Modifica el subtítulo de la barra de acción
	 */
    @Override
    public void setTitle(CharSequence title) {
    	getSupportActionBar().setSubtitle(title);
    }

}
