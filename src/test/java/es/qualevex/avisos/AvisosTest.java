/*
 * Drives the warnings screens opened from MontanaActivity's drawer, the zone detail screen and the
 * notification settings screen, with the tab host shadows given in @Config. abrir builds a
 * MontanaActivity, fires a drawer item and builds whatever activity it started, from that intent;
 * abrirResumen then waits until the summary's tabs are shown. fragmento polls with idleUntil until
 * a tab's fragment exists and has a view; lista, textos, texto and iconos read rows straight from
 * the list's adapter. Two tests replace AsyncTask's executor with a list, then run the queued
 * tasks one by one, idling the main looper after each, to control when downloads finish.
 */
package es.qualevex.avisos;

import static es.qualevex.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.navigation.NavigationView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.AvisosActivity;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.activities.MontanaActivity;
import es.qualevex.activities.NotificationsSettingsActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;

/** The warnings screens from the drawer, on the local server's warnings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.TabHostReal.class, TestSupport.TabSpecReal.class})
public class AvisosTest {

    @Before
    public void setUp() {
        // The host is started before each test, ahead of any activity that downloads data.
        TestSupport.startHost(RuntimeEnvironment.getApplication());
    }

    @Test
    public void summaryListsTodaysZonesShowsTheMapAndNoWarningsOnTheQuietDay() {
        AvisosActivity avisos = abrirResumen();
        FragmentTabHost tabs = avisos.findViewById(android.R.id.tabhost);
        // Three day tabs in the summary.
        assertEquals(3, tabs.getTabWidget().getTabCount());

        // today: the two Madrid zones under warning now (summary order: community, province, zone)
        ListView hoy = lista(avisos, "hoy");
        // textos reads rows in adapter order, so this also checks the order of the two zones.
        assertEquals(Arrays.asList("722801", "722802"), textos(hoy, R.id.id));
        assertEquals(Arrays.asList("Sierra de Madrid", "Metropolitana y Henares"), textos(hoy, R.id.content));
        ImageView mapa = fragmento(avisos, "hoy").getView().findViewById(R.id.imageView2);
        // The map loads after the tabs appear, so its drawable is polled rather than read at once.
        assertTrue(idleUntil(() -> mapa.getDrawable() != null));

        // the day after tomorrow has no warnings anywhere
        tabs.setCurrentTabByTag("pmna");
        ListView pmna = lista(avisos, "pmna");
        // With no warnings no adapter is set, which is why textos, which asserts an adapter, is
        // not used here.
        assertNull(pmna.getAdapter());
        TextView vacio = (TextView) pmna.getEmptyView();
        assertEquals(View.VISIBLE, vacio.getVisibility());
        assertEquals(avisos.getString(R.string.lay_sin_avisos), vacio.getText().toString());
    }

    @Test
    public void zoneShowsItsWarningsWithLevelsAndHoursAndAgainFromTheCache() {
        AvisosActivity avisos = abrirResumen();
        ListView hoy = lista(avisos, "hoy");
        // The row's position is looked up by id, so the click does not depend on where the zone
        // falls in the list.
        int pos = textos(hoy, R.id.id).indexOf("722801");
        hoy.performItemClick(hoy.getAdapter().getView(pos, null, hoy), pos, pos);
        Intent intent = shadowOf(avisos).getNextStartedActivity();
        assertEquals(AvisosDetalleActivity.class.getName(), intent.getComponent().getClassName());

        // The same intent builds the detail screen twice; the second pass finds the zone's data
        // already cached by the first.
        for (int vez = 0; vez < 2; vez++) {
            AvisosDetalleActivity zona = Robolectric.buildActivity(AvisosDetalleActivity.class, intent).setup().get();
            FragmentTabHost tabs = zona.findViewById(android.R.id.tabhost);
            // The tab host is shown only once the screen has its data, so the test waits for it.
            assertTrue("tabs, time " + vez, idleUntil(() -> tabs.getVisibility() == View.VISIBLE));
            assertEquals(4, tabs.getTabWidget().getTabCount());
            assertEquals("Avisos: Sierra de Madrid", ((TextView) zona.findViewById(R.id.toolbar_title)).getText().toString());

            // today: one orange warning (snowfall), no yellow one
            View dia = vista(zona, "hoy");
            LinearLayout naranjas = dia.findViewById(R.id.lstAvisoNaranRoj_prev);
            // Child 0 of the orange-and-red block is its heading and child 1 the single warning.
            assertEquals("heading and one warning", 2, naranjas.getChildCount());
            assertEquals(zona.getString(R.string.importante), texto(naranjas.getChildAt(1), R.id.textView_nivel_aviso));
            assertEquals(zona.getString(R.string.ne), texto(naranjas.getChildAt(1), R.id.textView_fenomeno));
            // The yellow block is hidden, not left empty, when the day has no yellow warning.
            assertEquals(View.GONE, dia.findViewById(R.id.lstAvisoAma).getVisibility());

            // hourly: the current hour carries the snowfall icon, the last hour of the day after none
            tabs.setCurrentTabByTag("horaria");
            ListView horas = lista(zona, "horaria");
            List<String> horasTexto = textos(horas, R.id.content);
            assertEquals("00:00", horasTexto.get(0));
            // The current hour's row is found by its text, e.g. at 14:37 it looks for "14:00"; if
            // no row matched, indexOf would give -1.
            int actual = horasTexto.indexOf(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH")) + ":00");
            // iconos counts the children of the row's layout_avisos, one per warning icon.
            assertEquals(1, iconos(horas, actual));
            assertEquals(0, iconos(horas, horasTexto.size() - 1));
        }
    }

    @Test
    public void screensOpenedWhileANotificationRunFetchesTheirDataStillShowTheirTabs() throws Exception {
        // Navacerrada is a favourite, so the run started from the notification settings downloads
        // (and caches) the summary and its zone; the screens opened meanwhile find no cache yet,
        // and their downloads run after it, in the order AsyncTask's serial executor keeps
        Application app = RuntimeEnvironment.getApplication();
        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id28093"));
        List<Runnable> cola = new ArrayList<>();
        // From here on AsyncTasks are added to cola instead of running, so the three screens below
        // all start before any download is done.
        ShadowPausedAsyncTask.overrideExecutor(cola::add);
        NotificationsSettingsActivity ajustes = abrir(NotificationsSettingsActivity.class, R.id.nav_notificaciones);
        // The button view is passed as though it had been clicked, starting the run the comment
        // above describes.
        ajustes.aplicarAjustes(ajustes.findViewById(R.id.buttonIrDialogFenomenos));
        AvisosActivity avisos = abrir(AvisosActivity.class, R.id.nav_avisos);
        // The zone screen is built from its extras directly, with pestSelec 0 selecting the first
        // tab.
        Intent intent = new Intent(app, AvisosDetalleActivity.class)
                .putExtra("id_zona", "722801").putExtra("nombre_zona", "Sierra de Madrid").putExtra("pestSelec", 0);
        AvisosDetalleActivity zona = Robolectric.buildActivity(AvisosDetalleActivity.class, intent).setup().get();

        // Each task runs alone and the looper is idled before the next, so its results are
        // delivered in queue order; tasks queued by earlier ones are run too, as the loop checks
        // the queue each time.
        while (!cola.isEmpty()) {
            cola.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        FragmentTabHost tabsAvisos = avisos.findViewById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, tabsAvisos.getVisibility());
        assertEquals(3, tabsAvisos.getTabWidget().getTabCount());
        FragmentTabHost tabsZona = zona.findViewById(android.R.id.tabhost);
        assertEquals(View.VISIBLE, tabsZona.getVisibility());
        assertEquals(4, tabsZona.getTabWidget().getTabCount());
    }

    @Test
    public void summaryStoppedWhileItsMapLoadsShowsTheMapWhenShownAgain() {
        // The executor is swapped only after MontanaActivity and the drawer click, so just the
        // summary's own tasks are queued.
        MontanaActivity montana = Robolectric.buildActivity(MontanaActivity.class).setup().get();
        assertTrue(((NavigationView) montana.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_avisos, 0));
        Intent intent = shadowOf(montana).getNextStartedActivity();
        List<Runnable> cola = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(cola::add);
        ActivityController<AvisosActivity> controlador = Robolectric.buildActivity(AvisosActivity.class, intent).setup();
        AvisosActivity avisos = controlador.get();
        // the summary's download builds the tabs; today's tab then queues its map
        while (!cola.isEmpty() && avisos.getSupportFragmentManager().findFragmentByTag("hoy") == null) {
            cola.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView mapa = vista(avisos, "hoy").findViewById(R.id.imageView2);
        assertNull(mapa.getDrawable());
        // The map's task is still waiting, so the drawable is null only because the map has not
        // loaded yet.
        assertTrue(!cola.isEmpty());

        // The queued map task finishes while the activity is stopped; after restart and resume the
        // remaining tasks run and the map must be set.
        controlador.pause().stop();
        corre(cola);
        controlador.restart().resume();
        corre(cola);
        assertNotNull(mapa.getDrawable());
    }

    /** Runs the queued tasks, and what they post, until none is left. */
    private static void corre(List<Runnable> cola) {
        // Work already posted to the main looper runs before the first queued task.
        shadowOf(Looper.getMainLooper()).idle();
        while (!cola.isEmpty()) {
            cola.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** AvisosActivity as the drawer of another screen starts it, once its tabs are built. */
    private static AvisosActivity abrirResumen() {
        AvisosActivity avisos = abrir(AvisosActivity.class, R.id.nav_avisos);
        FragmentTabHost tabs = avisos.findViewById(android.R.id.tabhost);
        assertTrue(idleUntil(() -> tabs.getVisibility() == View.VISIBLE));
        return avisos;
    }

    /** The screen that a drawer item of another screen starts. */
    private static <T extends Activity> T abrir(Class<T> pantalla, int item) {
        // A new MontanaActivity is built for each call, so each screen opened starts from its own
        // drawer.
        MontanaActivity montana = Robolectric.buildActivity(MontanaActivity.class).setup().get();
        NavigationView nav = montana.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        Intent intent = shadowOf(montana).getNextStartedActivity();
        // The started intent must target the expected class before that class is built from it.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    private static Fragment fragmento(FragmentActivity activity, String tag) {
        assertTrue(idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }));
        // The fragment is looked up again after the wait, as the lambda cannot hand it out.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View vista(FragmentActivity activity, String tag) {
        return fragmento(activity, tag).getView();
    }

    private static ListView lista(FragmentActivity activity, String tag) {
        View v = vista(activity, tag);
        // A tab's view is either a ListView itself or a layout holding one under R.id.list.
        return v instanceof ListView ? (ListView) v : v.findViewById(R.id.list);
    }

    /** The text of one view of each row, as the adapter draws the rows in order. */
    private static List<String> textos(ListView lista, int id) {
        ListAdapter adapter = lista.getAdapter();
        // An empty tab has no adapter, so calling textos on it fails here.
        assertNotNull(adapter);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            textos.add(texto(adapter.getView(i, null, lista), id));
        }
        return textos;
    }

    private static int iconos(ListView lista, int pos) {
        // A row with no warning icons gives 0.
        return ((ViewGroup) lista.getAdapter().getView(pos, null, lista).findViewById(R.id.layout_avisos)).getChildCount();
    }

    private static String texto(View v, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
