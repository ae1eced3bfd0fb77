/*
 * Lists a zone's hourly warnings grouped by day in an expandable list with the first day opened.
 * onCreate reads the zone extras, shows the community and zone names, takes the warnings text from
 * the application's cache or loads it on a miss, and keeps only hours dated after a limit one hour
 * before now. muestraDiaria and muestraResumen forward the same extras to the daily and summary
 * views.
 */
package es.qualevex.main.avisos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.activities.BaseActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.listeners.AyudaClickListener;
import es.qualevex.main.avisos.activity.adapter.AvisosHoraAdapter;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.main.avisos.model.AvisoHora;
import es.qualevex.cache.DataCache;
import es.qualevex.exceptions.AEMException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AvisosHoraActivity extends BaseActivity {

	private String nomZona;

	private String nomComunidad;

	private String idZona;

	private ArrayList<AvisoHora> listaDatos;

	private String idProvincia;

	private boolean esPeninsula;

	/**
	 * Every day group is kept even when filtering leaves it empty, so the number of groups always
	 * equals the number of days the repository returned.
	 */
	private ArrayList<ArrayList<AvisoHora>> obtenerAvisosFuturos(String cachedData,String idZona) throws AEMException{

		ArrayList<ArrayList<AvisoHora>> avisos = AvisosRepository.obtenerAvisos(cachedData, idZona,this);

		ArrayList<ArrayList<AvisoHora>> avisosFuturos = new ArrayList<ArrayList<AvisoHora>>();


		SimpleDateFormat sdfSystem = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");

		// Formatting now and parsing it back drops the milliseconds, so the limit is a whole
		// second.
		String horaActualStr = sdfSystem.format(new Date()); 

		Date horaActual;
		try {
			horaActual = sdfSystem.parse(horaActualStr);

		} catch (ParseException e) {
			Log.e("AvisosZonaActivity",
					"ParseException-->Error parseando fecha", e);
			throw new AEMException("Error parseando la fecha "+ e.getMessage());

		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(horaActual);
		// HOUR is the 12-hour field and the calendar is lenient, so this moves one hour back:
		// 14:20:05 becomes 13:20:05, and at 00:30 the value -1 rolls to 23:30 of the previous day.
		calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);

		Date dateLimite = calendar.getTime();
		
		
		for (ArrayList<AvisoHora> avisosDia : avisos) {
			ArrayList<AvisoHora> lstAvisosDiaFuturos = new ArrayList<AvisoHora>();
			for (AvisoHora avisoHora : avisosDia) {

				// Strictly after the limit: an hour stamped exactly at it is dropped, and every
				// entry needs a non-null date.
				if(avisoHora.getFecha().after(dateLimite)){
					lstAvisosDiaFuturos.add(avisoHora);
				}				
			}
			avisosFuturos.add(lstAvisosDiaFuturos);
		}
		
		return avisosFuturos;
		
		
	}
	
	
	/**
	 * Forwards the same five extras to AvisosDiariaActivity, which reads them back under these key
	 * names.
	 */
	public void muestraDiaria(View view) {
		Intent intent = new Intent(this, AvisosDiariaActivity.class);
		intent.putExtra("idZona", this.idZona);
		intent.putExtra("nomComunidad", this.nomComunidad);
		intent.putExtra("nomZona", this.nomZona);
		intent.putExtra("listaDatos", listaDatos);
		intent.putExtra("idProvincia", this.idProvincia);
		startActivity(intent);
	}

	public void muestraHoraria(View view) {
	}

	public void muestraResumen(View view) {
		Intent intent = new Intent(this, AvisosResumenActivity.class);
		intent.putExtra("idZona", this.idZona);
		intent.putExtra("nomComunidad", this.nomComunidad);
		intent.putExtra("nomZona", this.nomZona);
		intent.putExtra("listaDatos", this.listaDatos);
		intent.putExtra("idProvincia", this.idProvincia);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.avisos_horas_layout, 2);

		Intent intent = getIntent();
		this.idZona = intent.getStringExtra("idZona");
		this.nomComunidad = intent.getStringExtra("nomComunidad");
		this.nomZona = intent.getStringExtra("nomZona");
		this.listaDatos = (ArrayList<AvisoHora>) intent
				.getSerializableExtra("listaDatos");
		this.idProvincia = intent.getStringExtra("idProvincia");

		// Determinar que tipo de avisos consultar
		String strProvincia = this.idZona.substring(0, 2);
		// Prefix "65" of idZona sets esPeninsula to false, any other prefix leaves it true; idZona
		// needs at least two characters.
		esPeninsula = true;
		if(strProvincia.equals("65")){
			esPeninsula = false;
		}
		
		DataCache cache = ((AEMApp)getApplication()).getCacheAvisos();
		String relativeFilePath = AvisosRepository.getCacheKey(this);
		String cachedData = cache.getData(relativeFilePath);

		// The names are set before loading, so they stay visible even when loading fails.
		TextView textViewCom = (TextView) findViewById(R.id.textViewCom);
		TextView textViewZona = (TextView) findViewById(R.id.textViewZona);

		textViewCom.setText(this.nomComunidad);
		textViewZona.setText(this.nomZona);

		try {

			// On a cache miss the text is loaded through AvisosRepository.loadAvisos under the
			// same key.
			if (cachedData == null)
				cachedData = AvisosRepository.loadAvisos(cache,this,relativeFilePath);

			
			ArrayList<ArrayList<AvisoHora>> avisosFuturos = obtenerAvisosFuturos(cachedData, this.idZona);
			
			AvisosHoraAdapter adapter = new AvisosHoraAdapter(this, avisosFuturos);

			ExpandableListView mListView = (ExpandableListView) findViewById(R.id.listViewZonaHora);
			// The expandGroup call that follows needs at least one day group in the adapter.
			mListView.setAdapter(adapter);
			// Expandir el primer día
			mListView.expandGroup(0);
		} catch (AEMException exc) {
			// On failure the list gets no adapter; only the log entry and the toast report it,
			// while the names set earlier remain.
			Log.e("AvisosZonaActivity",
					"AEMException--> Error al obtener los avisos", exc);
			Toast.makeText(this, "Se ha producido un error al obtener los avisos", Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * The settings item opens the same translucent help dialog as the daily view, closing on back
	 * or an outside touch; other items go to BaseActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final Dialog dialog;
		switch (item.getItemId()) {
		case R.id.action_settings:

			dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.info_ayuda);
			ImageView imagenAyuda = dialog.findViewById(R.id.imageView1);
			imagenAyuda.setImageResource(R.drawable.ayuda_prediccion_listado);
			imagenAyuda.setOnClickListener(new AyudaClickListener(this, dialog));

			dialog.show();

			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	
}
