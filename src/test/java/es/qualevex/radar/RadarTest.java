/*
 * Robolectric tests open the radar screen from the drawer and check its animation fragments
 * against the radar replies the app cached in AEMApp's radar cache. esperaFotograma waits for a
 * fragment to show an image, reads the cached reply for a tab id, and hands it to
 * compruebaFotograma. compruebaFotograma compares the spinner's date, the seek bar's position and
 * the shown bitmap with that reply's frame, downloaded again from url_web. Native graphics mode
 * lets bitmaps be decoded and compared pixel by pixel with sameAs.
 */
package es.qualevex.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.MontanaActivity;
import es.qualevex.activities.RadarActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.fragments.radar.MapaAnimacionRadarFragment;

/** Radar: the animation tab and the regional selector, opened from the drawer as the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    @Test
    public void compositeTabShowsNewestFrameStepsBackAndSwitchesTo24Hours() throws Exception {
        RadarActivity a = abrirRadar();
        // The composite animation fragment is found under the tag tab1 in the activity's fragment
        // manager.
        MapaAnimacionRadarFragment f = (MapaAnimacionRadarFragment) a.getSupportFragmentManager().findFragmentByTag("tab1");
        JsonObject r8pb = esperaFotograma(f, "r8pb");
        // Index of the newest frame: with n images, ultimo is n-1; for example, 12 images give 11.
        int ultimo = r8pb.getAsJsonArray("imagenes").size() - 1;

        // stepping back one frame with the date spinner shows the previous frame
        Spinner spinner = f.getView().findViewById(R.id.spinner1);
        // Selecting index ultimo-1 in the date spinner must move the seek bar there; the wait also
        // requires the spinner to be enabled again before the frame is compared.
        spinner.setSelection(ultimo - 1);
        assertTrue(TestSupport.idleUntil(() -> ((SeekBar) f.getView().findViewById(R.id.seekBar1)).getProgress() == ultimo - 1
                && spinner.isEnabled()));
        compruebaFotograma(f, r8pb, ultimo - 1);

        // the 24-hour toggle loads the other composite
        SpinnerAdapter doceHoras = spinner.getAdapter();
        f.getView().findViewById(R.id.botonVeinticuatro).performClick();
        assertTrue(TestSupport.idleUntil(() -> spinner.getAdapter() != doceHoras));
        esperaFotograma(f, "r8pb24h");
    }

    @Test
    public void choosingARadarInTheSelectorShowsItsAnimationAndItsImageCanBeSaved() throws Exception {
        RadarActivity a = abrirRadar();
        FragmentTabHost tabHost = a.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("tab2");
        // The result of this wait is not asserted; the next lines read the web view directly.
        TestSupport.idleUntil(() -> a.findViewById(R.id.webkit_radar) != null);
        WebView web = a.findViewById(R.id.webkit_radar);
        String html;
        // The selector page is read from assets; with \A as the delimiter, next() returns the
        // whole file.
        try (Scanner s = new Scanner(app.getAssets().open("radares.html"), "UTF-8")) {
            html = s.useDelimiter("\\A").next();
        }
        // The link ending in asset/va is taken from the page and given to the WebView client,
        // which must consume it (return true) and add the MapaSelector fragment.
        Matcher enlace = Pattern.compile("href=\"([^\"]*asset/va)\"").matcher(html);
        assertTrue(enlace.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, enlace.group(1)));
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("MapaSelector") != null);
        MapaAnimacionRadarFragment f = (MapaAnimacionRadarFragment) a.getSupportFragmentManager().findFragmentByTag("MapaSelector");
        esperaFotograma(f, "r8va");
        assertEquals("Valencia", ((TextView) f.getView().findViewById(R.id.textView2)).getText().toString());

        // nothing is saved while the storage is not mounted (Robolectric's default state)
        assertNull(f.guardarImagen());
        // Once storage is mounted, guardarImagen must return a content Uri whose decoded image
        // equals the bitmap the ImageView shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri uri = f.guardarImagen();
        assertNotNull(uri);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(imagen(f)));
        }
    }

    @Test
    public void selectorTabShownAgainKeepsItsMapAndBackLeavesTheScreen() {
        RadarActivity a = abrirRadar();
        FragmentTabHost tabHost = a.findViewById(android.R.id.tabhost);
        // Showing tab2, then tab1, then tab2 again, idling after each switch, must keep the web
        // view and push nothing on the back stack, so back finishes the activity.
        for (String tab : new String[] {"tab2", "tab1", "tab2"}) {
            tabHost.setCurrentTabByTag(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TestSupport.idleUntil(() -> a.findViewById(R.id.webkit_radar) != null));
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private RadarActivity abrirRadar() {
        // The radar is started through MontanaActivity's navigation drawer, and the intent it
        // starts is built into the RadarActivity, so any extras the drawer sets are kept.
        Activity m = Robolectric.buildActivity(MontanaActivity.class).setup().get();
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_radar, 0);
        return Robolectric.buildActivity(RadarActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits until the fragment shows a frame, then checks that it is the newest frame of the
     * server's reply for the tab id (the reply as the app cached it under that id) and returns
     * the reply.
     */
    private JsonObject esperaFotograma(MapaAnimacionRadarFragment f, String pestana) throws Exception {
        Spinner spinner = f.getView().findViewById(R.id.spinner1);
        assertTrue(TestSupport.idleUntil(() -> spinner.getAdapter() != null && imagen(f) != null));
        // The reply is read from the app's radar cache under the tab id, which is the text the
        // fragment was built from.
        JsonObject respuesta = JsonParser.parseString(((AEMApp) app).getCacheRadar().getData(pestana)).getAsJsonObject();
        int ultimo = respuesta.getAsJsonArray("imagenes").size() - 1;
        // The spinner holds one date per image, so its count is ultimo + 1.
        assertEquals(ultimo + 1, spinner.getAdapter().getCount());
        compruebaFotograma(f, respuesta, ultimo);
        return respuesta;
    }

    private void compruebaFotograma(MapaAnimacionRadarFragment f, JsonObject respuesta, int i) throws Exception {
        Spinner spinner = f.getView().findViewById(R.id.spinner1);
        // fechas and imagenes are parallel arrays: index i gives both the spinner's date text and
        // the image path appended to url_web.
        assertEquals(respuesta.getAsJsonArray("fechas").get(i).getAsString(), spinner.getSelectedItem());
        assertEquals(i, ((SeekBar) f.getView().findViewById(R.id.seekBar1)).getProgress());
        try (InputStream in = new URL(app.getString(R.string.url_web) + respuesta.getAsJsonArray("imagenes").get(i).getAsString()).openStream()) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(imagen(f)));
        }
    }

    private static Bitmap imagen(MapaAnimacionRadarFragment f) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) f.getView().findViewById(R.id.imageView1)).getDrawable();
        // Null while no drawable is set, which lets the waits poll until a frame appears.
        return d == null ? null : d.getBitmap();
    }
}
