package es.qualevex.activities;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import es.qualevex.R;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's screens: wraps the context for ViewPump (the app font) and handles the
 * navigation drawer for every screen that declares NavigationView.OnNavigationItemSelectedListener.
 */
public abstract class QualevexActivity extends AppCompatActivity {

    //Necesario para el plugin ViewPump
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The item of the screen already shown only closes the drawer; any other item opens its screen
     * and finishes this one, so the drawer screens do not pile up in the back stack.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Class<?> destino = null;
        switch (item.getItemId()) {
            case R.id.nav_portada:
                destino = PortadaActivity.class;
                break;
            case R.id.nav_mis_ubicaciones:
                destino = MisUbicacionesActivity.class;
                break;
            case R.id.nav_playas:
                destino = PlayasActivity.class;
                break;
            case R.id.nav_montana:
                destino = MontanaActivity.class;
                break;
            case R.id.nav_avisos:
                destino = AvisosActivity.class;
                break;
            case R.id.nav_radar:
                destino = RadarActivity.class;
                break;
            case R.id.nav_notificaciones:
                destino = NotificationsSettingsActivity.class;
                break;
            case R.id.nav_ayuda:
                destino = AyudaActivity.class;
                break;
            default:
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (destino != null && destino != getClass()) {
            startActivity(new Intent(this, destino));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }
}
