package es.qualevex.comunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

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
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), mes, dia, 12, 0, 0);
        return GestionFechas.estilosCSS_GestionCambioEstacional(c);
    }

    @Test
    public void seasonOfTheDateChoosesTheTheme() {
        assertEquals("invierno", estacion(Calendar.JANUARY, 15));
        assertEquals("primavera", estacion(Calendar.APRIL, 15));
        assertEquals("verano", estacion(Calendar.JULY, 15));
        assertEquals("otono", estacion(Calendar.OCTOBER, 15));
        assertEquals("invierno", estacion(Calendar.DECEMBER, 30));
    }

    @Test
    public void uvCodesMapToTheirBands() {
        assertEquals("Bajo", PrediccionServices.getLiteralUVByCod("2"));
        assertEquals("Moderado", PrediccionServices.getLiteralUVByCod("3"));
        assertEquals("Muy alto", PrediccionServices.getLiteralUVByCod("10"));
        assertEquals("Extremadamente alto", PrediccionServices.getLiteralUVByCod("11"));
        assertEquals("-", PrediccionServices.getLiteralUVByCod(""));
        assertEquals("-", PrediccionServices.getLiteralUVByCod("13"));
    }

    @Test
    public void forecastOfAnUnknownMunicipalityIsNoDataAndIsNotCached() {
        DataCache cache = ((AEMApp) app).getCachePredicciones();
        BeanPrediccionApp conocido = LlamarWebservice.getPrediccionMunicipio(app, "id46131", false);
        assertEquals("id46131", conocido.getId());
        assertNotNull(cache.getData("id46131"));

        assertNull(LlamarWebservice.getPrediccionMunicipio(app, "id99999", false));
        assertNull(cache.getData("id99999"));
    }

    @Test
    public void cachedEntryExpiresAfterItsDuration() throws Exception {
        DataCache cache = new DataCache(app, "ReglasCache");
        cache.setMaxCacheDuration(1);
        cache.addData("{\"a\":\"1\"}", "clave");
        assertEquals("{\"a\":\"1\"}", cache.getData("clave"));
        Thread.sleep(2100);
        assertNull(cache.getData("clave"));
    }
}
