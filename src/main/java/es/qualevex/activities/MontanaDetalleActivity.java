/*
 * Shows one mountain's forecast as a web page inside the app. onCreate sets up the toolbar and
 * drawer, reads the mountain id and name from the launching intent, puts the name in the toolbar
 * title and loads the page at the url_montana prefix followed by the id. A WebViewClient keeps the
 * page hidden behind a progress bar while it loads. When loading finishes it injects JavaScript
 * that hides the site's own header, menu, breadcrumb, social links and footer, then shows the page
 * again.
 */
package es.qualevex.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import es.qualevex.R;

public class MontanaDetalleActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "MontanaDetalleActivity";

    /**
     * Filled from the intent extras; both stay null when the intent carries none, and string
     * concatenation then writes the text null into the title and the URL.
     */
    String nombre_montana;
    String idMontana;
    private WebView browser;
    ProgressBar barraProgreso;
    boolean loadingFinished = true;
    boolean redirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montana_detalle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MontanaDetalleActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView tv = findViewById(R.id.toolbar_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idMontana = extras.getString("idMontana");
            nombre_montana = extras.getString("nombreMontana");
        }

        tv.setText(getString(R.string.prediccion_de) + " " + nombre_montana);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        barraProgreso = findViewById(R.id.progressBar);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;

        // Load a page in a browser
        browser = findViewById(R.id.webview);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        // With overview mode and a wide viewport, an initial scale of 1 percent makes the page
        // open fully zoomed out, fitting the page width to the screen.
        browser.setInitialScale(1);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hidden on every page start, including navigations inside the page, so the page
                // is not seen while it loads.
                browser.setVisibility(View.INVISIBLE);
                barraProgreso.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the page header, menu, breadcrumb, social links and footer
                browser.loadUrl("javascript:(function() { " +
                        "document.getElementsByClassName('fondo_cabecera')[0].style.display='none'; " +
                        "document.getElementsByClassName('contenedor_cabecera_menu_iconos')[0].style.display='none';" +
                        "document.getElementsByClassName('rastro')[0].style.display='none';" +
                        "document.getElementsByClassName('contenedor_redes_sociales')[0].style.display='none';" +
                        "document.getElementsByClassName('contenedor_pie')[0].style.display='none';" + "})()");
                barraProgreso.setVisibility(View.GONE);

                browser.setVisibility(View.VISIBLE);
            }
        });
        // Transparent so the activity layout shows through wherever the page draws no background.
        browser.setBackgroundColor(Color.TRANSPARENT);
        browser.loadUrl(getResources().getString(R.string.url_montana) + idMontana);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
