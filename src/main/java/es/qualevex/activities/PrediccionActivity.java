/*
 * Shows a municipality's forecast in two tabs, backed by daily and hourly fragments, and keeps the
 * chosen one in tipo_prediccion. onCreate reads the id, name, day, hour, tab type and an optional
 * parcelled forecast from the intent, loads warning icons into a shared static array and sets up
 * the tab host. Each onResume rebuilds both tabs through recuperarPrediccion, and the first resume
 * that gets past the lookup also adds the municipality to favourites. onRestart relaunches the
 * activity with the current tab type and without the parcelled forecast.
 */
package es.qualevex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.navigation.NavigationView;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.gestion_imagenes.ImageCache;
import es.qualevex.exceptions.AEMException;
import es.qualevex.fragments.prediccion.PrediccionDiasFragment;
import es.qualevex.fragments.prediccion.PrediccionHorasFragment;

public class PrediccionActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {
                

	String idMunicipio;
	String nombre_municipio;
	int dia;
	int hora;
	private FragmentTabHost mTabHost; 
	/**
	 * Optional forecast from the extras, passed unchanged to both tab fragments. It is null when
	 * the extras do not supply it.
	 */
	BeanPrediccionApp prediccionApp = null;
	BeanMunicipio beanMunicipio = null;
	
	/**
	 * 'horaria' opens the hourly tab, and any other value, including null from the extras, opens
	 * the daily tab.
	 */
	String tipo_prediccion="";
	
	//Iconos de los avisos
    public static final Bitmap[] imageResAvisosIds = new Bitmap[5];
    
  //Caché de imágenes
	private static final String IMAGE_CACHE_DIR = "images";
	
	//TAGS DE la identificacion de cada una de las pestanas
	private final String TAB_1_TAG = "tab1_diaria";
	/**
	 * The listener compares against TAB_2_TAG to record 'horaria'.
	 */
	private final String TAB_2_TAG = "tab2_horaria";
	
	private boolean predictionFromWidget = false;
	/**
	 * Stays true if the lookup throws, so the next resume tries the favourites step again; after
	 * one run without an exception it is false for good.
	 */
	private boolean primeraEjecucion = true;
	
	@Override
    public void onBackPressed() {
        // Proceso que se realiza cuando se pulsa la tecla de volver atras
        super.onBackPressed();               
    }
	
	@Override
    protected void onCreate(Bundle bundle)  {
        super.onCreate(bundle);

        setContentView(R.layout.activity_prediccion);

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
        	idMunicipio = extras.getString("idMunicipio");
        	nombre_municipio = extras.getString("nombreMunicipio");
        	// getInt without a default gives 0 when dia or hora is missing.
        	dia = extras.getInt("dia");
        	hora = extras.getInt("hora");
        	
        	tipo_prediccion = extras.getString("tipoPrediccion");
        	if (extras.getParcelable("prediccion") != null)
        		prediccionApp = extras.getParcelable("prediccion");
        	predictionFromWidget = extras.getBoolean("predictionFromWidget", false);
        }
                        
        //Informamos del municipio que estamos editando
        titulo.setText(getString(R.string.prediccion_de) + " " + nombre_municipio);       
        titulo.setGravity(Gravity.CENTER_HORIZONTAL);

