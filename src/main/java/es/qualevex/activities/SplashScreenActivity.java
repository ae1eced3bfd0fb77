/*
 * Shows a full-screen splash themed for the current season, then picks the next screen on a
 * background thread after a short wait. When the installed versionCode differs from the stored one
 * and the mostrarAyudaInicio resource is "true", it saves the new version, checks the municipal
 * database, refreshes the widgets, sets up notifications and opens AyudaActivity with the
 * AyudaInicio extra. Otherwise it only sets up notifications and opens PortadaActivity. It
 * finishes itself on both paths, and on pause it detaches the drawables of its view tree.
 */
package es.qualevex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import es.qualevex.Notifications.Avisos.GeneradorAvisoNotification;
import es.qualevex.Notifications.GestionProcesosNotificaciones;
import es.qualevex.R;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.widget.WidgetServices;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class SplashScreenActivity extends AppCompatActivity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * The wait is in seconds and is multiplied by 1000 for Thread.sleep, so 1 gives a 1000 ms
     * pause.
     */
    private static long SLEEP_TIME = 1;

    /**
     * Holds this activity; checkDatabase uses it as the adapter's context.
     */
    private Context _context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        _context = this;

        //Determinamos el correspondiente tema de la app en función de la estación en la que estemos
        String estacion = GestionFechas.estilosCSS_GestionCambioEstacional(Calendar.getInstance());
        // The style name is "AppTheme." plus the season, so "verano" gives AppTheme.verano.
        // setTheme runs before setContentView so the layout inflates with that theme.
        int styleId = this.getResources().getIdentifier("AppTheme." + estacion, "style", this.getPackageName());
        this.setTheme(styleId);

        setContentView(R.layout.activity_splash_screen);

        // Orientation is left free only on API 26 exactly and locked to portrait on every other
        // version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Asignamos en el layout el correspondiente fondo en función del tema previamente definido.
        RelativeLayout layout = findViewById(R.id.fondo_splashscreen);
        // The season strings match the theme suffixes; any other value keeps the layout's own
        // background.
        if ("primavera".equals(estacion)) {
            layout.setBackgroundResource(R.drawable.fondo_primavera);
        } else if ("verano".equals(estacion)) {
            layout.setBackgroundResource(R.drawable.fondo_verano);
        } else if ("otono".equals(estacion)) {
            layout.setBackgroundResource(R.drawable.fondo_otono);
        } else if ("invierno".equals(estacion)) {
            layout.setBackgroundResource(R.drawable.fondo_invierno);
        }

        // setStatusBarColor exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        View decorView = getWindow().getDecorView();
        // Lets the layout draw behind the status bar so the seasonal background fills the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        // Simular un use de "un tiempo"
        IntentLauncher launcher = new IntentLauncher();
        // The wait and the choice of next screen run off the main thread, so onCreate returns at
        // once.
        launcher.start();
    }

    //Necesario para el plugin ViewPump
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void accionesInicio(){
        // Runs on both launcher paths, using the application context.
        GeneradorAvisoNotification.createNotificationChannel(this.getApplicationContext());
        GestionProcesosNotificaciones.comprobarProcesosNotificacionesActivos(this.getApplicationContext());
    }

    private void accionesCambioVersion(){
        // Called only on a version change: the database open check runs first, then the widget
        // refresh, whose failure is printed and ignored.
        this.checkDatabase();
        try {
            WidgetServices.refrescarWidgets(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Abre y cierra la base de datos de municipios para comprobar que es accesible.
     */
    private void checkDatabase() {
        try {
            MunicipiosDbAdapter municipiosDbAdapter = new MunicipiosDbAdapter(_context);
            SQLiteDatabase database = municipiosDbAdapter.getReadableDatabase();
            if(database != null && database.isOpen()){
                database.close();
            }
            municipiosDbAdapter.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para copiar los archivos requeridos por la App cuando sea abierta
     * @param file
     *            Nombre del archivo (con extensión)
     * @param baseDir
     *            Ruta donde dejar los archivos copiados
     * @throws IOException
     */
    protected void copy(String file, String baseDir) throws IOException {

        // Crear el directorio si no existe
        File directorio = new File(baseDir);
        // dirOK stays true when the directory already exists. mkdir creates only the last path
        // level, so a missing parent yields false and the copy is skipped without an exception.
        boolean dirOK = true;
        if (!directorio.exists()) {
            dirOK = directorio.mkdir();
        }
        // Directorio creado, se copia el archivo
        if (dirOK) {

            InputStream is = getAssets().open("data/" + file);
            // The target path is plain concatenation, so baseDir must end with a separator; for
            // example "/x/" and "a.db" give "/x/a.db".
            OutputStream os = new FileOutputStream(baseDir + file);

            byte[] data = new byte[1024];

            int read;
            // Copies in chunks of up to 1024 bytes until read returns a non-positive count (-1 at
            // end of stream).
            while ((read = is.read(data)) > 0)
                os.write(data, 0, read);
            os.flush();
            os.close();
            is.close();
        }
    }

    //Inicializa y copia la base de datos
    public void copiarBBDD() {
        try {
            // Both the file name and the target path come from string resources. An IOException is
            // logged and swallowed, so a caller can't tell the copy failed.
            this.copy(getResources().getString(R.string.DATABASE_NAME), getResources().getString(R.string.DATABASE_PATH));
        } catch (IOException e) {
            Log.e("SplashScreenActivity", "IOException--> Error al copiar y/o inicializar la BBDD. ");
            e.printStackTrace();
        }
    }

    private class IntentLauncher extends Thread {
        /**
         * Sleep for some time and than start new activity.
         */
        @Override
        public void run() {
            try {
                // Sleeping
                Thread.sleep(SLEEP_TIME * 1000);
            } catch (Exception e) {
                // An interrupted or failed sleep is only logged, and the launch continues
                // immediately.
                Log.e("SplashScreenActivity", e.getMessage());
            }
            // Obtenemos los datos de la aplicación para leer el versionCode
            PackageInfo packageInfo = null;
            // Stays -1 if the package info can't be read; that differs from the default 0, so it
            // counts as a version change.
            int versionApk = -1;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionApk = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Reads 0 when no version was ever saved, so a first install takes the help path if
            // the flag allows it.
            int versionGuardada = pref.getInt("VersionApk", 0);
            String mostrarAyudaInicio = getString(R.string.mostrarAyudaInicio);
            Log.i(TAG, "versionApk: " + versionApk + ";strVersionSaved: " + versionGuardada + ";mostrarAyudaInicio: " + mostrarAyudaInicio);
            // Example: stored 12, installed 13 and flag "true" gives the help screen and stores
            // 13. With the flag not "true" the front page always opens and the stored version is
            // never updated.
            if(versionApk != versionGuardada && mostrarAyudaInicio != null && "true".equals(mostrarAyudaInicio)){
                try {
                    // Agregamos a las preferencias el correspondiente versionApk
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("VersionApk", versionApk);
                    // commit writes synchronously, which blocks only this background thread.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                accionesCambioVersion();
                accionesInicio();
                // intent para lanzar la activity ayuda
                Intent intent = new Intent(
                        getSplashScreenActivity(), AyudaActivity.class);
                intent.putExtra("AyudaInicio", true);
                getSplashScreenActivity().startActivity(intent);
                // Both paths fade in the next screen before finishing this one.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // esta activity se finaliza
                getSplashScreenActivity().finish();
            }else{
                accionesInicio();
                // intent para lanzar la portada
                Intent intent = new Intent(getSplashScreenActivity(),
                        PortadaActivity.class);
                getSplashScreenActivity().startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finish the current Activity
                getSplashScreenActivity().finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Liberamos recursos para evitar problemas
        unbindDrawables(findViewById(R.id.fondo_splashscreen));
        System.gc();
    }

    /**
     * Destruye el fondo para el ahorro de memoria
     *
     * @param view
     */
    private void unbindDrawables(View view) {
        // Clears each background's callback and recurses into the children before removing them.
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                if (!(view instanceof AdapterView))
                    ((ViewGroup) view).removeAllViews();
            } catch (Exception e) {
                Log.w("Ignore Exc unbindDrawab", e);
            }
        }
    }

    /**
     * Devuelve esta activity.
     */
    public Activity getSplashScreenActivity() {
        // Lets IntentLauncher reach the activity, since a bare this inside the thread class refers
        // to the thread.
        return this;
    }

    // No se guarda el estado de la activity
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

}
