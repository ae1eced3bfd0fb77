/*
 * Robolectric tests drive the municipality search and forecast screens, comparing what they draw
 * with the forecast that LlamarWebservice returns for the same id. Searches go through
 * buscarYTocar: it types into the filter and taps the single result. Forecast checks read rows
 * through texto and minimoPrimerDia. Every wait goes through TestSupport.idleUntil, so assertions
 * run only after downloads and tasks posted to the main looper have finished. Favourites in
 * FavoritosHelper and the forecast cache in AEMApp are shared between the screens and the checks.
 * One test queues AsyncTask work itself, so it can close a screen between a page's creation and
 * the task that fills it.
 */
package es.qualevex.prediccion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.BuscarMunicipioActivity;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.XORCipher;
import es.qualevex.fragments.prediccion.DiaFragment;
import es.qualevex.fragments.prediccion.HoraFragment;

@RunWith(RobolectricTestRunner.class)
public class PrediccionMunicipioTest {

    /**
     * Municipality id that the search for "etaf" must hand to the forecast screen; the other tests
     * open the forecast screen with it directly.
     */
    private static final String GETAFE = "id28065";
    private Application app;

    @Before
    public void setUp() {
        // Before each test, TestSupport.startHost is run on the application that every screen,
        // download and favourite lookup below uses.
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    @Test
    public void searchOpensForecastWithServerDaysAndHours() {
        // The search for "etaf" must give exactly one row, Getafe (Madrid), and tapping it must
        // finish the search screen and start the forecast.
        BuscarMunicipioActivity buscar = buscarYTocar(new Intent(app, BuscarMunicipioActivity.class), "etaf", "Getafe", "Madrid");
        Intent intent = shadowOf(buscar).getNextStartedActivity();
        assertEquals(PrediccionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(GETAFE, intent.getStringExtra("idMunicipio"));

        // setup() runs create, start and resume, so the forecast load begins here; the day rows
        // exist only after idleUntil has let it finish.
        PrediccionActivity pred = Robolectric.buildActivity(PrediccionActivity.class, intent).setup().get();
        LinearLayout dias = pred.findViewById(R.id.listPrediccionDiaria);
        assertTrue(TestSupport.idleUntil(() -> dias.getChildCount() > 0));
        // The reply the screen downloaded (the cache was empty), so an hour change cannot differ.
        BeanPrediccionApp servidor = LlamarWebservice.getPrediccionMunicipio(app, GETAFE, true);
        List<ParcelableArrayList> diasServidor = servidor.getArrPrediccionDias();
        assertEquals(diasServidor.size(), dias.getChildCount());
        // Column 3 of a server day row is shown as the minimum and column 4 as the maximum, each
        // with a degree sign appended; for example "12" is drawn as "12º".
        assertEquals(diasServidor.get(0).get(3) + "º", texto(dias.getChildAt(0), R.id.tempMinTextView));
        assertEquals(diasServidor.get(0).get(4) + "º", texto(dias.getChildAt(0), R.id.tempMaxTextView));

        LinearLayout graficas = pred.findViewById(R.id.listGraficas);
        LineChart temperaturas = graficas.getChildAt(0).findViewById(R.id.chart);
        // The chart keeps its data in the private field mData, read by reflection; it must have
        // one X label per server day, and each series one entry per day.
        ChartData<?> datos = ReflectionHelpers.getField(temperaturas, "mData");
        assertEquals(diasServidor.size(), datos.getXVals().size());
        for (IDataSet<?> serie : datos.getDataSets()) {
            assertEquals(diasServidor.size(), serie.getEntries().size());
        }
        // The temperature line chart (first child of listGraficas) and the precipitation bar chart
        // (third child) must both draw their grid in colorBlancoSemiT.
        int blancoSemiT = ContextCompat.getColor(app, R.color.colorBlancoSemiT);
        assertEquals(blancoSemiT, temperaturas.getXAxis().getGridColor());
        BarChart precipitacion = graficas.getChildAt(2).findViewById(R.id.chart);
        assertEquals(blancoSemiT, precipitacion.getAxisLeft().getGridColor());

        // Only the search and the forecast screen have run, so one of them must have stored Getafe
        // among the favourites.
        assertTrue(esFavorito(GETAFE));

        ((TabHost) pred.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The hour page's list may not exist until its tab is built, so the condition checks for
        // null before counting rows.
        assertTrue(TestSupport.idleUntil(() -> {
            LinearLayout horas = pred.findViewById(R.id.listPrediccionHoraria);
            return horas != null && horas.getChildCount() > 0;
        }));
        LinearLayout horas = pred.findViewById(R.id.listPrediccionHoraria);
        List<ParcelableArrayList> horasServidor = servidor.getArrPrediccionHoras();
        assertEquals(horasServidor.size(), horas.getChildCount());
        // Column 1 of a server hour row is shown with ":00" appended, and column 3 as the
        // temperature with a degree sign.
        assertEquals(horasServidor.get(0).get(1) + ":00", texto(horas.getChildAt(0), R.id.horaTextView));
        assertEquals(horasServidor.get(0).get(3) + "º", texto(horas.getChildAt(0), R.id.temperaturaTextView));
    }

    /** A cached forecast is shown as is; refresh downloads the server's, which later openings show too. */
    @Test
    public void refreshDownloadsAgain() throws Exception {
        // The raw reply is fetched the way the app requests it: the forecast URL plus the encoded
        // id and token, decoded as ISO-8859-1.
        String json = LlamarWebservice.convert(LlamarWebservice.downloadUrl(app.getString(R.string.url_json_prediccion)
                + XORCipher.encode(GETAFE + ";" + app.getString(R.string.token)), app), "ISO-8859-1");
        Gson gson = new Gson();
        BeanPrediccionApp antigua = gson.fromJson(json, BeanPrediccionApp.class);
        String minServidor = antigua.getArrPrediccionDias().get(0).get(3);
        // The cached copy gets a first-day minimum 10 below the server's; for example "14" becomes
        // "4", so the screen text shows whether it read the cache or the server.
        String minAntigua = String.valueOf(Integer.parseInt(minServidor) - 10);
        antigua.getArrPrediccionDias().get(0).set(3, minAntigua);
        ((AEMApp) app).getCachePredicciones().addData(gson.toJson(antigua), GETAFE);

        Intent intent = new Intent(app, PrediccionActivity.class).putExtra("idMunicipio", GETAFE).putExtra("nombreMunicipio", "Getafe");
        ActivityController<PrediccionActivity> controlador = Robolectric.buildActivity(PrediccionActivity.class, intent).setup();
        PrediccionActivity pred = controlador.get();
        // With the cache filled, the first opening must show the altered minimum rather than the
        // server's value.
        assertTrue(TestSupport.idleUntil(() -> (minAntigua + "º").equals(minimoPrimerDia(pred))));

        // The refresh menu item must replace the cached minimum on screen with the server's one.
        shadowOf(pred).clickMenuItem(R.id.menu_refresh);
        assertTrue(TestSupport.idleUntil(() -> (minServidor + "º").equals(minimoPrimerDia(pred))));

        // Back from the browser or a share the screen opens itself again, reading the cache.
        controlador.pause().stop().restart();
        // The restart leaves a started intent; a new activity built from it must show the server's
        // minimum, which proves refresh also rewrote the cache.
        PrediccionActivity otra = Robolectric.buildActivity(PrediccionActivity.class, shadowOf(pred).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> minimoPrimerDia(otra) != null));
        assertEquals(minServidor + "º", minimoPrimerDia(otra));
    }

    /** Closed while its day or hour pages wait for their tasks, the screen's pages are left unfilled. */
    @Test
    public void pagesOfAScreenClosedBeforeTheirTasksRunAreNotFilled() {
        // Each AsyncTask is added to cola instead of running, so the test decides when each task,
        // and the results it posts, run.
        List<Runnable> cola = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(cola::add);
        for (int pestana = 0; pestana < 2; pestana++) {
            Intent intent = new Intent(app, PrediccionActivity.class).putExtra("idMunicipio", GETAFE).putExtra("nombreMunicipio", "Getafe");
            ActivityController<PrediccionActivity> controlador = Robolectric.buildActivity(PrediccionActivity.class, intent).setup();
            PrediccionActivity pred = controlador.get();
            ((TabHost) pred.findViewById(android.R.id.tabhost)).setCurrentTab(pestana);
            Class<?> tipo = pestana == 0 ? DiaFragment.class : HoraFragment.class;
            Fragment pagina = null;
            // Tasks run one at a time, with the main looper idled after each, until the tab's page
            // exists with its view; the assertion that follows also requires a task still queued.
            while (pagina == null && !cola.isEmpty()) {
                cola.remove(0).run();
                ShadowLooper.idleMainLooper();
                pagina = pagina(pred, tipo);
            }
            assertTrue("a page, tab " + pestana, pagina != null && !cola.isEmpty());
            View contenido = pagina.getView().findViewById(pestana == 0 ? R.id.layoutDia : R.id.layouthora);
            // The content's visibility is recorded before destroy; running the remaining tasks
            // after destroy must leave it unchanged.
            int antes = contenido.getVisibility();
            controlador.pause().stop().destroy();
            while (!cola.isEmpty()) {
                cola.remove(0).run();
                ShadowLooper.idleMainLooper();
            }
            assertEquals("tab " + pestana, antes, contenido.getVisibility());
        }
    }

    /** A municipality the database lacks (e.g. a newer one found by location): more info and share do nothing. */
    @Test
    public void moreInfoAndShareOfAMunicipalityTheDatabaseLacksDoNothing() {
        // This id is expected to be missing from both the local database and the server's
        // forecasts.
        Intent intent = new Intent(app, PrediccionActivity.class).putExtra("idMunicipio", "id99999").putExtra("nombreMunicipio", "Nuevo");
        PrediccionActivity pred = Robolectric.buildActivity(PrediccionActivity.class, intent).setup().get();
        for (int pestana = 0; pestana < 2; pestana++) {
            ((TabHost) pred.findViewById(android.R.id.tabhost)).setCurrentTab(pestana);
            // the server has no forecast for it either: the tab shows its retry view
            assertTrue(TestSupport.idleUntil(() -> {
                View reintentar = pred.findViewById(R.id.layout_refresh);
                return reintentar != null && reintentar.isShown();
            }));
            // clickMenuItem returns true when the item was handled; after both clicks, no activity
            // may have been started.
            assertTrue(shadowOf(pred).clickMenuItem(R.id.menu_item_mas_info));
            assertTrue(shadowOf(pred).clickMenuItem(R.id.menu_item_share));
            assertNull(shadowOf(pred).getNextStartedActivity());
        }
    }

    /** A page of the given class, with its view, in the tabs' fragments of the screen. */
    private static Fragment pagina(PrediccionActivity pred, Class<?> tipo) {
        // Tabs are fragments of the activity's manager, and their pages are child fragments; a tab
        // without a host is skipped because getChildFragmentManager throws on a fragment that is
        // not attached.
        for (Fragment pestana : pred.getSupportFragmentManager().getFragments()) {
            if (pestana.getHost() == null) {
                continue;
            }
            for (Fragment f : pestana.getChildFragmentManager().getFragments()) {
                // A page whose view is still null has not been created, so it is passed over; null
                // is returned if no match is found.
                if (tipo.isInstance(f) && f.getView() != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Opened from My places, a tap stores the municipality among the favourites and closes. */
    @Test
    public void fromMyPlacesTapAddsFavouriteAndCloses() {
        // With misUbicaciones set, tapping the row must start nothing and only store Gandia
        // (id46131) as a favourite.
        Intent intent = new Intent(app, BuscarMunicipioActivity.class).putExtra("misUbicaciones", true);
        BuscarMunicipioActivity buscar = buscarYTocar(intent, "gandi", "Gandia", "Valencia");
        assertNull(shadowOf(buscar).getNextStartedActivity());
        assertTrue(esFavorito("id46131"));
    }

    /** Types texto, expects one result (name, province), taps it: the screen must be finishing. */
    private BuscarMunicipioActivity buscarYTocar(Intent intent, String texto, String nombre, String provincia) {
        BuscarMunicipioActivity buscar = Robolectric.buildActivity(BuscarMunicipioActivity.class, intent).setup().get();
        ((EditText) buscar.findViewById(R.id.myFilter)).setText(texto);
        ListView lista = buscar.findViewById(R.id.listView1);
        // The filter's results arrive asynchronously; the wait ends at the first non-empty
        // adapter, and exactly one row is then required.
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0));
        assertEquals(1, lista.getAdapter().getCount());
        // The row view is built by the adapter itself and passed to performItemClick with position
        // 0 and the adapter's item id.
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(nombre, texto(fila, R.id.textViewCiudad));
        assertEquals(provincia, texto(fila, R.id.textViewProvincia));
        lista.performItemClick(fila, 0, lista.getAdapter().getItemId(0));
        assertTrue(buscar.isFinishing());
        return buscar;
    }

    /**
     * Linear scan of the stored favourites, matching by id; false for an empty list.
     */
    private boolean esFavorito(String id) {
        for (BeanMunicipio m : FavoritosHelper.obtenerMunicipiosFavoritos(app)) {
            if (id.equals(m.get_id())) {
                return true;
            }
        }
        return false;
    }

    private static String minimoPrimerDia(PrediccionActivity pred) {
        LinearLayout dias = pred.findViewById(R.id.listPrediccionDiaria);
        // Returns null while the day list is absent or empty, so idleUntil conditions can compare
        // it with equals without a separate null check.
        return dias == null || dias.getChildCount() == 0 ? null : texto(dias.getChildAt(0), R.id.tempMinTextView);
    }

    private static String texto(View fila, int id) {
        // The view found by id is cast to TextView, so an id missing from the row, or one that is
        // not a TextView, fails the test with an exception.
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
