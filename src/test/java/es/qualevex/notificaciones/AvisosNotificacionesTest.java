/*
 * Robolectric tests for warning notifications. They open NotificationsSettingsActivity through
 * another screen's drawer, then inspect WorkManager, the AlarmManager shadow and the
 * NotificationManager shadow. Favourite municipalities, added with FavoritosHelper, decide which
 * warning zones a run looks at. Each switch tap passes through a confirmation dialog (confirmar).
 * The screen starts its runs on AsyncTask's serial executor, so esperarEjecuciones queues a latch
 * behind them and idles until it counts down. notificaciones drops group summaries so counts are
 * per warning, and ultimoIntent reads the activity a notification opens. The last test skips the
 * screen and calls ListadoZonaAvisos and ControladorAvisosNotificaciones directly.
 */
package es.qualevex.notificaciones;

import static es.qualevex.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.Notifications.Avisos.ControladorAvisosNotificaciones;
import es.qualevex.Notifications.Avisos.GeneradorAvisoNotification;
import es.qualevex.Notifications.Avisos.Models.ListadoZonaAvisos;
import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.activities.MontanaActivity;
import es.qualevex.activities.NotificationsSettingsActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;

/** Warning notifications from the settings screen, on the local server's warnings. */
@RunWith(RobolectricTestRunner.class)
public class AvisosNotificacionesTest {

