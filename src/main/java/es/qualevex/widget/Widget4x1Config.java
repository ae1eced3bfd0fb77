/*
 * Configures one home-screen widget: it reads the widget id from the launching intent, loads that
 * widget's stored location and colour through WidgetPreferencesManager, and lets the user either
 * tick geolocation or search a municipality by name, and pick a colour. Ticking geolocation runs
 * through a preference flag, a background-location permission request and a check of the device's
 * location providers. Typing more than two characters starts a background cursor query whose
 * adapter is then refiltered on later keystrokes. Picking a row sets idLocalidad. OK stores the
 * choice, broadcasts ACTION_APPWIDGET_UPDATE to every widget of the Widget4x1QUALEVEX provider and
 * returns RESULT_OK with the widget id. The "GeolocalizacionBack" default preference is shared
 * state: the checkbox, the dialogs and the permission callback write it, and the OK path reads it
 * through comprobarGeolocalizacion.
 */
package es.qualevex.widget;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import afzkl.development.colorpickerview.view.ColorPanelView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.R;
import es.qualevex.adapters.WidgetLocalidadCursorAdapter;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.PermissionHelper;
import es.qualevex.exceptions.AEMException;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * All listeners and the inner task run against this activity's fields, so UI state such as
 * checkbox ticks and list visibility is also the state that the OK button later reads.
 */
public class Widget4x1Config extends AppCompatActivity {

    private static final String TAG = "Widget";

    Context context;
    /**
     * Id of the widget being configured. It keys every WidgetPreferencesManager read and write and
     * is sent back in the result intent.
     */
    int appWidgetId;
    AppWidgetManager appWidgetManager;
    /**
     * Colour as an ARGB int. It starts from the semi-transparent resource, is replaced by a stored
     * value if one exists, and is replaced again by the colour dialog; only continuarConfig
     * persists it.
     */
    private int colorFondo;
    private ColorPanelView mColorPanelView;

    /**
     * Non-null only while a search result list is attached. While it is set, the text watcher
     * refilters it instead of starting another task; a row click or text of two characters or
     * fewer resets it to null.
     */
    private WidgetLocalidadCursorAdapter dataAdapter = null;
    /**
     * Created lazily on the first search longer than two characters, so Cancel and continuarConfig
     * check it for null before closing it.
     */
    private MunicipiosDbAdapter dbHelper;
    private EditText myFilter;
    private CheckBox checkbox;
    private ListView listView;

    /**
     * Stays null until a stored municipality loads or a list row is clicked; OK with the checkbox
     * unticked refuses to save while it is null.
     */
    private String idLocalidad = null;

    //Variables para indicar la finalización de las tareas asíncronas.
    private boolean busquedaIniciada = false;
    /**
     * busquedaIniciada is true from the moment a task starts until the text shrinks to two
     * characters or fewer, or a row is clicked. busquedaFinalizada blocks exactly one search, the
     * one the picked name would trigger when it is written back into the box.
     */
    private boolean busquedaFinalizada = false;

    /**
     * Latest search task started; an older one is cancelled before this is reassigned.
     */
    MostrarTodosMunicipiosTask tareaMuestraMunicipios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = Widget4x1Config.this;

        String temaActivo = GestionFechas.estilosCSS_GestionCambioEstacional(Calendar.getInstance());
        // The theme name comes from the date, as "AppTheme." plus the season style. It is applied
        // before setContentView, so the inflated views take it.
        int idStyle = getResources().getIdentifier("AppTheme." + temaActivo, "style", getPackageName());
        setTheme(idStyle);
        setContentView(R.layout.widgetconfig);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar, which installs the toolbar as the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        Button okButton = findViewById(R.id.okButton);
        Button cancelButton = findViewById(R.id.cancelButton);

        // Default colour used when nothing has been stored for this widget.
        colorFondo = getResources().getColor(R.color.fondo_contenido_semitransparente);

