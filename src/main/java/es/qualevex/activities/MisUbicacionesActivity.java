/*
 * Shows the user's favourite municipalities and beaches in two tab-style lists and manages a
 * location toggle whose state is stored under the "Geolocalizacion" key of the default shared
 * preferences. Each onResume starts a background task that reloads both favourite lists and then
 * attaches adapters on the main thread, and onStop cancels that task if it is still running. A
 * floating button expands or collapses a group of action views with staggered scale and fade
 * animations, and those actions open the municipality and beach search screens. Turning the toggle
 * on goes through a confirmation dialog, then the location permission request, then a check that a
 * GPS or network provider is on, and each step writes both the preference and the toggle. A trip
 * to the app's settings screen is remembered so that onResume can read the permission result back.
 */
package es.qualevex.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.R;
import es.qualevex.adapters.LocalidadFavoritosAdapter;
import es.qualevex.adapters.PlayasFavoritosAdapter;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own navigation listener, registered on the drawer's NavigationView in onCreate.
 */
public class MisUbicacionesActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MisUbicacionesActivity.class.getSimpleName();

    /**
     * The favourites loader currently in flight. It is replaced by a fresh instance on every
     * onResume, since an AsyncTask instance can execute only once, and cancelled in onStop while
     * running.
     */
    MostrarListaFavoritosTask tareaMuestraListaFavoritos;
    /**
     * Filled by the loader on its background thread and read in onPostExecute on the main thread;
     * null until the first load has run.
     */
    ArrayList<BeanMunicipio> listaMunicipios;
    ArrayList<BeanPlaya> listaPlayas;
    /**
     * Same object as this, kept so anonymous listeners and the inner task can reach the activity
     * as a Context.
     */
    AppCompatActivity actividad;
    ListView lstFavoritosMunicipios;
    ListView lstFavoritosPlayas;
    ToggleButton btnGeolocalizacion;
    LinearLayout layoutActions;
    LinearLayout layout_lista_playas;
    LinearLayout layout_lista_municipios;
    FloatingActionButton button_add_playa;
    FloatingActionButton fab;
    FloatingActionButton button_add_municipio;
    TextView textCancel;
    Button btn_menu_playa;
    Button btn_menu_municipio;
    /**
     * Set just before the app's system settings screen is opened after a permanent denial;
     * onResume consumes it once to sync the preference and the toggle with the permission actually
     * granted there.
     */
    public boolean wentToPermissionSettings = false;

    /**
     * Interpolator del componente utilizado.
     */
    private FastOutSlowInInterpolator fastOutSlowInInterpolator;

    /**
     * Fraction of DURATION_ACTIONS_FADE between the starts of two consecutive action animations:
     * 150 ms × 0.5 gives a 75 ms stagger.
     */
    private static final float OFFSET_MODIFIER = 0.5f;
    private static final long DURATION_ACTIONS_FADE = 150;

    /**
     * Views animated by the floating button: every child of layoutActions in layout order, then
     * textCancel last. Index order drives both the animation stagger and the icon swaps.
     */
    List<View> lstViews = new ArrayList<View>();



    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled; onPostExecute checks isCancelled, so a cancelled load
        // never touches the lists.
        if (this.tareaMuestraListaFavoritos != null && this.tareaMuestraListaFavoritos.getStatus() == AsyncTask.Status.RUNNING) {
            this.tareaMuestraListaFavoritos.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreate on every start, so the toggle is enabled at this point whatever the
        // permission check in onCreate set.
        btnGeolocalizacion.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_ubicaciones);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Asignar barra de herramientas como action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        actividad = this;

        fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

        lstFavoritosMunicipios = findViewById(R.id.listViewFavoritosMunicipios);
        // The ListView shows this empty view whenever its adapter is null or empty, which the
        // loader relies on.
        lstFavoritosMunicipios.setEmptyView(findViewById(R.id.empty_municipios));

        lstFavoritosPlayas = findViewById(R.id.listViewFavoritosPlayas);
        lstFavoritosPlayas.setEmptyView(findViewById(R.id.empty_playas));

        layoutActions = findViewById(R.id.layout_actions);
        layout_lista_playas = findViewById(R.id.layout_lista_playas);
        layout_lista_municipios = findViewById(R.id.layout_lista_municipios);
        textCancel = findViewById(R.id.text_cancel);
        btn_menu_municipio = findViewById(R.id.btn_menu_municipio);
        btn_menu_playa = findViewById(R.id.btn_menu_playa);
        button_add_playa = findViewById(R.id.button_add_playa);
        button_add_municipio = findViewById(R.id.button_add_municipio2);
        fab = findViewById(R.id.fab);

        btnGeolocalizacion = findViewById(R.id.btnGeolocalizacion);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Collects the action views in layout order; this must happen before any click can animate
        // them.
        for (int i = 0; i < layoutActions.getChildCount(); i++) {
            View view = layoutActions.getChildAt(i);
            lstViews.add(view);
        }
        lstViews.add(textCancel);

        // Initial tab icons: the municipality icon is tinted white and the beach icon gets the
        // unselected colour. SRC_IN keeps the icon's shape and replaces its colours.
        Drawable highlightDrawable = getResources().getDrawable(R.drawable.ic_municipio);
        highlightDrawable.setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN);
        btn_menu_municipio.setCompoundDrawablesWithIntrinsicBounds(null, highlightDrawable, null, null);

        highlightDrawable = getResources().getDrawable(R.drawable.ic_playa);
        highlightDrawable.setColorFilter(getResources().getColor(R.color.no_seleccionado), PorterDuff.Mode.SRC_IN);
        btn_menu_playa.setCompoundDrawablesWithIntrinsicBounds(null, highlightDrawable, null, null);

        // Enabled only when location permission is already granted; checked only when the stored
        // preference is true and a GPS or network provider is on.
        btnGeolocalizacion.setEnabled(PermissionHelper.isLocalizationPermissionGranted(this));
        btnGeolocalizacion.setChecked(comprobarGeolocalizacion() && checkIfGPSEnabledAndroidSystem(actividad) ? true : false);

        btnGeolocalizacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs. Turning it on only opens the
                // confirmation dialog, whose buttons decide the final state; turning it off just
                // stores false.
                if (((ToggleButton) v).isChecked()) {
                    showConfirmGPS();
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
                    editor.putBoolean("Geolocalizacion", false);
                    // commit writes to storage synchronously before returning, on the main thread.
                    editor.commit();
                }
            }
        });

        button_add_playa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add buttons open a search screen with the misUbicaciones extra set, swap in
                // a fade transition and collapse the action menu. Coming back here triggers
                // onResume, which reloads the favourites.
                Intent intentBuscarPlaya = new Intent(getApplication(), BuscarPlayaActivity.class);
                intentBuscarPlaya.putExtra("misUbicaciones", true);
                startActivity(intentBuscarPlaya);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                hideLayoutActions(DURATION_ACTIONS_FADE, lstViews);
            }
        });

        button_add_municipio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentBuscarMunicipio = new Intent(getApplication(), BuscarMunicipioActivity.class);
                intentBuscarMunicipio.putExtra("misUbicaciones", true);
                startActivity(intentBuscarMunicipio);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                hideLayoutActions(DURATION_ACTIONS_FADE, lstViews);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLayoutActions(lstViews);
            }
        });

        btn_menu_municipio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the municipality list is already on screen. Otherwise it
                // restyles both tab buttons and swaps which list container is visible.
                if (!lstFavoritosMunicipios.isShown()) {
                    // 5 dp in pixels: with a density of 2.0 this is 10 px, truncated by the int
                    // casts below.
                    float px = 5 * (getResources().getDisplayMetrics().density);
                    btn_menu_municipio.setBackgroundResource(R.drawable.fondo_pest_seleccionada);
                    btn_menu_municipio.setTextColor(getResources().getColor(R.color.blanco));
                    btn_menu_municipio.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_municipio), null, null);
                    // Padding is set again after the background change, because a background
                    // drawable with its own padding can replace the view's padding.
                    btn_menu_municipio.setPadding((int) px, (int) px, (int) px, (int) px);

                    btn_menu_playa.setBackgroundResource(R.drawable.fondo_pest_no_seleccionada);
                    btn_menu_playa.setTextColor(getResources().getColor(R.color.no_seleccionado));
                    Drawable highlightDrawable = getResources().getDrawable(R.drawable.ic_playa);
                    highlightDrawable.setColorFilter(getResources().getColor(R.color.no_seleccionado), PorterDuff.Mode.SRC_IN);
                    btn_menu_playa.setCompoundDrawablesWithIntrinsicBounds(null, highlightDrawable, null, null);
                    btn_menu_playa.setPadding((int) px, (int) px, (int) px, (int) px);

                    layout_lista_playas.setVisibility(View.GONE);
                    layout_lista_municipios.setVisibility(View.VISIBLE);
                }

            }
        });

        // Mirror of the municipality tab handler, with the roles of the two buttons and the two
        // containers swapped.
        btn_menu_playa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lstFavoritosPlayas.isShown()) {
                    float px = 5 * (getResources().getDisplayMetrics().density);
                    btn_menu_playa.setBackgroundResource(R.drawable.fondo_pest_seleccionada);
                    btn_menu_playa.setTextColor(getResources().getColor(R.color.blanco));
                    btn_menu_playa.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_playa), null, null);
                    btn_menu_playa.setPadding((int) px, (int) px, (int) px, (int) px);

                    btn_menu_municipio.setBackgroundResource(R.drawable.fondo_pest_no_seleccionada);
                    btn_menu_municipio.setTextColor(getResources().getColor(R.color.no_seleccionado));
                    Drawable highlightDrawable = getResources().getDrawable(R.drawable.ic_municipio);
                    highlightDrawable.setColorFilter(getResources().getColor(R.color.no_seleccionado), PorterDuff.Mode.SRC_IN);
                    btn_menu_municipio.setCompoundDrawablesWithIntrinsicBounds(null, highlightDrawable, null, null);
                    btn_menu_municipio.setPadding((int) px, (int) px, (int) px, (int) px);

                    layout_lista_municipios.setVisibility(View.GONE);
                    layout_lista_playas.setVisibility(View.VISIBLE);
                }

            }
        });


        // Overrides the value set above with the stored preference alone; onResume, which always
        // follows onCreate, sets the toggle again.
        btnGeolocalizacion.setChecked(comprobarGeolocalizacion());
    }


    /**
     * Uses the add-beach button's visibility as the menu's open state. hideLayoutActions leaves
     * views GONE, so isShown turns false only once that button's own fade has ended.
     */
    private void toggleLayoutActions(List<View> lstViews) {
        if (button_add_playa.isShown()) {
            hideLayoutActions(DURATION_ACTIONS_FADE, lstViews);
        } else {
            showLayoutActions(lstViews);
        }
    }

    /**
     * Requests the location permissions through PermissionHelper and settles both the preference
     * and the toggle from the result. The listener runs after the user answers the system prompt.
     */
    public void multiplePermissions() {
        PermissionHelper.requestLocationpermissions(this, new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report != null) {
                    // Only coarse or fine location in the denied list sets this flag.
                    boolean anyDenied = false;
                    if (!report.areAllPermissionsGranted()) {
                        List<PermissionDeniedResponse> deniedResponses = report.getDeniedPermissionResponses();
                        for (PermissionDeniedResponse permissionDeniedResponse : deniedResponses) {
                            if (permissionDeniedResponse.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                anyDenied = true;
                            }
                            if (permissionDeniedResponse.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                anyDenied = true;
                            }
                        }
                    }
                    // Permission granted: store true and check the toggle. If neither the GPS nor
                    // the network provider is enabled, uncheck it again and show the dialog that
                    // offers the location settings.
                    if (!anyDenied) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
                        editor.putBoolean("Geolocalizacion", true);
                        editor.commit();
                        btnGeolocalizacion.setChecked(true);
                        if (!checkIfGPSEnabledAndroidSystem(actividad)) {
                            btnGeolocalizacion.setChecked(false);
                            checkLocationAndroidSystem();
                        }
                    } else {
                        // From API 23, shouldShowRequestPermissionRationale returns false after a
                        // permanent denial, and the report flags a denied permission so. In that
                        // case the only way to grant it is the app's system settings screen, so
                        // the app opens it. A permission that was granted is not looked at.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && report.isAnyPermissionPermanentlyDenied()) {

                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
                            editor.putBoolean("Geolocalizacion", false);
                            editor.commit();
                            btnGeolocalizacion.setChecked(false);
                            wentToPermissionSettings = true;

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        } else {
                            // Denied without a permanent flag, or below API 23: store false and
                            // uncheck, so tapping the toggle again starts the whole request again.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
                            editor.putBoolean("Geolocalizacion", false);
                            editor.commit();
                            btnGeolocalizacion.setChecked(false);
                        }
                    }
                } else {
                    // No report: the stored preference is left as it was and only the toggle is
                    // unchecked.
                    btnGeolocalizacion.setChecked(false);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // The rationale step is skipped and the request continues straight to the system
                // prompt.
                token.continuePermissionRequest();
            }
        }, false);
    }

    /**
     * Expands the menu by walking the list backwards, so textCancel, the last element, starts
     * first and the first child starts last. The start delay is ((size − 1) − i) × 150 × 0.5 ms:
     * with four views, index 3 starts at 0 ms and index 0 at 225 ms.
     */
    private void showLayoutActions(List<View> lstViews) {
        for (int i = lstViews.size() - 1; i >= 0; i--) {
            final int finalIndex = i;
            View layoutAction = lstViews.get(finalIndex);
            // Made visible before animating, because hideLayoutActions leaves the views GONE with
            // alpha and scale at 0.
            layoutAction.setVisibility(View.VISIBLE);

            ViewCompat.animate(layoutAction)
                    .alpha(1)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(fastOutSlowInInterpolator)
                    .setDuration(DURATION_ACTIONS_FADE)
                    .setStartDelay((long) (((lstViews.size() - 1) - finalIndex) * DURATION_ACTIONS_FADE * OFFSET_MODIFIER))
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // When index 0, the last view to animate, starts, the button's icon is
                            // swapped for ic_eliminar tinted with MULTIPLY.
                            if (finalIndex == 0) {
                                Drawable drawable = getResources().getDrawable(R.drawable.ic_eliminar);
                                drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(
                                        R.color.fondo_panel), PorterDuff.Mode.MULTIPLY));
                                fab.setImageDrawable(drawable);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {

                        }
                    }).start();
        }
    }

    /**
     * Collapses the menu in forward order with a delay of i × duration × 0.5 ms, so with duration
     * 150 the views start at 0, 75, 150, 225 ms. The duration argument only sets this spacing;
     * each animation itself always lasts DURATION_ACTIONS_FADE.
     */
    private void hideLayoutActions(long duration, List<View> lstViews) {
        for (int i = 0; i < lstViews.size(); i++) {
            final int finalIndex = i;
            View layoutAction = lstViews.get(i);
            // Alpha and scale are forced to 1 first, so every view starts its fade from full size
            // and full opacity.
            layoutAction.setScaleX(1f);
            layoutAction.setScaleY(1f);
            layoutAction.setAlpha(1f);

            ViewCompat.animate(layoutAction)
                    .alpha(0)
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(fastOutSlowInInterpolator)
                    .setDuration(DURATION_ACTIONS_FADE)
                    .setStartDelay((long) (i * duration * OFFSET_MODIFIER))
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // GONE at the end, so hidden actions take no space and receive no
                            // touches, and isShown reports false.
                            view.setVisibility(View.GONE);
                            // The icon returns to ic_add when the view at index getChildCount() −
                            // 1 ends, which is the last child of layoutActions, because textCancel
                            // follows the children in lstViews.
                            if (finalIndex == layoutActions.getChildCount() - 1) {
                                fab.setImageResource(R.drawable.ic_add);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                        }
                    }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Actualizar datos
        tareaMuestraListaFavoritos = new MostrarListaFavoritosTask();
        tareaMuestraListaFavoritos.execute();

        // Back from the app's settings screen: the preference and the toggle follow whatever
        // permission is now granted, with no provider check, and the flag is cleared so this runs
        // only once.
        if (wentToPermissionSettings) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
            editor.putBoolean("Geolocalizacion", PermissionHelper.isLocalizationPermissionGranted(actividad));
            editor.commit();
            btnGeolocalizacion.setChecked(PermissionHelper.isLocalizationPermissionGranted(actividad));
            wentToPermissionSettings = false;
        } else {
            // Otherwise the toggle is checked only if the preference is true and a provider is on.
            // Turning location off in the system therefore unchecks it here without changing the
            // stored preference.
            btnGeolocalizacion.setChecked(
                    comprobarGeolocalizacion() && checkIfGPSEnabledAndroidSystem(actividad) ? true : false);
        }


    }

    /**
     * telefono con gps habilitado
     */
    public static boolean checkIfGPSEnabledAndroidSystem(Context context) {
        // getProviders(true) lists only enabled providers. The result is false for an empty list
        // or for one that contains neither GPS nor network.
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = service.getProviders(true);
        for (String provider : providers) {
            // Basta con que el proveedor GPS o el de red esté habilitado
            if (provider.equals(LocationManager.GPS_PROVIDER) || provider.equals(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    public void checkLocationAndroidSystem() {
        // Each provider check is wrapped on its own, so an exception in one leaves that flag false
        // without skipping the other.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Shows a dialog only when both the GPS and the network providers are off; if either one
        // is on, the method returns without touching the toggle.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // Si no estan ni GPS ni Redes suministradoras
        if (!gps_enabled && !network_enabled) {
            // The dialog cannot be cancelled, so the user must pick a button. The positive one
            // opens the system location settings, and onResume re-reads the toggle on return. The
            // negative one recomputes the toggle from the preference and the provider state.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.geolocalizacion_no_habilitada));
            dialog.setPositiveButton(getResources().getString(R.string.abrir_geolocalizacion), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    btnGeolocalizacion.setChecked(comprobarGeolocalizacion() && checkIfGPSEnabledAndroidSystem(actividad) ? true : false);
                }
            });

            dialog.show();
        }
    }

    /**
     * Stored location preference; false when the key has never been written.
     */
    public boolean comprobarGeolocalizacion() {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getBoolean("Geolocalizacion", false);
    }

    /**
     * Confirmation shown when the toggle is switched on. The message string is parsed as HTML, and
     * its links become tappable through LinkMovementMethod, which has to be set on the message
     * view after show() has created it.
     */
    public void showConfirmGPS() {
        AlertDialog.Builder adb = new AlertDialog.Builder(actividad).setCancelable(false);
        adb.setTitle(actividad.getString(R.string.alertDialog_location_titulo));
        String mensaje = actividad.getString(R.string.alertDialog_location_mensaje_new);
        adb.setMessage(Html.fromHtml(mensaje));
        adb.setPositiveButton(actividad.getString(R.string.alertDialog_location_continuar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Continue runs these steps in order: ask for permission if it is missing, else
                // show the location-settings dialog if no provider is on, else store true and
                // check the toggle. In the first two cases the permission callback or the settings
                // dialog sets the final state later.
                if (!PermissionHelper.isLocalizationPermissionGranted(actividad)) {
                    multiplePermissions();
                } else if (!checkIfGPSEnabledAndroidSystem(actividad)) {
                    checkLocationAndroidSystem();
                } else {
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(actividad).edit();
                    editor.putBoolean("Geolocalizacion", true);
                    editor.commit();
                    btnGeolocalizacion.setChecked(true);
                }
            }
        });

        adb.setNegativeButton(actividad.getString(R.string.alertDialog_location_ahoraNo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // "Not now" undoes the click: it stores false and unchecks the toggle.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(actividad).edit();
                editor.putBoolean("Geolocalizacion", false);
                editor.commit();
                btnGeolocalizacion.setChecked(false);
            }
        });

        AlertDialog dg = adb.show();
        TextView messageView = dg.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

    }


    /**
     * Loads both favourite lists off the main thread and binds them to the two ListViews when it
     * completes.
     */
    private class MostrarListaFavoritosTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Integer doInBackground(String... params) {

            // Results go into the activity's fields rather than the return value; the result code
            // is always 1.
            listaMunicipios = FavoritosHelper.obtenerMunicipiosFavoritos(actividad.getApplicationContext());
            listaPlayas = FavoritosHelper.obtenerPlayasFavoritas(actividad.getApplicationContext());

            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            // Mostrar las listas si la tarea no ha sido cancelada
            if (!isCancelled()) {
                // The result is always 1, so this case always runs when the task was not
                // cancelled.
                switch (resultado) {
                    case 1:
                        // Adapters are set only for non-empty lists. An empty list drops the
                        // adapter, so the empty views registered in onCreate are shown.
                        if (listaMunicipios != null && listaMunicipios.size() > 0) {
                            LocalidadFavoritosAdapter mLocalidadFavoritoAdapter = new LocalidadFavoritosAdapter(actividad, listaMunicipios, true);
                            lstFavoritosMunicipios.setAdapter(mLocalidadFavoritoAdapter);
                        } else {
                            lstFavoritosMunicipios.setAdapter(null);
                        }
                        if (listaPlayas != null && listaPlayas.size() > 0) {
                            PlayasFavoritosAdapter mPlayasAdapter = new PlayasFavoritosAdapter(actividad, listaPlayas, true);
                            lstFavoritosPlayas.setAdapter(mPlayasAdapter);
                        } else {
                            lstFavoritosPlayas.setAdapter(null);
                        }
                        break;
                }
            }
        }
    }

}
