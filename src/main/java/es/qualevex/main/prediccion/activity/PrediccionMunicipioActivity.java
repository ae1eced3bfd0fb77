/*
 * Shows the forecast for one municipality, chosen by the "idMunicipio" intent extra, with a side
 * drawer menu and a help dialog in the action bar. onCreate looks up the municipality and loads
 * the avisos text for the cache key. Only when that text is available does it parse it, start two
 * LoadPrediccionTask runs (one per view mode), and fill in the header, favourite star and history.
 * muestraDiaria and muestraHoraria build a ForecastListAdapter into the forecastAdapter field,
 * which setupList then reads. These handlers, like muestraGrafico, do nothing until the lists they
 * need are set. The static helpers copy warning levels from aviso groups onto forecast beans,
 * either by day of month or by exact date.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.adapters.DrawerMenuAdapter;
import es.qualevex.activities.AvisosActivity;
import es.qualevex.activities.RadarActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.listeners.AyudaClickListener;
import es.qualevex.listeners.FavoriteClickListener;
import es.qualevex.app.AEMApp;
import es.qualevex.main.avisos.beans.AvisoDetalle;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.main.prediccion.beans.MunicipioForecastBean;
import es.qualevex.main.prediccion.activity.adapters.ForecastListAdapter;
import es.qualevex.exceptions.AEMException;
import es.qualevex.cache.DataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Actividad que muestra la predicción para un municipio
 *
 */
public class PrediccionMunicipioActivity extends SherlockActivity {

	/**
	 * Initial view mode from the "horaria" extra, false when the extra is absent; onCreate
	 * requests both modes, and this only decides which mode the first task asks for.
	 */
	boolean hourly;
	String municipioId;
	DataCache cachePredicciones;
	DataCache cacheAvisos;
	ProgressBar progressBar;
	
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private ExpandableListView expandableList;
	private HorizontalScrollView scrollView;
	
	ForecastListAdapter forecastAdapter;
	AvisoItem avisoItem;
	String zoneId;
	/**
	 * Raw avisos text for the current cache key; queryZoneAvisos and loadZoneAvisosByDetail read
	 * it, so they depend on onCreate having set it.
	 */
	String warningsData;
	BeanMunicipio municipioBean;
	/**
	 * Forecast groups per mode; while a list is null the matching muestra handler does nothing,
	 * and muestraGrafico needs both lists.
	 */
	ArrayList<ArrayList<MunicipioForecastBean>> hourlyBeans;
	ArrayList<ArrayList<MunicipioForecastBean>> dailyBeans = null;
	
