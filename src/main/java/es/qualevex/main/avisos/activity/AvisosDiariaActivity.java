/*
 * Shows a zone's warnings as one page per day in a ViewPager with a title indicator. onCreate
 * reads the zone extras from the Intent, takes the warnings text from the application's warnings
 * cache, or loads it through AvisosRepository on a miss, and asks the repository for per-day lists
 * of hourly warnings. When the first day is not today, a page for today is put in front; today,
 * tomorrow and, from 10:00 on, the day after are then filled out to 24 hourly entries with level
 * "4" fillers. The muestra methods open the hourly and summary views of the same zone.
 */
package es.qualevex.main.avisos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import es.qualevex.R;
import es.qualevex.activities.BaseActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.listeners.AyudaClickListener;
import es.qualevex.main.avisos.activity.adapter.AvisosDiariaPagerAdapter;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.main.avisos.model.AvisoHora;
import es.qualevex.main.avisos.model.AvisoZona;
import es.qualevex.cache.DataCache;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AvisosDiariaActivity extends BaseActivity {

	private String nomZona;

	private String nomComunidad;

	private String idZona;

	private ArrayList<AvisoHora> listaDatos;

	private String idProvincia;

	private String fechaEmision;

	private String horaEmision;

	private boolean esPeninsula;

	public void muestraDiaria(View view) {
	}

	/**
	 * Hands the same five extras to AvisosHoraActivity, which reads them back under these key
	 * names in its onCreate.
	 */
	public void muestraHoraria(View view) {
		Intent intent = new Intent(this, AvisosHoraActivity.class);
		intent.putExtra("nomZona", this.nomZona);
		intent.putExtra("idZona", this.idZona);
		intent.putExtra("nomComunidad", this.nomComunidad);
		intent.putExtra("listaDatos", listaDatos);
		intent.putExtra("idProvincia", this.idProvincia);
		startActivity(intent);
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

		super.setupLayout(savedInstanceState, R.layout.avisos_diaria_pager, 2);

		Intent intent = getIntent();
		this.idZona = intent.getStringExtra("idZona");
		this.nomComunidad = intent.getStringExtra("nomComunidad");
		this.nomZona = intent.getStringExtra("nomZona");
		// listaDatos arrives as a Serializable extra and is only passed on to the other warning
		// activities.
		this.listaDatos = (ArrayList<AvisoHora>) intent.getSerializableExtra("listaDatos");
		this.idProvincia = intent.getStringExtra("idProvincia");

		// Determinar que tipo de avisos consultar
		String strProvincia = this.idZona.substring(0, 2);
		// The first two characters of idZona select the warning type: prefix "65" sets esPeninsula
		// to false, any other prefix leaves it true; idZona needs at least two characters or
		// substring throws.
		esPeninsula = true;
		if(strProvincia.equals("65")){
			esPeninsula = false;
		}
		
		DataCache cache = ((AEMApp)getApplication()).getCacheAvisos();
		String relativeFilePath = AvisosRepository.getCacheKey(this);
		String cachedData = cache.getData(relativeFilePath);
		
		try {


			// On a cache miss the text is loaded through AvisosRepository.loadAvisos under the
			// same key.
			if (cachedData == null)
				cachedData = AvisosRepository.loadAvisos(cache,this,relativeFilePath);

			// The result holds one list per day, each a list of hourly warnings; the first hour of
			// the first day supplies the emission date, time and day compared below.
			ArrayList<ArrayList<AvisoHora>> lstAvisosHora = AvisosRepository.obtenerAvisos(cachedData, this.idZona,this);

			// The size check guards get(0) on the outer list only; the first day's own list must
			// also be non-empty for get(0).get(0) to succeed.
			if(lstAvisosHora != null && lstAvisosHora.size() > 0){
				this.fechaEmision = lstAvisosHora.get(0).get(0).getFechaEmision();
				this.horaEmision = lstAvisosHora.get(0).get(0).getHoraEmision();
	

				/*
				 * Cuando la fecha de emision no coincide con la fecha actual
				 * nos faltan las horas del dia de hoy desde la hora actual
				 * hasta las 00:00.
				 */
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());

				// Day-of-month numbers for today, tomorrow and the day after; add rolls across
				// month ends, so from 31 January the next two are 1 and 2.
				int dia = cal.get(Calendar.DAY_OF_MONTH);
				int horaActual = cal.get(Calendar.HOUR_OF_DAY);
				cal.add(Calendar.DAY_OF_MONTH, 1); // Dia + uno;
				int dayPlus1 = cal.get(Calendar.DAY_OF_MONTH);
				cal.add(Calendar.DAY_OF_MONTH, 1); // Dia + dos;
				int dayPlus2 = cal.get(Calendar.DAY_OF_MONTH);
				
				Date fechaEmision = lstAvisosHora.get(0).get(0).getFecha();
				Calendar calEmision = Calendar.getInstance();
				calEmision.setTime(fechaEmision);
				int diaEmision = calEmision.get(Calendar.DAY_OF_MONTH);

				ArrayList<AvisoZona> listaZonasRelZonasHija = AvisosRepository
						.agruparPorZona(lstAvisosHora);

				// Only day-of-month numbers are compared: data whose first hour is dated the 14th,
				// viewed on the 15th, gets a new today page in front.
				if (dia != diaEmision) {
					ArrayList<AvisoHora> lstAvisosHoy = new ArrayList<AvisoHora>();
					// Starts at the current hour: at 09:00 this builds 15 entries, "09:00" through
					// "23:00", with hours below 10 padded to two digits.
					for (int i = horaActual; i < 24; i++) {
						AvisoHora oAvisoHora = new AvisoHora();
						String cero = i < 10 ? "0" : "";
						oAvisoHora.setHora(cero + String.valueOf(i) + ":00");

						oAvisoHora.setNivel("4");
						// calHoy keeps the current month, year and time of day; only the day
						// number is set.
						Calendar calHoy = Calendar.getInstance();
						calHoy.set(Calendar.DAY_OF_MONTH, dia);
						oAvisoHora.setFecha(calHoy.getTime());
						lstAvisosHoy
								.add(asignarNivelAvisos(oAvisoHora, listaZonasRelZonasHija));
					}
					// The new today list becomes the first page and every existing day follows in
					// its original order.
					ArrayList<ArrayList<AvisoHora>> diasConHoy = new ArrayList<ArrayList<AvisoHora>>();
					diasConHoy.add(lstAvisosHoy);
					for (ArrayList<AvisoHora> avisosDia : lstAvisosHora) {
						diasConHoy.add(avisosDia);
					}
					lstAvisosHora = diasConHoy;

				}
				AvisosRepository.parseAvisoItem(cachedData,esPeninsula);
				// After a today page was prepended, completarDia also fills the hours before the
				// current hour, so the first page always ends with 24 entries.
				lstAvisosHora.set(0, completarDia(dia, lstAvisosHora.get(0),
						listaZonasRelZonasHija));
				// Tomorrow's page is added when absent and padded to 24 hours when it holds fewer.
				if (lstAvisosHora.size() < 2 || lstAvisosHora.get(1).size() < 24) {
					if (lstAvisosHora.size() < 2)
						lstAvisosHora.add(new ArrayList<AvisoHora>());

					lstAvisosHora.set(1, completarDia(dayPlus1,
							lstAvisosHora.get(1), listaZonasRelZonasHija));
				}
				

				// Es posible que no haya un tercer día.
				if ((lstAvisosHora.size() < 3 || lstAvisosHora.get(2).size() < 24) && horaActual >= 10) {
					// The day after tomorrow is built or padded only from 10:00 onwards; before
					// that hour a short or absent third day is left as it is.
					if (lstAvisosHora.size() < 3)
						lstAvisosHora.add(new ArrayList<AvisoHora>());

					lstAvisosHora.set(2, completarDia(dayPlus2,
							lstAvisosHora.get(2), listaZonasRelZonasHija));
				}

			}

			// When the repository returned null or no days, the list reaches the adapter without
			// any padding.
			FragmentManager fragmentManager = getSupportFragmentManager();

			ViewPager pager = (ViewPager) findViewById(R.id.pagerAvisosDiaria);

			AvisosDiariaPagerAdapter adapter = new AvisosDiariaPagerAdapter(
					this, fragmentManager, lstAvisosHora, this.nomComunidad,
					this.nomZona);

			pager.setAdapter(adapter);

			TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(pager);

			// Mostramos la comunidad y la zona
			TextView textViewCom = (TextView) findViewById(R.id.textViewCom);
			TextView textViewZona = (TextView) findViewById(R.id.textViewZona);

			textViewCom.setText(this.nomComunidad);
			textViewZona.setText(this.nomZona);

		} catch (AEMException exc) {
			// Any AEMException from loading or parsing ends onCreate with a log entry and a toast,
			// leaving the pager without an adapter and the zone labels unset.
			Log.e("AvisosDiariaActivity",
					"AEMException--> Error al obtener los avisos", exc);
			Toast.makeText(this, "Se ha producido un error al obtener los avisos", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sets level "4" on every zone of the given list and attaches a new list holding those same
	 * zone objects, changed in place rather than copied, so every filler hour shares them.
	 */
	private static AvisoHora asignarNivelAvisos(AvisoHora oAvisoHora,
			ArrayList<AvisoZona> listaZonasRelZonasHija) {

		ArrayList<AvisoZona> listaZonas = new ArrayList<AvisoZona>();
		for (AvisoZona oAvisoZona : listaZonasRelZonasHija) {
			oAvisoZona.setNivel("4");
			listaZonas.add(oAvisoZona);
		}
		oAvisoHora.setListaZonas(listaZonas);
		return oAvisoHora;

	}

	/**
	 * Returns exactly 24 entries, "00:00" to "23:00". Hours found in listaAvisos are kept as they
	 * are; missing ones become level "4" fillers for the given day of the current month, or of the
	 * next month when that day number is before today's.
	 */
	private static ArrayList<AvisoHora> completarDia(int dia, ArrayList<AvisoHora> listaAvisos,
			ArrayList<AvisoZona> listaZonasRelZonasHija) {
		ArrayList<AvisoHora> listaAvisosCompleta = new ArrayList<AvisoHora>();
		for (int i = 0; i < 24; i++) {
			String cero = i < 10 ? "0" : "";
			String hora = cero + String.valueOf(i) + ":00";

			// Buscar la hora en la lista
			AvisoHora oAvisoHora = buscarAvisoPorHora(hora, listaAvisos);
			if (oAvisoHora == null) {
				// Si no está lo rellenamos
				oAvisoHora = new AvisoHora();
				oAvisoHora.setHora(hora);

				oAvisoHora.setNivel("4");
				Calendar cal = Calendar.getInstance();
				// A day number below today's is taken as next month: on the 30th, dia 1 gives the
				// 1st of next month, while dia 30 stays in this month.
				if (dia < cal.get(Calendar.DAY_OF_MONTH))
					cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, dia);
				oAvisoHora.setFecha(cal.getTime());
				listaAvisosCompleta.add(asignarNivelAvisos(oAvisoHora,
						listaZonasRelZonasHija));

			} else {
				listaAvisosCompleta.add(oAvisoHora);
			}
		}
		return listaAvisosCompleta;
	}

	/**
	 * Linear search that returns the first entry whose hour string equals hora exactly, such as
	 * "07:00"; null when none matches, which completarDia treats as a gap to fill.
	 */
	private static AvisoHora buscarAvisoPorHora(String hora,
			ArrayList<AvisoHora> listaAvisos) {
		for (Iterator iterator = listaAvisos.iterator(); iterator.hasNext();) {
			AvisoHora oAvisoHora = (AvisoHora) iterator.next();
			if (hora.equals(oAvisoHora.getHora())) {
				return oAvisoHora;
			}
		}
		return null;
	}
	
	/**
	 * The settings item opens a help dialog with a transparent, undimmed background that closes on
	 * back or an outside touch; AyudaClickListener receives the dialog for taps on the image.
	 * Other items go to BaseActivity.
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
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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
