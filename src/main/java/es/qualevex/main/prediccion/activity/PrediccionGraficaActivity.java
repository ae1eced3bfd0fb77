/*
 * Shows a municipality's forecast chart full screen in a WebView. onCreate hides the status bar,
 * measures the screen and loads the municipality named by the idMunicipio extra to set the title
 * and save it in the history. It then sets up the WebView and loads the chart URL formed
 * from url_grafica_loc plus the municipality id, scaled to the screen height. The tab buttons
 * reopen PrediccionMunicipioActivity with the same ids and a horaria flag, and the menu offers
 * help or Up navigation that carries the ids back to the parent.
 */
package es.qualevex.main.prediccion.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.comunes.Utilidades;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.AyudaClickListener;

/**
 * Clase para la vista de los gráficos de predicción----------------------------------(Predicción<<)
 *
 */
public class PrediccionGraficaActivity extends SherlockActivity {

	/**
	 * Sent as held to PrediccionMunicipioActivity and to the parent on Up navigation.
	 */
	private String idAvisos;
	private String idMunicipio;
	/**
	 * Screen size in pixels, read in onCreate; only the height is used, for the initial zoom.
	 */
	int anchoPantalla;
	int altoPantalla;
	
    /**
     * Botón para volver a la vista anterior
     * @param view
     */
	public void cerrarGrafico(View view) {
	   // Leaves the chart the same way the back key does.
	   super.onBackPressed();
	}
	
    /**
     * Botón para cambiar a la predicción diaria
     * @param view
     */
	public void muestraDiaria(View view) {
		Intent intent = new Intent(getApplicationContext(), PrediccionMunicipioActivity.class);
		intent.putExtra("idMunicipio", idMunicipio);
		intent.putExtra("idAvisos", idAvisos);
		// The horaria extra selects the mode of PrediccionMunicipioActivity; false here, true in
		// muestraHoraria.
		intent.putExtra("horaria", false);//diaria
		startActivity(intent);
	}
	
    /**
     * Muestra el gráfico correspondiente
     * @param view
     */
    public void muestraGrafico(View view) {
        //No hay que hacer nada, ya estamos en esta vista
    }
    
    
    /**
     * Botón para cambiar a la predicción horaria
     * @param view
     */
    public void muestraHoraria(View view) {
    	 Intent intent = new Intent(getApplicationContext(), PrediccionMunicipioActivity.class);
		 intent.putExtra("idMunicipio", idMunicipio);	
		 intent.putExtra("idAvisos", idAvisos);	
	     intent.putExtra("horaria", true);//horaria
	     startActivity(intent);
    }
    
	
	/**
     * {@inheritDoc}
     */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
		
	    // Below API 16 full screen is requested through a window flag; from API 16 on, it goes
	    // through the decor view's system UI visibility.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			View decorView = getWindow().getDecorView();
			// Hide the status bar.
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	    
	   
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        anchoPantalla = metrics.widthPixels;
        altoPantalla = metrics.heightPixels;
	    
	    setContentView(R.layout.prediccion_grafica_layout);
        
	    // Obtenemos el id del municipio seleccionado.
     	Intent intent = getIntent();
     	idMunicipio = intent.getStringExtra("idMunicipio");
     	idAvisos = intent.getStringExtra("idAvisos");
     	
     	// Cargamos los datos correspondientes al municipio seleccionado.
		BeanMunicipio municipio = null;
		
		try {
			// The lookup is by the id from the extras; the loaded bean is saved in the history. An
			// id not in the database gives no bean, which is a failed lookup like the exception.
			municipio = BeanMunicipio.getMuncipioPorId(this, idMunicipio);
			if (municipio == null)
				throw new AEMException("Municipio no encontrado: " + idMunicipio);
			TextView municipioTextView = ((TextView)findViewById(R.id.textViewMunicipio));
			municipioTextView.setText(municipio.get_nombre());
			HistorialHelper.addMunicipioHistorial(this, municipio);
		} catch (AEMException e) {
			Log.e("PrediccionGraficaActivity", "AEMException --> Error al obtener el municipio por id", e);
		}
			
	     //Asignamos el progressBar
	     ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	     // Mostramos el grafico
		 WebView webView = (WebView) findViewById(R.id.webView1);
		 // Zoom is turned off, with the zoom buttons hidden from Honeycomb on, so only the initial
		 // scale set below applies.
		 webView.getSettings().setBuiltInZoomControls(false);
		 
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 webView.getSettings().setDisplayZoomControls(false);
		 }
		 
		 webView.getSettings().setSupportZoom(false); 
		 webView.getSettings().setGeolocationEnabled(false);
		 // JavaScript is on for the chart page, but it may not open windows by itself.
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		 // Overview mode together with a wide viewport fits the page width to the view.
		 webView.getSettings().setLoadWithOverviewMode(true); 
		 webView.getSettings().setUseWideViewPort(true);
		 webView.setPadding(0, 0, 0, 0);
		 
		 //Ajustamos el zoom inicial según el alto de la pantalla
		 //Usamos como referencia un alto de 418.
		 Double altoPantallaDouble = new Double(altoPantalla);
		 // The scale is a percentage of a 418-pixel reference height: 836 pixels give 200, and 800
		 // pixels give 191.38, cut to 191.
		 Double porcentajeZoom = altoPantallaDouble / new Double(418);
	     porcentajeZoom = porcentajeZoom * 100;	     
	     webView.setInitialScale(porcentajeZoom.intValue());
	     
	     // The client receives the progress bar so page loading can drive it.
	     webView.setWebViewClient(new GraficaWebViewClient(this, progressBar1));
	     webView.setBackgroundColor(Color.TRANSPARENT);
	     // The chart address is the completed url_grafica_loc string with the municipality id
	     // from the extras (the loaded bean's id when the lookup succeeds) appended.
	     StringBuilder urlDinamica = new StringBuilder(String.valueOf(Utilidades.completarUrl(getResources().getString(R.string.url_grafica_loc))));
	     urlDinamica.append(idMunicipio);
   	     webView.loadUrl(urlDinamica.toString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Indicamos el archivo del menu de ayuda
	    getSupportMenuInflater().inflate(R.menu.main, menu);
		// Returning true shows the menu inflated from R.menu.main.
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
          //Accion al seleccionar el botton de info.
            case R.id.action_settings:
    			Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //Transparencia
    		    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.info_ayuda);
        		ImageView infoImage = dialog.findViewById(R.id.imageView1);
        		infoImage.setImageResource(R.drawable.ayuda_prediccion_grafica);
                infoImage.setOnClickListener(new AyudaClickListener(this, dialog));
                dialog.show();
                // Leaves the switch and reaches the final return true, so the help item counts as
                // handled.
                break;
                
         // Responde al botón de enlace a la actividad padre de ActionBar.
            case android.R.id.home:
            	Intent upIntent = NavUtils.getParentActivityIntent(this);
            	// When Up would leave the app's task, the parent stack is rebuilt; otherwise the
            	// existing parent gets the ids so it shows the same municipality.
            	if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            		// Se recrea la pila de actividades hasta la actividad padre.
            		TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            	}
            	else {      
            		// Enviamos a la actividad padre los datos necesarios para que muestre los 
            		// datos correspondientes al municipio seleccionado.
            		upIntent.putExtra("idAvisos", idAvisos);		            		
            		upIntent.putExtra("idMunicipio", idMunicipio);
               	    NavUtils.navigateUpTo(this, upIntent);
            	}
            	return true;	                
    		default: 
    		    return super.onOptionsItemSelected(item);
        }

        return true;
    }


	
}
