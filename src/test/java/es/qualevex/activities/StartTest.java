/*
 * Checks the app's start. That covers the splash on a first run and on a later run, the help
 * screen's button leading home, and the home list of favourites with today's temperatures. It also
 * covers the home list's empty and error views and the drawer replacing the home screen.
 * Activities started by the splash or the home screen are read through nextStarted, which polls
 * the application's started intents.
 */
package es.qualevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.LlamarWebservice;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
    }

    /** The next activity started (the splash starts it from its own thread after 1 s). */
    private Intent nextStarted() {
        // Peeking leaves the intent queued while the poll waits for it; getNextStartedActivity
        // then takes it.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunSetsUpNotificationsAndOpensHelpWhoseButtonLeadsHome() throws Exception {
        // On a first run the splash opens help with AyudaInicio set, stores VersionApk 1, creates
        // the notification channel and enqueues the unique notification work.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent ayuda = nextStarted();
        assertEquals(AyudaActivity.class.getName(), ayuda.getComponent().getClassName());
        assertTrue(ayuda.getBooleanExtra("AyudaInicio", false));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("VersionApk", 0));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.channel_id)));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AvisosTareaNotificacionesQUALEVEX").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        AyudaActivity help = Robolectric.buildActivity(AyudaActivity.class, ayuda).setup().get();
        // Opened at start, help shows its understood button.
        assertEquals(View.VISIBLE, help.findViewById(R.id.layoutBtnEntendido).getVisibility());
        // The notification permission is granted before the tap; accepting the dialog that follows
        // starts PortadaActivity and finishes help.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        help.findViewById(R.id.buttonEntendido).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PortadaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void laterRunListsFavouritesWithTodaysTemperaturesFromTheServer() throws Exception {
        // a later run: the version is stored and the user has two favourites
        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id28079"));
        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id46250"));
        // A stored VersionApk of 1 makes the splash go straight to PortadaActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("VersionApk", 1).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent intent = nextStarted();
        assertEquals(PortadaActivity.class.getName(), intent.getComponent().getClassName());
        PortadaActivity portada = Robolectric.buildActivity(PortadaActivity.class, intent).setup().get();
        ListView list = portada.findViewById(R.id.listViewFavoritos);
        // Rows and their forecasts arrive later, so the poll waits for two children and for the
        // second row's forecast cell to be visible.
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() == 2
                && list.getChildAt(1).findViewById(R.id.LayoutCeldaPrediccion).getVisibility() == View.VISIBLE));
        String[] names = {"Madrid", "València"};
        String[] ids = {"id28079", "id46250"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Expected values come from the service's forecast for the same id: element 4 of today
            // is the maximum and element 3 the minimum.
            List<?> today = LlamarWebservice.getPrediccionMunicipio(app, ids[i], true).getArrPrediccionDias().get(0);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.textViewCiudad)).getText().toString());
            assertEquals(today.get(4) + "º", ((TextView) row.findViewById(R.id.tempMaxTextView)).getText().toString());
            assertEquals(today.get(3) + "º", ((TextView) row.findViewById(R.id.tempMinTextView)).getText().toString());
        }
    }

    @Test
    public void lastFavouriteRemovedElsewhereEmptiesTheListOnReturn() throws Exception {
        BeanMunicipio madrid = BeanMunicipio.getMuncipioPorId(app, "id28079");
        FavoritosHelper.addMunicipioFavorito(app, madrid);
        ActivityController<PortadaActivity> controller = Robolectric.buildActivity(PortadaActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listViewFavoritos);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        FavoritosHelper.borrarMunicipioFavorito(app, madrid);
        // The return trip reloads the list after its only favourite was deleted.
        controller.pause().stop().restart().start().resume();
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0));
        // With no rows, the list hides itself and shows android.R.id.empty.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void drawerOpensTheTappedScreenInPlaceOfThisOne() {
        PortadaActivity portada = Robolectric.buildActivity(PortadaActivity.class).setup().get();
        DrawerLayout drawer = portada.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        NavigationView nav = portada.findViewById(R.id.nav_view);
        // The item is run through the menu of the open drawer, as a tap would run it.
        nav.getMenu().performIdentifierAction(R.id.nav_montana, 0);
        Intent montana = nextStarted();
        assertEquals(MontanaActivity.class.getName(), montana.getComponent().getClassName());
        // The home screen finishes, so the mountain screen replaces it instead of stacking on top
        // of it.
        assertTrue(portada.isFinishing());
        MontanaActivity screen = Robolectric.buildActivity(MontanaActivity.class, montana).setup().get();
        assertEquals(3, ((ListView) screen.findViewById(R.id.listViewMontana)).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkTheHomeScreenShowsItsErrorView() throws Exception {
        FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, "id28079"));
        // With no active network, swiperefresh2 shows, while swiperefresh and the empty view stay
        // hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PortadaActivity portada = Robolectric.buildActivity(PortadaActivity.class).setup().get();
        assertEquals(View.VISIBLE, portada.findViewById(R.id.swiperefresh2).getVisibility());
        assertEquals(View.GONE, portada.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals(View.GONE, portada.findViewById(android.R.id.empty).getVisibility());
    }
}
