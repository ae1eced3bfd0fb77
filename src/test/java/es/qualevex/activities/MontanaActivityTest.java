/*
 * Checks the mountain screen reached from the drawer. That covers its list of three areas read
 * through a cursor adapter, the detail screen each area opens in a WebView, and the closing of the
 * cursor on each resume and stop. abrirDesdeDrawer, also used by the favourites test, builds the
 * origin screen, selects a drawer item and builds the screen started by the resulting intent. The
 * area page is also downloaded over HTTP, so the class names hidden by the page-finished script
 * can be checked against it.
 */
package es.qualevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.qualevex.R;
import es.qualevex.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MontanaActivityTest {

    @Before
    public void setUp() {
        TestSupport.startHost(RuntimeEnvironment.getApplication());
    }

    /** Opens a drawer item from a drawer screen as the user does, and starts the screen it asks for. */
    static <T extends Activity> ActivityController<T> abrirDesdeDrawer(Class<? extends QualevexActivity> origen, int item, Class<T> destino) {
        QualevexActivity host = Robolectric.buildActivity(origen).setup().get();
        NavigationView nav = host.findViewById(R.id.nav_view);
        // onNavigationItemSelected must report the item as handled.
        assertTrue(host.onNavigationItemSelected(nav.getMenu().findItem(item)));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(destino.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(destino, intent).setup();
    }

    @Test
    public void drawerListsTheDatabaseAreasAndOneOpensItsPageFromTheLocalServer() throws Exception {
        // Reached from the favourites screen through its drawer.
        MontanaActivity montana = abrirDesdeDrawer(MisUbicacionesActivity.class, R.id.nav_montana, MontanaActivity.class).get();
        ListView lista = montana.findViewById(R.id.listViewMontana);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            nombres.add(((TextView) fila.findViewById(R.id.textViewCiudad)).getText().toString());
        }
        // The areas appear in this order, as read from the database.
        assertEquals(List.of("Sierra de Guadarrama", "Sistema Ibérico", "Pirineo catalán"), nombres);

        // Row 1, Sistema Ibérico, gives the page url_montana plus ibe1 and a toolbar title built
        // from the area's name.
        lista.performItemClick(null, 1, lista.getAdapter().getItemId(1));
        Intent intent = shadowOf(montana).getNextStartedActivity();
        assertEquals(MontanaDetalleActivity.class.getName(), intent.getComponent().getClassName());
        MontanaDetalleActivity detalle = Robolectric.buildActivity(MontanaDetalleActivity.class, intent).setup().get();

        WebView web = detalle.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(detalle.getString(R.string.url_montana) + "ibe1", url);
        assertEquals("Predicción de Sistema Ibérico", ((TextView) detalle.findViewById(R.id.toolbar_title)).getText().toString());
        String pagina = descargar(url);
        assertTrue(pagina, pagina.contains("Sistema Ibérico"));

        // the page stays hidden behind the progress bar while it loads; once loaded, the script hides
        // the site's frame, whose every part the page has
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        ProgressBar progreso = detalle.findViewById(R.id.progressBar);
        cliente.onPageStarted(web, url, null);
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, progreso.getVisibility());
        cliente.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, progreso.getVisibility());
        String script = shadowOf(web).getLastLoadedUrl();
        // Each match is one statement hiding the first element of a class. Every class named must
        // be present in the downloaded page, and exactly five are expected.
        Matcher clase = Pattern.compile("getElementsByClassName\\('([^']+)'\\)\\[0\\]\\.style\\.display='none'").matcher(script);
        int ocultas = 0;
        for (; clase.find(); ocultas++) {
            assertTrue(clase.group(1), pagina.contains("class=\"" + clase.group(1) + "\""));
        }
        assertEquals(5, ocultas);
    }

    @Test
    public void eachResumeAndStopClosesThePreviousCursor() {
        ActivityController<MontanaActivity> controller = Robolectric.buildActivity(MontanaActivity.class).setup();
        ListView lista = controller.get().findViewById(R.id.listViewMontana);
        Cursor primero = ((CursorAdapter) lista.getAdapter()).getCursor();

        // Each resume swaps in a new cursor and closes the one before, yet the list keeps its
        // three rows.
        controller.pause().resume();
        assertTrue(primero.isClosed());
        Cursor segundo = ((CursorAdapter) lista.getAdapter()).getCursor();
        assertEquals(3, lista.getAdapter().getCount());

        // Stopping closes the current cursor too, and the return trip fills the list again.
        controller.pause().stop();
        assertTrue(segundo.isClosed());
        controller.restart().start().resume();
        assertEquals(3, lista.getAdapter().getCount());
    }

    /**
     * Fails unless the server answers 200. ISO-8859-1 turns each byte into one character, so the
     * name check only matches a page that writes é as that single byte.
     */
    private static String descargar(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
