/*
 * Shows a local HTML radar map in a WebView sized from the screen width, and turns a tapped link
 * into a radar selection. The WebViewClient intercepts each navigation, takes the radar id from
 * the link and passes it to muestraRadarRegional. That method adds a MapaAnimacionRadarFragment
 * carrying the id to the shared selector container and hides the current content behind a back
 * stack entry. Load errors are shown in a dialog.
 */
package es.qualevex.fragments.radar;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.qualevex.R;

public class MapaSelectorFragment extends Fragment {
	/**
	 * Key under which muestraRadarRegional passes the radar id to MapaAnimacionRadarFragment.
	 */
	public static final String ARG_RADAR = "id radar";
	private static final String TAG = "MapaSelector";
    private WebView browser;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapSelectorRootView = inflater.inflate(R.layout.fragment_radar_selector_mapa, container, false);

        WindowManager winMan = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        // Reads the default display, so the width below is the full screen width in pixels, not
        // the container's.
        winMan.getDefaultDisplay().getMetrics(dm);

        // device width in pixels
        int deviceWidth = dm.widthPixels;

        browser = mapSelectorRootView.findViewById(R.id.webkit_radar);

        // map height is two thirds of the device width
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        		 											(int) (deviceWidth/1.5));
        // For example, a 1080 pixel wide screen gives a 720 pixel map; the cast drops any
        // fraction.
        browser.setLayoutParams(params);

        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setGeolocationEnabled(false);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);

        // Starting at the smallest scale, with overview mode and the wide viewport, opens the map
        // zoomed out to fit the width; pinch zoom still works without on-screen buttons.
        browser.setInitialScale(1);
        
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
            	view.stopLoading();
            	browser.stopLoading();
            	// the radar id follows "asset/" in the clicked link
            	int i = url.indexOf("asset/");
                // Everything after "asset/" becomes the id, so a link ending in "asset/abc" yields
                // "abc"; if the link has no "asset/", indexOf gives -1 and the id starts at index
                // 5.
                String id_radar = url.substring(i + 6);
                
                muestraRadarRegional(id_radar);
                
                // Returning true keeps the WebView from navigating, so the map page stays loaded
                // under the radar fragment.
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(description)
                            .setPositiveButton("Aceptar", null)
                            .setTitle("onReceivedError");
                alertDialog.show();
            }
        });
        
        browser.setBackgroundColor(Color.TRANSPARENT);
        browser.loadUrl("file:///android_asset/radares.html");

        return mapSelectorRootView;
    }
	
	public void muestraRadarRegional(String id_radar){
		Fragment fragmento = new MapaAnimacionRadarFragment();
        Bundle args = new Bundle();
        
        args.putString(ARG_RADAR, id_radar);
        fragmento.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragmentoAnterior = fragmentManager.findFragmentById(R.id.content_frame_selector_radar_reg);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_in, R.anim.top_out, R.anim.top_in, R.anim.bottom_out);
        // Added rather than replaced, so this fragment and the previous one stay alive but hidden;
        // popping the entry removes the radar fragment and shows them again with the last two
        // animations.
        transaction.add(R.id.content_frame_selector_radar_reg, fragmento, "MapaSelector");
        transaction.hide(this);
        transaction.hide(fragmentoAnterior);
        transaction.addToBackStack(null);
        transaction.commit();
	}

}
