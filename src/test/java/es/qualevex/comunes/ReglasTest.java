/*
 * Checks the rules the screens depend on, each against a known input. GestionFechas picks a season
 * name for noon of a given day; PrediccionServices turns UV codes into band texts;
 * LlamarWebservice fetches a municipality forecast and stores it in the app's prediction cache
 * only when the municipality is known. DataCache entries expire after the set duration and survive
 * a new cache instance of the same name, and FileUtils reads an empty file as null. setUp starts
 * the test host before each test.
 */
package es.qualevex.comunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.qualevex.TestSupport;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.cache.DataCache;
import es.qualevex.cache.FileUtils;

/** The rules the screens rest on: seasons, UV texts, the forecast download and the cache's expiry. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    private static String estacion(int mes, int dia) {
        // Same year as now.
        return estacion(0, mes, dia);
    }

    /** The season of a day of the year anyos after the current one. */
    private static String estacion(int anyos, int mes, int dia) {
        Calendar c = Calendar.getInstance();
        // Months are Calendar's zero-based constants, and the time is fixed at noon, away from day
        // boundaries; e.g. estacion(1, JULY, 15) asks about July 15 of next year.
        c.set(c.get(Calendar.YEAR) + anyos, mes, dia, 12, 0, 0);
        return GestionFechas.estilosCSS_GestionCambioEstacional(c);
    }

    @Test
    public void seasonOfTheDateChoosesTheTheme() {
        assertEquals("invierno", estacion(Calendar.JANUARY, 15));
        assertEquals("primavera", estacion(Calendar.APRIL, 15));
        assertEquals("verano", estacion(Calendar.JULY, 15));
        assertEquals("otono", estacion(Calendar.OCTOBER, 15));
        // December 30 already counts as winter, not autumn.
        assertEquals("invierno", estacion(Calendar.DECEMBER, 30));
        // later years, after this year's dates were asked for
        assertEquals("verano", estacion(1, Calendar.JULY, 15));
        assertEquals("primavera", estacion(2, Calendar.APRIL, 15));
    }

    @Test
    public void uvCodesMapToTheirBands() {
        assertEquals("Bajo", PrediccionServices.getLiteralUVByCod("2"));
        assertEquals("Moderado", PrediccionServices.getLiteralUVByCod("3"));
        // Codes 10 and 11 fall in different bands.
        assertEquals("Muy alto", PrediccionServices.getLiteralUVByCod("10"));
        assertEquals("Extremadamente alto", PrediccionServices.getLiteralUVByCod("11"));
        assertEquals("-", PrediccionServices.getLiteralUVByCod(""));
        // Empty and out-of-range codes both give "-".
        assertEquals("-", PrediccionServices.getLiteralUVByCod("13"));
    }

    @Test
    public void forecastOfAnUnknownMunicipalityIsNoDataAndIsNotCached() {
        DataCache cache = ((AEMApp) app).getCachePredicciones();
        BeanPrediccionApp conocido = LlamarWebservice.getPrediccionMunicipio(app, "id46131", false);
        assertEquals("id46131", conocido.getId());
        // A known municipality's forecast is cached under its id.
        assertNotNull(cache.getData("id46131"));

        assertNull(LlamarWebservice.getPrediccionMunicipio(app, "id99999", false));
        // An unknown one gives null and leaves no cache entry under its id.
        assertNull(cache.getData("id99999"));
    }

    @Test
    public void cachedEntryExpiresAfterItsDuration() throws Exception {
        DataCache cache = new DataCache(app, "ReglasCache");
        cache.setMaxCacheDuration(1);
        cache.addData("{\"a\":\"1\"}", "clave");
        assertEquals("{\"a\":\"1\"}", cache.getData("clave"));
        // The 2.1 s wait leaves the entry past the duration set above, so getData gives null.
        Thread.sleep(2100);
        assertNull(cache.getData("clave"));
    }

    @Test
    public void cachedEntryIsFoundAgainAfterARestart() {
        new DataCache(app, "ReglasReinicio").addData("{\"a\":\"1\"}", "clave");
        // a new cache of the same name reads the entries' dates back from the preferences
        assertEquals("{\"a\":\"1\"}", new DataCache(app, "ReglasReinicio").getData("clave"));
    }

    @Test
    public void emptyCachedFileReadsAsNoData() throws Exception {
        // Creates a zero-length private file.
        app.openFileOutput("ReglasVacio", Context.MODE_PRIVATE).close();
        // An empty file gives null, not an empty string.
        assertNull(FileUtils.readFileFromDisk("ReglasVacio", app));
    }
}