    /**
     * The Robolectric application, set again in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        // Without this grant the shadow would have the app lacking permission to post
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the start (SplashScreenActivity) creates the channel before anything is notified
        GeneradorAvisoNotification.createNotificationChannel(app);
    }

    @Test
    public void switchingOnEnqueuesTheUniquePeriodicWorkAndOffCancelsIt() throws Exception {
        NotificationsSettingsActivity ajustes = abrirAjustes();
        View interruptor = ajustes.findViewById(R.id.switch_activar_notificaciones);

        // The switch is toggled three times. After the first confirmation no unique work exists,
        // after the second exactly one is enqueued, and after the third none is left.
        confirmar(interruptor);
        assertEquals(0, trabajos().size());

        confirmar(interruptor);
        List<WorkInfo> trabajos = trabajos();
        assertEquals(1, trabajos.size());
        assertEquals(WorkInfo.State.ENQUEUED, trabajos.get(0).getState());
        // The tag is checked separately from the unique-work name that trabajos() queries.
        assertTrue(trabajos.get(0).getTags().contains("TareaWorkManagerQUALEVEX"));

        confirmar(interruptor);
        // Waits for the run started by the toggle before reading WorkManager, so a late cancel
        // cannot be missed.
        esperarEjecuciones();
        assertEquals(0, trabajos().size());
    }

    @Test
    public void switchingOnRunsTheWarningsAtOnceOnTheSavedSettings() throws Exception {
        // Navacerrada: orange snowfall in force, a level chosen by default
        favorito("id28093");
        View interruptor = abrirAjustes().findViewById(R.id.switch_activar_notificaciones);
        confirmar(interruptor);
        // The second confirmation turns notifications on and starts a run at once, without waiting
        // for the periodic work.
        confirmar(interruptor);
        esperarEjecuciones();
        assertEquals(1, notificaciones().size());
        // The one posted warning opens the favourite's zone, identified by id_zona.
        assertEquals("722801", ultimoIntent(notificaciones().get(0)).getStringExtra("id_zona"));
    }

    @Test
    public void runNotifiesTheCurrentWarningAndSetsAnAlarmForTheLaterOneThatPostsItWhenFired() throws Exception {
        // Navacerrada: orange snowfall in force; Madrid: yellow wind in force (a level not chosen
        // by default) and orange rain starting in 13 h
        favorito("id28093");
        // The second favourite adds one warning with an unchosen level and one that starts later.
        favorito("id28079");
        // geolocation on too: the run starts Play services location, absent here, and goes on
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Geolocalizacion", true).commit();
        // Location permissions let the geolocation branch go ahead instead of stopping.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        NotificationsSettingsActivity ajustes = abrirAjustes();

        aplicar(ajustes);
        List<Notification> avisos = notificaciones();
        // Only one warning is posted at once: Madrid's yellow one is filtered out by level, and
        // its later one waits for an alarm.
        assertEquals(1, avisos.size());
        Intent abre = ultimoIntent(avisos.get(0));
        assertEquals(AvisosDetalleActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals("722801", abre.getStringExtra("id_zona"));
        assertEquals("Sierra de Madrid", abre.getStringExtra("nombre_zona"));
        // pestSelec 0 selects the first tab of the detail screen.
        assertEquals(0, abre.getIntExtra("pestSelec", -1));

        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // One alarm, for the later warning.
        assertEquals(1, alarmas.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarma = alarmas.getScheduledAlarms().get(0);
        long ahora = System.currentTimeMillis();
        // The trigger time falls within the next hour (3,600,000 ms), well before the warning's
        // own start 13 h ahead.
        assertTrue(alarma.getTriggerAtMs() > ahora && alarma.getTriggerAtMs() <= ahora + 3_600_000);

        // Firing sends the alarm's intent; the warning is posted later, so the test idles until a
        // second notification appears.
        alarmas.fireAlarm(alarma);
        assertTrue(idleUntil(() -> notificaciones().size() == 2));
        List<String> zonas = new ArrayList<>();
        for (Notification n : notificaciones()) {
            zonas.add(ultimoIntent(n).getStringExtra("id_zona"));
        }
        // After the alarm, both zones have a notification.
        assertTrue(zonas.contains("722801") && zonas.contains("722802"));

        // the user dismisses them; another run posts neither again and sets no new alarm
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        aplicar(ajustes);
        // cancelAll emptied the shadow's list, so zero here means the second run posted nothing
        // new.
        assertEquals(0, notificaciones().size());
        assertEquals(0, alarmas.getScheduledAlarms().size());
    }

    @Test
    public void switchingOffAndOnAgainSetsTheLaterWarningsAlarmAgain() throws Exception {
        // Madrid: orange rain starting in 13 h, notified by an alarm
        favorito("id28079");
        View interruptor = abrirAjustes().findViewById(R.id.switch_activar_notificaciones);
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two confirmations: off, then on, which runs at once and schedules the alarm.
        confirmar(interruptor);
        confirmar(interruptor);
        esperarEjecuciones();
        assertEquals(1, alarmas.getScheduledAlarms().size());

        // Turning off must remove the pending alarm; without that the count would stay 1 and
        // re-enabling would prove nothing.
        confirmar(interruptor);
        esperarEjecuciones();
        assertEquals(0, alarmas.getScheduledAlarms().size());
        confirmar(interruptor);
        esperarEjecuciones();
        assertEquals(1, alarmas.getScheduledAlarms().size());
    }

    @Test
    public void aLevelOrAPhenomenonNotChosenPostsNothing() throws Exception {
        favorito("id28093");
        NotificationsSettingsActivity ajustes = abrirAjustes();

        // With this level box toggled, the favourite's in-force warning is no longer posted.
        ajustes.findViewById(R.id.checkBoxAviso_2).performClick();
        aplicar(ajustes);
        assertEquals(0, notificaciones().size());

        // The level is ticked back, so only the phenomenon change below can stop the warning.
        ajustes.findViewById(R.id.checkBoxAviso_2).performClick();
        ajustes.findViewById(R.id.buttonIrDialogFenomenos).performClick();
        Dialog fenomenos = ShadowDialog.getLatestDialog();
        ListView lista = fenomenos.findViewById(R.id.list_fenomenos);
        ListAdapter adapter = lista.getAdapter();
        // Rows are built fresh from the adapter; the one whose name equals R.string.ne gets its
        // switch toggled.
        for (int i = 0; i < adapter.getCount(); i++) {
            View fila = adapter.getView(i, null, lista);
            if (ajustes.getString(R.string.ne).equals(((TextView) fila.findViewById(R.id.nombre_fenomeno)).getText().toString())) {
                fila.findViewById(R.id.switch_fenomeno).performClick();
            }
        }
        // The dialog's button saves the phenomenon choice before the run.
        fenomenos.findViewById(R.id.botonFenomenosDialog).performClick();
        aplicar(ajustes);
        assertEquals(0, notificaciones().size());
        // No alarm either, so the phenomenon filter also holds back later warnings.
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // both chosen again: the warning is posted
        ajustes.findViewById(R.id.buttonIrDialogFenomenos).performClick();
        // The select-all switch turns every phenomenon back on.
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_sel_todos).performClick();
        aplicar(ajustes);
        assertEquals(1, notificaciones().size());
    }

    @Test
    public void aDeliveredPositionNotifiesTheWarningInTheNearestMunicipalitysZone() {
        // no favourite; the run has the zones under warning, then the position (Navacerrada's)
        // arrives through the controller's location callback
        AjustesNotificaciones.ObtenerAjustesSharedPrefs(app, true);
        ListadoZonaAvisos zonas = new ListadoZonaAvisos(app, AjustesNotificaciones.ObtenerAjustesSharedPrefs(app, false));
        // && short-circuits, so the filtering step runs only if fetching the current zones
        // returned true.
        assertTrue(zonas.obtenerZonasAvisosActuales() && zonas.filtrarZonasAvisosByFenomenoNivelTiempoAntelacion());
        // The provider name is only a label for the Location.
        Location posicion = new Location("fused");
        posicion.setLatitude(40.7310);
        posicion.setLongitude(-4.0120);

        // The prebuilt zone list and the position go straight to the location callback, which
        // picks the nearest municipality's zone.
        new ControladorAvisosNotificaciones(app).onLocationChanged(posicion, app, zonas);
        List<Notification> avisos = notificaciones();
        assertEquals(1, avisos.size());
        assertEquals("722801", ultimoIntent(avisos.get(0)).getStringExtra("id_zona"));
        // The notification text names the municipality, not only the zone.
        assertTrue(avisos.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Navacerrada"));
    }

    /** NotificationsSettingsActivity as the drawer of another screen starts it. */
    private static NotificationsSettingsActivity abrirAjustes() {
        // A host screen whose drawer launches the settings, as the app does.
        MontanaActivity montana = Robolectric.buildActivity(MontanaActivity.class).setup().get();
        NavigationView nav = montana.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only if the drawer handled the item.
        assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_notificaciones, 0));
        Intent intent = shadowOf(montana).getNextStartedActivity();
        assertEquals(NotificationsSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the exact intent the drawer started, with its extras.
        return Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
    }

    private void favorito(String id) throws Exception {
        // Looks up the municipality bean by id so it can be stored as a favourite.
        BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(app, id);
        FavoritosHelper.addMunicipioFavorito(app, municipio);
    }

    /** Taps the switch and answers yes in the confirmation dialog. */
    private static void confirmar(View interruptor) {
        interruptor.performClick();
        // The switch opens a confirmation dialog, which is taken as the latest dialog.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition holds at once; the call is made for the idling it performs, and its result
        // is ignored.
        idleUntil(() -> true);
    }

    /** The apply button: saves the settings and starts a run. */
    private static void aplicar(NotificationsSettingsActivity ajustes) {
        // aplicarAjustes is an onClick handler, so any view of the screen can be passed.
        ajustes.aplicarAjustes(ajustes.findViewById(R.id.buttonIrDialogFenomenos));
        esperarEjecuciones();
    }

    /** Waits for the runs queued before now on AsyncTask's serial executor, where the screen starts them. */
    private static void esperarEjecuciones() {
        CountDownLatch hecho = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so countDown runs only
        // after every run queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
        assertTrue(idleUntil(() -> hecho.getCount() == 0));
    }

    private List<WorkInfo> trabajos() throws Exception {
        // This is the unique-work name, which differs from the tag checked in the first test.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("AvisosTareaNotificacionesQUALEVEX").get();
    }

    /** The posted warnings, without the per-zone group summaries. */
    private List<Notification> notificaciones() {
        List<Notification> avisos = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Keeps only notifications without the FLAG_GROUP_SUMMARY bit.
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                avisos.add(n);
            }
        }
        return avisos;
    }

    /** The intent the notification opens (the last of its back stack). */
    private static Intent ultimoIntent(Notification n) {
        // The PendingIntent holds a back stack of intents; the last one is the activity shown on
        // top.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
