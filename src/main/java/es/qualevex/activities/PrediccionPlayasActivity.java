/*
 * Sets up the beach forecast screen with a three-icon tab pager, fed by a list of beaches. The
 * list comes from the extras under "listaPlayas", or is loaded through HistorialHelper and stored
 * in the extras when they are absent or empty. The list and extras are static, like in the
 * municipality list screen. Unlike that screen, the starting position ignores location: it depends
 * only on whether any beach is a favourite or has been visited.
 */
package es.qualevex.activities;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;

import es.qualevex.R;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.callbacks.PrediccionCallback;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.AyudaClickListener;

import java.util.ArrayList;

public class PrediccionPlayasActivity extends BaseActivity implements PrediccionCallback{
		
    /**
     * Static, so every instance shares it; onCreate fills it from the beach tab-title array before
     * the adapter is built.
     */
    static String[] tabTitles = null;
	FragmentPagerAdapter adapter; 
	SherlockFragmentActivity activity;
	/**
	 * Static list shared with every instance; each onCreate reads it from the extras or reloads
	 * it.
	 */
	static ArrayList<BeanPlaya> playas ;
	
	/**
	 * Static: it holds the extras of the most recent onCreate, or a bundle created there to carry
	 * the loaded list.
	 */
	static Bundle extras ;
	ViewPager pager;
	
	
	
	//Iconos Pestaña
	static final int [] tabIcons = new int []{
		R.drawable.favorito,
        R.drawable.history,
        R.drawable.buscar,
    };
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
				
		super.setupLayout(savedInstanceState, R.layout.prediccion_layout, 1);

		activity = this;
		
		//Inicializo array titulos PAGER
		tabTitles = getResources().getStringArray(R.array.pest_prediccion_playas);
		
		adapter = new PlayasPagerAdapter(this, getSupportFragmentManager());
	
		
		extras = getIntent().getExtras();  
		
	    if(extras == null || extras.isEmpty()) {
		//En este caso no hay lista en el bundle y hay que cargarla
        	
			try {
				// If loading throws, playas keeps its previous static value, possibly null, and
				// that value is still put into extras.
				playas = HistorialHelper.obtenerPlayas(activity);
			} catch (AEMException e) {
				Log.e("PrediccionPlayasActivity", "Error al obtener la lista de muncipios", e);
			}
        	
			
			if(extras == null) extras = new Bundle();
			// Stored under the same key the else branch reads.
			extras.putSerializable("listaPlayas", playas);
			
			
        } else {
        //La lista viene en el bundle como parametro
        	
        	playas = (ArrayList<BeanPlaya>) extras.getSerializable("listaPlayas");      	
        }

		pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
            
        // Bind the title indicator to the adapter
        
        PageIndicator indicator = (PageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        // The page listener gets this activity and the indicator, so page changes can reach both.
        pager.setOnPageChangeListener(new PlayasPageListener(this, indicator));
      
        
        ArrayList<BeanPlaya> favoritos = filterFavorites(playas);
        ArrayList<BeanPlaya> historial = filterHistory(playas);
    	// Not initialised, but every branch below assigns it before setCurrentItem.
    	int pos;
    	
        // Example: one favourite beach gives pos 1. With no favourites but a visited beach, pos is
        // 2. With neither, pos is 3.
        if(favoritos != null && favoritos.size() > 0) {
        	pos = 1;
    	
        }else{
        	if(historial != null && historial.size() > 0) {
        		pos = 2;
        	} else {
        		pos = 3;
        	}
        }
    	        	
        pager.setCurrentItem(pos);
        
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// Opens the same translucent, undimmed help dialog with the same help image as the
		// municipality list.
		case R.id.action_settings:
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			//setting custom layout to dialog
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);		
			dialog.setContentView(R.layout.info_ayuda);

			final ImageView image = dialog.findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.ayuda_prediccion_inicio);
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
	 * Keeps, in input order, only the beaches marked as favourite. A null or empty input gives an
	 * empty list, never null.
	 */
	private static ArrayList<BeanPlaya> filterFavorites(ArrayList<BeanPlaya> lista){
		ArrayList<BeanPlaya> favoritos = new ArrayList<BeanPlaya>();
		
		if(lista != null && lista.size() > 0) { 
			for(BeanPlaya playa : lista){
				if(playa.is_esFavorito()){
					favoritos.add(playa);
				}
			}
			return favoritos;
		}
		return favoritos;
	}
	/**
	 * Keeps, in input order, only the beaches marked as visited; a beach can be in both this list
	 * and the favourites list.
	 */
	private static ArrayList<BeanPlaya> filterHistory(ArrayList<BeanPlaya> lista){
		ArrayList<BeanPlaya> historial = new ArrayList<BeanPlaya>();
		
		if(lista != null && lista.size() > 0) { 
			for(BeanPlaya playa : lista){
				if(playa.is_esVisitado()){
					historial.add(playa);
				}
			}
			return historial;
		}
		return historial;
	}

}
