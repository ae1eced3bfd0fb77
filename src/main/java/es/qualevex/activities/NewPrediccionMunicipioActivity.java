/*
 * Shows the detail screen for one municipality, whose id arrives in the intent extras under
 * "idMunicipio". onCreate builds the detail pager and title indicator, then looks up the
 * municipality and fills in the favourite star, name and province. It also records the
 * municipality in the history. The options menu offers sharing, a "more info" web page and a help
 * overlay. Sharing and "more info" build their text or address from the municipality looked up in
 * onCreate. idMunicipio, provincia and prediccion are static, so they hold the values of the most
 * recently created instance.
 */
package es.qualevex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.viewpagerindicator.TitlePageIndicator;

import es.qualevex.R;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.FavoriteClickListener;
import es.qualevex.listeners.AyudaClickListener;

public class NewPrediccionMunicipioActivity extends BaseActivity {
	
	
	private ViewPager pager;
	private MunicipioDetailPagerAdapter adapter; 
    /**
     * Static: it is overwritten by each onCreate with the id taken from the extras.
     */
    static String idMunicipio;
    private static String provincia;
    Context context;
    ShareActionProvider shareProvider;
	/**
	 * Set by the lookup in onCreate; stays null if that lookup throws.
	 */
	BeanMunicipio municipio = null;
	
	
	/**
	 * Static and only assigned when the extras carry a "prediccion"; otherwise it keeps the value
	 * left by an earlier instance.
	 */
	static BeanPrediccionApp prediccion;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.setupLayout(savedInstanceState, R.layout.activity_prediccion_municipio, 0);
		
        context = this;
		
		 adapter = new MunicipioDetailPagerAdapter(getSupportFragmentManager(), getResources());
        
        // Instatiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager2);
        pager.setAdapter(adapter);	
  
        TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        
        
        
        //Recupero los datos del bundle
 		Bundle bundle = getIntent().getExtras();     

 		
 		
 		
 		//Recogo Id Municipio y asignarlo al texview detalles
 	    idMunicipio = bundle.getString("idMunicipio");
 		
        //Asigno a la grafica
 	    ImageView grafica = (ImageView)findViewById(R.id.imageViewGrafica);
 	    // The graph image reacts to taps through a listener that gets this activity.
 	    grafica.setOnClickListener(new MunicipioGraphListener(this));
 		
        //lleno los datos del municipio  como la provincia
        try {
			// If the lookup throws, everything else in this try block is skipped, including the
			// history update.
			municipio = BeanMunicipio.getMuncipioPorId(this, idMunicipio);
		
	        //Asigno a Favorito también
	        ImageView favorito = (ImageView)findViewById(R.id.imageViewFavorito);
			
			//Si es favorito
			 if(HistorialHelper.esMunicipioFavorito(this, idMunicipio)){
				 // A favourite gets the star with its own colours.
				 favorito.setImageDrawable(getResources().getDrawable(R.drawable.favorite));	
			 }else{
				 // A non-favourite gets the same star drawable, greyed by a colour filter, so only
				 // the tint tells the two states apart.
				 int bgColor = Color.parseColor("#D8D4D4");
				 favorito.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
				 favorito.setColorFilter(bgColor);			 
			 }
			 
			// The listener receives the municipality and this activity, so it can change the
			// favourite state from this screen.
			favorito.setOnClickListener(new FavoriteClickListener(municipio,this, null));  
			 
			//y Relleno el textView1ciudad
		    TextView ciudadD = (TextView)findViewById(R.id.detalleCiudadD);
		    ciudadD.setText(municipio.get_nombre());        
			
			
		    // y Relleno el textView2provincia
		    TextView provinciaD = (TextView)findViewById(R.id.detalleProvD);
		    // The province is also stored in the static field, not only shown.
		    provincia = municipio.get_provincia();
		    provinciaD.setText(provincia);
		    
		    
		    // Actualizo el historial
		    HistorialHelper.addMunicipioHistorial(this, municipio);
	        
        }catch (AEMException e) {
			
			// On failure only the stack trace is printed; the name, province and star keep their
			// layout defaults.
			e.printStackTrace();
		}        

        // The parcelable is read once to test it and again to store it.
        if(bundle.getParcelable("prediccion") != null) {
     		prediccion = bundle.getParcelable("prediccion");
     	}

	}
		
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.municipio_menu, menu);
        
   	 	// The share provider is kept so the share item can hand it the intent.
   	 	shareProvider = (ShareActionProvider)menu.findItem(R.id.menu_item_share).getActionProvider();
   	 	// Makes the provider keep its share-target ranking in the default history file.
   	 	shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
   	 	// On the action bar the provider's own view takes the tap and onOptionsItemSelected does
   	 	// not run for it, so the share item hands the provider its intent now.
   	 	onOptionsItemSelected(menu.findItem(R.id.menu_item_share));
   	 	
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{	

        case R.id.menu_item_share:{
        	
            	// Share text format: "<municipio string> - <name> - <url_municipios><id>". For a
            	// municipality named X with id 123 this gives "... - X - " followed by the URL
            	// ending in 123.
            	String share = getString(R.string.municipio);
            
            	share = share + " - " + municipio.get_nombre() + " - " + getString(R.string.url_municipios) + municipio.get_id();

            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
            	shareIntent.setType("text/plain");
            	shareIntent.putExtra(Intent.EXTRA_TEXT, share);
            	// From Honeycomb on, the intent is handed to the action-bar share provider; on
            	// older versions the send intent is started directly.
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            		 shareProvider.setShareIntent(shareIntent);
            	}else{
                     startActivity(shareIntent);
            	}
               
                
                return true;
        

        }
        // Opens the municipality's web page, built as the url_municipios string followed by its
        // id, in whatever app handles ACTION_VIEW.
        case R.id.menu_item_mas_info: {

        	startActivity(new Intent(Intent.ACTION_VIEW,
        	Uri.parse(getString(R.string.url_municipios) + municipio.get_id())));	

        	return true;
        	
        }
        // Builds the same translucent, undimmed help dialog as the forecast list, with the help
        // image for this screen.
        case R.id.action_help:     	
        	final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			//setting custom layout to dialog
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);		
			dialog.setContentView(R.layout.info_ayuda);

			final ImageView image = dialog.findViewById(R.id.imageView1);
			image.setImageResource(R.drawable.ayuda_prediccion_listado);
			image.setOnClickListener(new AyudaClickListener(this, dialog));
	
			// Launch dialog	
			dialog.show();		
			return true;		
      
		
		}
		// Every handled case returns on its own, so only unknown item ids reach the base class.
		return super.onOptionsItemSelected(item);
	}
	
}
