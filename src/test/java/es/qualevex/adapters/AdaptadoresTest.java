/*
 * Builds each adapter with a MontanaActivity as its context and reads its rows back through
 * getView, as a list would draw them. One test swaps LocalidadAdapter's one-place list for a
 * two-place list through updateListaMunicipios; the other gives PlayaAdapter two beaches but a
 * forecast list holding a single null, then taps a row and reads the intent it starts. setUp
 * starts the test host before the activity is built, for each test.
 */
package es.qualevex.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.MontanaActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionPlayaApp;

/** The saved places' and beaches' list adapters, given lists as their callers may give them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptadoresTest {
    private Application app;
    private MontanaActivity actividad;

    @Before
    public void setUp() {
        // The application object is kept so the bean lookups below use the same context the host
        // was started with.
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        // setup() takes the activity through create, start and resume, so it can inflate rows and
        // start activities like a visible screen.
        actividad = Robolectric.buildActivity(MontanaActivity.class).setup().get();
    }

    @Test
    public void placesListUpdatedWithALongerListShowsEveryPlace() throws Exception {
        // Starting from one place means a count of 2 afterwards can only come from the longer list
        // passed to updateListaMunicipios.
        LocalidadAdapter adaptador = new LocalidadAdapter(actividad,
                new ArrayList<>(Arrays.asList(BeanMunicipio.getMuncipioPorId(app, "id28079"))));
        adaptador.updateListaMunicipios(new ArrayList<>(Arrays.asList(
                BeanMunicipio.getMuncipioPorId(app, "id28079"), BeanMunicipio.getMuncipioPorId(app, "id46250"))));
        assertEquals(2, adaptador.getCount());
        // A null convertView makes getView inflate a fresh row; position 1 is the second place of
        // the updated list.
        assertEquals("València", ((TextView) adaptador.getView(1, null, null).findViewById(R.id.textViewCiudad)).getText().toString());
    }

    @Test
    public void tapOnABeachWithoutForecastInAShorterListOpensItsDetail() throws Exception {
        ArrayList<BeanPlaya> playas = new ArrayList<>(Arrays.asList(
                BeanPlaya.getPlayaPorId(app, "4625001"), BeanPlaya.getPlayaPorId(app, "0827001")));
        // The forecast list is shorter than the beach list, so position 1 has no forecast entry at
        // all, not even a null one.
        PlayaAdapter adaptador = new PlayaAdapter(actividad, playas, new ArrayList<>(Arrays.asList((BeanPrediccionPlayaApp) null)));
        View fila = adaptador.getView(1, null, null);
        // Down and up at the same point, 40 ms apart, make a short tap on the row.
        long t = SystemClock.uptimeMillis();
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detalle = shadowOf(actividad).getNextStartedActivity();
        assertEquals("0827001", detalle.getStringExtra("idPlaya"));
        // With no forecast for that beach, the detail intent carries only the beach id.
        assertFalse(detalle.hasExtra("prediccion"));
    }
}