	boolean initialLoad = true;
	ToggleButton dailyButton;
	ToggleButton hourlyButton;
	private ToggleButton graphButton;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.prediccion_municipio_layout);
        AEMApp app = (AEMApp) this.getApplication();
		this.cachePredicciones = app.getCachePredicciones();
		this.cacheAvisos = app.getCacheAvisos();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        dailyButton = (ToggleButton) findViewById(R.id.button2);
		hourlyButton = (ToggleButton) findViewById(R.id.button1);
		graphButton = (ToggleButton) findViewById(R.id.button3);
		expandableList = (ExpandableListView) findViewById(R.id.listViewPrediccionH);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalView);
		
		String menuTitles[] = getResources().getStringArray(R.array.menu_title);
		String menuSubtitles[] = getResources().getStringArray(R.array.menu_subtitle);
		int[] menuIcons = new int[] {	R.drawable.prediccion, R.drawable.prediccion,
										R.drawable.avisos, R.drawable.radar};
		
		
		// Initializes variables
		this.drawerLayout = (DrawerLayout) findViewById(R.id.prediccion_drawer_layout);
		this.drawerList = (ListView) findViewById(R.id.prediccion_left_drawer);
		this.drawerLayout.closeDrawers();
		DrawerMenuAdapter drawerAdapter = new DrawerMenuAdapter(this, menuTitles, menuSubtitles, menuIcons);
		this.drawerList.setAdapter(drawerAdapter);
		this.drawerList.setOnItemClickListener(new MunicipioDrawerItemClickListener());
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.azul_cabecera));
        // The toggle is registered as the drawer listener here; onPostCreate syncs it and
        // onConfigurationChanged forwards to it, so both need it to exist.
        this.drawerToggle = new MainDrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList.setItemChecked(0, true);
        // setTitle is overridden below to set the subtitle, so this shows the first menu title
        // under the app name.
        setTitle(menuTitles[0]);        
		
		Intent intent = this.getIntent();
		
		//Obtiene los extras de la actividad anterior
		this.municipioId  = intent.getStringExtra("idMunicipio");
		hourly = intent.getBooleanExtra("horaria", false);
		
		// If the municipality lookup throws, the exception is only logged, and zoneId, the header,
		// the favourite star and the forecast tasks are all left unset.
		try {
			
			municipioBean = BeanMunicipio.getMuncipioPorId(this, municipioId);
			
			// The warning zone id links the municipality to its avisos; it goes into the task
			// params, every adapter, the graph intent and the zone query.
			this.zoneId = municipioBean.get_idAvisos();
			
			// Toma los datos para las predicciones
			String key = AvisosRepository.getCacheKey(PrediccionMunicipioActivity.this);
		    DataCache cache = app.getCacheAvisos();
		    
		    // The cached text is read first and then replaced by what loadAvisos returns; if
		    // loadAvisos throws, the cached value stays, so a cached copy still lets the screen
		    // load.
		    this.warningsData = cache.getData(key);	    
		    
		    try {
		    	
        		warningsData = AvisosRepository.loadAvisos(cache, this, key);
        		
        	} catch (AEMException e) {
        		Log.e("PrediccionMunicipioActivity", "Error al obtener los avisos" + Arrays.toString(e.getStackTrace()));
        	}
		    
		    if (warningsData != null) {

				// avisoItem is handed to every ForecastListAdapter and to the graph activity.
				this.avisoItem = AvisosRepository.parseAvisoItem(warningsData, true);
	        	        
			    // Both tasks share the cache key "localidad_" + municipioId and the zone, and
			    // differ only in the hourly flag, so both lists are requested whichever mode was
			    // chosen.
			    PrediccionParams params = new PrediccionParams(PrediccionMunicipioActivity.this, this, "localidad_" + municipioId, this.zoneId, hourly);
			    new LoadPrediccionTask(PrediccionMunicipioActivity.this).execute(params);	          

				params = new PrediccionParams(PrediccionMunicipioActivity.this, this, "localidad_" + municipioId, this.zoneId, !hourly);
			    new LoadPrediccionTask(PrediccionMunicipioActivity.this).execute(params);	   
				
				ImageView fav = (ImageView) findViewById(R.id.imageViewFavorito);
				
				// Modifica el valor de la estrella según si la localidad es o no favorita
				if (HistorialHelper.esMunicipioFavorito(this, municipioId)) {
					fav.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
				} else {
					// A municipality that is not a favourite shows the same star drawable, tinted
					// grey by a colour filter instead of using a separate image.
					int gris;
					gris = Color.parseColor("#D8D4D4");
					fav.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
					fav.setColorFilter(gris);
					
				}
				
				fav.setOnClickListener(new FavoriteClickListener(municipioBean, this, null));
				
				//Sets textos con la cabecera
				TextView municipioT = (TextView) findViewById(R.id.textViewMunicipio);
				municipioT.setText(municipioBean.get_nombre());
				TextView provinciaT = (TextView) findViewById(R.id.textViewProvincia);
				provinciaT.setText(municipioBean.get_provincia());
				
				// The history only records the municipality on this path; a missing avisos text or
				// a failed lookup leaves it out.
				HistorialHelper.addMunicipioHistorial(this, municipioBean);

		    } else {
			    Toast.makeText(PrediccionMunicipioActivity.this, "Se ha producido un error al obtener los avisos", Toast.LENGTH_LONG).show();
		    }
			
		} catch (AEMException e) {
			Log.e("PrediccionMunicipioActivity", "AEMException --> Error al obtener el municipio por id", e);
		}
		
		// Position 0 only closes the drawer; it is skipped when the activity is recreated from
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
		 	
		 	// The help dialog is translucent, without title or dimming, and closes on a touch
		 	// outside it; AyudaClickListener gets the dialog so the image click can act on it.
		 	case R.id.action_settings:
	            
		 		// Muestra el diálogo con la ayuda sobre predicciones
		 		final Dialog dialog = new Dialog(PrediccionMunicipioActivity.this, android.R.style.Theme_Translucent_NoTitleBar);

		 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 		dialog.setCancelable(true);
		 		dialog.setCanceledOnTouchOutside(true);
		 		dialog.setContentView(R.layout.info_ayuda);

		 		ImageView imageView = dialog.findViewById(R.id.imageView1);
		 		imageView.setImageResource(R.drawable.ayuda_prediccion_listado);
		 		imageView.setOnClickListener(new AyudaClickListener(PrediccionMunicipioActivity.this, dialog));
		 		
		 		dialog.show();
	            return true;
	            
		 	case android.R.id.home://drawer icon
		        
	         	// The home icon toggles the drawer in place of up navigation.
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
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		
		// The help action is hidden while the drawer is open.
		boolean drawerOpen = this.drawerLayout.isDrawerOpen(drawerList);
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
		
		return super.onPrepareOptionsMenu(menu);
		
	}
	
	public void muestraDiaria(View view) {

		// Without daily beans nothing changes, so the current list stays on screen.
		if (dailyBeans != null) {

			// Creates the adapter with the daily values
			forecastAdapter = new ForecastListAdapter(PrediccionMunicipioActivity.this, dailyBeans, false, avisoItem, this.zoneId);
			forecastAdapter.notifyDataSetChanged();

			setupList(false);

			// Clears the checked state of the daily and graph toggles, then shows the forecast
			// list in place of the horizontal scroll view.
			dailyButton.setChecked(false);
			graphButton.setChecked(false);
			scrollView.setVisibility(View.INVISIBLE);
			expandableList.setVisibility(View.VISIBLE);
			
		}

	}
	
	public void muestraGrafico(View view) {

		// Both lists go into the intent, so the graph opens only once both are set.
		if (this.hourlyBeans != null && this.dailyBeans != null) {

			graphButton.setChecked(false);
			
			Intent intent = new Intent(this, PrediccionGraficaActivity.class);
			intent.putExtra("idMunicipio", municipioId);
			intent.putExtra("idAvisos", this.zoneId);
			// The nested lists are ArrayList objects, which are Serializable, so putExtra stores
			// them through its Serializable overload.
			intent.putExtra("listaBeansHoraria", this.hourlyBeans);
			intent.putExtra("listaBeansDiaria", this.dailyBeans);
			intent.putExtra("beanVal", this.avisoItem);
			intent.putExtra("beanMunicipio", this.municipioBean);
			this.startActivity(intent);
			
		}

	}
	
	public void muestraHoraria(View view) {

		// Hourly counterpart of muestraDiaria: the adapter gets true for hourly and setupList
		// shows the group indicator.
		if (hourlyBeans != null) {

			// Creates the adapter with the hourly values
			forecastAdapter = new ForecastListAdapter(PrediccionMunicipioActivity.this, hourlyBeans, true, avisoItem, this.zoneId);
			forecastAdapter.notifyDataSetChanged();

			setupList(true);
			
			hourlyButton.setChecked(false);
			graphButton.setChecked(false);
			scrollView.setVisibility(View.INVISIBLE);
			expandableList.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	/**
	 * Selecciona el item corespondiente al ListView
	 * @param position
	 */
	void selectMenuItem(int position) {
		
		Intent intent;
		
        switch (position) {
			
			case 0:
				drawerLayout.closeDrawer(drawerList);
				break;
				
			// Positions 1 and 2 open the avisos or radar screen and finish this one, so back from
			// there does not return here; any other position does nothing.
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
	 * Configura la lista desplegable con las predicciones diarias u horarias
	 * del adaptador actual
	 */
	private void setupList(boolean hourly) {
		
		ExpandableListView expandableList = (ExpandableListView) findViewById(R.id.listViewPrediccionH);
		
		// Solo la lista horaria muestra el indicador de grupo
		if (hourly) {
			
			// The group indicator is read from the theme in two steps: first the
			// expandableListViewStyle resource id, then the groupIndicator drawable inside that
			// style.
			TypedArray attrs = getTheme().obtainStyledAttributes(new int[] {android.R.attr.expandableListViewStyle});
            int styleId =  attrs.getResourceId(0, 0);
            attrs = getTheme().obtainStyledAttributes(styleId, new int[] {android.R.attr.groupIndicator});
            Drawable groupIndicator = attrs.getDrawable(0);
            expandableList.setGroupIndicator(groupIndicator);
    		
		} else {
			
			expandableList.setGroupIndicator(null);
			
		}
		
		expandableList.setAdapter(forecastAdapter);
		// Opens the first group at once; this expects the adapter to have at least one group.
		expandableList.expandGroup(0);
		// The listener is rebuilt on each call so it carries the mode of the list now shown.
		expandableList.setOnChildClickListener(new ExpandableChildClickListener(PrediccionMunicipioActivity.this, hourly));
		
	}

	/*
	 * Asigna a cada predicción el nivel de aviso del día que le corresponde
	 * (hoy, mañana o pasado mañana); "0" fuera de esos días y "4" si no hay avisos
	 */
	static ArrayList<ArrayList<MunicipioForecastBean>> applyDailyWarningLevels(
			ArrayList<ArrayList<AvisoHora>> avisos, ArrayList<ArrayList<MunicipioForecastBean>> forecasts) {

		ArrayList<ArrayList<MunicipioForecastBean>> result = new ArrayList<ArrayList<MunicipioForecastBean>>();

		// Calendar.add rolls over month ends: on 31 January, today is 31, tomorrow 1 and
		// dayAfterTomorrow 2.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int tomorrow = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int dayAfterTomorrow = calendar.get(Calendar.DAY_OF_MONTH);

		for (ArrayList<MunicipioForecastBean> forecastGroup : forecasts) {

			ArrayList<MunicipioForecastBean> newGroup = new ArrayList<MunicipioForecastBean>();

			for (MunicipioForecastBean forecast : forecastGroup) {

				Calendar forecastDate = Calendar.getInstance();
				forecastDate.setTime(forecast.getDate());

				// Only the day of the month is compared, not month or year; forecasts outside the
				// three days get level "0".
				if (forecastDate.get(Calendar.DAY_OF_MONTH) != today
						&& forecastDate.get(Calendar.DAY_OF_MONTH) != tomorrow
						&& forecastDate.get(Calendar.DAY_OF_MONTH) != dayAfterTomorrow) {
					forecast.setWarningLevel("0");
				} else if (avisos.size() > 0 && avisos.get(0) != null) {
					if (forecastDate.get(Calendar.DAY_OF_MONTH) == today && avisos.get(0).get(0) != null) {
						forecast.setWarningLevel(avisos.get(0).get(0).getLevel());
					} else if (forecastDate.get(Calendar.DAY_OF_MONTH) == tomorrow && avisos.get(0).get(1) != null) {
						forecast.setWarningLevel(avisos.get(0).get(1).getLevel());
					} else if (forecastDate.get(Calendar.DAY_OF_MONTH) == dayAfterTomorrow && avisos.get(0).get(2) != null) {
						forecast.setWarningLevel(avisos.get(0).get(2).getLevel());
					} else {
						forecast.setWarningLevel("0");
					}
				} else {
					// "4" marks the case where there is no aviso group, or the first group is
					// null.
					forecast.setWarningLevel("4");
				}

				// The returned lists are new, but they hold the same bean objects, so the input
				// forecasts are changed as well.
				newGroup.add(forecast);
			}

			result.add(newGroup);
		}

		return result;
	}

	/*
	 * Copia el nivel y los detalles de cada aviso a las predicciones de la misma fecha
	 */
	static ArrayList<ArrayList<MunicipioForecastBean>> applyHourlyWarningLevels(
			ArrayList<ArrayList<AvisoHora>> avisos, ArrayList<ArrayList<MunicipioForecastBean>> forecasts) {

		// With no avisos the loops never run and the input list itself is returned.
		ArrayList<ArrayList<MunicipioForecastBean>> result = forecasts;

		for (ArrayList<AvisoHora> avisoGroup : avisos) {

			for (AvisoHora aviso : avisoGroup) {

				Date date = aviso.getDate();
				// A new outer list is built for every aviso, but it holds the same beans, so the
				// last one carries every match. When two avisos share a date, the later one wins:
				// levels 1 then 2 at 12:00 leave level 2 on the 12:00 beans.
				result = new ArrayList<ArrayList<MunicipioForecastBean>>();

				for (ArrayList<MunicipioForecastBean> forecastGroup : forecasts) {

					ArrayList<MunicipioForecastBean> newGroup = new ArrayList<MunicipioForecastBean>();

					for (MunicipioForecastBean forecast : forecastGroup) {
						// Date.equals needs the exact same instant, down to the millisecond, for a
						// forecast to take the aviso.
						if (date.equals(forecast.getDate())) {
							forecast.setWarningLevel(aviso.getLevel());
							forecast.setWarningDetails(aviso.getDetails());
						}
						newGroup.add(forecast);
					}

					result.add(newGroup);
				}
			}
		}

		return result;
	}

	/*
	 * Consulta los avisos de la zona del municipio
	 */
	private ArrayList queryZoneAvisos() {
		// String.replace substitutes every "%idZona" in the query template with the municipality's
		// zone id.
		String query = getResources().getString(R.string.query_avisos_sust_idzona).replace("%idZona", this.zoneId);
		return AvisosRepository.queryAvisos(this.warningsData, query, true);
	}

	/*
	 * Obtiene los avisos de la zona del municipio, con una entrada por cada detalle de aviso
	 */
	private ArrayList<ArrayList<AvisoHora>> loadZoneAvisosByDetail() {

		ArrayList<ArrayList<AvisoHora>> zoneAvisos = AvisosRepository.getZoneAvisos(this.warningsData, this.zoneId, this);
		ArrayList<ArrayList<AvisoHora>> result = new ArrayList<ArrayList<AvisoHora>>();

		for (ArrayList<AvisoHora> avisoGroup : zoneAvisos) {

			ArrayList<AvisoHora> newGroup = new ArrayList<AvisoHora>();

			for (AvisoHora aviso : avisoGroup) {
				// An aviso with three details yields three entries and one with none yields
				// nothing; each entry keeps the whole details list but has a single detail
				// selected through setDetail.
				for (AvisoDetalle detail : aviso.getDetails()) {
					// Each entry is a copy of the aviso holding one of its details.
					AvisoHora entry = new AvisoHora(aviso.getIdZona(), aviso.getNomZona(), aviso.getNomComunidad(),
							aviso.getDate(), aviso.getFechaEmision(), aviso.getLevel(), aviso.getDetails());
					entry.setDetail(detail);
					newGroup.add(entry);
				}
			}

			result.add(newGroup);
		}

		return result;
	}

    /** 
     * Modifica el subtítulo de la barra de acción
     */
    @Override
    public void setTitle(CharSequence title) {
    	// Sets the subtitle so the title bar keeps the app name.
    	getSupportActionBar().setSubtitle(title);
    }

}
