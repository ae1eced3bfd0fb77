/*
 * Drives the favourite-locations screen through Robolectric. Municipalities and beaches are added
 * through the two search screens, listed, and removed with a confirmed tap on a row's star. Each
 * step is checked both in the UI and in the MunicipiosFavoritos and PlayasFavoritos preferences.
 * The geolocation toggle is checked in three cases: with both location permissions granted up
 * front, refused then granted through Dexter's permission activity, and with only approximate
 * location granted. Several tests run pause, stop, restart, start and resume to simulate leaving
 * and returning to the screen, then poll until the lists are filled again.
 */
package es.qualevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.comunes.FavoritosHelper;

@RunWith(RobolectricTestRunner.class)
public class MisUbicacionesActivityTest {

    private Application app;
    /**
     * Default shared preferences of the test application, where the screen keeps the favourites
     * and the Geolocalizacion flag under the keys read below.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void addsThroughBothSearchesListsBothKindsAndRemovesOne() {
        ActivityController<MisUbicacionesActivity> controller =
                MontanaActivityTest.abrirDesdeDrawer(MontanaActivity.class, R.id.nav_mis_ubicaciones, MisUbicacionesActivity.class);
        MisUbicacionesActivity mis = controller.get();
        ListView municipios = mis.findViewById(R.id.listViewFavoritosMunicipios);
        ListView playas = mis.findViewById(R.id.listViewFavoritosPlayas);
        // With no favourites yet, the municipality empty view is showing.
        assertEquals(View.VISIBLE, mis.findViewById(R.id.empty_municipios).getVisibility());

        // Each search picks the first result for its text; after the three picks the preferences
        // hold id28065 for the Getafe pick and 0801901 for the beach.
        buscarYElegir(mis, R.id.button_add_municipio2, BuscarMunicipioActivity.class, "Geta");
        buscarYElegir(mis, R.id.button_add_municipio2, BuscarMunicipioActivity.class, "Madr");
        buscarYElegir(mis, R.id.button_add_playa, BuscarPlayaActivity.class, "Barcelo");
        assertTrue(prefs.getString("MunicipiosFavoritos", "").contains("id28065"));
        assertTrue(prefs.getString("PlayasFavoritos", "").contains("0801901"));

        // Leaving and returning makes the screen rebuild its lists, so both adapters are polled
        // until set before any row is read.
        controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.idleUntil(() -> municipios.getAdapter() != null && playas.getAdapter() != null));
        // Municipalities are listed in the order they were added.
        assertEquals(List.of("Getafe", "Madrid"), textos(municipios));
        assertEquals(List.of("Platja de la Barceloneta"), textos(playas));

        // Removing row 1, Madrid, must drop id28079 from the stored JSON while Getafe's id28065
        // stays and the list shrinks to one row.
        quitar(municipios, 1);
        String guardados = prefs.getString("MunicipiosFavoritos", "");
        assertTrue(guardados.contains("id28065"));
        assertFalse(guardados, guardados.contains("id28079"));
        assertEquals(List.of("Getafe"), textos(municipios));
        // Removing the only beach leaves 0801901 out of PlayasFavoritos.
        quitar(playas, 0);
        assertFalse(prefs.getString("PlayasFavoritos", "").contains("0801901"));
    }

    @Test
    public void lastFavouritesRemovedElsewhereShowTheEmptyViewsOnReturn() throws Exception {
        BeanMunicipio madrid = BeanMunicipio.getMuncipioPorId(app, "id28079");
        BeanPlaya malvarrosa = BeanPlaya.getPlayaPorId(app, "4625001");
        FavoritosHelper.addMunicipioFavorito(app, madrid);
        // Madrid is stored through the helper, while the beach is written straight into
        // PlayasFavoritos as a Gson JSON list of one bean.
        prefs.edit().putString("PlayasFavoritos", new Gson().toJson(List.of(malvarrosa))).commit();
        ActivityController<MisUbicacionesActivity> controller = Robolectric.buildActivity(MisUbicacionesActivity.class).setup();
        ListView municipios = controller.get().findViewById(R.id.listViewFavoritosMunicipios);
        ListView playas = controller.get().findViewById(R.id.listViewFavoritosPlayas);
        assertTrue(TestSupport.idleUntil(() -> municipios.getAdapter() != null && playas.getAdapter() != null));

        // Both favourites are deleted behind the open screen's back, before the return trip.
        FavoritosHelper.borrarMunicipioFavorito(app, madrid);
        FavoritosHelper.borrarPlayaFavorita(app, malvarrosa);
        controller.pause().stop().restart().start().resume();
        // With nothing stored, the lists end with no adapter at all rather than an empty one, and
        // both empty views show.
        assertTrue(TestSupport.idleUntil(() -> municipios.getAdapter() == null && playas.getAdapter() == null));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_municipios).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_playas).getVisibility());
    }

    @Test
    public void geolocationOnWithPermissionGrantedStoresTrueAndOffStoresFalse() {
        // With both location permissions already granted, no permission activity is started, which
        // the null next-started intent confirms.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MisUbicacionesActivity mis = Robolectric.buildActivity(MisUbicacionesActivity.class).setup().get();
        ToggleButton geo = mis.findViewById(R.id.btnGeolocalizacion);
        assertFalse(geo.isChecked());

        // Turning on asks for confirmation first; confirmar accepts it, and the flag is stored
        // true.
        geo.performClick();
        confirmar();
        assertTrue(prefs.getBoolean("Geolocalizacion", false));
        assertTrue(geo.isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turning off needs no dialog and stores false at once; reading with a default of true
        // proves a false was actually written.
        geo.performClick();
        assertFalse(prefs.getBoolean("Geolocalizacion", true));
        assertFalse(geo.isChecked());
    }

    /** Without the permission the switch asks for it through Dexter: refused sends to the app's settings, granted stores true. */
    @Test
    public void geolocationAsksThePermissionThroughDexter() {
        MisUbicacionesActivity mis = Robolectric.buildActivity(MisUbicacionesActivity.class).setup().get();
        ToggleButton geo = mis.findViewById(R.id.btnGeolocalizacion);

        // Without granted permissions, confirming starts Dexter's activity, which responderDexter
        // then answers.
        geo.performClick();
        confirmar();
        responderDexter(false);
        assertFalse(prefs.getBoolean("Geolocalizacion", true));
        assertFalse(geo.isChecked());
        // Refusal opens the details settings for this package, read from the intents the screen
        // itself started.
        Intent ajustes = shadowOf(mis).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ajustes.getAction());
        assertEquals("package:es.qualevex", ajustes.getDataString());

