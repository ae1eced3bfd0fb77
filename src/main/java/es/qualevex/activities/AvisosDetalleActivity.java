/*
 * Shows the warnings for one zone as one tab per day plus a final hourly tab, built from a
 * BeanAvisosApp. The zone comes from the launching intent. DescargaDatosAvisos first looks up the
 * zone's JSON in the application-wide cache. On a hit it parses the JSON at once; on a miss it
 * starts DownloadAvisosTask, whose result reaches recuperaAvisosDia or errorAvisos on the main
 * thread. The tab host's visibility doubles as state: it stays hidden until the tabs exist, and
 * onResume starts a load only while it is hidden and no task is running. Stopping or backing out
 * cancels a running task, and a restart relaunches the screen on the last selected tab.
 */
package es.qualevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.fragments.DummyFragment;
import es.qualevex.fragments.avisos.AvisoDetalleFragment;
import es.qualevex.fragments.avisos.AvisosHorasFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class AvisosDetalleActivity extends QualevexActivity
    implements NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener,
        AvisoDetalleFragment.OnFragmentInteractionListener,
        AvisosHorasFragment.OnListFragmentInteractionListener {

    RelativeLayout contenedorSwipe;
    /**
     * onResume reads its visibility: GONE means the tabs have not been built yet, so a new load is
     * allowed.
     */
    private FragmentTabHost mTabHost;
    ProgressBar barraProgreso;
    String id_zona = "", nombre_zona = "";
    /**
     * Index of the tab to select once the tabs are built. It is read from the intent extras (0
     * when absent), updated by the tab change listener and written back into the extras when
     * onRestart relaunches the screen.
     */
    int pestSelec = 0;
    /**
     * Parsed warnings for the zone, set either on the main thread from the cache or by the
     * background task, and handed whole to every tab's fragment.
     */
    BeanAvisosApp avisosApp;
    /**
     * Application-wide cache of raw JSON, keyed by zone id.
     */
    DataCache cacheAvisos;
    RelativeLayout contenedorTabHost;
    SwipeRefreshLayout swipeLayout;
    private Activity _activity;
    /**
     * Most recently started download; stays null until the first cache miss.
     */
    DownloadAvisosTask tareaDescargaAvisos;

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled; cancel(true) may interrupt the background request, and
        // a cancelled task leaves the tabs untouched.
        if (tareaDescargaAvisos != null &&
                tareaDescargaAvisos.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaAvisos.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same cancellation as in onStop, done here as well so the request stops as soon as the
        // user backs out.
        if (tareaDescargaAvisos != null &&
                tareaDescargaAvisos.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaAvisos.cancel(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisos_detalle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        barraProgreso = findViewById(R.id.progressBar1);
        contenedorSwipe = findViewById(R.id.layout_refresh);

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        contenedorTabHost =  findViewById(R.id.layout_tabhost);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.toolbar_title);

        // The launching intent must carry extras. id_zona keys both the cache lookup and the
        // download, nombre_zona goes into the title, and pestSelec defaults to 0.
        Bundle infoToPass = getIntent().getExtras();
        id_zona = infoToPass.getString("id_zona");
        nombre_zona = infoToPass.getString("nombre_zona");
        pestSelec = infoToPass.getInt("pestSelec",0);

        titulo.setText(getResources().getString(R.string.avisos) + ": " + nombre_zona);
        cacheAvisos = ((AEMApp)getApplication()).getCacheAvisos();
        // Lets the inner task reach the application context for its request.
        _activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab host is only visible once the tabs have been built, so returning to a screen
        // that already shows them, or whose download still runs, does not start another download.
        if (mTabHost.getVisibility() == View.GONE && (tareaDescargaAvisos == null
                || tareaDescargaAvisos.getStatus() != AsyncTask.Status.RUNNING)) DescargaDatosAvisos();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Instead of resuming, the screen is replaced by a new instance built from the same extras
        // plus the current pestSelec. The new instance reloads its data and reopens on the last
        // chosen tab, and finish() drops this one from the back stack.
        Bundle b = getIntent().getExtras();
        b.putInt("pestSelec",pestSelec);
        Intent intent = new Intent(getApplicationContext(), AvisosDetalleActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    private void DescargaDatosAvisos() {

        // Hides the retry view that errorAvisos may have shown and brings back the tab container.
        swipeLayout.setVisibility(View.GONE);
        contenedorTabHost.setVisibility(View.VISIBLE);
        mTabHost.setVisibility(View.GONE); // Primero hay que incializar los tabs
        // setup must run before any tab is added; each tab's fragment is placed in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Miro si hay datos en la caché
        String datos = cacheAvisos.getData(id_zona);
        if (datos == null) {  // pongo un fragment dummy de momento y pido datos
            // The placeholder tab keeps the host non-empty while the download runs; clearAllTabs
            // in recuperaAvisosDia removes it.
            View mTabIndicator1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator(mTabIndicator1), DummyFragment.class, null);
            tareaDescargaAvisos = new DownloadAvisosTask();
            tareaDescargaAvisos.execute();
        } else {
            // On a cache hit the JSON is parsed on the main thread and the tabs are built at once,
            // with no task and no progress bar.
            InputStream stream = LlamarWebservice.convertStringToInputStream(datos);
            InputStreamReader reader = new InputStreamReader(stream);
            avisosApp = new Gson().fromJson(reader, BeanAvisosApp.class);
            recuperaAvisosDia();
        }
    }

    public void recuperaAvisosDia() {
        // With no parsed data nothing happens, so the tab host stays hidden and the next onResume
        // loads again.
        if (avisosApp != null) {

            // Each entry describes one day. Index 0 is the day key, used as tab tag and fragment
            // argument; index 1 is the tab label; index 2 is the warning level as a string.
            List<ParcelableArrayList> dias = avisosApp.getArrAvisoMaximoDia();

            mTabHost.setCurrentTab(0);
            // Removes the placeholder or the tabs of an earlier load before rebuilding.
            mTabHost.clearAllTabs();

            // Tab position passed to each fragment as pestNum; with three days the day tabs get 0,
            // 1 and 2 and the hourly tab gets 3.
            int pest = 0;
            for (List dia : dias) {
                View mTabIndicator1 = LayoutInflater.from(this).inflate(R.layout.custom_tab_avisos, null);
                ImageView icon = mTabIndicator1.findViewById(R.id.icon);
                TextView text = mTabIndicator1.findViewById(R.id.text);

                icon.setImageResource(R.drawable.ic_aviso_pest);
                String nivel = (String) dia.get(2);
                // Levels "1" to "4" each pick their own colour. Any other value, for example "0"
                // or null, falls back to the level-4 colour.
                if ("1".equals(nivel)) {
                    icon.setColorFilter(getResources().getColor(R.color.aviso_1), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else if ("2".equals(nivel)) {
                    icon.setColorFilter(getResources().getColor(R.color.aviso_2), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else if ("3".equals(nivel)) {
                    icon.setColorFilter(getResources().getColor(R.color.aviso_3), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else if ("4".equals(nivel)) {
                    icon.setColorFilter(getResources().getColor(R.color.aviso_4), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    icon.setColorFilter(getResources().getColor(R.color.aviso_4), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
                text.setText((CharSequence) dia.get(1));

                Bundle bundle = new Bundle();
                bundle.putString("dia", (String) dia.get(0));
                bundle.putInt("pestNum", pest);
                bundle.putString("id_zona", id_zona);
                bundle.putString("nombre_zona", nombre_zona);
                // Every tab receives the whole parsed bean, not only its own day.
                bundle.putParcelable("avisos", avisosApp);

                mTabHost.addTab(mTabHost.newTabSpec((String) dia.get(0)).setIndicator(mTabIndicator1),
                        AvisoDetalleFragment.class, bundle);
                pest++;
            } // for
            // After the day tabs comes one hourly tab with a fixed tag and a neutral icon tint.
            View mTabIndicator2 = LayoutInflater.from(this).inflate(R.layout.custom_tab_avisos, null);
            ImageView icon2 = mTabIndicator2.findViewById(R.id.icon);
            TextView text2 = mTabIndicator2.findViewById(R.id.text);

            icon2.setImageResource(R.drawable.ic_tab_horaria);
            icon2.setColorFilter(getResources().getColor(R.color.no_seleccionado), android.graphics.PorterDuff.Mode.SRC_ATOP);
            text2.setText(R.string.horaria);
            Bundle bundle = new Bundle();
            bundle.putString("id_zona",id_zona);
            bundle.putInt("pestNum", pest);
            bundle.putString("nombre_zona", nombre_zona);
            bundle.putParcelable("avisos", avisosApp);

            mTabHost.addTab(mTabHost.newTabSpec("horaria").setIndicator(mTabIndicator2),
            AvisosHorasFragment.class,bundle);
            // pestSelec is applied only once all tabs exist; TabHost ignores an index outside the
            // tab range.
            mTabHost.setCurrentTab(pestSelec);
            // Showing the host marks the load as done, which stops onResume from starting another
            // one.
            mTabHost.setVisibility(View.VISIBLE);

            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    // Tab ids "hoy", "mna" and "pmna" map to 0, 1 and 2, and any other id maps to
                    // 3; onRestart passes this value on.
                    if (tabId.equals("hoy"))
                        pestSelec = 0;
                    else if (tabId.equals("mna"))
                        pestSelec = 1;
                    else if (tabId.equals("pmna"))
                        pestSelec = 2;
                    else
                        pestSelec = 3;
                }
            });
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(CharSequence dia, CharSequence periodo) {
    }

    @Override
    public void onRefresh() {
        // The pull spinner stops at once; barraProgreso shows progress if a download actually
        // starts.
        swipeLayout.setRefreshing(false);
        // Reads from the cache when it holds the zone, otherwise downloads.
        DescargaDatosAvisos();
    }

    public void errorAvisos() {
        // Swaps the tab container for the pull-to-refresh view so the user can retry. The tab host
        // itself stays hidden, so the next onResume also retries.
        contenedorTabHost.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        LlamarWebservice.snackbarMessage(this,mTabHost,
                getResources().getString(R.string.error_descargando_datos),true);

    }

    // AsyncTask con la descarga de los datos
    private class DownloadAvisosTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Shown only for real downloads, since a cache hit in DescargaDatosAvisos never starts
            // the task.
            barraProgreso.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // When the cache already holds the zone's data (it may have gained them since the
                // screen's own check), no request is made and they are parsed here.
                String datos = cacheAvisos.getData(id_zona);
                if (datos == null) {
                    avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(),id_zona,false);
                    // A null bean from the request counts as a failure.
                    if (avisosApp == null) return 0;
                } else {
                    avisosApp = new Gson().fromJson(datos, BeanAvisosApp.class);
                }
                // 1 is the only success code; 0 covers a null result and any thrown exception.
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            try {
                barraProgreso.setVisibility(View.GONE);
                // A cancelled task only hides the progress bar and changes neither the tabs nor
                // the retry view.
                if (!isCancelled()) {
                    if (returnCode == 1) {
                        recuperaAvisosDia();
                    } else {
                        errorAvisos();
                    }
                }
            } catch (Exception e) {
                // Any failure while building the tabs is reported the same way as a failed
                // download.
                errorAvisos();
                e.printStackTrace();
            }
        }
    }

}
