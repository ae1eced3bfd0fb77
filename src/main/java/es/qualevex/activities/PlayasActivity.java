/*
 * Shows the user's favourite beaches with their forecasts, and any special weather or note alerts
 * above the list. On each resume, MostrarListaPlayasTask loads the favourites into the shared
 * listaPlayas field, shows them without forecasts, and starts RecuperaPrediccionPlayaTask. That
 * task reads or downloads one forecast per beach, then swaps in an adapter that has them. The
 * alert task runs alongside and reports back through
 * processFinishComprobarAlertasEspecialesAsyncTask. finalizarTareas cancels whichever tasks are
 * still running on stop, back or refresh, and the onPostExecute methods check isCancelled so a
 * stopped run leaves the views alone.
 */
package es.qualevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.R;
import es.qualevex.Tasks.ComprobarAlertasEspecialesAsyncTaskResponse;
import es.qualevex.Tasks.ComprobarAlertasEspecialesTask;
import es.qualevex.adapters.PlayaAdapter;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.XORCipher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener for drawer items and swipe-to-refresh, and the alert task calls
 * it back with its result.
 */
public class PlayasActivity extends QualevexActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, ComprobarAlertasEspecialesAsyncTaskResponse {
    private static final String TAG = "PlayasActivity";

    /////////ALERTAS ESPECIALES
    //Views Meteoalerta
    private LinearLayout meteoAlertaView = null;
    private TextView descripcionMeteoAlertaTextView = null;
    //Views Nota
    private LinearLayout notaAlertaView = null;
    private TextView descripcionNotaAlertaTextView = null;
    //Modelo Alertas Especiales
    public AlertasEspeciales alertasEspeciales = null;
    private ComprobarAlertasEspecialesTask comprobarAlertasEspecialesTask;
    ////////////////////////////////
    TextView txtFecha;
    /**
     * Only created when there is at least one favourite, so it can still be null when
     * finalizarTareas runs.
     */
    RecuperaPrediccionPlayaTask tareaDescargaPrediccion;
    /**
     * The list task writes listaPlayas on a background thread, and the forecast loop and both
     * adapters read it afterwards.
     */
    ArrayList<BeanPlaya> listaPlayas, finalListPlayas;
    /**
     * Points at the forecast list of the last run that succeeded, with entries lined up by
     * position with listaPlayas.
     */
    List<BeanPrediccionPlayaApp> lstPrediccion;
    PlayaAdapter adaptador;
    AppCompatActivity actividad;
    ListView lstFavoritos;
    /**
     * swipeLayout wraps the favourites list and swipeLayout2 is the error view; both call the same
     * onRefresh.
     */
    SwipeRefreshLayout swipeLayout, swipeLayout2;
    TextView empty;
    MostrarListaPlayasTask tareaMuestraListaPlayas;
    /**
     * Holds raw forecast JSON keyed by beach id, so a forecast already fetched is parsed again
     * instead of downloaded.
     */
    private DataCache cachePrediccionPlayas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_portada);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // remove app name of actionbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txtFecha = findViewById(R.id.textFecha);

        lstFavoritos = findViewById(R.id.listViewFavoritos);
        // Set as the list's empty view, so this text shows whenever the list has no adapter or an
        // empty one.
        empty = findViewById(android.R.id.empty);
        empty.setText(getString(R.string.no_fav_playa));
        lstFavoritos.setEmptyView(empty);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intBuscar = new Intent(getApplication(), BuscarPlayaActivity.class);
                startActivity(intBuscar);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Título / Title.
        TextView tituloToolbar = findViewById(R.id.toolbar_title);
        tituloToolbar.setText(getString(R.string.playas));

        // Rellena listado de playas.
        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),
                getResources().getColor(R.color.seccion_lst_prov));

        swipeLayout2 = findViewById(R.id.swiperefresh2);
        swipeLayout2.setOnRefreshListener(this);
        swipeLayout2.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),
                getResources().getColor(R.color.seccion_lst_prov));

        // The cache comes from the application object rather than being created by this activity.
        cachePrediccionPlayas = ((AEMApp) getApplication()).getCachePrediccionPlayas();

        // The inner tasks use this reference as the context for the favourites helper and the
        // adapters.
        actividad = this;

        //Inicializamos vistas Alertas Especiales
        descripcionMeteoAlertaTextView = findViewById(R.id.portada_descripcionMeteoAlertaTextView);
        Button verMeteoAlertaButton = findViewById(R.id.portada_verMeteoAlertaButton);
        verMeteoAlertaButton.setOnClickListener(v -> verMeteoAlertaAction());
        meteoAlertaView = findViewById(R.id.portada_meteoAlertaView);

        descripcionNotaAlertaTextView = findViewById(R.id.portada_descripcionNotaAlertaTextView);
        Button verNotaAlertaButton = findViewById(R.id.portada_verNotaAlertaButton);
        verNotaAlertaButton.setOnClickListener(v -> verNotaAlertaAction());
        notaAlertaView = findViewById(R.id.portada_notaAlertaView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The date is written again on every resume in the device locale, as the full weekday, a
        // two-digit day and the full month name.
        txtFecha.setText(GestionFechas.formateaFecha(Calendar.getInstance(), "EEEE dd MMMM", getResources().getConfiguration().locale));

        // Favourites are reloaded each time the activity comes back to the foreground, so beaches
        // added in the search screen appear on return.
        tareaMuestraListaPlayas = new MostrarListaPlayasTask();
        tareaMuestraListaPlayas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //Alertas Especiales
        comprobarAlertasEspecialesTask = new ComprobarAlertasEspecialesTask(this);
        // The delegate must be set before execute, or the result has nowhere to go.
        comprobarAlertasEspecialesTask.delegate = this;
        // The thread pool lets the alert check run in parallel with the list tasks instead of
        // queuing behind them on the default serial executor.
        comprobarAlertasEspecialesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    public void onBackPressed() {
        super.onBackPressed();
        finalizarTareas();
    }

    public void onStop() {
        super.onStop();
        finalizarTareas();
    }

    /**
     * Only tasks in the RUNNING state are cancelled, and cancel(true) may also interrupt the
     * background thread.
     */
    private void finalizarTareas() {
        if (tareaMuestraListaPlayas != null && tareaMuestraListaPlayas.getStatus() == AsyncTask.Status.RUNNING)
            tareaMuestraListaPlayas.cancel(true);
        if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING)
            tareaDescargaPrediccion.cancel(true);
        if (comprobarAlertasEspecialesTask != null && comprobarAlertasEspecialesTask.getStatus() == AsyncTask.Status.RUNNING)
            comprobarAlertasEspecialesTask.cancel(true);
    }

    @Override
    public void onRefresh() {
        // Both spinners are stopped at once, so the reload runs without a progress indicator.
        swipeLayout.setRefreshing(false);
        swipeLayout2.setRefreshing(false);
        // Cancelling first stops an older forecast run from replacing the adapter after the new
        // list is shown.
        finalizarTareas();
        txtFecha.setText(GestionFechas.formateaFecha(Calendar.getInstance(), "EEEE dd MMMM", getResources().getConfiguration().locale));
        tareaMuestraListaPlayas = new MostrarListaPlayasTask();
        tareaMuestraListaPlayas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the list and its empty text and shows the second swipe layout, so the user can pull
     * down there to retry.
     */
    public void errorPrediccion() {
        swipeLayout.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        swipeLayout2.setVisibility(View.VISIBLE);
        LlamarWebservice.snackbarMessage(this, swipeLayout2, getResources().getString(R.string.error_descargando_datos), true);
    }

    private class MostrarListaPlayasTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The result goes into the shared field instead of the return value, which is always
            // 1.
            listaPlayas = FavoritosHelper.obtenerPlayasFavoritas(actividad.getApplicationContext());
            return 1;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            if (!isCancelled()) {
                if (success == 1) {
                    swipeLayout2.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    // These calls undo an earlier errorPrediccion, so the list area comes back
                    // after a retry.
                    swipeLayout.setVisibility(View.VISIBLE);
                    // Forecasts are only requested when there is at least one favourite. Otherwise
                    // the list loses its adapter, so the no-favourites text shows.
                    if (listaPlayas != null && listaPlayas.size() > 0) {
                        // With null forecasts the beach names show at once while the downloads are
                        // still in progress.
                        adaptador = new PlayaAdapter(actividad, listaPlayas, null);
                        lstFavoritos.setAdapter(adaptador);
                        finalListPlayas = listaPlayas;

                        tareaDescargaPrediccion = new RecuperaPrediccionPlayaTask();
                        tareaDescargaPrediccion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        lstFavoritos.setAdapter(null);
                    }
                } else if (success != 0) {
                    errorPrediccion();
                }
            }
        }
    }

    private class RecuperaPrediccionPlayaTask extends AsyncTask<Void, Void, Integer> {
        // Each run fills its own list, so a cancelled run that is still looping cannot add to the
        // list of the run that replaced it.
        private final List<BeanPrediccionPlayaApp> predicciones = new ArrayList<>();

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // One entry is added per beach, null included, so position i always matches
                // listaPlayas position i in the adapter.
                // Montamos el listado final.
                for (BeanPlaya playa : listaPlayas) {
                    BeanPrediccionPlayaApp prediccion = null;

                    // Prentendemos reaprovechar la descarga cacheada.
                    String strDatosPrediccion = cachePrediccionPlayas.getData(playa.get_id());
                    if (strDatosPrediccion == null) {
                        // Realizamos la llamada al WS

                        strDatosPrediccion = LlamarWebservice.convert(
                                LlamarWebservice.downloadUrl(
                                        getApplicationContext().getResources().getString(R.string.url_json_playas) +
                                                XORCipher.encode(playa.get_id() + ";" + getApplicationContext().getResources().getString(R.string.token)),
                                        getApplicationContext())
                                , "ISO-8859-1");

                        InputStream inputStreamFinal = LlamarWebservice.convertStringToInputStream(strDatosPrediccion);
                        Reader reader = new InputStreamReader(inputStreamFinal);
                        prediccion = new Gson().fromJson(reader, BeanPrediccionPlayaApp.class);

                        // A response that Gson parses to null, such as an empty body, is not
                        // cached, so the next run downloads it again.
                        if (prediccion != null)
                            cachePrediccionPlayas.addData(strDatosPrediccion, playa.get_id());

                        Log.i(TAG, "consultamos la prediccion de..." + playa.get_id());
                    } else {
                        InputStream inputStreamFinal = LlamarWebservice.convertStringToInputStream(strDatosPrediccion);
                        Reader reader = new InputStreamReader(inputStreamFinal);
                        prediccion = new Gson().fromJson(reader, BeanPrediccionPlayaApp.class);

                        Log.i(TAG, "cogemos de cache la prediccion de..." + playa.get_id());
                    }
                    // A null forecast is still added to keep the list aligned with the beaches.
                    predicciones.add(prediccion);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(final Integer success) {
            if (!isCancelled()) {
                if (success == 1) {
                    // The task's own list is published only on success, so lstPrediccion never
                    // holds a partial run.
                    lstPrediccion = predicciones;
                    adaptador = new PlayaAdapter(actividad, listaPlayas, lstPrediccion);
                    lstFavoritos.setAdapter(adaptador);
                } else {
                    // Se ha producido error.
                    errorPrediccion();
                }
            }
        }
    }

    /////////////////////ALERTAS ESPECIALES
    private void verMeteoAlertaAction()
    {
        // Does nothing until an alert with an aviso has arrived.
        if (alertasEspeciales != null && alertasEspeciales.getAviso()!=null)
        {
            // The link is opened in whatever app handles ACTION_VIEW for that URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alertasEspeciales.getAviso().getUrlCompleta(this)));
            startActivity(i);
        }
    }

    private void verNotaAlertaAction()
    {
        if (alertasEspeciales != null && alertasEspeciales.getNota()!=null)
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alertasEspeciales.getNota().getUrlCompleta(this)));
            startActivity(i);
        }
    }

    private void mostrarAlertasEspeciales()
    {
        // A null result leaves both banners as they already are.
        if (alertasEspeciales == null)
            return;
        // Each banner is shown or hidden on its own, so one can appear without the other.
        if (alertasEspeciales.getAviso()!=null)
        {
            descripcionMeteoAlertaTextView.setText(alertasEspeciales.getAviso().getDescripcion());
            meteoAlertaView.setVisibility(View.VISIBLE);
        }
        else
            meteoAlertaView.setVisibility(View.GONE);

        if (alertasEspeciales.getNota()!=null)
        {
            descripcionNotaAlertaTextView.setText(alertasEspeciales.getNota().getDescripcion());
            notaAlertaView.setVisibility(View.VISIBLE);
        }
        else
            notaAlertaView.setVisibility(View.GONE);
    }

    @Override
    public void processFinishComprobarAlertasEspecialesAsyncTask(AlertasEspeciales output)
    {
        // The result is kept in the field so the banner buttons later open the same alert that is
        // shown.
        alertasEspeciales = output;
        mostrarAlertasEspeciales();
    }
}
