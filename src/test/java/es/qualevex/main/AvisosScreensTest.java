/*
 * Opens the warnings screens under main/avisos with explicit intents and checks what their lists,
 * pager and expandable list show. zona builds the extras for zone 722802, and listaZonas loads the
 * warnings JSON through AvisosRepository and the app's warnings cache, then passes the parsed list
 * as listaDatos. Expected level texts come from nivel and maximoDia, which ask PrediccionServices
 * and LlamarWebservice for the same data, so the checks follow the server's data rather than fixed
 * strings. setUp starts the test host before each test, so each screen's downloads find it
 * running.
 */
package es.qualevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.app.AEMApp;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.activity.AvisosDiariaActivity;
import es.qualevex.main.avisos.activity.AvisosHoraActivity;
import es.qualevex.main.avisos.activity.AvisosListaZonasActivity;
import es.qualevex.main.avisos.activity.AvisosResumenActivity;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.data.AvisosRepository;

/** The older warnings screens in main/avisos, started by explicit intents, on the local server's data. */
@RunWith(RobolectricTestRunner.class)
public class AvisosScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    private Intent zona(Class<?> pantalla) {
        // listaDatos is an empty list, so these screens receive no preloaded hourly warnings.
        return new Intent(app, pantalla).putExtra("idZona", "722802").putExtra("nomZona", "Metropolitana y Henares")
                .putExtra("nomComunidad", "Comunidad de Madrid").putExtra("idProvincia", "7228")
                .putExtra("listaDatos", new ArrayList<AvisoHora>());
    }

    private static String texto(View fila) {
        TextView linea2 = fila.findViewById(android.R.id.text2);
        // Rows become "text1|text2"; a row without text2 gives "text1|", e.g. "Horaria|".
        return ((TextView) fila.findViewById(android.R.id.text1)).getText() + "|" + (linea2 == null ? "" : linea2.getText());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T vista(android.app.Activity activity, int id) {
        // The cast is unchecked, so a wrong target type fails only where the result is assigned.
        return (T) activity.findViewById(id);
    }

    private String nivel(String nivel) {
        // Turns a level code into the text the screens show for it.
        return PrediccionServices.dameTextoNivelAviso(nivel, app);
    }

    /** The text of the highest warning level the local server gives zone 722802 on a day. */
    private String maximoDia(int dia) {
        // The element at index 2 of that day's maximum entry is the level code handed to nivel.
        return nivel(LlamarWebservice.getDataAvisosByZona(app, "722802", false).getArrAvisoMaximoDia().get(dia).get(2));
    }

    /** The zone list of a province of the Comunidad de Madrid, opened as the regions' list opens it. */
    private AvisosListaZonasActivity listaZonas(String idProvincia) throws Exception {
        // The cache key comes from AvisosRepository, so this reads the same cached warnings the
        // app would.
        String json = AvisosRepository.loadAvisos(((AEMApp) app).getCacheAvisos(), app, AvisosRepository.getCacheKey(app));
        Intent intent = new Intent(app, AvisosListaZonasActivity.class).putExtra("idProvincia", idProvincia)
                .putExtra("nomComunidad", "Comunidad de Madrid").putExtra("listaDatos", AvisosRepository.parseAvisos(json, app));
        return Robolectric.buildActivity(AvisosListaZonasActivity.class, intent).setup().get();
    }

    @Test
    public void listaZonasListsTheZonesOfARegionFromTheDatabase() throws Exception {
        AvisosListaZonasActivity activity = listaZonas("7228");

        // The header shows the province's name.
        assertEquals("Madrid", ((TextView) activity.findViewById(R.id.textViewZonaAviso)).getText().toString());
        ListView lista = vista(activity, R.id.listViewZonasAvisos);
        ListAdapter zonas = lista.getAdapter();
        assertEquals(2, zonas.getCount());
        // The first zone's level is the fixed code 2, the second's the day's maximum from the
        // service.
        assertEquals("Sierra de Madrid|" + nivel("2"), texto(zonas.getView(0, null, lista)));
        assertEquals("Metropolitana y Henares|" + maximoDia(0), texto(zonas.getView(1, null, lista)));
    }

    @Test
    public void listaZonasOfAProvinceWithoutZonesInTheDatabaseIsEmpty() throws Exception {
        AvisosListaZonasActivity activity = listaZonas("7299");

        // A province with no zones still gets an adapter, with zero rows.
        assertEquals(0, ((ListView) vista(activity, R.id.listViewZonasAvisos)).getAdapter().getCount());
    }

    @Test
    public void screensTellWhenTheZonesWarningsCannotBeObtained() {
        // A zone the service has no warnings for.
        Robolectric.buildActivity(AvisosDiariaActivity.class, zona(AvisosDiariaActivity.class).putExtra("idZona", "729999")).setup();
        assertEquals("Se ha producido un error al obtener los avisos", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next assertion sees only the hourly screen's toast.
        ShadowToast.reset();
        Robolectric.buildActivity(AvisosHoraActivity.class, zona(AvisosHoraActivity.class).putExtra("idZona", "729999")).setup();
        assertEquals("Se ha producido un error al obtener los avisos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumenShowsTheSummaryOfTheDaysWarnings() {
        AvisosResumenActivity activity = Robolectric.buildActivity(AvisosResumenActivity.class, zona(AvisosResumenActivity.class)).setup().get();

        assertEquals("Metropolitana y Henares", ((TextView) activity.findViewById(R.id.textViewZona)).getText().toString());
        ListView lista = vista(activity, R.id.listViewResumen);
        ListAdapter filas = lista.getAdapter();
        // Day tabs and the hourly tab, the zone, its three days.
        assertEquals(4 + 1 + 3, filas.getCount());
        // Only the first four characters are compared, so today's tab row may carry text after the
        // separator.
        assertEquals("Hoy|", texto(filas.getView(0, null, lista)).substring(0, 4));
        assertEquals("Horaria|", texto(filas.getView(3, null, lista)));
        assertEquals("Metropolitana y Henares|" + nivel("2"), texto(filas.getView(4, null, lista)));
        assertTrue(texto(filas.getView(5, null, lista)).startsWith("Hoy · Metropolitana y Henares|" + maximoDia(0) + " · "));
        // Today's row also lists a phenomenon, the "vi" string resource followed by the text of
        // level 3.
        assertTrue(texto(filas.getView(5, null, lista)).contains(PrediccionServices.getStringResourceByName("vi", app) + " " + nivel("3")));
        assertTrue(texto(filas.getView(6, null, lista)).startsWith("Mañana · Metropolitana y Henares|" + maximoDia(1)));
        assertEquals("Pasado mañana · Metropolitana y Henares|" + maximoDia(2), texto(filas.getView(7, null, lista)));
    }

    @Test
    public void diariaPagesThroughTheDays() {
        AvisosDiariaActivity activity = Robolectric.buildActivity(AvisosDiariaActivity.class, zona(AvisosDiariaActivity.class)).setup().get();

        ViewPager pager = vista(activity, R.id.pagerAvisosDiaria);
        // One page per day.
        assertEquals(3, pager.getAdapter().getCount());
        ListView horas = vista(activity, android.R.id.list);
        assertEquals(24, horas.getAdapter().getCount());
        // These rows are plain TextViews with the hour first, two spaces after it.
        assertTrue(((TextView) horas.getAdapter().getView(0, null, horas)).getText().toString().startsWith("00:00  "));
        pager.setCurrentItem(2);
        // The page change is waited for before the current item is read.
        TestSupport.idleUntil(() -> pager.getCurrentItem() == 2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void horaListsAZonesHours() {
        AvisosHoraActivity activity = Robolectric.buildActivity(AvisosHoraActivity.class, zona(AvisosHoraActivity.class)).setup().get();

        ExpandableListView lista = vista(activity, R.id.listViewZonaHora);
        ExpandableListAdapter dias = lista.getExpandableListAdapter();
        assertEquals(3, dias.getGroupCount());
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Today lists only the hours from now on, e.g. at 09:xx it has 24 - 9 = 15 hours, starting
        // at 09:00; tomorrow has all 24.
        assertEquals(24 - hora, dias.getChildrenCount(0));
        assertEquals(24, dias.getChildrenCount(1));
        // The wind warning of the zone is in force this hour.
        assertEquals(String.format("%02d:00|", hora) + nivel("3"), texto(dias.getChildView(0, 0, false, null, lista)));
    }
}
