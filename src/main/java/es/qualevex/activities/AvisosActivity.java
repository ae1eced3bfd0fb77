/*
 * Shows the day-by-day weather warnings as tabs, plus two banners for special alerts. On resume,
 * descargaDatosAvisos reads the avisos JSON from the shared cache. When the JSON is present, it is
 * parsed at once and recuperaAvisosDia builds one tab per day. On a cache miss, DownloadAvisosTask
 * fetches the data in the background and then either builds the tabs or shows a pull-to-retry
 * error view. The special alerts are fetched by ComprobarAlertasEspecialesTask, whose callback
 * stores them and toggles the banners. A GONE tab host marks that no data is shown yet.
 */
package es.qualevex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.R;
import es.qualevex.Tasks.ComprobarAlertasEspecialesAsyncTaskResponse;
import es.qualevex.Tasks.ComprobarAlertasEspecialesTask;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.fragments.DummyFragment;
import es.qualevex.fragments.avisos.AvisoFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Activity Avisos
 */
public class AvisosActivity extends QualevexActivity
		implements NavigationView.OnNavigationItemSelectedListener, AvisoFragment.OnListFragmentInteractionListener,
		SwipeRefreshLayout.OnRefreshListener, ComprobarAlertasEspecialesAsyncTaskResponse {

	/**
	 * Application-wide cache taken from AEMApp; the avisos JSON text is stored in it under
	 * NOMBRE_JSON_AVISOS.
	 */
	DataCache cacheAvisos;

	private static final String NOMBRE_JSON_AVISOS = "avisos";

	ProgressBar barraProgreso;

	RelativeLayout contenedorSwipe;

	RelativeLayout contenedorTabHost;

	SwipeRefreshLayout swipeLayout;

	private FragmentTabHost mTabHost;

	/**
	 * Parsed avisos, written on the UI thread by descargaDatosAvisos or on a worker thread by
	 * DownloadAvisosTask, and read by recuperaAvisosDia to build the tabs.
	 */
	BeanAvisosApp avisosApp;

	DownloadAvisosTask tareaDescargaAvisos;

	private Activity _activity;

	private ComprobarAlertasEspecialesTask comprobarAlertasEspecialesTask;

	/**
	 * Index of the tab to select once tabs are built: read from the "pestSelec" extra, updated by
	 * the tab listener and passed on when the screen relaunches itself.
	 */
	int pestSelec = 0;

	private LinearLayout meteoAlertaView = null;

	private TextView descripcionMeteoAlertaTextView = null;

	private LinearLayout notaAlertaView = null;

	private TextView descripcionNotaAlertaTextView = null;

	/**
	 * Null until ComprobarAlertasEspecialesTask reports back; while null, onResume starts that
	 * task again.
	 */
	public AlertasEspeciales alertasEspeciales = null;

	@Override
	public void onStop() {
		super.onStop();
		// Once cancelled, an AsyncTask runs onCancelled instead of onPostExecute, so no result
		// reaches these views after the screen stops.
		finalizarTareas();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finalizarTareas();
	}

	/**
	 * Only tasks in RUNNING state are cancelled; pending or finished tasks are left as they are.
	 */
	private void finalizarTareas() {
		if (tareaDescargaAvisos != null && tareaDescargaAvisos.getStatus() == AsyncTask.Status.RUNNING) {
			tareaDescargaAvisos.cancel(true);
		}
		if (comprobarAlertasEspecialesTask != null
				&& comprobarAlertasEspecialesTask.getStatus() == AsyncTask.Status.RUNNING) {
			comprobarAlertasEspecialesTask.cancel(true);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avisos);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		barraProgreso = findViewById(R.id.progressBar1);
		contenedorSwipe = findViewById(R.id.layout_refresh);
		swipeLayout = findViewById(R.id.swiperefresh);
		swipeLayout.setOnRefreshListener(this);

		contenedorTabHost = findViewById(R.id.layout_tabhost);
		mTabHost = findViewById(android.R.id.tabhost);
		// Starts hidden; onResume loads data only while the tab host is GONE.
		mTabHost.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without the extra, the first day tab (index 0) is selected.
			pestSelec = extras.getInt("pestSelec", 0);
		}

		cacheAvisos = ((AEMApp) this.getApplication()).getCacheAvisos();

		descripcionMeteoAlertaTextView = findViewById(R.id.descripcionMeteoAlertaTextView);
		Button verMeteoAlertaButton = findViewById(R.id.verMeteoAlertaButton);
		verMeteoAlertaButton.setOnClickListener(view -> verMeteoAlertaAction());
		meteoAlertaView = findViewById(R.id.meteoAlertaView);

		descripcionNotaAlertaTextView = findViewById(R.id.descripcionNotaAlertaTextView);
		Button verNotaAlertaButton = findViewById(R.id.verNotaAlertaButton);
		verNotaAlertaButton.setOnClickListener(view -> verNotaAlertaAction());
		notaAlertaView = findViewById(R.id.notaAlertaView);

		_activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTabHost.getVisibility() == View.GONE) {
			// A running download is cancelled before a new one starts, so two tasks never write
			// avisosApp at the same time from this path.
			finalizarTareas();
			descargaDatosAvisos();
			// Once alerts are known, a later resume only redraws the banners from the stored
			// result.
			if (alertasEspeciales == null) {
				comprobarAlertasEspecialesTask = new ComprobarAlertasEspecialesTask(_activity);
				comprobarAlertasEspecialesTask.delegate = this;
				comprobarAlertasEspecialesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mostrarAlertasEspeciales();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// A restart relaunches a fresh instance carrying the selected tab and finishes this one;
		// the new instance starts with a hidden tab host, so onResume loads the data again.
		Intent intent = new Intent(getApplicationContext(), AvisosActivity.class);
		intent.putExtra("pestSelec", pestSelec);

		startActivity(intent);
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	/**
	 * Obtengo los datos necesarios para cargar la vista de Avisos. Si no estan en
	 * cache, se descargan de nuevo de los webservice correspondientes.
	 */
	@SuppressLint("InflateParams")
	private void descargaDatosAvisos() {

		swipeLayout.setVisibility(View.GONE);
		contenedorTabHost.setVisibility(View.VISIBLE);
		mTabHost.setVisibility(View.GONE);
		// setup must run before any addTab; it is repeated on every load, including a refresh.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		String sAvisos = cacheAvisos.getData(NOMBRE_JSON_AVISOS);
		// Cache miss: a placeholder tab keeps the tab host filled while the download runs, and
		// recuperaAvisosDia clears it later.
		if (sAvisos == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			@SuppressLint("InflateParams")
			View v = inflater.inflate(R.layout.custom_tab, null);

			mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator(v), DummyFragment.class, null);

			tareaDescargaAvisos = new DownloadAvisosTask();
			tareaDescargaAvisos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			// Cache hit: the JSON is parsed synchronously on the UI thread.
			InputStream stream = LlamarWebservice.convertStringToInputStream(sAvisos);
			InputStreamReader in = new InputStreamReader(stream);

			Gson gson = new Gson();
			avisosApp = gson.fromJson(in, BeanAvisosApp.class);

			recuperaAvisosDia();
		}
	}

	/**
	 * Recupero los avisos del dia y configuro las distintas pestañas de la vista.
	 */
	@SuppressLint("InflateParams")
	public void recuperaAvisosDia() {

		// A null avisosApp leaves the current views unchanged.
		if (avisosApp != null) {
			List<ParcelableArrayList> arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia();

			mTabHost.setCurrentTab(0);
			// Removes the placeholder or previous day tabs, so a refresh rebuilds the tabs instead
			// of appending to them.
			mTabHost.clearAllTabs();

			int numPest = 0;
			// Each entry is a list: index 0 holds the day key used as tab tag and "dia" argument,
			// 1 the label, 2 the warning level; tabs are numbered from 0 in list order.
			for (List listaDato : arrAvisoMaximoDia) {
				LayoutInflater inflater = LayoutInflater.from(this);
				@SuppressLint("InflateParams")
				View v = inflater.inflate(R.layout.custom_tab_avisos, null);
				ImageView imageView = v.findViewById(R.id.icon);
				TextView textView = v.findViewById(R.id.text);
				imageView.setImageResource(R.drawable.ic_aviso_pest);
				// Level "3" tints the icon with aviso_3; any value outside "1" to "4", null
				// included, gets aviso_4, the same as "4".
				if ("1".equals(listaDato.get(2))) {
					imageView.setColorFilter(getResources().getColor(R.color.aviso_1), PorterDuff.Mode.SRC_ATOP);
				} else if ("2".equals(listaDato.get(2))) {
					imageView.setColorFilter(getResources().getColor(R.color.aviso_2), PorterDuff.Mode.SRC_ATOP);
				} else if ("3".equals(listaDato.get(2))) {
					imageView.setColorFilter(getResources().getColor(R.color.aviso_3), PorterDuff.Mode.SRC_ATOP);
				} else if ("4".equals(listaDato.get(2))) {
					imageView.setColorFilter(getResources().getColor(R.color.aviso_4), PorterDuff.Mode.SRC_ATOP);
				} else {
					imageView.setColorFilter(getResources().getColor(R.color.aviso_4), PorterDuff.Mode.SRC_ATOP);
				}

				textView.setText((CharSequence) listaDato.get(1));

				Bundle arg = new Bundle();
				arg.putString("dia", (String) listaDato.get(0));
				arg.putInt("pestNum", numPest);
				// Every day fragment receives the whole BeanAvisosApp along with its own day key
				// and position.
				arg.putParcelable("avisos", avisosApp);
				mTabHost.addTab(mTabHost.newTabSpec((String) listaDato.get(0)).setIndicator(v), AvisoFragment.class,
						arg);

				numPest++;
			}

			// The listener is attached only after this call, so the initial selection does not
			// overwrite pestSelec.
			mTabHost.setCurrentTab(pestSelec);
			mTabHost.setVisibility(View.VISIBLE);

			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String value) {
					// Maps the tab tag to an index: "hoy" gives 0, "mna" gives 1, and any other
					// tag gives 2.
					if (value.equals("hoy")) {
						pestSelec = 0;
					} else if (value.equals("mna")) {
						pestSelec = 1;
					} else {
						pestSelec = 2;
					}
				}
			});
		}
	}

	@Override
	public void onListFragmentInteraction(CharSequence item, CharSequence img) {

	}

	// ----------REFRESH---------------------------------------------------

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once; during a download, DownloadAvisosTask shows
		// barraProgreso instead.
		swipeLayout.setRefreshing(false);
		descargaDatosAvisos();
	}

	/**
	 * Descarga los datos de avisos en segundo plano si no estan en cache.
	 */
	private class DownloadAvisosTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The progress bar stays visible until onPostExecute hides it.
			barraProgreso.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// The cache is checked again on the worker thread: it may have gained the data since
				// the screen's own check (e.g. from a notification run), then they are parsed here.
				String sAvisos = cacheAvisos.getData(NOMBRE_JSON_AVISOS);
				if (sAvisos == null) {
					// A null result from the webservice counts as failure and returns 0.
					avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(),
							NOMBRE_JSON_AVISOS, false);
					if (avisosApp == null) {
						return 0;
					}
				} else {
					avisosApp = new Gson().fromJson(sAvisos, BeanAvisosApp.class);
				}

				// 1 means avisosApp is ready; 0, also returned after any exception, sends
				// onPostExecute to errorAvisos.
				return 1;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer resultado) {
			try {
				barraProgreso.setVisibility(View.GONE);
				// A cancelled task hides the progress bar but neither builds tabs nor shows the
				// error.
				if (!isCancelled()) {
					if (resultado == 1) {
						recuperaAvisosDia();
					} else {
						errorAvisos();
					}
				}

			} catch (Exception e) {
				// A failure while building the tabs also falls back to the error view.
				errorAvisos();
				e.printStackTrace();
			}
		}
	}

	public void errorAvisos() {
		// Swaps the tab container for the swipe layout, so pulling down calls onRefresh to retry.
		contenedorTabHost.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.VISIBLE);

		LlamarWebservice.snackbarMessage(this, mTabHost, getResources().getString(R.string.error_descargando_datos),
				true);
	}

	// Alertas Especiales

	/**
	 * Configura y ejecuta la acción asociada al botón "Ver Meteoalerta".
	 */
	private void verMeteoAlertaAction() {
		// Does nothing unless the alerts include an aviso; otherwise its full URL is opened with
		// an ACTION_VIEW intent.
		if ((alertasEspeciales != null) && (alertasEspeciales.getAviso() != null)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(alertasEspeciales.getAviso().getUrlCompleta(_activity)));
			startActivity(browserIntent);
		}
	}

	/**
	 * Configura y ejecuta la acción asociada al botón "Ver Nota informativa".
	 */
	private void verNotaAlertaAction() {
		// Same as the meteoalerta button, but for the nota part of the alerts.
		if ((alertasEspeciales != null) && (alertasEspeciales.getNota() != null)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(alertasEspeciales.getNota().getUrlCompleta(_activity)));
			startActivity(browserIntent);
		}
	}

	/**
	 * Muestra los botones de Meteoalerta y Nota Alerta según estén disponibles
	 */
	private void mostrarAlertasEspeciales() {

		// Before any result arrives, the banners stay as the layout defines them.
		if (alertasEspeciales == null) {
			return;
		}

		// Each banner is shown with its description only when its part exists, and hidden
		// otherwise.
		if (alertasEspeciales.getAviso() != null) {
			descripcionMeteoAlertaTextView.setText(alertasEspeciales.getAviso().getDescripcion());
			meteoAlertaView.setVisibility(View.VISIBLE);
		} else {
			meteoAlertaView.setVisibility(View.GONE);
		}

		if (alertasEspeciales.getNota() != null) {
			descripcionNotaAlertaTextView.setText(alertasEspeciales.getNota().getDescripcion());
			notaAlertaView.setVisibility(View.VISIBLE);
		} else {
			notaAlertaView.setVisibility(View.GONE);
		}
	}

	@Override
	public void processFinishComprobarAlertasEspecialesAsyncTask(AlertasEspeciales alertasEspeciales) {
		// Callback from ComprobarAlertasEspecialesTask; storing the result lets later resumes skip
		// the check.
		this.alertasEspeciales = alertasEspeciales;
		mostrarAlertasEspeciales();
	}
}
