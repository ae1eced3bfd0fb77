package es.qualevex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import es.qualevex.TestSupport;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;
import localserver.LocalWeatherServer;

/**
 * Runs the app in its host here (not a test): starts the local weather server, initialises
 * WorkManager as androidx.startup does on a device, launches SplashScreenActivity (or
 * -Dactivity=es.qualevex.activities.X), lets each activity it starts run, and prints the visible
 * text of every screen it reaches, with a PNG of it under target/screens/. Without options this is
 * a first run; -Dfavoritos=id28079,id46250 makes it a later run of a user with these favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-rES-w360dp-h640dp", shadows = {TestSupport.TabHostReal.class, TestSupport.TabSpecReal.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalWeatherServer.ensureStarted();
        WorkManager.initialize(app, new Configuration.Builder().build());
        String favoritos = System.getProperty("favoritos");
        if (favoritos != null) {
            // a later run: the user chose these favourites (ids as in the database) on an earlier one
            for (String id : favoritos.split(",")) {
                FavoritosHelper.addMunicipioFavorito(app, BeanMunicipio.getMuncipioPorId(app, id));
            }
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt("VersionApk", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
        }

        Intent intent = new Intent(app, Class.forName(System.getProperty("activity", "es.qualevex.activities.SplashScreenActivity")));
        for (int n = 1; intent != null && n <= 6; n++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // the splash starts the next screen from a thread after 1 s; downloads post to the main looper
            for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end && !activity.isFinishing(); ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            show(n, activity);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + n + " " + name + (activity.isFinishing() ? " (finished)" : "") + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
