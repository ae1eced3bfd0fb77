/*
 * Robolectric tests cover the two home-screen widget providers, WidgetQUALEVEX and
 * Widget4x1QUALEVEX, their configuration activities, and what WidgetPreferencesManager stores for
 * each widget id. Widgets are created on the shadow AppWidgetManager. They are configured either
 * by driving WidgetConfig or Widget4x1Config, or by saving a municipality id directly, and are
 * updated by an update broadcast or a direct onReceive call. waitForText then polls the widget's
 * view until a given text shows. Expected values come from LlamarWebservice for the same id. Some
 * tests remove the network, or store a forecast through setUltimaLocalidadCargadaWidget, to reach
 * the offline and error paths.
 */
package es.qualevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import es.qualevex.R;
import es.qualevex.TestSupport;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    /**
     * Shadow of the app's AppWidgetManager: it creates widget ids and gives back the view built
     * from each widget's latest RemoteViews.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startHost(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void widgetConfiguredWithMunicipalityShowsItsForecastOpensItAndForgetsItWhenDeleted() {
        // Only this provider is left registered, so the configuration's update broadcast reaches
        // it alone.
        onlyProvider(WidgetQUALEVEX.class);
        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        // Typing "Geta" must yield one row; the chosen municipality and the colour with alpha 0x80
        // are stored under this widget id.
        int color = configure(WidgetConfig.class, id, "Geta");
        assertEquals("id28065", WidgetPreferencesManager.cargarIdLocalidad(app, id));

        // Waits until the city line shows Getafe; the returned view is read for the remaining
        // fields.
        View w = waitForText(id, R.id.city, "Getafe");
        // Column 4 of the first day row is the maximum and column 3 the minimum, each shown with a
        // degree sign.
        BeanPrediccionApp p = LlamarWebservice.getPrediccionMunicipio(app, "id28065", true); // the reply the widget cached
        List<String> hoy = p.getArrPrediccionDias().get(0);
        assertEquals(p.getProvincia(), text(w, R.id.provinciaWidget));
        assertEquals(hoy.get(4) + "º", text(w, R.id.temp_max));
        assertEquals(hoy.get(3) + "º", text(w, R.id.temp_min));
        // The background image takes the alpha of the chosen colour, 0x80 as set by configure.
        assertEquals(Color.alpha(color), ((ImageView) w.findViewById(R.id.backgroundImage)).getImageAlpha());

        // Tapping the city must open the forecast with the widget's municipality id and name as
        // extras.
        w.findViewById(R.id.city).performClick();
        Intent forecast = shadowOf(app).getNextStartedActivity();
        assertEquals(PrediccionActivity.class.getName(), forecast.getComponent().getClassName());
        assertEquals("id28065", forecast.getStringExtra("idMunicipio"));
        assertEquals("Getafe", forecast.getStringExtra("nombreMunicipio"));

        // Deletion must reset what was stored for this id.
        deleteAndAssertForgotten(WidgetQUALEVEX.class, id);
    }

    @Test
    public void widget4x1ConfiguredWithMunicipalityShowsFiveDaysAndForgetsItWhenDeleted() {
        onlyProvider(Widget4x1QUALEVEX.class);
        int id = widgets.createWidget(Widget4x1QUALEVEX.class, R.layout.widget4x1);
        // Typing "Gand" must yield one row, Gandia, stored as id46131.
        configure(Widget4x1Config.class, id, "Gand");
        assertEquals("id46131", WidgetPreferencesManager.cargarIdLocalidad(app, id));

        View w = waitForText(id, R.id.w4x1_localidad, "Gandia");
        List<? extends List<String>> dias = LlamarWebservice.getPrediccionMunicipio(app, "id46131", true).getArrPrediccionDias();
        ViewGroup columnas = w.findViewById(R.id.w4x1_content);
        // The 4x1 layout has five day columns; column i shows day i's maximum and minimum with a
        // degree sign.
        assertEquals(5, columnas.getChildCount());
        for (int i = 0; i < 5; i++) {
            View dia = columnas.getChildAt(i);
            assertEquals(dias.get(i).get(4) + "º", text(dia, R.id.w4x1_maxTemp));
            assertEquals(dias.get(i).get(3) + "º", text(dia, R.id.w4x1_minTemp));
        }

        deleteAndAssertForgotten(Widget4x1QUALEVEX.class, id);
    }

    @Test
    public void geolocatedWidgetShowsLocatingThenLoadsNearestMunicipalityOfADeliveredPosition() {
        // Fine, coarse and background location are granted so the geolocated path can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        WidgetQUALEVEX provider = onlyProvider(WidgetQUALEVEX.class);
        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        Activity config = Robolectric.buildActivity(WidgetConfig.class, configureIntent(WidgetConfig.class, id)).setup().get();
        // checkBox1 selects geolocation, so OK is accepted without picking a municipality.
        config.findViewById(R.id.checkBox1).performClick();
        config.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // Until a position arrives, the widget shows the localizando text.
        waitForText(id, R.id.textView1, app.getString(R.string.localizando));
        Location aqui = new Location("fused");
        aqui.setLatitude(40.31);
        aqui.setLongitude(-3.73);
        // The position goes straight to the registered provider; it must resolve to Getafe, which
        // is stored with the geolocalizar- prefix.
        provider.onLocationChanged(aqui, app, id);

        waitForText(id, R.id.city, "Getafe");
        assertEquals("geolocalizar-id28065", WidgetPreferencesManager.cargarIdLocalidad(app, id));
    }

    @Test
    public void widgetWithoutNetworkAndNothingLoadedShowsNoConnectionWithTheMunicipalityName() {
        // A null active network means no connection; with nothing loaded, the widget must show
        // sinConexion, the municipality's name, and a hidden temperature layout.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        onlyProvider(WidgetQUALEVEX.class);
        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        WidgetPreferencesManager.guardarLocalidad(app, id, "id46250");
        // Update broadcast addressed to the provider for this one widget id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetQUALEVEX.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));

        View w = waitForText(id, R.id.textView1, app.getString(R.string.sinConexion));
        assertEquals("València", text(w, R.id.city));
        assertEquals(View.GONE, w.findViewById(R.id.layoutTemp).getVisibility());
    }

    @Test
    public void widgetsOfAMunicipalityMissingFromTheLocalListFetchAndShowItByItsId() {
        // Getafe's row is removed from the LOCALIDAD table, so both widgets have to obtain its
        // name and province from the forecast fetched by id.
        MunicipiosDbAdapter municipios = new MunicipiosDbAdapter(app);
        municipios.getWritableDatabase().delete("LOCALIDAD", "ID = ?", new String[] {"id28065"});
        municipios.close();
        BeanPrediccionApp p = LlamarWebservice.getPrediccionMunicipio(app, "id28065", true);

        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        WidgetPreferencesManager.guardarLocalidad(app, id, "id28065");
        // onReceive is called on a fresh provider, so no registered receiver is involved.
        actualizar(new WidgetQUALEVEX(), id);
        View w = waitForText(id, R.id.city, "Getafe");
        assertEquals(p.getProvincia(), text(w, R.id.provinciaWidget));
        assertEquals(p.getArrPrediccionDias().get(0).get(4) + "º", text(w, R.id.temp_max));

        int id4x1 = widgets.createWidget(Widget4x1QUALEVEX.class, R.layout.widget4x1);
        WidgetPreferencesManager.guardarLocalidad(app, id4x1, "id28065");
        actualizar(new Widget4x1QUALEVEX(), id4x1);
        w = waitForText(id4x1, R.id.w4x1_localidad, "Getafe");
        assertEquals(5, ((ViewGroup) w.findViewById(R.id.w4x1_content)).getChildCount());
    }

    @Test
    public void widgetsWhoseSavedForecastCannotBeDrawnShowAnErrorOffline() {
        BeanPrediccionApp p = LlamarWebservice.getPrediccionMunicipio(app, "id28065", true);
        // Days 0 to 2 are copied before the list is replaced, for the second case.
        List<ParcelableArrayList> tresDias = new ArrayList<>(p.getArrPrediccionDias().subList(0, 3));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String error = app.getString(R.string.error_descargando_datos);

        // a saved forecast without days, then one of three days for the five-day widget
        p.setArrPrediccionDias(new ArrayList<>());
        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        WidgetPreferencesManager.guardarLocalidad(app, id, "id28065");
        // With the network off, the stored forecast is the only source; with no days, the widget
        // must show error_descargando_datos.
        WidgetPreferencesManager.setUltimaLocalidadCargadaWidget(app, id, p);
        actualizar(new WidgetQUALEVEX(), id);
        waitForText(id, R.id.textView1, error);

        // Three days are fewer than the five columns, so the 4x1 widget must show the same error.
        p.setArrPrediccionDias(tresDias);
        int id4x1 = widgets.createWidget(Widget4x1QUALEVEX.class, R.layout.widget4x1);
        WidgetPreferencesManager.guardarLocalidad(app, id4x1, "id28065");
        WidgetPreferencesManager.setUltimaLocalidadCargadaWidget(app, id4x1, p);
        actualizar(new Widget4x1QUALEVEX(), id4x1);
        waitForText(id4x1, R.id.w4x1_textView1, error);
    }

    @Test
    public void widget4x1OfflineShowsAForecastSavedTheDayBeforeUnderItsOwnDays() throws Exception {
        BeanPrediccionApp p = LlamarWebservice.getPrediccionMunicipio(app, "id46131", true);
        // Column 0 of each day is rewritten as yyyyMMdd, starting from yesterday: day 0 gets
        // yesterday's date, day 1 today's, and so on.
        SimpleDateFormat aaaammdd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, -1);
        for (ParcelableArrayList d : p.getArrPrediccionDias()) { // as fetched yesterday
            d.set(0, aaaammdd.format(dia.getTime()));
            dia.add(Calendar.DATE, 1);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int id = widgets.createWidget(Widget4x1QUALEVEX.class, R.layout.widget4x1);
        WidgetPreferencesManager.guardarLocalidad(app, id, "id46131");
        WidgetPreferencesManager.setUltimaLocalidadCargadaWidget(app, id, p);
        actualizar(new Widget4x1QUALEVEX(), id);

        ViewGroup columnas = waitForText(id, R.id.w4x1_localidad, "Gandia").findViewById(R.id.w4x1_content);
        for (int i = 0; i < 5; i++) {
            // Each column's label must be its own saved day's date, formatted as EEE dd, not
            // shifted to start at today.
            String fecha = new SimpleDateFormat("EEE dd", Locale.getDefault()).format(aaaammdd.parse(p.getArrPrediccionDias().get(i).get(0)));
            assertEquals(fecha, text(columnas.getChildAt(i), R.id.w4x1_fecha));
        }
    }

    @Test
    public void configSearchShortenedBeforeItsListArrivesShowsNoListAndSearchesAgain() {
        int id = widgets.createWidget(WidgetQUALEVEX.class, R.layout.widget);
        Activity a = Robolectric.buildActivity(WidgetConfig.class, configureIntent(WidgetConfig.class, id)).setup().get();
        EditText buscar = a.findViewById(R.id.myFilter);
        ListView list = a.findViewById(R.id.listView1);
        // Two searches are started, "Get" and then the shorter "Ge".
        buscar.setText("Get");
        buscar.setText("Ge");
        CountDownLatch hecho = new CountDownLatch(1); // after the searches on AsyncTask's serial executor
        // A marker task on the same serial executor runs after both searches, so once it has
        // counted down the list must still have no adapter.
        AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
        assertTrue(TestSupport.idleUntil(() -> hecho.getCount() == 0));
        assertNull(list.getAdapter());

        // A new search must then fill the list with Gandia alone.
        buscar.setText("Gan");
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("Gandia", text(list.getAdapter().getView(0, null, list), R.id.textViewCiudad));
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter takes its action (a
     * device only to the named one), so the other provider is unregistered; returns the one kept.
     */
    private <T extends AppWidgetProvider> T onlyProvider(Class<T> kept) {
        T found = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = wrapper.getBroadcastReceiver();
            // Receivers of other AppWidgetProvider classes are unregistered, and non-provider
            // receivers stay; null is returned if no instance of kept is registered.
            if (kept.isInstance(r)) found = kept.cast(r);
            else if (r instanceof AppWidgetProvider) app.unregisterReceiver(r);
        }
        return found;
    }

    /** The system's update broadcast for one widget, handed to a new instance of its provider. */
    private void actualizar(AppWidgetProvider provider, int id) {
        // The intent carries the update action, the provider's component and a one-element id
        // array, as the system's update does.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider.getClass())).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    }

    private Intent configureIntent(Class<? extends Activity> activity, int id) {
        // Intent the system sends to a widget's configuration activity, carrying the widget id.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, activity)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    /** Searches, picks the first row, halves the colour's alpha in the picker, OK; returns the colour. */
    private int configure(Class<? extends Activity> activity, int id, String search) {
        Activity a = Robolectric.buildActivity(activity, configureIntent(activity, id)).setup().get();
        ((EditText) a.findViewById(R.id.myFilter)).setText(search);
        ListView list = a.findViewById(R.id.listView1);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The single row is built by the adapter and clicked at position 0, choosing that
        // municipality.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));

        a.findViewById(R.id.color_panel).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's first SeekBar found depth-first is taken as the alpha bar, and 0x80 is half
        // of the full 0xFF.
        SeekBar alpha = firstSeekBar(picker.getWindow().getDecorView());
        alpha.setProgress(0x80);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits for the picker to close; the result is not asserted.
        TestSupport.idleUntil(() -> !picker.isShowing());

        a.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent must return the same widget id, or -1 is read and the assertion fails.
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The colour is stored as a decimal int string, and its alpha must be the 0x80 set in the
        // picker.
        int color = Integer.parseInt(WidgetPreferencesManager.cargarColor(app, id));
        assertEquals(0x80, Color.alpha(color));
        return color;
    }

    /**
     * Depth-first search of the view tree; it returns the first SeekBar met, or null if there is
     * none.
     */
    private static SeekBar firstSeekBar(View v) {
        if (v instanceof SeekBar) return (SeekBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SeekBar s = firstSeekBar(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private View waitForText(int widgetId, int viewId, String expected) {
        // The widget's view is looked up again on each poll because every update replaces it; on
        // failure, the expected text is the message.
        assertTrue(expected, TestSupport.idleUntil(() -> {
            View w = widgets.getViewFor(widgetId);
            return w.findViewById(viewId) != null && expected.equals(text(w, viewId));
        }));
        return widgets.getViewFor(widgetId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The system's broadcast when the user removes a widget. */
    private void deleteAndAssertForgotten(Class<? extends AppWidgetProvider> provider, int id) {
        // A forecast must be stored before deletion, so its absence afterwards shows the delete
        // handler removed it.
        assertNotNull(WidgetPreferencesManager.getUltimaLocalidadCargadaWidget(app, id));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        TestSupport.idleUntil(() -> true);
        // After deletion, the id and colour read back as the localidad and color string resources,
        // and the stored forecast as null.
        assertEquals(app.getString(R.string.localidad), WidgetPreferencesManager.cargarIdLocalidad(app, id));
        assertEquals(app.getString(R.string.color), WidgetPreferencesManager.cargarColor(app, id));
        assertNull(WidgetPreferencesManager.getUltimaLocalidadCargadaWidget(app, id));
    }
}
