/*
 * Robolectric tests that start each forecast screen of main/prediccion with an explicit intent
 * carrying a municipality id, then read what the screen shows. setUp calls TestSupport.startHost
 * before every test, so each screen is built after it. The expected texts are not fixed in the
 * test. They are fetched again through LlamarWebservice.getPrediccionMunicipio and turned into
 * display text with the PrediccionServices helpers, so the checks follow whatever the server
 * returns. Screens that fill their adapters later are polled with TestSupport.idleUntil before
 * their rows are read. texto, vista and nivelDia are the shared readers of rows, views and levels.
 */
package es.qualevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.AvisosActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.prediccion.activity.PrediccionGraficaActivity;
import es.qualevex.main.prediccion.activity.PrediccionMainActivity;
import es.qualevex.main.prediccion.activity.PrediccionMunicipioActivity;
import es.qualevex.main.prediccion.activity.PrediccionMunicipioDetalleActivity;

/** The older forecast screens in main/prediccion, started by explicit intents, on the local server's data. */
@RunWith(RobolectricTestRunner.class)
public class PrediccionScreensTest {

    /**
     * The Robolectric application, set again in setUp before each test; it is the Context for
     * every intent, lookup and text helper below.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity or helper lookup in the test, so all of them come after it.
        TestSupport.startHost(app);
    }

    /** Text of a row view: its first and second lines. */
    private static String texto(View fila) {
        // The second line is optional; a row layout without text2 gives an empty second part.
        TextView linea2 = fila.findViewById(android.R.id.text2);
        // Both lines are joined with "|" so one string can be compared, e.g. "Madrid|Madrid ·
        // Metropolitana y Henares: <level>". A row with no second text ends with the separator,
        // which the day-3 check relies on.
        return ((TextView) fila.findViewById(android.R.id.text1)).getText() + "|" + (linea2 == null ? "" : linea2.getText());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T vista(android.app.Activity activity, int id) {
        // The unchecked cast lets callers assign straight to ListView or ExpandableListView; a
        // wrong type fails with ClassCastException at the caller's assignment.
        return (T) activity.findViewById(id);
    }

    private String nivel(String nivel) {
        // Maps a warning-level code from the server to the text the screens display for it.
        return PrediccionServices.dameTextoNivelAviso(nivel, app);
    }

    /** The text of the warning level the local server gives the municipality on a forecast day. */
    private String nivelDia(String idMunicipio, int dia) {
        // Fetches the municipality's forecast again, takes day row `dia` and its entry at index
        // 15, the level code. For example, nivelDia("id28079", 0) is today's level text for the
        // municipality the screens show as Madrid.
        return nivel(LlamarWebservice.getPrediccionMunicipio(app, idMunicipio, true).getArrPrediccionDias().get(dia).get(15));
    }

    @Test
    public void mainListsConsultedMunicipalitiesWithTodaysLevelAndDrawerOpensWarnings() throws Exception {
        // id28093 is added to the history before id28079, yet the checks below expect id28079 in
        // row 0, so they pin the list's own order rather than insertion order.
        HistorialHelper.addMunicipioHistorial(app, BeanMunicipio.getMuncipioPorId(app, "id28093"));
        HistorialHelper.addMunicipioHistorial(app, BeanMunicipio.getMuncipioPorId(app, "id28079"));
        PrediccionMainActivity activity = Robolectric.buildActivity(PrediccionMainActivity.class).setup().get();

        ListView lista = vista(activity, R.id.listViewPrediccion);
        ListAdapter adapter = lista.getAdapter();
        // Exactly the two municipalities added; any history left from elsewhere would change this
        // count.
        assertEquals(2, adapter.getCount());
        assertEquals("Madrid|Madrid · Metropolitana y Henares: " + nivelDia("id28079", 0), texto(adapter.getView(0, null, lista)));
        assertEquals("Navacerrada|Madrid · Sierra de Madrid: " + nivelDia("id28093", 0), texto(adapter.getView(1, null, lista)));

        ListView menu = vista(activity, R.id.main_left_drawer);
        // Position 1 of the drawer is the entry that must start AvisosActivity.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        assertEquals(AvisosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening another screen from the drawer also finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void municipioShowsItsDaysWithTheirWarningLevels() {
        Intent intent = new Intent(app, PrediccionMunicipioActivity.class).putExtra("idMunicipio", "id28079");
        PrediccionMunicipioActivity activity = Robolectric.buildActivity(PrediccionMunicipioActivity.class, intent).setup().get();
        ExpandableListView lista = vista(activity, R.id.listViewPrediccionH);
        // The adapter is set only after loading, so the test waits for it; assertTrue fails if it
        // never appears.
        assertTrue(TestSupport.idleUntil(() -> lista.getExpandableListAdapter() != null));

        assertEquals("Madrid", ((TextView) activity.findViewById(R.id.textViewMunicipio)).getText().toString());
        ExpandableListAdapter dias = lista.getExpandableListAdapter();
        // One group per forecast day, seven in all.
        assertEquals(7, dias.getGroupCount());
        // The first three days with their warning level, later days without data.
        assertTrue(texto(dias.getGroupView(0, false, null, lista)).startsWith("Hoy, "));
        for (int dia = 0; dia < 3; dia++) {
            assertTrue(texto(dias.getGroupView(dia, false, null, lista)).endsWith("|" + nivelDia("id28079", dia)));
        }
        // From day index 3 the level part is empty, so the row text ends right after the "|".
        assertTrue(texto(dias.getGroupView(3, false, null, lista)).endsWith("|"));
    }

    @Test
    public void detailShowsTheHoursOfADayWithTheirForecast() {
        Intent intent = new Intent(app, PrediccionMunicipioDetalleActivity.class)
                .putExtra("idMunicipio", "id46250").putExtra("horaria", true);
        PrediccionMunicipioDetalleActivity activity = Robolectric.buildActivity(PrediccionMunicipioDetalleActivity.class, intent).setup().get();
        ListView lista = vista(activity, R.id.listViewDetalle);
        assertTrue(TestSupport.idleUntil(() -> lista.getAdapter() != null));

        assertEquals("València", ((TextView) activity.findViewById(R.id.detalleCiudadD)).getText().toString());
        ListAdapter horas = lista.getAdapter();
        // The forecast starts at the current hour, with the server's temperature and sky for it.
        ParcelableArrayList servidor = LlamarWebservice.getPrediccionMunicipio(app, "id46250", true).getArrPrediccionHoras().get(0);
        // The first row's second line is "<temp>º  <sky text>", and the first line ends with "
        // <hour>:00". The values are read from entries 1 (hour), 3 (temperature) and 2 (sky code)
        // of the server's first hourly row.
        String primera = texto(horas.getView(0, null, lista));
        assertTrue(primera, primera.endsWith("  " + servidor.get(1) + ":00|" + servidor.get(3) + "º  "
                + PrediccionServices.dameTextoEstadoCielo(servidor.get(2), app)));
        // The first day runs from it to 23:00.
        assertEquals(24 - Integer.parseInt(servidor.get(1)), horas.getCount());
        // If the server's first hour is "14", the count is 24 - 14 = 10 rows, 14:00 through 23:00,
        // and the last row is the 23:00 one.
        assertTrue(texto(horas.getView(horas.getCount() - 1, null, lista)).contains("  23:00|"));
    }

    @Test
    public void detailOfAnUnknownMunicipalityOpensAndItsMenuUsesTheId() {
        // An id with no forecast data; the screen must still build without failing.
        Intent intent = new Intent(app, PrediccionMunicipioDetalleActivity.class).putExtra("idMunicipio", "id99999");
        PrediccionMunicipioDetalleActivity activity = Robolectric.buildActivity(PrediccionMunicipioDetalleActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_item_mas_info);
        // The "more info" link is url_municipios followed by the raw id, so it works even when no
        // name is known.
        assertEquals(app.getString(R.string.url_municipios) + "id99999", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsShareButtonHasItsIntentOnceTheMenuIsShown() throws Exception {
        Intent intent = new Intent(app, PrediccionMunicipioDetalleActivity.class).putExtra("idMunicipio", "id46250");
        PrediccionMunicipioDetalleActivity activity = Robolectric.buildActivity(PrediccionMunicipioDetalleActivity.class, intent).setup().get();
        // Drains the main looper so the options menu, and with it the share provider's intent, has
        // been created.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The provider's button shares through the chooser model of its history file.
        java.lang.reflect.Method modelo = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class);
        // setAccessible lets the reflective call go through whatever the class's own access
        // modifiers are.
        modelo.setAccessible(true);
        // Passing the activity and "share_history.xml" returns the chooser model that the share
        // button uses for this context.
        Object chooser = modelo.invoke(null, activity, "share_history.xml");
        java.lang.reflect.Method getIntent = chooser.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        // The intent the share button will send.
        Intent compartir = (Intent) getIntent.invoke(chooser);
        // Expected text: "<municipio label> - València - <url_municipios>id46250", the display
        // name joined with the id-based link.
        assertEquals(app.getString(R.string.municipio) + " - València - " + app.getString(R.string.url_municipios) + "id46250",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chartOfAnUnknownMunicipalityLoadsItsPage() {
        Intent intent = new Intent(app, PrediccionGraficaActivity.class).putExtra("idMunicipio", "id99999");
        PrediccionGraficaActivity activity = Robolectric.buildActivity(PrediccionGraficaActivity.class, intent).setup().get();

        // Even without data, the chart page url is url_grafica_loc plus the id.
        assertEquals(app.getString(R.string.url_grafica_loc) + "id99999",
                shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void chartTabsKeepTheWarningArea() {
        Intent intent = new Intent(app, PrediccionGraficaActivity.class).putExtra("idMunicipio", "id28079").putExtra("idAvisos", "722802");
        PrediccionGraficaActivity activity = Robolectric.buildActivity(PrediccionGraficaActivity.class, intent).setup().get();

        // Called as a button's onClick handler would be; the null view is not needed.
        activity.muestraHoraria(null);
        Intent horaria = shadowOf(activity).getNextStartedActivity();
        // The hourly screen receives both the warning-area id and the municipality id unchanged.
        assertEquals("722802", horaria.getStringExtra("idAvisos"));
        assertEquals("id28079", horaria.getStringExtra("idMunicipio"));
    }

    @Test
    public void chartLoadsItsPageFromTheLocalServer() throws Exception {
        Intent intent = new Intent(app, PrediccionGraficaActivity.class).putExtra("idMunicipio", "id08019");
        PrediccionGraficaActivity activity = Robolectric.buildActivity(PrediccionGraficaActivity.class, intent).setup().get();

        assertEquals("Barcelona", ((TextView) activity.findViewById(R.id.textViewMunicipio)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals(app.getString(R.string.url_grafica_loc) + "id08019", url);
        // A real HTTP request to the loaded url, so that url has to be one the test host can
        // answer.
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conexion.getResponseCode());
        try (InputStream cuerpo = conexion.getInputStream()) {
            // The heading checked here is plain ASCII, so decoding the body as ISO-8859-1 cannot
            // affect the match.
            assertTrue(new String(cuerpo.readAllBytes(), StandardCharsets.ISO_8859_1).contains("<h1>Barcelona (Barcelona)</h1>"));
        }
    }
}