        // PARAMETROS DE CACHÉ DE IMAGENES
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.getResources().getDisplayMetrics());

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);

        // Decoded again on every creation, replacing the static entries left by an earlier
        // instance.
        imageResAvisosIds[0]= BitmapFactory.decodeResource(this.getResources(), R.drawable.warning_nd);       
        imageResAvisosIds[1]= BitmapFactory.decodeResource(this.getResources(), R.drawable.aviso_rojo);
        imageResAvisosIds[2]= BitmapFactory.decodeResource(this.getResources(), R.drawable.aviso_naranja);
        imageResAvisosIds[3]= BitmapFactory.decodeResource(this.getResources(), R.drawable.aviso_amarillo);
        imageResAvisosIds[4]= BitmapFactory.decodeResource(this.getResources(), R.drawable.aviso_verde);        

        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab, and recuperarPrediccion repeats it after clearing the
        // tabs.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
	}	
		
	 @Override
	    protected void onRestart() {		
	    	super.onRestart();
	    	Bundle bundle = getIntent().getExtras();
	    	// Keeps the tab the user last chose. Because the forecast extra is removed below, the
	    	// new instance starts with prediccionApp null.
	    	bundle.putString("tipoPrediccion", tipo_prediccion);

	    	Intent i = new Intent(getApplicationContext(), PrediccionActivity.class);
	    	i.putExtras(bundle);
	    	i.removeExtra("prediccion");
	    	startActivity(i);
	    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	    	this.finish();
	    }
	
	@Override
    protected void onResume() {
        super.onResume();
        
        if (primeraEjecucion) {
	        //Añadimos el municipio a favoritos
			try {
				if (beanMunicipio == null)
					beanMunicipio = BeanMunicipio.getMuncipioPorId(this, idMunicipio);
				// A lookup that returns null skips favourites but still clears primeraEjecucion.
				if (beanMunicipio != null)
					FavoritosHelper.addMunicipioFavorito(this,beanMunicipio);
				primeraEjecucion = false;
			} catch (AEMException e) {
				e.printStackTrace();
			}
        }
        // Runs on every resume, so the tabs and their fragments are recreated each time the
        // activity comes back.
        recuperarPrediccion();        
    }  

    @Override
    public void onPause(){
    	super.onPause();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
	public void recuperarPrediccion() {	
		
		/* TabHost FragmentTabHost (v4) */
		// The listener of the previous call is removed first, so adding the first tab below does
		// not overwrite tipo_prediccion.
		mTabHost.setOnTabChangedListener(null);
		// Clearing first and setting up again keeps repeated resumes from adding duplicate tabs.
		mTabHost.clearAllTabs();
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);	
		String[] arrPestanas = getResources().getStringArray(R.array.pest_prediccion);
        
        View tabLayout1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView icon1 = tabLayout1.findViewById(R.id.icon);
        TextView txtTitulo1 = tabLayout1.findViewById(R.id.text);
        icon1.setImageResource(R.drawable.ic_tab_diaria);
        txtTitulo1.setText(arrPestanas[0]);
        
        View tabLayout2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView icon2 = tabLayout2.findViewById(R.id.icon);
        TextView txtTitulo2 = tabLayout2.findViewById(R.id.text);
        icon2.setImageResource(R.drawable.ic_tab_horaria);
        txtTitulo2.setText(arrPestanas[1]);
        
      
        // Both fragments receive this same argument bundle.
        Bundle bundle = new Bundle();
        bundle.putString("idMunicipio", idMunicipio);
        bundle.putString("nombreMunicipio", nombre_municipio);
        bundle.putParcelable("prediccion", prediccionApp);
        bundle.putInt("dia", dia);
        bundle.putInt("hora", hora);
        
        mTabHost.addTab(mTabHost.newTabSpec(TAB_1_TAG).setIndicator(tabLayout1), PrediccionDiasFragment.class, bundle);      
        mTabHost.addTab(mTabHost.newTabSpec(TAB_2_TAG).setIndicator(tabLayout2), PrediccionHorasFragment.class, bundle);
                
        
        if ("horaria".equals(tipo_prediccion)) {
        	mTabHost.setCurrentTab(1);
        } else {
        	mTabHost.setCurrentTab(0);
        }
        
        // Guardamos el tipo de predicción de la pestaña seleccionada
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Any tag other than TAB_2_TAG, which means the daily tab, records 'diaria'.
				if (TAB_2_TAG.equals(tabId)) {
					tipo_prediccion = "horaria";
				} else {
					tipo_prediccion = "diaria";
				}
			}
        });		
	
	}
}
