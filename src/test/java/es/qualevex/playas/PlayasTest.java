/*
 * Robolectric tests for the beach screens: the favourites list, search and forecast detail. Each
 * is opened with the intent that MontanaActivity's drawer starts (desdeMenu). Favourites are
 * seeded in default SharedPreferences under "PlayasFavoritos" as Gson JSON of BeanPlaya objects.
 * Expected values come from the app's own cache (AEMApp.getCachePrediccionPlayas), parsed with
 * Gson, so each check compares a view with what the app downloaded. Taps and swipes on rows are
 * built from MotionEvents by toca, and screens that load later are polled with
 * TestSupport.idleUntil.
 */
package es.qualevex.playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.BuscarPlayaActivity;
import es.qualevex.activities.MontanaActivity;
import es.qualevex.activities.PlayasActivity;
import es.qualevex.activities.PlayasDetalleActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.fragments.playas.PrediccionPlayaFragment;

/** Beaches: favourites list, search and forecast detail, opened from the drawer as the app does. */
@RunWith(RobolectricTestRunner.class)
public class PlayasTest {
    /**
     * The Robolectric application, set again in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    @Test
    public void listShowsFavouriteBeachesWithServerForecastAndTapOpensDetailWithTabsValuesAndTides() throws Exception {
        PlayasActivity playas = listaConDosFavoritas();
        ListView lista = playas.findViewById(R.id.listViewFavoritos);
        assertEquals(2, lista.getAdapter().getCount());
        // The id, name and province of each row, in the order the favourites were seeded.
        String[][] esperado = {{"4625001", "Playa de la Malva-rosa", "Valencia"}, {"0827001", "Platja de Sant Sebastià", "Barcelona"}};
        for (int i = 0; i < 2; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            assertEquals(esperado[i][1], texto(fila, R.id.textViewCiudad));
            assertEquals(esperado[i][2], texto(fila, R.id.textViewProvincia));
            // Each row's maximum is entry 7 of today's cached forecast for that beach plus "º".
            assertEquals(temperatura(esperado[i][0]) + "º", texto(fila, R.id.tempMaxTextView));
        }

        // a tap on the second row opens its forecast
        View fila = lista.getAdapter().getView(1, null, lista);
        long t = SystemClock.uptimeMillis();
        // The same x for all three events makes this a tap, not a swipe.
        toca(fila, t, 10, 10, 10);
        Intent detalle = shadowOf(playas).getNextStartedActivity();
        assertEquals("0827001", detalle.getStringExtra("idPlaya"));
        // The list screen finishes once it opens the detail.
        assertTrue(playas.isFinishing());

        PlayasDetalleActivity a = Robolectric.buildActivity(PlayasDetalleActivity.class, detalle).setup().get();
        JsonObject servidor = prediccion("0827001");
        JsonArray dias = servidor.getAsJsonArray("arrPrediccion");
        FragmentTabHost tabHost = a.findViewById(android.R.id.tabhost);
        // Tabs and the forecast fragment appear later; fragmento returns null until the fragment
        // has a view, and && keeps getView from being called on null.
        assertTrue(TestSupport.idleUntil(() -> tabHost.getVisibility() == View.VISIBLE && fragmento(a) != null
                && fragmento(a).getView().findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE));
        // Robolectric's TabHost shadow keeps the tabs in its own list
        List<TabHost.TabSpec> pestanas = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
        // One tab per day in the server's arrPrediccion.
        assertEquals(dias.size(), pestanas.size());
        for (int i = 0; i < dias.size(); i++) {
            // Each tab's label is entry 0 of that day's array, read from the shadow's indicator
            // view.
            assertEquals(dias.get(i).getAsJsonArray().get(0).getAsString(), texto(shadowOf(pestanas.get(i)).getIndicatorAsView(), R.id.text));
        }
        View v = fragmento(a).getView();
        JsonArray hoy = dias.get(0).getAsJsonArray();
        // Today's array by index: 2 and 3 are the morning wind and swell, 5 and 6 the afternoon
        // ones, then 7 the maximum, 8 the feels-like, 9 the water temperature and 10 the UV value.
        assertEquals(hoy.get(2).getAsString(), texto(v, R.id.textoVientoManana));
        assertEquals(hoy.get(3).getAsString(), texto(v, R.id.oleajeManana));
        assertEquals(hoy.get(5).getAsString(), texto(v, R.id.textoVientoTarde));
        assertEquals(hoy.get(6).getAsString(), texto(v, R.id.oleajeTarde));
        assertEquals(hoy.get(7).getAsString() + "º", texto(v, R.id.tempMaxTarde));
        assertEquals(hoy.get(8).getAsString(), texto(v, R.id.sensacionTermicaTarde));
        assertEquals(hoy.get(9).getAsString() + "º", texto(v, R.id.tempAguaTarde));
        // The UV view starts with the value and " - ", followed by further text.
        assertTrue(texto(v, R.id.textoUvTarde).startsWith(hoy.get(10).getAsString() + " - "));
        // The first tide entry holds, in this order, the day and the start and end of high and low
        // tide, matching ids below.
        JsonArray mareas = servidor.getAsJsonArray("arrayDatosMareas").get(0).getAsJsonArray();
        int[] ids = {R.id.diaMareas, R.id.inicioPleamar, R.id.finPleamar, R.id.inicioBajamar, R.id.finBajamar};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(mareas.get(i).getAsString(), texto(v, ids[i]));
        }
    }

    @Test
    public void swipeRightOnAFavouriteAndConfirmingRemovesItAndTheRowBelowKeepsItsForecast() throws Exception {
        PlayasActivity playas = listaConDosFavoritas();
        ListView lista = playas.findViewById(R.id.listViewFavoritos);
        View fila = lista.getAdapter().getView(0, null, lista);
        long t = SystemClock.uptimeMillis();
        // x moves 10 → 200 → 400 within 40 ms, a rightward drag that reveals the row's delete
        // layout.
        toca(fila, t, 10, 200, 400);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.layoutEliminar).getVisibility());
        // A later tap on the revealed row opens the confirmation dialog.
        toca(fila, t + 1000, 10, 10, 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal and list refresh run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // The list and the stored favourites both drop to one, the second beach.
        assertEquals(1, lista.getAdapter().getCount());
        List<BeanPlaya> favoritas = FavoritosHelper.obtenerPlayasFavoritas(app);
        assertEquals(1, favoritas.size());
        assertEquals("0827001", favoritas.get(0).get_id());

        // the remaining row shows its own forecast, and a tap hands that forecast on
        View restante = lista.getAdapter().getView(0, null, lista);
        // The row now at position 0 shows 0827001's own temperature, not the removed beach's.
        assertEquals(temperatura("0827001") + "º", texto(restante, R.id.tempMaxTextView));
        // A new time keeps this gesture apart from the earlier ones.
        toca(restante, t + 2000, 10, 10, 10);
        // The tap hands the row's forecast on as a Parcelable under "prediccion".
        BeanPrediccionPlayaApp pasada = shadowOf(playas).getNextStartedActivity().getParcelableExtra("prediccion");
        assertEquals("0827001", pasada.getId());
        assertEquals(temperatura("0827001"), pasada.getArrPrediccion().get(0).get(7));
    }

    @Test
    public void searchFindsBeachByPartOfItsMunicipalityAndOpensIt() {
        PlayasActivity playas = Robolectric.buildActivity(PlayasActivity.class, desdeMenu(R.id.nav_playas)).setup().get();
        // The floating button opens the search screen.
        playas.findViewById(R.id.fab).performClick();
        BuscarPlayaActivity b = Robolectric.buildActivity(BuscarPlayaActivity.class, shadowOf(playas).getNextStartedActivity()).setup().get();
        ((EditText) b.findViewById(R.id.myFilter)).setText("sitg");
        ListView lista = b.findViewById(R.id.listView1);
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null));
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Platja de Sant Sebastià", texto(fila, R.id.textViewCiudad));
        assertEquals("Sitges (Barcelona)", texto(fila, R.id.textViewProvincia));

        // A click on result 0 opens the detail with that beach's id and name.
        lista.performItemClick(fila, 0, 0);
        Intent detalle = shadowOf(b).getNextStartedActivity();
        assertEquals(PlayasDetalleActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("0827001", detalle.getStringExtra("idPlaya"));
        assertEquals("Platja de Sant Sebastià", detalle.getStringExtra("nombrePlaya"));
    }

    @Test
    public void lastFavouriteRemovedElsewhereLeavesTheListEmptyOnReturn() throws Exception {
        BeanPlaya playa = BeanPlaya.getPlayaPorId(app, "4625001");
        // Exactly one favourite is seeded, so removing it empties the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PlayasFavoritos", new Gson().toJson(Arrays.asList(playa))).commit();
        ActivityController<PlayasActivity> controller = Robolectric.buildActivity(PlayasActivity.class, desdeMenu(R.id.nav_playas)).setup();
        ListView lista = controller.get().findViewById(R.id.listViewFavoritos);
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1));

        // The favourite is removed from storage while the screen is still open.
        FavoritosHelper.borrarPlayaFavorita(app, playa);
        // The screen goes through the lifecycle of leaving and coming back, and must reread its
        // favourites on the way.
        controller.pause().stop().restart().start().resume();
        // Either no adapter or an empty one counts as an empty list.
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() == null || lista.getAdapter().getCount() == 0));
        assertEquals(View.GONE, lista.getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void detailOfABeachTheServerSendsNothingForShowsTheRetryView() {
        // An id the server sends no forecast for.
        Intent intent = new Intent(app, PlayasDetalleActivity.class).putExtra("idPlaya", "9999901").putExtra("nombrePlaya", "Playa nueva");
        PlayasDetalleActivity a = Robolectric.buildActivity(PlayasDetalleActivity.class, intent).setup().get();
        View reintentar = a.findViewById(R.id.swiperefresh);
        // The retry view appears once loading fails, and the tabs stay hidden.
        assertTrue(TestSupport.idleUntil(() -> reintentar.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.layout_tabhost).getVisibility());
    }

    /** PlayasActivity opened from the drawer with two favourite beaches, once their forecasts are shown. */
    private PlayasActivity listaConDosFavoritas() throws Exception {
        // commit writes synchronously, so the screen built next reads both beans, in this order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PlayasFavoritos", new Gson().toJson(Arrays.asList(
                BeanPlaya.getPlayaPorId(app, "4625001"), BeanPlaya.getPlayaPorId(app, "0827001")))).commit();
        PlayasActivity playas = Robolectric.buildActivity(PlayasActivity.class, desdeMenu(R.id.nav_playas)).setup().get();
        ListView lista = playas.findViewById(R.id.listViewFavoritos);
        // Forecasts load after the rows; waiting for row 1's forecast cell to be visible means its
        // data has arrived.
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null
                && lista.getAdapter().getView(1, null, lista).findViewById(R.id.LayoutCeldaPrediccion).getVisibility() == View.VISIBLE));
        return playas;
    }

    /** A tap (same x) or a quick horizontal drag across a row. */
    private static void toca(View fila, long t, float x0, float x1, float x2) {
        // All three events share downTime t and y = 10; only x and the event time (+20, +40 ms)
        // change.
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, 10, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 10, 0));
    }

    private Intent desdeMenu(int item) {
        // Builds the drawer's host screen and selects the item without launching the result.
        Activity a = Robolectric.buildActivity(MontanaActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The intent the drawer item started, reused to build the real screen.
        return shadowOf(a).getNextStartedActivity();
    }

    private static PrediccionPlayaFragment fragmento(PlayasDetalleActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // Null while the tab content is some other fragment or has no view yet, so callers can
        // poll.
        return f instanceof PrediccionPlayaFragment && f.getView() != null ? (PrediccionPlayaFragment) f : null;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The maximum temperature of today's forecast for a beach, as the server sent it. */
    private String temperatura(String id) {
        // Entry 7 of day 0 is today's maximum temperature.
        return prediccion(id).getAsJsonArray("arrPrediccion").get(0).getAsJsonArray().get(7).getAsString();
    }

    /** The server's forecast for a beach, as the app downloaded and cached it under the beach id. */
    private JsonObject prediccion(String id) {
        // The cache keeps the server's JSON text under the beach id; it is parsed again on each
        // call.
        return JsonParser.parseString(((AEMApp) app).getCachePrediccionPlayas().getData(id)).getAsJsonObject();
    }
}
