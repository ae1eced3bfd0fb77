/*
 * Lets the user set up one home-screen widget instance, either to follow the device location or to
 * show a municipality found by typing its name, and to pick a background color. The widget id
 * arrives in the launch intent, and the saved locality and color for that id are read from
 * WidgetPreferencesManager to preset the screen. A name search starts MostrarTodosMunicipiosTask,
 * which builds a cursor adapter in the background; later keystrokes only filter that adapter. The
 * geolocation choice is held in the shared preference "GeolocalizacionBack", which the checkbox,
 * showConfirmGPS and multiplePermissions keep in step and which the OK handler reads through
 * comprobarGeolocalizacion. On OK, the locality and color are saved, every WidgetQUALEVEX instance
 * is asked to update, and RESULT_OK is returned.
 */
package es.qualevex.widget;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import afzkl.development.colorpickerview.view.ColorPanelView;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public class WidgetConfig extends AppCompatActivity {

    /**
     * Tag used for error logging in this activity.
     */
    private static final String TAG = "Widget";
    /**
     * Id of the widget being configured; it keys every value read from or written to
     * WidgetPreferencesManager, and it falls back to INVALID_APPWIDGET_ID when the extra is
     * absent.
     */
    int appWidgetId;
    Context context;
    AppWidgetManager appWidgetManager;
    private MunicipiosDbAdapter dbHelper;
    private WidgetLocalidadCursorAdapter dataAdapter;
    private ListView listView;
    private CheckBox checkbox;
    private ColorPanelView mColorPanelView;
    /**
     * ARGB background color: the resource default, replaced by a saved value in onCreate and by
     * the picker, and written to preferences only in continuarConfig.
     */
    private int colorFondo;
    /**
     * Id of the chosen municipality; it stays null until a row is picked or a saved id is
     * restored, and OK refuses to save a fixed locality while it is null.
     */
    private String idLocalidad = null;
    /**
     * Most recent search task, kept so that a newer search or a shortened text can cancel it.
     */
    MostrarTodosMunicipiosTask tareaMuestraMunicipios;
    /**
     * True from the start of a search until the text drops to two characters or fewer, or until a
     * row is picked.
     */
    private boolean busquedaIniciada = false;
    /**
     * Set just after a row is picked so that writing the chosen name into the filter does not
     * start a new search; the next text change clears it again.
     */
    private boolean busquedaFinalizada = false;
    private EditText myFilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // CAMBIAMOS EL STYLE DE LA ACTIVITY DEPENDIENDO DE LA EPOCA (antes de inflar la vista).
        String estiloActual = GestionFechas.estilosCSS_GestionCambioEstacional(Calendar.getInstance());
        // The style is looked up by name, "AppTheme." plus the seasonal suffix, and must be set
        // before setContentView so the inflated views use it.
        setTheme(context.getResources().getIdentifier("AppTheme." + estiloActual, "style", context.getPackageName()));
        setContentView(R.layout.widgetconfig);
        Toolbar tbMenu = findViewById(R.id.toolbar);
        this.setSupportActionBar(tbMenu);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        // TOOLBAR FIN

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        final Button okButton = findViewById(R.id.okButton);
        final Button cancelButton = findViewById(R.id.cancelButton);
        colorFondo = getResources().getColor(R.color.fondo_contenido_semitransparente);

        // finish() does not return from onCreate, so the setup below still runs when the intent
        // has no extras.
        if (extras != null) {

            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            finish();
        }

        appWidgetManager = AppWidgetManager.getInstance(context);

        listView = findViewById(R.id.listView1);
        myFilter = findViewById(R.id.myFilter);
        checkbox = findViewById(R.id.checkBox1);

        // A saved locality has the form "id-suffix" and only the part before the first '-' is
        // used; for example, "geolocalizar-geolocalizar" gives "geolocalizar".
        String localidadGuardada = WidgetPreferencesManager.cargarIdLocalidad(context, appWidgetId);
        String[] partesLocalidad = localidadGuardada.split("-");
        String localidadID = partesLocalidad[0];

        if ((localidadID != null) && (localidadID.equals("geolocalizar"))) {
            checkbox.setChecked(true);
            myFilter.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            // The three resource strings are placeholders rather than municipality ids, so only a
            // real id is looked up in the database.
            if ((localidadID != null) && (!localidadID.equals(getString(R.string.localizando))) && (!localidadID.equals(getString(R.string.noubicacion))) && (!localidadID.equals(getString(R.string.localidad)))) {
                try {
                    BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(context, localidadID);
                    // The name is written before the TextWatcher is attached below, so restoring
                    // it does not trigger a search.
                    myFilter.setText(municipio.get_nombre(), TextView.BufferType.EDITABLE);
                    idLocalidad = localidadID;
                } catch (Exception e) {
                    Log.e(TAG, "Error obteniendo municipio");
                }
            }
        }
        // Checking the box hides the search UI and starts the permission confirmation; unchecking
        // it shows the search again and clears the background-geolocation flag.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkbox.isChecked()) {
                    myFilter.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);
                    showConfirmGPS();
                } else {
                    myFilter.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    // TENEMOS QUE ELIMINAR EL ACCESO A LA GEOLOCALIZACIÓN
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("GeolocalizacionBack", false);
                    editor.commit();
                }
            }
        });
        // si sigue con su color, no se lo cambiamos
        String colorString = WidgetPreferencesManager.cargarColor(context, appWidgetId);
        // Any value other than the placeholder string is parsed as a decimal color int; for
        // example, "-16777216" gives 0xFF000000, opaque black.
        if (!colorString.equals(context.getString(R.string.color))) {
            colorFondo = Integer.parseInt(colorString);
        }
        // In geolocation mode OK needs three things in order: the stored flag, which reopens the
        // confirmation if missing; the background-location permission, which is requested if
        // missing; and an enabled location provider. Without geolocation, it needs a picked
        // idLocalidad.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean nuevaIntroducida = false;
                if (checkbox.isChecked()) {
                    // comprobamos que ahora tengamos el gps activaso
                    if (!comprobarGeolocalizacion()) {
                        showConfirmGPS();
                        return;
                    }
                    if (!PermissionHelper.isLocalizationBackgroundPermissionGrantedB(context)) {
                        multiplePermissions();
                        return;
                    }

                    if (WidgetConfig.checkIfGPSEnabledAndroidSystem(context)) {
                        WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar" + "-" + "geolocalizar");
                        // también por si estaba previamente con municipio guardado
                        WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                        continuarConfig();
                    } else {
                        // checkLocationAndroidSystem shows its dialog only when both the GPS and
                        // network providers report disabled; otherwise this click has no further
                        // effect.
                        checkLocationAndroidSystem();
                    }


                } else {
                    if (idLocalidad == null) {
                        Toast.makeText(getApplicationContext(), "Introduzca localidad",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, idLocalidad);
                    continuarConfig();
                }
            }
        });


        // Cancel finishes without calling setResult, so the host receives the activity's default
        // RESULT_CANCELED.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dbHelper != null) {
                    dbHelper.close();
                }

                finish();
            }
        });

        // The panel shows the current colorFondo, and tapping either the panel or the label below
        // opens the picker.
        mColorPanelView = findViewById(R.id.color_panel);
        mColorPanelView.setColor(colorFondo);


        mColorPanelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickColorPickerDialog();
            }
        });

        TextView textViewColorFondo = findViewById(R.id.textView1);
        textViewColorFondo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickColorPickerDialog();
            }
        });


        // Searching starts at three trimmed characters. For example, "Ma" does nothing, "Mad"
        // launches the background task, and "Madr" then filters the adapter that task installed.
        // Going back to two characters or fewer cancels the task and empties the list.
        myFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String textoBuscar = s.toString().trim();

                if (textoBuscar.length() > 2 && !busquedaFinalizada) {
                    if (dbHelper == null) {
                        dbHelper = new MunicipiosDbAdapter(context);
                    }

                    // While the first task is still running, dataAdapter is still null, so each
                    // new keystroke cancels it and starts another task with the longer text.
                    if (dataAdapter == null) {
                        // A search still running for earlier text is cancelled, so only the latest
                        // one attaches its list.
                        if (tareaMuestraMunicipios != null) {
                            tareaMuestraMunicipios.cancel(false);
                        }
                        busquedaIniciada = true;
                        tareaMuestraMunicipios = new MostrarTodosMunicipiosTask(appWidgetId);
                        tareaMuestraMunicipios.execute(s.toString().trim());
                    } else {
                        // The filter reruns fetchLocalidadesConProvinciaPorNombre through the
                        // FilterQueryProvider set in the task.
                        dataAdapter.getFilter().filter(s.toString().trim());
                    }
                } else {

                    // Clearing the text after a search resets the search state; any other
                    // short-text change only clears busquedaFinalizada.
                    if (busquedaIniciada && (textoBuscar.length() <= 2)) {
                        busquedaIniciada = false;
                        dataAdapter = null;
                        tareaMuestraMunicipios.cancel(false);

                        listView.setAdapter(null);
                        if (dbHelper != null) {
                        }
                    } else {
                        busquedaFinalizada = false;
                    }
                }

            }
        });
        // Removes focus from the filter so the keyboard is not raised on opening.
        myFilter.clearFocus();

    }

    /**
     * Saves the color here, while the caller saves the locality first. It then broadcasts the
     * update, sets RESULT_OK with the widget id before finish() so the host keeps the widget, and
     * closes the database helper.
     */
    public void continuarConfig() {
        WidgetPreferencesManager.guardarColor(context, appWidgetId, colorFondo);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName =
                new ComponentName(context.getPackageName(), WidgetQUALEVEX.class.getName());
        Intent update = new Intent(context, WidgetQUALEVEX.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Asks every instance of WidgetQUALEVEX to update, not just the one being configured.
        context.sendBroadcast(update);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        if (dbHelper != null) {
            dbHelper.close();
        }
        finish();

    }

    /**
     * When the background-location permission is missing, a non-cancelable explanation dialog
     * opens. "Continue" leads to the permission request, and "not now" clears the flag, unchecks
     * the box and restores the search UI. When the permission is already granted, the flag is
     * stored as true and the box stays checked.
     */
    public void showConfirmGPS() {

        if (!PermissionHelper.isLocalizationBackgroundPermissionGrantedB(context)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(context.getString(R.string.alertDialog_location_titulo_background));
            final String mensajePermisoLargo = context.getString(R.string.alertDialog_location_background_mensaje_new);
            builder.setMessage(Html.fromHtml(mensajePermisoLargo));

            builder.setPositiveButton(getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    multiplePermissions();
                }
            });
            builder.setNegativeButton(context.getString(R.string.alertDialog_location_ahoraNo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("GeolocalizacionBack", false);
                    editor.commit();
                    checkbox.setChecked(false);
                    myFilter.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);


                }
            });
            // The message view is looked up only after show(), once the dialog has built its
            // views; the movement method makes links in the HTML message tappable.
            AlertDialog alert = builder.show();
            TextView textView = alert.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("GeolocalizacionBack", true);
            editor.commit();
            checkbox.setChecked(true);

        }

    }

    /**
     * Returns true as soon as any enabled provider is GPS or network; if the only enabled provider
     * is, for example, the passive one, the result is false.
     */
    public static boolean checkIfGPSEnabledAndroidSystem(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = false;
        List<String> providers = lm.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
            if (LocationManager.GPS_PROVIDER.equals(providers.get(i)) || LocationManager.NETWORK_PROVIDER.equals(providers.get(i))) {
                isLocationEnabled = true;
                break;
            }
        }
        return isLocationEnabled;
    }

    /**
     * Wraps the base context so the ViewPump library can intercept view inflation for this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Opens the picker at the current colorFondo with an alpha slider, so a translucent color can
     * be chosen. OK updates only the field and the panel, and nothing is saved until
     * continuarConfig; Cancel leaves both unchanged.
     */
    public void onClickColorPickerDialog() {

        int initialValue = colorFondo;

        Log.d("mColorPicker", "initial value:" + initialValue);
        final ColorPickerDialog colorDialog = new ColorPickerDialog(this, initialValue);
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
     * Copies assets/data/fileName to destPath + fileName. The names are joined as plain strings,
     * so destPath must end with a separator. mkdir creates only the last directory level, and an
     * AEMException is thrown when the folder is missing and cannot be made.
     */
    protected void copy(String fileName, String destPath) throws IOException, es.qualevex.exceptions.AEMException {


        File file = new File(destPath);

        boolean exist = true;

        if (!file.exists()) {
            exist = file.mkdir();
        }
        if (!exist) {
            throw new es.qualevex.exceptions.AEMException("Error al ejecutar mkDir (" + destPath + ")");
        }

        InputStream inputStream = getAssets().open("data/" + fileName);

        OutputStream outputStream = new FileOutputStream(destPath + fileName);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the stream, which ends the loop; the data is copied in
        // blocks of up to 1024 bytes.
        while ((len = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, len);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * The database name and folder come from string resources; copy errors are logged and not
     * passed on.
     */
    protected void copiarBBDD() {
        String databaseName = getResources().getString(R.string.DATABASE_NAME);
        String databasePath = getResources().getString(R.string.DATABASE_PATH);

        try {
            copy(databaseName, databasePath);
        } catch (IOException e) {
            Log.e(TAG, "IOException--> Error al copiar y/o inicializar la BBDD. ");

            e.printStackTrace();
        } catch (es.qualevex.exceptions.AEMException e) {
            Log.e(TAG, "Error al copiar la BBDD", e);
        }
    }

    /**
     * Asks for the location permissions through PermissionHelper and reacts to the report. It
     * treats the permission as missing before Android Q if fine or coarse location was denied, and
     * from Q on only if background location was denied.
     */
    public void multiplePermissions() {

        PermissionHelper.requestBackgroundLocationpermissions(WidgetConfig.this, new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report != null) {
                    boolean missingPermission = false;

                    if (!report.areAllPermissionsGranted()) {
                        List<PermissionDeniedResponse> denied = report.getDeniedPermissionResponses();
                        for (PermissionDeniedResponse resp : denied) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                if (resp.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION) || resp.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    missingPermission = true;
                                }
                            } else {
                                if (resp.getPermissionName().equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                    missingPermission = true;
                                }
                            }
                        }
                    }
                    // Success stores the flag, keeps the box checked and hides the search UI.
                    if (!missingPermission) {
                        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putBoolean("GeolocalizacionBack", true);
                        editor.commit();
                        checkbox.setChecked(Boolean.TRUE);
                        myFilter.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    } else {
                        boolean no_continuar = false;
                        // Before M, no_continuar stays false. From M to P, it is true when no
                        // rationale would be shown for fine or coarse location. On Q, the same
                        // test applies to background location. From R on, it is always true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            no_continuar = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? (
                                    !WidgetConfig.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                            !WidgetConfig.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) :
                                    !WidgetConfig.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                no_continuar = true;
                            }
                        }

                        // In both branches the flag is cleared and the search UI comes back; only
                        // this branch also opens the app's details page in system settings so the
                        // user can grant the permission there.
                        if (no_continuar) {
                            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putBoolean("GeolocalizacionBack", false);
                            editor.commit();
                            checkbox.setChecked(Boolean.FALSE);
                            myFilter.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        } else {
                            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putBoolean("GeolocalizacionBack", false);
                            editor.commit();
                            checkbox.setChecked(Boolean.FALSE);
                            myFilter.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    checkbox.setChecked(Boolean.FALSE);
                    myFilter.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Lo trato en el aviso previo
                token.continuePermissionRequest();
            }
        }, false);

    }

    /**
     * Each provider is checked on its own, and an exception from either check counts as disabled.
     * Both dialog buttons still save geolocation mode and complete the configuration; the positive
     * one then opens the location settings.
     */
    public void checkLocationAndroidSystem() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WidgetConfig.this);
            String title = getResources().getString(R.string.geolocalizacion_no_habilitada);
            builder.setMessage(title);
            title = getResources().getString(R.string.abrir_geolocalizacion);
            builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar" + "-" + "geolocalizar");
                    WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                    // Actualizar el widget
                    continuarConfig();
                    // finish() inside continuarConfig only schedules the close, so the settings
                    // screen still opens.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, "geolocalizar" + "-" + "geolocalizar");
                    WidgetPreferencesManager.eliminarGeo(context, appWidgetId);
                    // Actualizar el widget
                    continuarConfig();

                }
            });
            builder.show();
        }
    }

    /**
     * Reports only the stored flag, which is false when it was never written; it does not query
     * the system for the current permission.
     */
    public boolean comprobarGeolocalizacion() {
        boolean accesoGeolocalizacion = false;

        // Comprobamos que ocurre con el acceso a la geolocalización
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        accesoGeolocalizacion = shared.getBoolean("GeolocalizacionBack", false);


        return accesoGeolocalizacion;
    }


    /**
     * Runs the first name query off the main thread and builds the list adapter from its cursor.
     * The NOMBRE and CAPITAL columns fill the two text views in each row.
     */
    private class MostrarTodosMunicipiosTask extends AsyncTask<String, Void, Integer> {

        int appWidgetId;
        WidgetLocalidadCursorAdapter adaptador;

        public MostrarTodosMunicipiosTask(int appWidgetId) {
            this.appWidgetId = appWidgetId;
        }

        protected Integer doInBackground(String... param) {

            String textoBuscar = param[0].trim();

            // dbHelper is created in the TextWatcher before any task starts, so it is set when
            // this runs.
            Cursor cursor = dbHelper.fetchLocalidadesConProvinciaPorNombre(textoBuscar);


            String[] columnasEnlace = new String[]{"NOMBRE", "CAPITAL"};
            int[] columnasVista = new int[]{R.id.textViewCiudad, R.id.textViewProvincia};
            // The adapter is built off the UI thread and kept in the task; it becomes the shared
            // adapter and is attached only in onPostExecute. Views may be touched only on the main
            // thread.
            adaptador = new WidgetLocalidadCursorAdapter(context, R.layout.widget_prediccion_main_list_loc_layout, cursor, columnasEnlace, columnasVista, 0, null);
            // Later filter() calls rerun the same query with the new text and swap the adapter's
            // cursor.
            adaptador.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    return dbHelper.fetchLocalidadesConProvinciaPorNombre(constraint.toString());
                }
            });

            // The result is always 1, and onPostExecute installs the adapter only for that value.
            return 1;
        }


        protected void onPostExecute(Integer idResultado) {
            // A task cancelled by a newer keystroke never installs its adapter, so the list always
            // shows the latest search.
            if (!isCancelled()) {
                if (idResultado == 1) {
                    dataAdapter = adaptador;
                    listView.setAdapter(dataAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Get the cursor, positioned to the corresponding row in the result set
                            Cursor item = (Cursor) parent.getItemAtPosition(position);

                            // Order matters here. Clearing the text fires the TextWatcher, which
                            // sees zero characters and resets busquedaFinalizada to false. The
                            // flag is then set to true, so setText(nombre) below goes to the else
                            // branch instead of searching; that same call clears the flag again
                            // for the next user edit.
                            busquedaIniciada = false;
                            dataAdapter = null;
                            if (myFilter.length() > 0) {
                                myFilter.getText().clear();
                            }
                            myFilter.clearFocus();
                            parent.setAdapter(null);
                            busquedaFinalizada = true;
                            findViewById(R.id.layoutBusqueda).requestFocus();
                            // The query behind this cursor must include ID and NOMBRE columns; the
                            // ID becomes the locality saved on OK.
                            idLocalidad = item.getString(item.getColumnIndex("ID"));
                            String nombre = item.getString(item.getColumnIndex("NOMBRE"));
                            myFilter.setText(nombre);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);

                        }
                    });


                }

            }

        }

    }


}
