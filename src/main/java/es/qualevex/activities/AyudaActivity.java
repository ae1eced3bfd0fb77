/*
 * Presents nine help pages side by side in a horizontal scroll view, each sized to the screen
 * width less 32 dp. A gesture detector attached to the scroll view snaps to a page after each
 * fling. When opened with the AyudaInicio flag, the screen shows a confirm button and sets up
 * neither toolbar nor drawer. Pressing that button requests the permission suited to the Android
 * version and then opens PortadaActivity whatever the answer. Otherwise the toolbar and navigation
 * drawer are wired up, and in both modes the app version is shown.
 */
package es.qualevex.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import es.qualevex.R;
import es.qualevex.comunes.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class AyudaActivity extends QualevexActivity implements NavigationView.OnNavigationItemSelectedListener {

    HorizontalScrollView horizontalScrollView;
    /**
     * The nine pages in left-to-right order; getVisibleViews returns an index into this list and
     * onFling scrolls to that entry.
     */
    ArrayList<LinearLayout> layouts;
    /**
     * Index in layouts of the page the last fling scrolled to.
     */
    int currPosition;
    int parentLeft;
    int parentRight;
    GestureDetector gestureDetector = null;

    LinearLayout.LayoutParams params;
    /**
     * Page width in pixels: the screen width minus 32 dp.
     */
    int viewWidth;

    LinearLayout layout_ayuda_zero;
    LinearLayout layout_ayuda_uno;
    LinearLayout layout_ayuda_dos;
    LinearLayout layout_ayuda_tres;
    LinearLayout layout_ayuda_cuatro;
    LinearLayout layout_ayuda_cinco;
    LinearLayout layout_ayuda_seis;
    LinearLayout layout_ayuda_siete;
    LinearLayout layout_ayuda_ocho;
    LinearLayout prev;
    LinearLayout next;
    int prevPosition;

    /**
     * finish() removes the help screen from the back stack once the main screen opens.
     */
    private void startMainActivity() {
        startActivity(new Intent(getApplicationContext(), PortadaActivity.class));
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        finish();
    }

    public void notificationsPermission(){
        // Both callbacks open the main screen, so the flow goes on whether the permission is
        // granted, denied or needs a rationale.
        PermissionHelper.requestNotificationspermission(this, new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                startMainActivity();

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                startMainActivity();
            }
        },true);
    }

    private void storagePermission() {
        // As in notificationsPermission, every outcome leads to the main screen.
        PermissionHelper.requestStoragespermissions(this, new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                startMainActivity();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                startMainActivity();
            }
        }, true);
    }

    // Si es android 13, lanzo permiso de notificaciones e inicio actividad principal
    // Si es android 12 o inferior lanzo permiso de lectura escritura memoria e inicio actividad principal
    private void multiplePermissions() {
        // API 33 and above ask for notifications, below API 29 for storage, and API 29 to 32 go
        // straight to the main screen; for example, API 31 requests nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsPermission();
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            storagePermission();
        }
        else
            startMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras may be absent; a null bundle is treated as an ordinary help visit.
        Bundle b = getIntent().getExtras();

        setContentView(R.layout.activity_ayuda);

        // First-run mode: the confirm button becomes visible and active, and no toolbar or drawer
        // listener is set up.
        if (b != null && b.getBoolean("AyudaInicio",false)) {
            LinearLayout lyt = findViewById(R.id.layoutBtnEntendido);
            lyt.setVisibility(View.VISIBLE);
            Button buttonEntendido = findViewById(R.id.buttonEntendido);
            buttonEntendido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    multiplePermissions();
                }
            });
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowTitleEnabled(false);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }
        horizontalScrollView = findViewById(R.id.hsv);
        // Feeds touch events to MyGestureDetector, whose onFling picks the page to snap to.
        gestureDetector = new GestureDetector(new MyGestureDetector());

        layout_ayuda_zero =  findViewById(R.id.layout_ayuda_zero);
        layout_ayuda_uno =  findViewById(R.id.layout_ayuda_uno);
        layout_ayuda_dos =  findViewById(R.id.layout_ayuda_dos);
        layout_ayuda_tres =  findViewById(R.id.layout_ayuda_tres);
        layout_ayuda_cuatro =  findViewById(R.id.layout_ayuda_cuatro);
        layout_ayuda_cinco =  findViewById(R.id.layout_ayuda_cinco);
        layout_ayuda_seis =  findViewById(R.id.layout_ayuda_seis);
        layout_ayuda_siete =  findViewById(R.id.layout_ayuda_siete);
        layout_ayuda_ocho =  findViewById(R.id.layout_ayuda_ocho);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int padding_in_dp = 32;
        // Converts 32 dp to pixels. At density 3.0 that is 96 px, so a 1080 px wide screen gives
        // pages of 984 px.
        int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, metrics);
        viewWidth = metrics.widthPixels - padding_in_px;

        layouts = new ArrayList<LinearLayout>();

        // One params object is shared by all nine pages, giving each the same width and the full
        // height.
        params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layout_ayuda_zero.setLayoutParams(params);
        layout_ayuda_uno.setLayoutParams(params);
        layout_ayuda_dos.setLayoutParams(params);
        layout_ayuda_tres.setLayoutParams(params);
        layout_ayuda_cuatro.setLayoutParams(params);
        layout_ayuda_cinco.setLayoutParams(params);
        layout_ayuda_seis.setLayoutParams(params);
        layout_ayuda_siete.setLayoutParams(params);
        layout_ayuda_ocho.setLayoutParams(params);

        // Insertion order fixes the page indices 0 to 8 that getVisibleViews returns.
        layouts.add(layout_ayuda_zero);
        layouts.add(layout_ayuda_uno);
        layouts.add(layout_ayuda_dos);
        layouts.add(layout_ayuda_tres);
        layouts.add(layout_ayuda_cuatro);
        layouts.add(layout_ayuda_cinco);
        layouts.add(layout_ayuda_seis);
        layouts.add(layout_ayuda_siete);
        layouts.add(layout_ayuda_ocho);

        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector reports as handled, such as flings, are withheld from the
                // scroll view so its own fling does not compete with the snap. All other events
                // scroll as usual.
                if(gestureDetector.onTouchEvent(event)) {
                    return true;
                } else{
                    return false;
                }
            }
        });

        TextView tVersion = findViewById(R.id.appVersionTextView);
        tVersion.setText(getAppVersion());
    }

    /**
     * Returns the index of a page that is at least partly on screen. For "left" it is the first
     * visible page; for "right" it is the third visible page, or the last visible one when fewer
     * show. With no page visible, or any other direction string, the result is 0. Example: with
     * pages 2 and 3 showing, "left" gives 2 and "right" gives 3.
     */
    public int getVisibleViews(String swipeDirection){

        Rect hitRect = new Rect();
        int count = 0;
        int keep = 0;
        for(int i = 0; i < layouts.size(); i++) {
            LinearLayout child = layouts.get(i);
            // getLocalVisibleRect is true when any part of the page lies within the visible area.
            if (child.getLocalVisibleRect(hitRect)) {
                if(swipeDirection.equals("left")){
                    keep = i;
                    break;
                }
                if(swipeDirection.equals("right")){
                    count++;
                    keep = i;
                    if(count == 3){
                        keep = i;
                        break;
                    }
                }
            }
        }
        return keep;
    }

    /**
     * Builds a label such as "v2.1 (45)" from versionName and the long version code; any lookup
     * failure yields an empty label instead of an exception.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long versionCode = PackageInfoCompat.getLongVersionCode(pInfo);
            return "v" + pInfo.versionName + " (" + versionCode + ")";
        }catch (Exception e){
            return "";
        }
    }


    /**
     * Gesture listener whose only override snaps the scroll view to a page after a fling.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Desplaza hasta la página visible según el sentido del gesto
            if(e1.getX() < e2.getX()){
                // A fling whose end X is greater than its start X takes the first visible page;
                // any other fling, including a purely vertical one, takes a later visible page.
                currPosition = getVisibleViews("left");
            } else {
                currPosition = getVisibleViews("right");
            }
            // Aligns the chosen page's left edge with the scroll view's left edge; returning true
            // consumes the fling, so the touch listener keeps it from the scroll view.
            horizontalScrollView.smoothScrollTo(layouts.get(currPosition).getLeft(), 0);
            return true;
        }
    }
}
