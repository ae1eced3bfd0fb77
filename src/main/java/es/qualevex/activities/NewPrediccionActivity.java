/*
 * Sets up the municipality forecast screen: a four-tab pager with a tab indicator, fed by a list
 * of municipalities. The list comes from the launching intent's extras under "listaMunicipios", or
 * is loaded through HistorialHelper and put into the extras when they are absent or empty. The
 * list and extras are kept in static fields, so each new instance overwrites them. When neither
 * the GPS nor the network location provider is enabled, the starting tab is chosen from the list:
 * favourites first, then history, then search. Otherwise the pager stays on tab 0.
 */
package es.qualevex.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.callbacks.PrediccionCallback;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.AyudaClickListener;

import java.util.ArrayList;

public class NewPrediccionActivity extends BaseActivity implements PrediccionCallback{
		
    /**
     * Static, so every instance shares it; onCreate fills it from a resource array before the
     * pager adapter is built.
     */
    static String[] tabTitles = null;
	FragmentStatePagerAdapter adapter; 
	SherlockFragmentActivity activity;

    
	/**
	 * Static: it holds the extras of the most recent onCreate, or a bundle created there to carry
	 * the loaded list.
	 */
	static Bundle extras;
	ViewPager pager;
	SparseArray<SherlockFragment> fragments = new SparseArray<SherlockFragment>();
	
	/**
	 * Static list shared with every instance; onCreate either reads it from the extras or reloads
	 * it.
	 */
	static ArrayList<BeanMunicipio> municipios;

	
	/**
	 * Tab icons in pager order: 0 location, 1 favourites, 2 history, 3 search. These are the
	 * positions onCreate picks with pos.
	 */
	static final int [] tabIcons = new int []{
        R.drawable.geolocalizacion,
        R.drawable.favorito,
        R.drawable.history,
        R.drawable.buscar,
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
				
		super.setupLayout(savedInstanceState, R.layout.prediccion_layout, 0);	

		activity = this;
	
		//Inicializo array titulos PAGER
		tabTitles = getResources().getStringArray(R.array.pest_prediccion);
		
		adapter = new MunicipiosPagerAdapter(this, getSupportFragmentManager());
	
		
		extras = getIntent().getExtras();  
		
	    // A null bundle and an empty bundle both take the loading path; only a non-empty bundle is
	    // trusted to hold the list.
	    if(extras == null || extras.isEmpty()) {
		//En este caso no hay lista en el bundle y hay que cargarla
        	
			try {
				// If this throws, municipios keeps whatever the static held before, possibly null,
				// and that value is still stored in extras below.
				municipios = HistorialHelper.obtenerMunicipios(activity);
			} catch (AEMException e) {
				Log.e("PrediccionActivity", "Error al obtener la lista de muncipios", e);
			}
        	
			
			if(extras == null) extras = new Bundle();
			// Same key the else branch reads, so extras hold the list under "listaMunicipios" in
			// both paths.
			extras.putSerializable("listaMunicipios", municipios);
			
			
        } else {
        //La lista viene en el bundle como parametro
        	
        	municipios = (ArrayList<BeanMunicipio>) extras.getSerializable("listaMunicipios");      	
        }
      
		pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        
        // Bind the title indicator to the adapter
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setOnPageChangeListener(new MunicipiosPageListener(this, indicator));

 		
        
		//Compruebo si ambos gps estan activos.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		
        // Both filters return a new list and never null; a null or empty input gives an empty
        // list.
        ArrayList<BeanMunicipio> favoritos = filterFavorites(municipios);
        ArrayList<BeanMunicipio> historial = filterHistory(municipios);
    	// Tab 0 stays selected whenever at least one location provider is enabled.
    	int pos = 0;
    	
	    //si no esta habilitada se abre favoritos si hay alguno,
	    //si no el historial, y si no la pestaña de busqueda
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
      	
            if(favoritos != null && favoritos.size() > 0) {
            	pos = 1;
        	
            }else{
            	if(historial != null && historial.size() > 0) {
            		pos = 2;
            	} else {
            		pos = 3;
            	}
            }
        	
        }
        
    	// Runs after the adapter is set, so the chosen position refers to the adapter's pages.
    	pager.setCurrentItem(pos);
        
    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the main menu's items after the base class has built its own entries.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// The settings item opens a full-screen translucent help overlay instead of a settings
		// screen.
		case R.id.action_settings:
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			//setting custom layout to dialog
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			// Removes the dimming so the screen underneath stays fully visible through the
			// transparent dialog.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);		
			dialog.setContentView(R.layout.info_ayuda);

			final ImageView image = dialog.findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.ayuda_prediccion_inicio);
			// The listener is given the dialog so a tap on the help image can act on it.
			image.setOnClickListener(new AyudaClickListener(this, dialog));
			// Launch dialog	
			dialog.show();		
			return true;		
        default:
             return super.onOptionsItemSelected(item);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Keeps, in input order, only the municipalities whose favourite flag is set. A municipality
	 * can be in both this list and the history list.
	 */
	private static ArrayList<BeanMunicipio> filterFavorites(ArrayList<BeanMunicipio> lista){
		ArrayList<BeanMunicipio> favoritos = new ArrayList<BeanMunicipio>();
		
		if(lista != null && lista.size() > 0) { 
			for(BeanMunicipio mun : lista){
				if(mun.is_esFavorito()){
					favoritos.add(mun);
				}
			}
			return favoritos;
		}
		return favoritos;
	}
	/**
	 * Keeps, in input order, only the municipalities marked as visited; it works like
	 * filterFavorites but uses the visited flag.
	 */
	private static ArrayList<BeanMunicipio> filterHistory(ArrayList<BeanMunicipio> lista){
		ArrayList<BeanMunicipio> historial = new ArrayList<BeanMunicipio>();
		
		if(lista != null && lista.size() > 0) { 
			for(BeanMunicipio mun : lista){
				if(mun.is_esVisitado()){
					historial.add(mun);
				}
			}
			return historial;
		}
		return historial;
	}

}