        if (extras != null) {
            // INVALID_APPWIDGET_ID is the fallback when the bundle exists but lacks the extra.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else { finish(); }

        appWidgetManager = AppWidgetManager.getInstance(context);

        listView = findViewById(R.id.listView1);
        myFilter = findViewById(R.id.myFilter);
        checkbox = findViewById(R.id.checkBox1);

        // Stored values can carry a suffix after '-'. Only the part before the first '-' is used,
        // so "geolocalizar-geolocalizar" yields "geolocalizar"; split always returns at least one
        // element, so index 0 exists.
        String localidadGuardada = WidgetPreferencesManager.cargarIdLocalidad(context, appWidgetId);
        String localidadID = localidadGuardada.split("-")[0];
        // A widget already set to geolocation reopens with the box ticked and the search hidden.
        if (localidadID!= null && localidadID.equals("geolocalizar")) {

            checkbox.setChecked(true);
            myFilter.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        else if (localidadID!= null && (localidadID.equals(context.getString(R.string.localizando)) || localidadID.equals(context.getString(R.string.noubicacion)) || localidadID.equals(context.getString(R.string.localidad)))){
            // Valores de marcador: no hay municipio que cargar
        }
        else if (localidadID!= null){
            try {
                // If the lookup throws, the error is only logged and idLocalidad stays null, so
                // the user must search again before OK accepts.
                BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(context, localidadID);
                // Set before the text watcher is attached further down, so loading the saved name
                // does not start a search.
                myFilter.setText(municipio.get_nombre(), TextView.BufferType.EDITABLE);
                idLocalidad = localidadID;
            } catch (Exception e) {
                Log.e(TAG, "Error obteniendo municipio");
            }

        }

        // Ticking hides the search and asks for background location through showConfirmGPS;
        // unticking shows the search again and records that geolocation is off.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {
                    myFilter.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    // Esconde el teclado por si se ha levantado en la caja de texto
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);
                    showConfirmGPS();
                }
                else
                {
                    myFilter.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("GeolocalizacionBack", false);
                    // commit writes synchronously, so a following comprobarGeolocalizacion on OK
                    // already sees false.
                    editor.commit();
                }
            }
        });

        String colorStr = WidgetPreferencesManager.cargarColor(context, appWidgetId);

        // The stored colour is the decimal form of the int, so it may be negative; "-16777216"
        // parses to 0xFF000000, opaque black. A value equal to the placeholder resource string
        // means nothing has been stored, and the default stays.
        if (!colorStr.equals(context.getString(R.string.color))) {
            colorFondo = Integer.parseInt(colorStr);
        }

        //listener para el boton Ok
        okButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                // With geolocation ticked, OK walks a chain: preference flag, then background
                // permission, then an enabled provider. Each failed step shows its own prompt
                // instead of saving; only when all pass is "geolocalizar-geolocalizar" stored and
                // the configuration finished.
                if (checkbox.isChecked()){
                    if ( !comprobarGeolocalizacion()) {
                        showConfirmGPS();
                    } else {
                        if (!PermissionHelper.isLocalizationBackgroundPermissionGrantedB(context)) {
                            multiplePermissions();
                        } else {
                            // checkIfGPSEnabledAndroidSystem is checked first;
                            // checkLocationAndroidSystem then shows its dialog only when neither
                            // GPS nor network is enabled.
                            if (!checkIfGPSEnabledAndroidSystem(context)) {
                                checkLocationAndroidSystem();
                            } else {
                                WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar-geolocalizar");
                                WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                                continuarConfig();
                            }
                        }
                    }
                }
                else{
                    // Manual path: the typed text alone is not enough, a row must have been picked
                    // or a saved municipality loaded.
                    if (idLocalidad == null){
                        Toast toast = Toast.makeText(getApplicationContext(), "Introduzca localidad", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else{
                        WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, idLocalidad);
                        continuarConfig();
                    }
                }
            }
        });


        //listener para el boton Cancel
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Null when no search was ever started.
                if (dbHelper != null) {
                    dbHelper.close();
                }
                finish();
            }
        });

        mColorPanelView = findViewById(R.id.color_panel);

        // Shows the stored or default colour before any edit.
        mColorPanelView.setColor(colorFondo);

        mColorPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickColorPickerDialog();
            }
        });

        TextView textoParaColor = findViewById(R.id.textView1);
        // The label opens the same dialog as the colour panel.
        textoParaColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickColorPickerDialog();
            }
        });



        myFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();

                //Comprobación para la lanzar la búsqueda solo si el tamaño de la
                //cadena introducida en el argumento es superior a 2.
                if((str.length() > 2) && !busquedaFinalizada) {

                    // Created on the main thread here and then used by the task's worker thread
                    // and by filter queries.
                    if(dbHelper == null) dbHelper = new MunicipiosDbAdapter(context);

                    //Si el dataAdapter no se ha creado se usa la tarea asíncrona, si no se usa
                    //el filtro del dataAdapter para refrescar el ListView.
                    if(dataAdapter == null) {

                        // A search still running for earlier text is cancelled, so only the
                        // latest one attaches its list.
                        if(tareaMuestraMunicipios != null) tareaMuestraMunicipios.cancel(false);
                        // Set before execute, so the shrink branch below always finds a non-null
                        // task to cancel.
                        busquedaIniciada = true;
                        tareaMuestraMunicipios = new MostrarTodosMunicipiosTask(appWidgetId);
                        tareaMuestraMunicipios.execute(s.toString().trim());

                    } else {

                        // The filter calls the FilterQueryProvider set in the task on a worker
                        // thread and swaps the new cursor into the adapter.
                        dataAdapter.getFilter().filter(s.toString().trim());

                    } // if(dataAdapter == null) { } else {



                } else {

                    //Si la búsqueda se ha iniciado, y la cadena introducida es menor o igual a 2
                    //se pone busquedaIniciada = false, se pone dataAdapter = null y se pone
                    //el adaptador = null.
                    if(busquedaIniciada && (str.length() <= 2)) {

                        busquedaIniciada = false;
                        dataAdapter = null;
                        // Cancelling stops an unfinished task from attaching its list after the
                        // text became too short.
                        tareaMuestraMunicipios.cancel(false);
                        // dataAdapter is null here, so this empties the list.
                        listView.setAdapter(dataAdapter);

                    } else {

                        //En otro caso se pone busquedaFinalizada = false.
                        busquedaFinalizada = false;

                    } //if(busquedaIniciada && (str.length() <= 2)) {

                } // if((str.length() > 2) && !busquedaFinalizada) {

            } // public void onTextChanged(CharSequence s, int start, int before, int count) {

            @Override
            public void afterTextChanged(Editable s) { }

        });

        // Keeps the filter from taking focus when the screen opens.
        myFilter.clearFocus();

    }

    /**
     * Persists the colour, refreshes every widget of the provider, returns the id and closes the
     * activity. setResult must come before finish so the widget host receives RESULT_OK for this
     * id.
     */
    public void continuarConfig(){
        // guardo el color
        WidgetPreferencesManager.guardarColor(context, appWidgetId, colorFondo);

        // Broadcast an update to all widgets of this provider
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
                context);

        ComponentName cnAppWidgetProvider = new ComponentName(
                context.getPackageName(),
                Widget4x1QUALEVEX.class.getName());
        Intent intent = new Intent(context, Widget4x1QUALEVEX.class);
        // The ids come from the manager, so the broadcast covers every placed 4x1 widget, this one
        // included, not only the one being configured.
        int[] appWidgetIDs = appWidgetManager. getAppWidgetIds(cnAppWidgetProvider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs);

        context.sendBroadcast(intent);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        if (dbHelper != null) {
            dbHelper.close();
        }

        finish();
    }

    /**
     * Without background permission it shows a non-cancelable explanation: Continue leads to the
     * permission request, and Not now unticks the box and brings the search back. With permission
     * already granted it only records the flag and keeps the box ticked.
     */
    public void showConfirmGPS() {

        if (!PermissionHelper.isLocalizationBackgroundPermissionGrantedB(context)) {

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.alertDialog_location_titulo_background))
                    .setMessage(Html.fromHtml(context.getString(R.string.alertDialog_location_background_mensaje_new)))
                    .setPositiveButton(getString(R.string.alertDialog_location_continuar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    multiplePermissions();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.alertDialog_location_ahoraNo),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("GeolocalizacionBack", false);
                                    editor.commit();

                                    checkbox.setChecked(false);
                                    myFilter.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }).show();

            // The message view exists only after show(), and setting LinkMovementMethod makes the
            // links in the HTML message respond to taps.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());

        } else {

            //correcto
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("GeolocalizacionBack", true);
            editor.commit();

            checkbox.setChecked(true);
        }

    }

    /**
     * Method to check if GPS is enabled by Android System
     *
     * @return true if the gps or network provider is enabled
     */
    public static boolean checkIfGPSEnabledAndroidSystem(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Tarea asíncrona que busca los municipios por nombre y los muestra en la lista
     *
     */
    private class MostrarTodosMunicipiosTask extends AsyncTask<String, Void, Integer> {

        int appWidgetId;
        /**
         * Built in doInBackground and handed to the shared dataAdapter field only on the main
         * thread.
         */
        WidgetLocalidadCursorAdapter adaptador;

        public MostrarTodosMunicipiosTask(int appWidgetId){
            super();
            this.appWidgetId = appWidgetId;
        }

        //Metodo principal del proceso, búsqueda de las localidades por nombre.
        @Override
        protected Integer doInBackground(String... args) {

            //Pasamos el nombre de la ciudad introducida al metodo de búsqueda
            String nombreCiudad = args[0].trim();

            //Obtenemos el cursor de resultados.
            Cursor cursor = dbHelper.fetchLocalidadesConProvinciaPorNombre(nombreCiudad);

            // Columns map to views by position: NOMBRE fills textViewCiudad and CAPITAL fills
            // textViewProvincia.
            String[] listaNombreColumnas = {"NOMBRE", "CAPITAL"};
            int[] listaIdsXmlCampos = {R.id.textViewCiudad, R.id.textViewProvincia};

            // Kept in the task; it becomes the shared dataAdapter only in onPostExecute, on the
            // main thread.
            adaptador = new WidgetLocalidadCursorAdapter(
                    context,R.layout.widget_prediccion_main_list_loc_layout , cursor, listaNombreColumnas, listaIdsXmlCampos, 0, null);

            //Anadir filterQueryProvider al dataAdapter con el nuevo cursor.
            adaptador.setFilterQueryProvider(new FilterQueryProvider() {

                @Override
                public Cursor runQuery(CharSequence nombreCiudad) {

                    // Runs for each later filter() call from the text watcher, querying with the
                    // new text.
                    return dbHelper.fetchLocalidadesConProvinciaPorNombre(nombreCiudad.toString());
                }
            });

            // Always 1; onPostExecute attaches the list only for this value.
            return 1;

        }

        @Override
        protected void onPostExecute(Integer resultado) {

            // A task cancelled after newer text arrived must not replace the list with stale
            // results.
            if(!isCancelled()) {
                if(resultado == 1) {

                    // Publishing the adapter switches the text watcher from starting tasks to
                    // refiltering.
                    dataAdapter = adaptador;
                    listView.setAdapter(dataAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                            // Obtenemos el cursor y la posición del cursor.
                            Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                            busquedaIniciada = false;
                            dataAdapter = null;

                            // Clearing the text fires the watcher with empty text;
                            // busquedaIniciada is already false, so it only resets
                            // busquedaFinalizada.
                            if(myFilter.length() > 0) myFilter.getText().clear();

                            myFilter.clearFocus();
                            listView.setAdapter(null);

                            // Must come after the clear and before setText: the picked name
                            // written back then hits this flag, skips the search and resets it, so
                            // the next user edit searches normally.
                            busquedaFinalizada = true;

                            //Se pasa el foco al layout de búsqueda.
                            findViewById(R.id.layoutBusqueda).requestFocus();
                            // id de la ciudad
                            idLocalidad = cursor.getString(cursor.getColumnIndex("ID"));
                            // Nombre de la ciudad
                            String Nombre = cursor.getString(cursor.getColumnIndex("NOMBRE"));
                            // Runs the text watcher, which starts no search because
                            // busquedaFinalizada is true.
                            myFilter.setText(Nombre);

                            // Closes the keyboard left open by typing the search.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);

                        }
                    });

                } //if(resultado == 1) {
            } // if(!isCancelled()) {
        } //protected void onPostExecute(Integer resultado) {
    } //private class MostrarTodosMunicipiosTask extends AsyncTask<String, Void, Integer> {


    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity; it has
     * to happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Opens the picker at the current colour with the alpha slider shown, so translucent
     * backgrounds can be chosen. OK updates the field and the preview panel only; Cancel changes
     * nothing.
     */
    public void onClickColorPickerDialog(){

        int iniciaColor = colorFondo;

        Log.d("mColorPicker", "initial value:" + iniciaColor);

        final ColorPickerDialog colorDialog;

        colorDialog = new ColorPickerDialog(this, iniciaColor);

        colorDialog.setAlphaSliderVisible(true);
        colorDialog.setTitle("Seleccione color de fondo");

        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        colorFondo = colorDialog.getColor();
                        mColorPanelView.setColor(colorFondo);
                    }
                });

        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        colorDialog.show();
    }

    /**
     * Copia un fichero del directorio assets/ de la aplicación al directorio destino.
     * @param fileName (nombre del fichero a copiar)
     * @param destDir (directorio destino)
     * @throws IOException
     * @throws AEMException exception
     */
    protected void copy(String fileName, String destDir) throws IOException, AEMException {

        InputStream in;
        OutputStream out;
        File dir;
        boolean existe = true;
        byte[] buf;
        int sz;

        dir = new File(destDir);
        if (!dir.exists())
            existe = dir.mkdir();
        if (existe == false){
            throw new AEMException("Error al ejecutar mkDir ("+destDir+")");
        }
        in = getAssets().open("data/"+fileName);
        // The path is plain concatenation, so destDir needs its trailing separator: "/dir/" and
        // "x.db" give "/dir/x.db".
        out = new FileOutputStream(destDir+fileName);
        buf = new byte[1024];
        while((sz = in.read(buf)) > 0){
            out.write(buf, 0, sz);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Copia la bbdd del directorio assets/ al directorio al uso de la aplicación
     */
    protected void copiarBBDD() {

        String DBFname= null;
        String DBFpath= null;
        Resources resources = getResources();
        DBFname=resources.getString(R.string.DATABASE_NAME);
        DBFpath=resources.getString(R.string.DATABASE_PATH);

        try {
            // Copio fichero a data (bd)
            copy(DBFname, DBFpath);

        } catch (IOException e) {

            Log.e(TAG, "IOException--> Error al copiar y/o inicializar la BBDD. ");
            e.printStackTrace();

        } catch (AEMException e) {
            Log.e(TAG, "Error al copiar la BBDD", e);
        }

    }

    /**
     * Requests background location through PermissionHelper and decides the outcome from the
     * report: granted ticks the box and hides the search, denied unticks and shows it. When the
     * denial looks permanent, it also opens this app's settings page.
     */
    public void multiplePermissions() {
        PermissionHelper.requestBackgroundLocationpermissions(this, new MultiplePermissionsListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report != null) {
                    boolean permisodenegadoLocation = false;
                    // Which denial counts depends on the API level. On API 28, only a denied fine
                    // or coarse permission sets the flag; from Q on, only
                    // ACCESS_BACKGROUND_LOCATION does.
                    if (!report.areAllPermissionsGranted()) {
                        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                                if (response.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION) || response.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    permisodenegadoLocation = true;
                                }
                            } else {
                                if (response.getPermissionName().equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                    permisodenegadoLocation = true;
                                }
                            }
                        }
                    }
                    if (!permisodenegadoLocation) {

                        //correcto

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("GeolocalizacionBack", true);
                        editor.commit();

                        //Establezco el check en grafica
                        checkbox.setChecked(true);
                        // oculto la lista
                        myFilter.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);

                    } else {
                        // The value stays true below M, where the rationale API is not called, so
                        // the settings page is not opened there.
                        boolean mostrar = true;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                mostrar = shouldShowRequestPermissionRationale(
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                        && shouldShowRequestPermissionRationale(
                                        Manifest.permission.ACCESS_COARSE_LOCATION);
                            else
                                mostrar = shouldShowRequestPermissionRationale(
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            // From R on, it is forced to false, so every denial there leads to the
                            // settings page.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                mostrar = false;
                        }
                        if (!mostrar) {
                            //Con android 23+ chequeo si ya ha sido denegado permanentemente
                            //Ha denegado permanentemente, la intent abrirá PermissionsSettings para dar permisos

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("GeolocalizacionBack", false);
                            editor.commit();

                            //deshabilito el checkbox
                            checkbox.setChecked(false);
                            // muestro la lista
                            myFilter.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);

                            // Opens the system details page for this package, where the user can
                            // grant the permission by hand.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    Widget4x1Config.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);


                        } else {

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("GeolocalizacionBack", false);
                            editor.commit();

                            //deshabilito el checkbox
                            checkbox.setChecked(false);
                            // muestro la lista
                            myFilter.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null report is treated as a denial.
                    checkbox.setChecked(false);
                    // muestro la lista
                    myFilter.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                // Continues the request without showing a custom rationale first.
                token.continuePermissionRequest();
            }
        }, false);
    }

    /**
     * Method to check if GPS is enabled by Android System
     */
    public void checkLocationAndroidSystem() {

        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(this.getResources().getString(R.string.geolocalizacion_no_habilitada));
            dialog.setPositiveButton(this.getResources().getString(R.string.abrir_geolocalizacion), new DialogInterface.OnClickListener() {
                @Override

                public void onClick(DialogInterface dialogInterface, int which) {


                    // Geolocation is saved even though location is still off, and the
                    // configuration ends.
                    WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar-geolocalizar");
                    WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                    continuarConfig();

                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Still launches after continuarConfig has called finish(), because finish
                    // does not stop this method.
                    startActivity(myIntent);

                }
            });
            dialog.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar-geolocalizar");
                    WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                    continuarConfig();
                }
            });
            dialog.show();
        }

    }

    /**
     * Recupera preferencia de activar o desactivar el Gps (localizacion GPS)
     * Por defecto esta desactivado
     */
    public boolean comprobarGeolocalizacion() {
        boolean activa = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Leo de las preferencias
        activa = settings.getBoolean("GeolocalizacionBack", false);

        return activa;
    }


}
