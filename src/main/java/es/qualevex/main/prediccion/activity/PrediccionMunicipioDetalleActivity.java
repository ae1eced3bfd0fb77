/*
 * Shows the forecast detail screen for one municipality whose id arrives in the launching intent,
 * along with a "posicion" index and a "horaria" flag that picks the hourly or the daily pager
 * layout. onCreate looks the municipality up to fill the city and province labels, and it sets up
 * the favourite star and the chart icon. The action bar menu shares the municipality or opens a
 * web page built from the same id, and it can also show a help overlay. buildPredicciones turns
 * raw row lists into forecast beans by reading columns at fixed positions, and each resume starts
 * a LoadPrediccionTask.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import es.qualevex.R;
import es.qualevex.activities.BaseActivity;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.listeners.FavoriteClickListener;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.prediccion.beans.MunicipioForecastBean;
import es.qualevex.main.prediccion.activity.adapter.PrediccionListAdapter;
import es.qualevex.exceptions.AEMException;
import es.qualevex.cache.DataCache;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PrediccionMunicipioDetalleActivity extends BaseActivity{
	
	PrediccionListAdapter adapter;
	BeanPrediccionApp prediccionApp;
	ViewPager viewPager;
	/**
	 * Assigned in onCreateOptionsMenu; on Honeycomb and later the share case of
	 * onOptionsItemSelected hands it the intent, so that case needs the menu to be built first.
	 */
	ShareActionProvider shareProvider;
	String municipioId;
	String idAvisos;
	/**
	 * Index taken from the "posicion" extra, 0 when the extra is absent.
	 */
	int posicion;
	AvisoItem avisoItem;
	
	private BeanMunicipio municipio;
	String zona = "";
	String nombreMunicipio = "";
	String nombreProvincia = "";
	
	Context context;
	DataCache dataCache;

	/**
	 * Set from the "horaria" extra; when the extra is missing it keeps its default of false and
	 * the daily layout is used.
	 */
	boolean esHoraria;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		context = this;
		
		Intent i = getIntent();
		municipioId = i.getStringExtra("idMunicipio");
		posicion = i.getIntExtra("posicion", 0);
		esHoraria = i.getBooleanExtra("horaria", esHoraria);

		try {
			// If the lookup throws, or finds no municipality for the id, municipio stays null and
			// the names stay empty; the favourite star then gets no listener, and the share and
			// info actions use the id from the extras.
			municipio = BeanMunicipio.getMuncipioPorId(context, municipioId);
			if (municipio == null)
				throw new AEMException("Municipio no encontrado: " + municipioId);
			nombreMunicipio = municipio.get_nombre();
			nombreProvincia = municipio.get_provincia() ;
			idAvisos = municipio.get_idAvisos();
		} catch (AEMException e) {
			Log.e("PrediccionMunicipioDetalleActivity", "AEMException --> Error al obtener el municipio por id", e);
		}

		// Both layouts must contain detalleCiudadD, detalleProvD, imageViewFavorito and
		// imageViewGrafica, because they are looked up by id and used with no null check.
		if (esHoraria) {
			
			super.setupLayout(savedInstanceState,
                    R.layout.prediccion_municipio_detalle_horaria_pager, 0);

			((TextView)this.findViewById(R.id.detalleCiudadD)).setText(nombreMunicipio);
	        ((TextView)this.findViewById(R.id.detalleProvD)).setText(nombreProvincia);

	        																							
		} else {
			
	    	super.setupLayout(savedInstanceState,
                    R.layout.prediccion_municipio_detalle_diaria_pager, 0);

	    	((TextView)this.findViewById(R.id.detalleCiudadD)).setText(nombreMunicipio);
	        ((TextView)this.findViewById(R.id.detalleProvD)).setText(nombreProvincia);
	        
		}


		final ImageView favoriteImage = (ImageView) this
				.findViewById(R.id.imageViewFavorito);
		
		final ImageView graficaImage = (ImageView) this
				.findViewById(R.id.imageViewGrafica);

		// Only the listener assignment is guarded, so the favourite check below still runs when
		// municipio is null, using the id from the extras.
		if (municipio != null)
			favoriteImage
					.setOnClickListener(new FavoriteClickListener(municipio,
							this, null));
		
			if (HistorialHelper.esMunicipioFavorito(this, municipioId)) {
				favoriteImage.setImageDrawable(getResources().getDrawable(
						R.drawable.favorite));
			} else {
				// Non-favourites use the same star drawable, tinted light gray by a colour filter
				// instead of a separate image.
				int gray = Color.parseColor("#D8D4D4");
				favoriteImage.setImageDrawable(getResources().getDrawable(
						R.drawable.favorite));
				favoriteImage.setColorFilter(gray);
			}

		
		// The chart icon gets its listener whether or not the municipality was found.
		graficaImage
		.setOnClickListener(new GraficaClickListener(this));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.municipio_menu, menu);
    	MenuItem shareItem = menu.findItem(R.id.menu_item_share);
    	shareProvider = (ShareActionProvider) shareItem.getActionProvider();
    	shareProvider.setShareHistoryFileName("share_history.xml");
    	// The provider's button in the action bar shares without a call to onOptionsItemSelected,
    	// so the share case runs here once to give the provider its intent.
    	onOptionsItemSelected(shareItem);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_item_share:

			String shareText = this.getString(R.string.municipio);
			// For example, with a municipality named Alpha and id 12345, the text is the municipio
			// string, " - Alpha - ", then the url_municipios string followed directly by 12345.
			shareText = shareText+" - "+nombreMunicipio+" - "+this.getString(R.string.url_municipios)+municipioId;
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, shareText);
			
			// From Honeycomb on, the intent only primes the action bar provider, which sends it
			// when the user picks a target; on older versions the intent is started at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				shareProvider.setShareIntent(i);
			else
				this.startActivity(i);
			
			handled = true;
			break;
		case R.id.menu_item_mas_info:
			// Opens the same address that the shared text carries, in whichever app handles
			// ACTION_VIEW for it.
			Intent intentMasInfo = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.url_municipios)+municipioId));
			startActivity(intentMasInfo);
	        handled = true;
		     
	        break;
		case R.id.action_help:
				// The help image appears as a transparent overlay with no title and no dimming
				// behind it; tapping the image or outside it closes the overlay.
				final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		        dialog.setCancelable(true);
		        dialog.setCanceledOnTouchOutside(true);

				dialog.setContentView(R.layout.info_ayuda);
				ImageView image = dialog.findViewById(R.id.imageView1);
				image.setImageResource(R.drawable.ayuda_prediccion_detalle);

		        image.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                dialog.hide();
		            }
		        });

		        dialog.show();
		        
				handled = true;
				break;
		// Any other item goes to BaseActivity, and its result is returned.
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	

	/**
	 * Maps each row to one MunicipioForecastBean, in the same order and by fixed column index; an
	 * empty list gives an empty result. Hourly rows need at least 15 columns and daily rows at
	 * least 16, or get throws. Column 0 holds a yyyyMMdd date, which is reformatted as weekday,
	 * day and full month name in the device locale.
	 */
	final ArrayList<MunicipioForecastBean> buildPredicciones(
			List<ParcelableArrayList> datos, boolean esHoraria){
	
		String sFormatEntrada = "yyyyMMdd";
		String sFormatSalida = "EEE dd MMMM";

		ArrayList<MunicipioForecastBean> prediccionList = new ArrayList<MunicipioForecastBean>();

		for (ParcelableArrayList dia : datos) {
			MunicipioForecastBean bean = new MunicipioForecastBean();

			if (esHoraria) {

				bean.setFechaTexto(GestionFechas.conversionStringFecha(dia.get(0), sFormatEntrada, sFormatSalida, getResources().getConfiguration().locale));
				try {
					// A date that fails to parse is only logged and leaves the bean's date unset;
					// the rest of the row is still read.
					bean.setFecha(GestionFechas.parseaFecha(dia.get(0), sFormatEntrada));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Column 1 holds the hour alone, so "14" becomes "14:00".
				bean.setHora(dia.get(1) + ":00");
				bean.setTemperatura(dia.get(2));
				bean.setSensacionTermica(dia.get(3));
				bean.setHumedadRelativa(dia.get(4));
				
				bean.setProbPrecipitacion(dia.get(5));
				bean.setProbTormenta(dia.get(6));
				bean.setProbNieve(dia.get(7));
				
				bean.setViento(dia.get(8));
				bean.setRachaViento(dia.get(9));
				bean.setDireccionViento(dia.get(10));
				
				bean.setCielo(dia.get(11));
				bean.setEstadoCielo(dia.get(12));
				bean.setIconoCielo(dia.get(13));
				
				bean.setDescripcion(dia.get(14));
				

			} else {
				// Daily rows skip column 1 and set only the text date, with no parsed date and no
				// hour.
				bean.setFechaTexto(GestionFechas.conversionStringFecha(dia.get(0), sFormatEntrada, sFormatSalida, getResources().getConfiguration().locale));
				bean.setTemperatura(dia.get(2));
				bean.setTemperaturaMaxima(dia.get(3));
				bean.setTemperaturaMinima(dia.get(4));
				bean.setHumedadMaxima(dia.get(5));
				bean.setHumedadMinima(dia.get(6));
				bean.setProbPrecipitacion(dia.get(7));
				bean.setProbTormenta(dia.get(8));
				bean.setProbNieve(dia.get(9));
				bean.setDireccionVientoDiaria(dia.get(10));
				bean.setVelocidadViento(dia.get(11));
				bean.setRachaVientoDiaria(dia.get(12));
				bean.setCielo(dia.get(13));
				bean.setEstadoCieloDiaria(dia.get(14));
				
				bean.setDescripcion(dia.get(15));

			}

			prediccionList.add(bean);
		}
		
		return prediccionList;
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("PrediccionMunicipioDetalleActivity", "Han pasado mas de diez minutos recuperamos prediccion de nuevo.");
		// Runs on every resume, including the first one right after onCreate, so a new task starts
		// each time the screen comes back to the foreground.
		new LoadPrediccionTask(this).execute();
	}	

}
