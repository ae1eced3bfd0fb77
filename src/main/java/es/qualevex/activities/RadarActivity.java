/*
 * Shows the radar screen: a navigation drawer, two tabs (an animated radar map and a selector),
 * and two banners for special alerts (a weather warning and a note). Each onResume starts a
 * ComprobarAlertasEspecialesTask on the thread pool with this activity as its delegate. The result
 * arrives in processFinishComprobarAlertasEspecialesAsyncTask, is kept in alertasEspeciales and is
 * drawn by mostrarAlertasEspeciales. The two buttons read that same field to open the item's full
 * URL. A task still running is cancelled on stop or back, and the activity closes itself when the
 * fragment back stack empties.
 */
package es.qualevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.navigation.NavigationView;

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.R;
import es.qualevex.Tasks.ComprobarAlertasEspecialesAsyncTaskResponse;
import es.qualevex.Tasks.ComprobarAlertasEspecialesTask;
import es.qualevex.fragments.radar.MapaAnimacionRadarFragment;
import es.qualevex.fragments.radar.SelectorFragment;

public class RadarActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener,
        ComprobarAlertasEspecialesAsyncTaskResponse {

    /**
     * A new instance is stored on every onResume, so finalizarTareas can cancel the run in
     * progress.
     */
    private ComprobarAlertasEspecialesTask comprobarAlertasEspecialesTask;

    private FragmentTabHost mTabHost;

    /**
     * The banner views and their texts are assigned in onCreate and shown or hidden by
     * mostrarAlertasEspeciales.
     */
    private LinearLayout meteoAlertaView = null;
    private TextView descripcionMeteoAlertaTextView = null;
    private LinearLayout notaAlertaView = null;
    private TextView descripcionNotaAlertaTextView = null;

    /**
     * Stays null until the first task result arrives, so both buttons do nothing before then.
     */
    public AlertasEspeciales alertasEspeciales = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes the activity as soon as the fragment back stack count reaches 0, for example
        // after popping its only entry; any change that leaves a nonzero count keeps it open.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                int backstackEntry = getSupportFragmentManager().getBackStackEntryCount();
                if (backstackEntry == 0) {
                    RadarActivity.this.finish();
                }
            }

        });

        setContentView(R.layout.activity_radar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView =  findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only the first tab's fragment receives these arguments; the second tab is given null.
        Bundle args = new Bundle();
        args.putString("id radar", "");

        // The array must hold at least two entries: index 0 labels the first tab and index 1 the
        // second.
        String[] mTextviewArray = getResources().getStringArray(R.array.pest_radar);

        // Each tab inflates its own indicator view, because a single view can have only one
        // parent.
        View tabContent = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView tabImageView1 = tabContent.findViewById(R.id.icon);
        TextView tabTextView1 = tabContent.findViewById(R.id.text);
        tabImageView1.setImageResource(R.drawable.ic_radar_espania);
        tabTextView1.setText(mTextviewArray[0]);

        View tabContent2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView tabImageView2 = tabContent2.findViewById(R.id.icon);
        TextView tabTextView2 = tabContent2.findViewById(R.id.text);
        tabImageView2.setImageResource(R.drawable.ic_radar_regional);
        tabTextView2.setText(mTextviewArray[1]);

        mTabHost = findViewById(android.R.id.tabhost);
        // setup has to run before addTab; tab fragments are placed into R.id.realtabcontent
        // through the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                        .setIndicator(tabContent),
                MapaAnimacionRadarFragment.class, args);
        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                        .setIndicator(tabContent2),
                SelectorFragment.class, null);

        //Alertas especiales
        this.descripcionMeteoAlertaTextView = findViewById(R.id.radar_descripcionMeteoAlertaTextView);
        Button verMeteoAlertaButton = findViewById(R.id.radar_verMeteoAlertaButton);
        // The two banner buttons open the warning and the note respectively.
        verMeteoAlertaButton.setOnClickListener(v -> verMeteoAlertaAction());
        this.meteoAlertaView = findViewById(R.id.radar_meteoAlertaView);

        this.descripcionNotaAlertaTextView = findViewById(R.id.radar_descripcionNotaAlertaTextView);
        Button verNotaAlertaButton = findViewById(R.id.radar_verNotaAlertaButton);
        verNotaAlertaButton.setOnClickListener(v -> verNotaAlertaAction());
        this.notaAlertaView = findViewById(R.id.radar_notaAlertaView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super; onStop also calls finalizarTareas, and the status check keeps the
        // second pass from acting on a task that is not running.
        finalizarTareas();
    }

    @Override
    public void onStop() {
        super.onStop();
        finalizarTareas();
    }

    private void finalizarTareas(){
        // Only a task still in RUNNING is cancelled, and cancel(true) also interrupts its worker
        // thread; no task, or a PENDING or FINISHED one, is left alone.
        if(this.comprobarAlertasEspecialesTask != null && this.comprobarAlertasEspecialesTask.getStatus() == AsyncTask.Status.RUNNING){
            this.comprobarAlertasEspecialesTask.cancel(true);
        }
    }

    private void verMeteoAlertaAction() {
        // Both checks guard the URL lookup: with no result or no warning the click is ignored;
        // otherwise getUrlCompleta, given this activity, builds the URL opened by an ACTION_VIEW
        // intent.
        if(this.alertasEspeciales != null) {
            if(this.alertasEspeciales.getAviso() != null){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.alertasEspeciales.getAviso().getUrlCompleta(this))));
            }
        }
    }

    private void verNotaAlertaAction() {
        if(this.alertasEspeciales != null) {
            if(this.alertasEspeciales.getNota() != null){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.alertasEspeciales.getNota().getUrlCompleta(this))));
            }
        }
    }

    /**
     * Muestra los avisos de meteoalerta si existen
     */
    private void mostrarAlertasEspeciales(){
        // A null result returns early and leaves both banners in their current visibility rather
        // than hiding them.
        if(this.alertasEspeciales == null) {
            return;
        }
        // Each banner shows its description when its item exists and collapses with GONE when it
        // does not, so a later result without a warning hides a banner shown earlier.
        if(this.alertasEspeciales.getAviso() != null) {
            this.descripcionMeteoAlertaTextView.setText(this.alertasEspeciales.getAviso().getDescripcion());
            this.meteoAlertaView.setVisibility(View.VISIBLE);
        }else{
            this.meteoAlertaView.setVisibility(View.GONE);
        }
        if(this.alertasEspeciales.getNota() != null) {
            this.descripcionNotaAlertaTextView.setText(this.alertasEspeciales.getNota().getDescripcion());
            this.notaAlertaView.setVisibility(View.VISIBLE);
        }else{
            this.notaAlertaView.setVisibility(View.GONE);
        }
    }

    /**
     * Gestión del retorno de la tarea comprobarAlertasEspecialesAsyncTask
     * @param alertasEspeciales
     */
    @Override
    public void processFinishComprobarAlertasEspecialesAsyncTask(AlertasEspeciales alertasEspeciales) {
        // Stored before drawing so the buttons later open the same items the banners show.
        this.alertasEspeciales = alertasEspeciales;
        mostrarAlertasEspeciales();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ejecuta la tarea que consulta si existen alertas activas
        this.comprobarAlertasEspecialesTask = new ComprobarAlertasEspecialesTask(this);
        this.comprobarAlertasEspecialesTask.delegate = this;
        this.comprobarAlertasEspecialesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
