/*
 * Shows the home screen list of municipalities: an optional geolocated nearest one followed by the
 * user's favourites, each filled in with a forecast, plus two banners for special alerts. onResume
 * and pull-to-refresh both cancel running work, then start MostrarListaMunicipiosTask, which
 * builds the list in the background and on success starts RecuperaPrediccionMunicipioTask to
 * download a forecast per entry. A third task fetches the alerts and reports back through
 * processFinishComprobarAlertasEspecialesAsyncTask. Location comes from a Google API client whose
 * connection callbacks call onResume again once a fix exists, so the list is rebuilt with the
 * nearest municipality. The refrescoManual flag and the two swipe layouts are shared by all these
 * paths and must be reset when the work ends.
 */
package es.qualevex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.R;
import es.qualevex.Tasks.ComprobarAlertasEspecialesAsyncTaskResponse;
import es.qualevex.Tasks.ComprobarAlertasEspecialesTask;
import es.qualevex.adapters.LocalidadAdapter;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.CustomSwipeToRefresh;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.GeolocalizationHelper;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PermissionHelper;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own location, connection, drawer, refresh and alert-result listener, so each
 * callback below runs against the same fields.
 */
public class PortadaActivity extends QualevexActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener,
        ComprobarAlertasEspecialesAsyncTaskResponse {

    private static final String TAG = "PortadaActivity";
    /**
     * Same object as this; kept so the inner task classes can reach the activity context.
     */
    AppCompatActivity actividad;
    ListView lstFavoritos;
    TextView empty;
    TextView txtFecha;
    boolean unaEjecucion = false;
    /**
     * Last known coordinates; null until getLocation reads a fix, and while null getDistHaversine
     * returns infinity.
     */
    Double numLatitud;
    Double numLongitud;
    LocalidadAdapter adaptador;
    RecuperaPrediccionMunicipioTask tareaDescargaPrediccion;
    MostrarListaMunicipiosTask tareaMuestraListaMunicipios;
    /**
     * swipeLayout wraps the municipality list and swipeLayout2 the error panel; errorPrediccion
     * and a successful list build switch which one is visible, and the code sets both spinners
     * together.
     */
    CustomSwipeToRefresh swipeLayout;
    CustomSwipeToRefresh swipeLayout2;
    private DataCache cachePredicciones;
    private LocationRequest mLocationRequest = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * True from a pull-to-refresh until the list or forecast task ends or the activity stops;
     * onRefresh ignores new pulls while it is set, and the forecast download reads it.
     */
    private boolean refrescoManual = false;

    private LinearLayout meteoAlertaView = null;
    private TextView descripcionMeteoAlertaTextView = null;
    private LinearLayout notaAlertaView = null;
    private TextView descripcionNotaAlertaTextView = null;

    /**
     * Latest result from the alerts task; null hides both banners.
     */
    public AlertasEspeciales alertasEspeciales = null;
    private ComprobarAlertasEspecialesTask comprobarAlertasEspecialesTask = null;

    /**
     * Wires views and listeners only; no data is loaded here, because onResume starts the tasks
     * each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portada);

        // Toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        txtFecha = findViewById(R.id.textFecha);
        lstFavoritos = findViewById(R.id.listViewFavoritos);
        empty = findViewById(android.R.id.empty);
        // While the adapter has no items the list shows this view instead.
        lstFavoritos.setEmptyView(empty);

        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), BuscarMunicipioActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // Menu lateral.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Componentes del swipe.
        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(
                getResources().getColor(R.color.fondo_panel)
                , getResources().getColor(R.color.seccion_lst_prov)
        );

        swipeLayout2 = findViewById(R.id.swiperefresh2);
        swipeLayout2.setOnRefreshListener(this);
        swipeLayout2.setColorSchemeColors(
                getResources().getColor(R.color.fondo_panel)
                , getResources().getColor(R.color.seccion_lst_prov)
        );

        // The cache is fetched from the application object, so it is shared beyond this activity's
        // lifetime.
        this.cachePredicciones = ((AEMApp) getApplication()).getCachePredicciones();

        // Se guarda el contexto.
        this.actividad = this;

        // Sección con los datos de las alertas especiales.
        this.descripcionMeteoAlertaTextView = findViewById(R.id.portada_descripcionMeteoAlertaTextView);

        Button verMeteoAlertaButton = findViewById(R.id.portada_verMeteoAlertaButton);
        verMeteoAlertaButton.setOnClickListener(view -> verMeteoAlertaAction());

        this.meteoAlertaView = findViewById(R.id.portada_meteoAlertaView);

        this.descripcionNotaAlertaTextView = findViewById(R.id.portada_descripcionNotaAlertaTextView);

        Button verNotaAlertaButton = findViewById(R.id.portada_verNotaAlertaButton);
        verNotaAlertaButton.setOnClickListener(view -> verNotaAlertaAction());

        this.notaAlertaView = findViewById(R.id.portada_notaAlertaView);

        // Se marca que la aplicación ya se ha ejecutado una vez.
        compruebaGeolocalizacionPrimeraEjecucion();
    }

    /**
     * Clears the first-run flag on the first launch; later calls find it false and write nothing.
     * commit writes synchronously, so the flag is stored before onCreate continues.
     */
    private void compruebaGeolocalizacionPrimeraEjecucion() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(actividad);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (sharedPref.getBoolean("primeraEjecucion", true)) {
            editor.putBoolean("primeraEjecucion", false);
            editor.commit();
        }
    }

    /**
     * Returns at once if notifications are already allowed; otherwise asks through
     * PermissionHelper with a listener that ignores both the result and the rationale callback.
     */
    private void notificationsPermission() {
        if(PermissionHelper.isNotificationsPermissionGranted(this)) {
            return;
        }
        PermissionHelper.requestNotificationspermission(this, new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

            }
        }, false);
    }

    /**
     * Each provider check is guarded separately, and an exception counts as that provider being
     * off. The dialog appears only when both GPS and network location are off; for example, GPS
     * off with network on shows nothing.
     */
    public void checkLocationAndroidSystem() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if(!gps_enabled && !network_enabled) {
            // Si no están habilitadas también se muestra un cuadro de diálogo
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.geolocalizacion_no_habilitada));
            builder.setPositiveButton(getResources().getString(R.string.abrir_geolocalizacion), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Al seleccionar este botón se abren directamente los ajustes de usuario
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Two-button dialog; only the positive button leads to showsettings, and both buttons close
     * the dialog first.
     */
    public void openSettingsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Permisos de aplicación");
        builder.setMessage("Se necesitan permisos para el uso de esta aplicación. Por favor, habilítelos en la configuración de la aplicación.");

        builder.setPositiveButton("Ir a configuración", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showsettings();
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();     //Canceling for app settings
            }
        });

        builder.show();
    }

    //Open app settings
    public void showsettings(){
        // Opens this app's details page in system settings; the package URI scheme targets the
        // current package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Se eliminan todas las tareas pendientes.
        finalizarTareas();

        txtFecha.setText(GestionFechas.formateaFecha(Calendar.getInstance(), "EEEE dd MMMM", getResources().getConfiguration().locale));

        // Offline, the error panel is shown and no task starts, so refrescoManual and the spinners
        // are untouched here.
        if (!LlamarWebservice.checkInternet(this)) {
            // Si no hay Internet, no se hace la llamada al servidor.
            errorPrediccion();
            LlamarWebservice.snackbarMessage(this, lstFavoritos, null, true);
        } else {
            // The request is rebuilt on each call, so onConnected has one before asking for
            // updates; both interval and fastest interval are one second.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000L)
                    .setFastestInterval(1000L);
            tareaMuestraListaMunicipios = new MostrarListaMunicipiosTask();
            // Short-circuit: getLocation, which may also start connecting the client, runs only
            // when the user's geolocation preference allows it. With no fix the task runs with no
            // arguments and lists favourites only.
            if (GeolocalizationHelper.comprobarGeolocalizacionPreferenciasUsuario(this) && getLocation()) {
                // Only the integer part of each coordinate is passed, since splitting on the dot
                // keeps the text before it; for example, 40.4168 becomes "40" and -3.7038 becomes
                // "-3".
                tareaMuestraListaMunicipios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(numLatitud).split("\\.")[0], String.valueOf(numLongitud).split("\\.")[0]);
                unaEjecucion = true;
            } else {
                tareaMuestraListaMunicipios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Alerts are checked on every online resume, independently of the list tasks, and run
            // in parallel on the thread pool.
            ejecutarComprobacionAlertasEspeciales();
        }
    }

    /**
     * Sets delegate before executing so the result has a receiver; a new task instance is made
     * each time because an AsyncTask can run only once.
     */
    private void ejecutarComprobacionAlertasEspeciales() {
        this.comprobarAlertasEspecialesTask = new ComprobarAlertasEspecialesTask(this);
        this.comprobarAlertasEspecialesTask.delegate = this;
        this.comprobarAlertasEspecialesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finalizarTareas();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels all three tasks so none updates the views of a screen no longer visible.
        finalizarTareas();
        // Cancelled tasks run no onPostExecute, so a manual refresh they were doing ends here.
        refrescoManual = false;
        swipeLayout.setRefreshing(false);
        swipeLayout2.setRefreshing(false);
    }

    /**
     * Cancels only tasks in RUNNING state; one still PENDING in the executor queue is left alone.
     * cancel(true) also interrupts the worker thread, and the background loops check isCancelled
     * to stop early.
     */
    private void finalizarTareas() {
        try {
            if (tareaMuestraListaMunicipios != null && tareaMuestraListaMunicipios.getStatus() == AsyncTask.Status.RUNNING) {
                tareaMuestraListaMunicipios.cancel(true);
            }
            if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
                tareaDescargaPrediccion.cancel(true);
            }

            if (this.comprobarAlertasEspecialesTask != null && this.comprobarAlertasEspecialesTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.comprobarAlertasEspecialesTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases location updates and the connection only if still connected; the location
        // callbacks usually disconnect earlier.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRefresh() {
        // Si ya está ejecutándose una acción de refresco, se ignora la nueva petición.
        if (this.refrescoManual) {
            return;
        }

        finalizarTareas();

        if (!LlamarWebservice.checkInternet(this)) {
            // Si no hay Internet, no se hace la llamada al servidor.
            swipeLayout.setRefreshing(false);
            swipeLayout2.setRefreshing(false);
            errorPrediccion();
            LlamarWebservice.snackbarMessage(this, lstFavoritos, null, true);
        } else {

            this.refrescoManual = true;

            swipeLayout.setRefreshing(true);
            swipeLayout2.setRefreshing(true);
            txtFecha.setText(GestionFechas.formateaFecha(Calendar.getInstance(), "EEEE dd MMMM", getResources().getConfiguration().locale));
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(1000L)
                    .setFastestInterval(1000L);
            tareaMuestraListaMunicipios = new MostrarListaMunicipiosTask();
            if (GeolocalizationHelper.comprobarGeolocalizacionPreferenciasUsuario(this) && getLocation()) {
                tareaMuestraListaMunicipios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(numLatitud).split("\\.")[0], String.valueOf(numLongitud).split("\\.")[0]);
                unaEjecucion = true;
            } else {
                tareaMuestraListaMunicipios.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            ejecutarComprobacionAlertasEspeciales();
        }
    }

    /**
     * Hides the list and its empty view and shows the error panel; a later successful list build
     * reverses this.
     */
    public void errorPrediccion() {
        swipeLayout.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        swipeLayout2.setVisibility(View.VISIBLE);

        LlamarWebservice.snackbarMessage(actividad, swipeLayout2, actividad.getResources().getString(R.string.error_descargando_datos), true);
    }

    /**
     * Works in steps across calls. The first call builds and connects the client and returns
     * false, and a call while still connecting reconnects and returns false. Only a call with the
     * client connected reads the last known location. With Play services unavailable the client
     * stays null and every call returns false.
     */
    public boolean getLocation() {
        boolean rv = false;
        if (mGoogleApiClient == null) {
            if (checkPlayServices()) {
                buildGoogleApiClient();
                mGoogleApiClient.connect();
            }
        } else {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                try {
                    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // A null last location leaves the previous coordinates in place and returns
                    // false.
                    if (mLastLocation != null) {
                        numLatitud = mLastLocation.getLatitude();
                        numLongitud = mLastLocation.getLongitude();
                        rv = true;
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return rv;
    }

    /**
     * Great-circle distance in kilometres from the stored position to the given point, by the
     * haversine formula. With no stored position it returns infinity, so no municipality can beat
     * the starting value in recuperaMunicipioMasCercano.
     */
    public double getDistHaversine(double lat2, double lon2) {
        double distancia = Double.POSITIVE_INFINITY;
        double lat1;
        double lon1;

        if (numLongitud != null && numLatitud != null) {
            try {

                lat1 = numLatitud;
                lon1 = numLongitud;
                double R = 6371; // km

                // Differences and latitudes are converted to radians. Example: from 40.0,-3.0 to
                // 41.0,-3.0, dLat is about 0.017453, a about 0.0000762 and c about 0.017453,
                // giving roughly 111.2 km; identical points give 0.
                double dLat = (lat2 - lat1) * Math.PI / 180;
                double dLon = (lon2 - lon1) * Math.PI / 180;
                lat1 = lat1 * Math.PI / 180;
                lat2 = lat2 * Math.PI / 180;

                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(lat1) * Math.cos(lat2) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                distancia = R * c;
            } catch (RuntimeException e) {
                Log.e(TAG, "Error al calcular la distancia haversine.", e);
                // A failed calculation returns 0, which ranks that municipality as the nearest.
                distancia = 0;
            }
        }
        return distancia;
    }

    /**
     * Linear scan keeping the smallest distance; the strict comparison keeps the first of equally
     * distant entries. An empty list, or no stored position, returns null.
     */
    public BeanMunicipio recuperaMunicipioMasCercano(ArrayList<BeanMunicipio> listaMunicipios) {
        BeanMunicipio municipioCercano = null;
        double valorMasCercano = Double.POSITIVE_INFINITY;
        double resultado;
        for (BeanMunicipio municipio : listaMunicipios) {
            resultado = getDistHaversine(municipio.getNumLatitud(), municipio.getNumLongitud());
            if (resultado < valorMasCercano) {
                municipioCercano = municipio;
                valorMasCercano = resultado;
            }
        }
        return municipioCercano;
    }

    /**
     * Registers this activity for connection and failure callbacks; the client is built on the
     * application context and connected by getLocation.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Any result other than SUCCESS, including one the user could resolve, is treated as
     * unavailable.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        return resultCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void onLocationChanged(Location location) {
        finalizarTareas();
        onResume();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            if (LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                onResume();
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Downloads one forecast per municipality in the given list, the same list
     * MostrarListaMunicipiosTask built.
     */
    private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {
        private ArrayList<BeanMunicipio> _listaMunicipios;

        public RecuperaPrediccionMunicipioTask(ArrayList<BeanMunicipio> listaMunicipios) {
            super();
            this._listaMunicipios = listaMunicipios;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinners are shown for automatic loads too, not only for pulls.
            if (!swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(true);
            if (!swipeLayout2.isRefreshing())
                swipeLayout2.setRefreshing(true);
        }

        @Override
        protected synchronized Integer doInBackground(Void... voids) {
            try {
                if (isCancelled()) return 0;
                BeanPrediccionApp beanPrediccionApp;
                for (BeanMunicipio municipio : this._listaMunicipios) {
                    // The last argument is false during a manual pull and true otherwise.
                    beanPrediccionApp = LlamarWebservice.getPrediccionMunicipio(actividad.getApplicationContext(), municipio.get_id(), !refrescoManual);
                    if (isCancelled()) {
                        return 0;
                    } else {
                        municipio.setBeanPrediccionApp(beanPrediccionApp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            if (!isCancelled()) {
                if (resultado == 1) {
                    try {
                        // Forecasts are copied into adapter items by position only when the counts
                        // match; otherwise the adapter is just notified.
                        if (adaptador.getCount() == this._listaMunicipios.size()) {
                            BeanMunicipio muncipioPredicciones;
                            for (int index = 0; index < this._listaMunicipios.size(); index++) {
                                muncipioPredicciones = this._listaMunicipios.get(index);
                                adaptador.getItem(index).setBeanPrediccionApp(muncipioPredicciones.getBeanPrediccionApp());
                            }
                        }
                        adaptador.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e(TAG, "Error al generar listado de municipios y sus predicciones");
                        e.printStackTrace();
                        // A failure while updating the adapter shows the error panel, the same as
                        // a failed download.
                        errorPrediccion();
                    }
                } else {
                    errorPrediccion();
                }
            }

            // Cleared whether the task succeeded or failed, so the next pull is accepted. A
            // cancelled task does not get here; onStop clears it then.
            if (refrescoManual) {
                refrescoManual = false;
            }

            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            if (swipeLayout2.isRefreshing())
                swipeLayout2.setRefreshing(false);

        }

        /**
         * Returns the on-screen row view when the position is visible, else a new view from the
         * adapter. Example: first visible 5 with 4 children makes the last 8; position 7 returns
         * child 2, while position 10 asks the adapter with no view to reuse.
         */
        public View getViewByPosition(int pos, ListView listView) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }
    }

    /**
     * Builds the list to show: the nearest municipality when coordinates are given, then the
     * favourites. Returns 1 on success and -1 on cancellation or a lookup error.
     */
    private class MostrarListaMunicipiosTask extends AsyncTask<String, Void, Integer> {
        ArrayList<BeanMunicipio> listaMunicipios = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list per run, created on the UI thread before the background work fills it.
            listaMunicipios = new ArrayList<>();
        }

        @Override
        protected synchronized Integer doInBackground(String... latlong) {
            if (isCancelled()) return -1;
            ArrayList<BeanMunicipio> listaMunicipiosCercanos = null;

            BeanMunicipio municipioGeolocalizado = null;

            if (latlong != null && latlong.length > 0) {
                String latitud = latlong[0];
                String longitud = latlong[1];
                BeanMunicipio municipioObtenido;
                try {
                    // Candidates come from the truncated coordinates; recuperaMunicipioMasCercano
                    // then ranks them by exact distance from the stored position.
                    listaMunicipiosCercanos = BeanMunicipio.getMuncipiosCercanos(getApplicationContext(), latitud, longitud);
                } catch (AEMException e) {
                    Log.e(TAG, "AEMException->Error al obtener la lista de municipios");
                    e.printStackTrace();
                    return -1;
                }
                if (listaMunicipiosCercanos != null) {
                    BeanMunicipio municipioMasCercano = recuperaMunicipioMasCercano(listaMunicipiosCercanos);
                    if (municipioMasCercano != null) {
                        try {
                            // The nearest candidate is reloaded by id, and that record, marked as
                            // geolocated, goes first in the list.
                            municipioObtenido = BeanMunicipio.getMuncipioPorId(getApplicationContext(), municipioMasCercano.get_id());
                        } catch (AEMException e) {
                            Log.e(TAG, "AEMException->Error al obtener la lista de municipios");
                            e.printStackTrace();
                            return -1;
                        }
                        municipioGeolocalizado = municipioObtenido;
                        if (municipioObtenido != null) {
                            municipioObtenido.set_esGeolocalizado(true);
                            listaMunicipios.add(municipioObtenido);
                        }
                    }
                }
            }

            // Favourites follow the geolocated entry, and the adapter keeps that order.
            ArrayList<BeanMunicipio> listaFavoritos = FavoritosHelper.obtenerMunicipiosFavoritos(actividad.getApplicationContext());
            if (listaFavoritos.size() > 0) {
                // Se evita duplicar el municipio geolocalizado si también es favorito.
                if (municipioGeolocalizado != null) {
                    BeanMunicipio favorito;
                    // Only the first favourite with the same id is removed. municipioGeolocalizado is
                    // set even when the lookup by id returned null, and that case is guarded here.
                    for (int index = 0; index < listaFavoritos.size(); index++) {
                        favorito = listaFavoritos.get(index);
                        if (municipioGeolocalizado.get_id().equals(favorito.get_id())) {
                            listaFavoritos.remove(index);
                            break;
                        }
                    }
                }
                listaMunicipios.addAll(listaFavoritos);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Records whether RecuperaPrediccionMunicipioTask took over, since that task then ends
            // the manual refresh.
            boolean descargaIniciada = false;
            if (!isCancelled()) {
                if (resultado == 1) {
                    // Se pinta la lista.
                    swipeLayout2.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    // An empty result still shows the list area, and the empty view covers it once
                    // an existing adapter is emptied. No prediction download starts in that case.
                    if (listaMunicipios != null && listaMunicipios.size() > 0) {
                        descargaIniciada = true;
                        // The first build creates the adapter over this task's list; later builds
                        // replace the adapter contents in place, so adaptador keeps pointing at
                        // the list view's adapter.
                        if (lstFavoritos.getAdapter() == null) {
                            adaptador = new LocalidadAdapter(actividad, listaMunicipios);
                            lstFavoritos.setAdapter(adaptador);
                        } else {
                            adaptador.clear();
                            adaptador.addAll(listaMunicipios);
                            adaptador.notifyDataSetChanged();
                        }
                        // The forecast task gets this list, and its onPostExecute compares the
                        // list's size with the adapter count.
                        tareaDescargaPrediccion = new RecuperaPrediccionMunicipioTask(listaMunicipios);
                        tareaDescargaPrediccion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (adaptador != null) {
                        adaptador.clear();
                    }
                } else {
                    if (resultado == 0) {
                        LlamarWebservice.snackbarMessage(actividad, swipeLayout, "La geolocalización solo funciona dentro de España", true);
                    } else {
                        errorPrediccion();
                    }
                }
            }

            // When no forecast download started, a pull ends here; otherwise
            // RecuperaPrediccionMunicipioTask clears the flag and the spinners.
            if (refrescoManual && !descargaIniciada) {
                refrescoManual = false;
                swipeLayout.setRefreshing(false);
                swipeLayout2.setRefreshing(false);
            }

        }
    }

    /**
     * Opens the notice's full URL in whatever app handles ACTION_VIEW; does nothing while no
     * alerts or no notice are loaded.
     */
    private void verMeteoAlertaAction() {
        if (this.alertasEspeciales != null && this.alertasEspeciales.getAviso() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.alertasEspeciales.getAviso().getUrlCompleta(this)));
            startActivity(intent);
        }
    }

    /**
     * Same as verMeteoAlertaAction, but for the note.
     */
    private void verNotaAlertaAction() {
        if (this.alertasEspeciales != null && this.alertasEspeciales.getNota() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.alertasEspeciales.getNota().getUrlCompleta(this)));
            startActivity(intent);
        }
    }

    /**
     * The notice and note banners are shown or hidden independently; for example, a result with
     * only a note shows the note banner and hides the notice banner.
     */
    private void mostrarAlertasEspeciales() {
        if (this.alertasEspeciales == null) {
            this.meteoAlertaView.setVisibility(View.GONE);
            this.notaAlertaView.setVisibility(View.GONE);
        } else {
            if (this.alertasEspeciales.getAviso() != null) {
                this.descripcionMeteoAlertaTextView.setText(this.alertasEspeciales.getAviso().getDescripcion());
                this.meteoAlertaView.setVisibility(View.VISIBLE);
            } else {
                this.meteoAlertaView.setVisibility(View.GONE);
            }

            if (this.alertasEspeciales.getNota() != null) {
                this.descripcionNotaAlertaTextView.setText(this.alertasEspeciales.getNota().getDescripcion());
                this.notaAlertaView.setVisibility(View.VISIBLE);
            } else {
                this.notaAlertaView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void processFinishComprobarAlertasEspecialesAsyncTask(AlertasEspeciales alertas) {
        this.alertasEspeciales = alertas;

        mostrarAlertasEspeciales();
    }
}
