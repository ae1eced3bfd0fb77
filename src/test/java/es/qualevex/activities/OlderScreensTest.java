/*
 * Exercises the older screens, each started by an explicit intent. It covers the splash copying
 * the bundled database and opening the municipality list, the four-page municipality and beach
 * lists, and the municipality and beach forecast screens with their day pages, share text and
 * history. Location providers are switched off in setUp. Page fragments are reached through
 * pagina, which idles the main looper, moves the right ViewPager and returns the fragment visible
 * to the user; nombres reads the city names from a list page. One test routes every connection to
 * a dead proxy so that a beach load fails.
 */
package es.qualevex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.fragments.paginas.UbicacionesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens from older versions, each started by an explicit intent with the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        // no position: the lists open on favourites (or history, or search)
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @Test
    public void splashCopiesTheDatabaseAndOpensTheMunicipalityList() throws Exception {
        // DATABASE_PATH is the device's data folder; here the copy goes to a folder of the test app
        final String carpeta = app.getFilesDir().getPath() + "/copia/";
        // Wraps the application so that only the DATABASE_PATH string is redirected; the Resources
        // copy keeps the same assets, metrics and configuration, so every other lookup is
        // unchanged.
        Context conCarpeta = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.DATABASE_PATH ? carpeta : super.getString(id);
                    }
                };
            }
        };
        // The copy must be byte for byte the same as the data/qualevex.db asset.
        NewSplashScreenActivity.copyDatabase(conCarpeta);
        byte[] copia = Files.readAllBytes(new File(carpeta, "qualevex.db").toPath());
        try (InputStream asset = app.getAssets().open("data/qualevex.db")) {
            assertArrayEquals(asset.readAllBytes(), copia);
        }

        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id28079"));
        // A zero splash delay lets the splash move on without waiting; with Madrid stored as a
        // favourite, the list it opens gets Madrid first in listaMunicipios.
        NewSplashScreenActivity.splashDelay = 0;
        NewSplashScreenActivity splash = Robolectric.buildActivity(NewSplashScreenActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(splash::isFinishing));
        Intent siguiente = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewPrediccionActivity.class.getName(), siguiente.getComponent().getClassName());
        // The extra is read back as a serializable list with an unchecked cast.
        List<BeanMunicipio> municipios = (List<BeanMunicipio>) siguiente.getSerializableExtra("listaMunicipios");
        assertEquals("Madrid", municipios.get(0).get_nombre());
    }

    @Test
    public void municipalityListShowsFavouritesAndHistory() throws Exception {
        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id28079"));
        HistorialHelper.addMunicipioHistorial(app, BeanMunicipio.getMuncipioPorId(app, "id28065"));

        NewPrediccionActivity a = Robolectric.buildActivity(NewPrediccionActivity.class).setup().get();
        // Four pages, opening on page 1 with the favourites; page 2 holds the history entry
        // Getafe.
        assertEquals(4, a.pager.getAdapter().getCount());
        assertEquals(1, a.pager.getCurrentItem());
        assertEquals(List.of("Madrid"), nombres(pagina(a, 1)));
        assertEquals(List.of("Getafe"), nombres(pagina(a, 2)));
        // the search page lists the database's municipalities
        assertEquals(9, ((ListFragment) pagina(a, 3)).getListAdapter().getCount());
    }

    @Test
    public void municipalityScreenShowsItsForecastDays() throws Exception {
        // The same forecast the screen receives in its extras supplies the expected values below.
        BeanPrediccionApp prediccion = LlamarWebservice.getPrediccionMunicipio(app, "id28079", false);
        Intent intent = new Intent(app, NewPrediccionMunicipioActivity.class)
                .putExtra("idMunicipio", "id28079").putExtra("prediccion", prediccion);
        NewPrediccionMunicipioActivity a = Robolectric.buildActivity(NewPrediccionMunicipioActivity.class, intent).setup().get();

        assertEquals("Madrid", ((TextView) a.findViewById(R.id.detalleCiudadD)).getText().toString());
        assertEquals("Madrid", ((TextView) a.findViewById(R.id.detalleProvD)).getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager2);
        // Two pages: days at position 0 and hours at position 1.
        assertEquals(2, pager.getAdapter().getCount());
        ListFragment paginaDias = (ListFragment) pagina(a, 0);
        ListAdapter dias = paginaDias.getListAdapter();
        assertEquals(prediccion.getArrPrediccionDias().size(), dias.getCount());
        View hoy = dias.getView(0, null, paginaDias.getListView());
        // Today's maximum is element 4 of the first day's list, shown followed by the ordinal
        // sign.
        assertEquals(prediccion.getArrPrediccionDias().get(0).get(4) + "\u00ba",
                ((TextView) hoy.findViewById(R.id.tempMaxTextView)).getText().toString());
        ListAdapter horas = ((ListFragment) pagina(a, 1)).getListAdapter();
        assertEquals(prediccion.getArrPrediccionHoras().size(), horas.getCount());
        // the options menu is inflated with its share provider, which has the municipality's text to share
        assertNotNull(a.shareProvider);
        // The share intent is read from ActionBarSherlock's chooser model for the default share
        // history file, reached by reflection through the model's static get and its getIntent.
        Object modelo = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, a), ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        Intent compartir = ReflectionHelpers.callInstanceMethod(modelo, "getIntent");
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The shared text joins the municipio string, the name, and the municipality URL with the
        // id appended.
        assertEquals(a.getString(R.string.municipio) + " - Madrid - " + a.getString(R.string.url_municipios) + "id28079",
                compartir.getStringExtra(Intent.EXTRA_TEXT));
        // the visited municipality is now in the history
        assertTrue(HistorialHelper.obtenerMunicipios(app).get(0).is_esVisitado());
    }

    @Test
    public void beachListShowsFavourites() throws Exception {
        // The beach favourite is added through HistorialHelper.
        HistorialHelper.addPlayaFavorita(app, BeanPlaya.getPlayaPorId(app, "4625001"));

        PrediccionPlayasActivity a = Robolectric.buildActivity(PrediccionPlayasActivity.class).setup().get();
        // Like the municipality list: four pages, opening on page 1 with the favourite.
        assertEquals(4, a.pager.getAdapter().getCount());
        assertEquals(1, a.pager.getCurrentItem());
        assertEquals(List.of("Playa de la Malva-rosa"), nombres(pagina(a, 1)));
    }

    @Test
    public void beachScreenLoadsAndShowsTheBeachDays() throws Exception {
        // Only the beach id is passed; the screen loads the forecast itself and keeps it in the
        // static prediccion field read below.
        Intent intent = new Intent(app, PrediccionPlayasDetalleActivity.class).putExtra("idPlaya", "4625001");
        PrediccionPlayasDetalleActivity a = Robolectric.buildActivity(PrediccionPlayasDetalleActivity.class, intent).setup().get();

        assertEquals("Playa de la Malva-rosa", ((TextView) a.findViewById(R.id.detalleCiudadD)).getText().toString());
        List<ParcelableArrayList> dias = PrediccionPlayasDetalleActivity.prediccion.getArrPrediccionDias();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager2);
        // Three day pages, the first titled with element 0 of the first day.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(dias.get(0).get(0), pager.getAdapter().getPageTitle(0));
        Fragment hoy = pagina(a, 0);
        // Element 5 of that day is the afternoon wind text and element 7 the afternoon maximum.
        assertEquals(dias.get(0).get(5), ((TextView) hoy.getView().findViewById(R.id.textoVientoTarde)).getText().toString());
        assertEquals(dias.get(0).get(7) + "\u00ba", ((TextView) hoy.getView().findViewById(R.id.tempMaxTarde)).getText().toString());
        assertTrue(HistorialHelper.obtenerPlayas(app).get(0).is_esVisitado());
    }

    @Test
    public void beachScreenWhoseLoadFailsShowsNoOtherBeachsDays() throws Exception {
        Intent malvarrosa = new Intent(app, PrediccionPlayasDetalleActivity.class).putExtra("idPlaya", "4625001");
        // Malva-rosa is loaded first, so the static forecast holds its days when the next load
        // fails.
        Robolectric.buildActivity(PrediccionPlayasDetalleActivity.class, malvarrosa).setup();

        // the service cannot be reached: every connection goes through a proxy nobody listens on
        ProxySelector red = ProxySelector.getDefault();
        // The selector returns a single HTTP proxy at loopback port 1 for any URI, and
        // connectFailed ignores the failure.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        PrediccionPlayasDetalleActivity a;
        try {
            Intent barceloneta = new Intent(app, PrediccionPlayasDetalleActivity.class).putExtra("idPlaya", "0801901");
            a = Robolectric.buildActivity(PrediccionPlayasDetalleActivity.class, barceloneta).setup().get();
        } finally {
            // The default selector is restored even if building the screen throws, so network use
            // in later tests is untouched.
            ProxySelector.setDefault(red);
        }

        assertEquals("Platja de la Barceloneta", ((TextView) a.findViewById(R.id.detalleCiudadD)).getText().toString());
        // The failed load leaves the pager without an adapter, so Malva-rosa's days still held in
        // the static field are not shown, and an error toast is raised.
        assertNull(((ViewPager) a.findViewById(R.id.pager2)).getAdapter());
        assertEquals("Se ha producido un error al obtener la predicción", ShadowToast.getTextOfLatestToast());
    }

    /** The page fragment the pager shows at that position. */
    private static Fragment pagina(FragmentActivity a, int posicion) {
        shadowOf(Looper.getMainLooper()).idle();
        // Forecast screens keep their pages in pager2, the list screens in pager.
        ViewPager pager = (ViewPager) a.findViewById(a instanceof NewPrediccionMunicipioActivity
                || a instanceof PrediccionPlayasDetalleActivity ? R.id.pager2 : R.id.pager);
        // The looper is idled both before and after the move, so pages are created and attached
        // before the fragments are scanned.
        pager.setCurrentItem(posicion);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The first fragment with a view and a true user-visible hint is taken as the page on
            // screen; null entries in the fragment list are skipped.
            if (f != null && f.getView() != null && f.getUserVisibleHint())
                return f;
        }
        // If no fragment qualifies, the test fails.
        throw new AssertionError("no page at " + posicion);
    }

    /** The names the rows of a list page show. */
    private static List<String> nombres(Fragment pagina) {
        // The page must be an UbicacionesFragment or the cast fails; rows are fresh views from its
        // list adapter.
        ListFragment lista = (UbicacionesFragment) pagina;
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getListAdapter().getCount(); i++) {
            View fila = lista.getListAdapter().getView(i, null, lista.getListView());
            nombres.add(((TextView) fila.findViewById(R.id.textViewCiudad)).getText().toString());
        }
        return nombres;
    }
}