        // The second attempt, granted, turns the switch on and stores true.
        geo.performClick();
        confirmar();
        responderDexter(true);
        assertTrue(prefs.getBoolean("Geolocalizacion", false));
        assertTrue(geo.isChecked());
    }

    /** Only approximate location granted: the precise one can still be asked again, so no trip to the settings. */
    @Test
    public void geolocationWithOnlyApproximateLocationGrantedTurnsOffWithoutOpeningSettings() {
        MisUbicacionesActivity mis = Robolectric.buildActivity(MisUbicacionesActivity.class).setup().get();
        ToggleButton geo = mis.findViewById(R.id.btnGeolocalizacion);
        geo.performClick();
        confirmar();

        // Dexter's activity is started through the application, so its intent comes from the
        // application's shadow, not the screen's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        PermissionsRequest peticion = shadowOf(dexter).getLastRequestedPermission();
        // Coarse location is granted and fine location is marked as one whose rationale may still
        // be shown, so it can be asked for again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Results follow the requested order; for example, if fine then coarse were requested, the
        // array would be denied then granted.
        int[] resultados = new int[peticion.requestedPermissions.length];
        for (int i = 0; i < resultados.length; i++) {
            resultados[i] = Manifest.permission.ACCESS_COARSE_LOCATION.equals(peticion.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result goes straight to Dexter's activity, and the looper is idled so Dexter's
        // answer reaches the screen.
        dexter.onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions, resultados);
        shadowOf(Looper.getMainLooper()).idle();

        // Drains every intent the screen started; none of them may be the app's details settings.
        for (Intent abierta; (abierta = shadowOf(mis).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, abierta.getAction());
        }
        // The switch still ends off, with false stored.
        assertFalse(prefs.getBoolean("Geolocalizacion", true));
        assertFalse(geo.isChecked());
    }

    /** Opens a search from the screen's add button and picks the first result for the text typed. */
    private static void buscarYElegir(MisUbicacionesActivity mis, int boton, Class<? extends Activity> buscador, String texto) {
        // The add buttons are reached through the fab, so it is clicked before the chosen button.
        mis.findViewById(R.id.fab).performClick();
        mis.findViewById(boton).performClick();
        Intent intent = shadowOf(mis).getNextStartedActivity();
        assertEquals(buscador.getName(), intent.getComponent().getClassName());
        // The search must be told, through the misUbicaciones extra, that it was opened from this
        // screen.
        assertTrue(intent.getBooleanExtra("misUbicaciones", false));
        Activity busqueda = Robolectric.buildActivity(buscador, intent).setup().get();
        ((EditText) busqueda.findViewById(R.id.myFilter)).setText(texto);
        // Filtering fills the results list later, so its adapter is polled before the first row is
        // clicked with its own item id.
        ListView resultados = busqueda.findViewById(R.id.listView1);
        assertTrue(TestSupport.idleUntil(() -> resultados.getAdapter() != null));
        resultados.performItemClick(null, 0, resultados.getAdapter().getItemId(0));
        // Picking a result finishes the search screen; the favourite it stores is what the caller
        // then finds in the preferences.
        assertTrue(busqueda.isFinishing());
    }

    /**
     * Reads each row's city text by asking the adapter for a fresh row view, which works even when
     * the list has laid out no children.
     */
    private static List<String> textos(ListView lista) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            textos.add(((TextView) fila.findViewById(R.id.textViewCiudad)).getText().toString());
        }
        return textos;
    }

    /** Taps the row's star and confirms. */
    private static void quitar(ListView lista, int posicion) {
        // The star belongs to a fresh row view from the adapter; clicking it opens the removal
        // dialog that confirmar accepts.
        lista.getAdapter().getView(posicion, null, lista).findViewById(R.id.imageViewFavorito).performClick();
        confirmar();
    }

    /**
     * Accepts the latest AlertDialog with its positive button, then idles the main looper so work
     * posted by the click has run before the caller asserts.
     */
    private static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the DexterActivity the request started and answers the system's permission request. */
    private void responderDexter(boolean conceder) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Dexter's own activity must be the next one started through the application.
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        PermissionsRequest peticion = shadowOf(dexter).getLastRequestedPermission();
        // The array starts as all zeros, which is PERMISSION_GRANTED. Granting therefore only
        // needs the permissions granted in the shadow as well, while refusal fills every slot with
        // PERMISSION_DENIED.
        int[] resultados = new int[peticion.requestedPermissions.length];
        if (conceder) {
            shadowOf(app).grantPermissions(peticion.requestedPermissions);
        } else {
            Arrays.fill(resultados, PackageManager.PERMISSION_DENIED);
        }
        dexter.onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions, resultados);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
