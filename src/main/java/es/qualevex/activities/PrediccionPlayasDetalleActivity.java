package es.qualevex.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.TitlePageIndicator;

import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.PlayaFavoriteListener;

import java.util.List;

/**
 * Beach detail screen with one forecast page per day.
 */
public class PrediccionPlayasDetalleActivity extends BaseActivity {
	
	private ViewPager pager;
	private PlayaDetailPagerAdapter adapter; 
    static String idPlaya;
    private static String provincia;
    Context context;
    DataCache cache;

	static BeanPrediccionApp prediccion;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
        
		super.setupLayout(savedInstanceState, R.layout.activity_prediccion_playa, 1);
		
        context = this;
        
      //Recupero los datos del bundle
 		Bundle bundle = getIntent().getExtras();     

 		
 		
 		//Recogo Id Playa y asignarlo al texview detalles
 	    idPlaya = bundle.getString("idPlaya");

        //lleno los datos de la playa como la provincia
        try {
        	BeanPlaya playa = BeanPlaya.getPlayaPorId(this, idPlaya);
					
	        //Asigno a Favorito también
	        ImageView favorito = (ImageView)findViewById(R.id.imageViewFavorito);
			
			//Si es favorito
			 if(HistorialHelper.esPlayaFavorita(this, idPlaya)){
				 favorito.setImageDrawable(getResources().getDrawable(R.drawable.favorite));	
			 }else{
				 int bgColor = Color.parseColor("#D8D4D4");
				 favorito.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
				 favorito.setColorFilter(bgColor);			 
			 }
			 
			favorito.setOnClickListener(new PlayaFavoriteListener(playa,this, null));  
			 
			//y Relleno el textView1ciudad
		    TextView ciudadD = (TextView)findViewById(R.id.detalleCiudadD);
		    ciudadD.setText(playa.get_nombre());        
			
			
		    // y Relleno el textView2provincia
		    TextView provinciaD = (TextView)findViewById(R.id.detalleProvD);
		    provincia = playa.get_provincia();
		    provinciaD.setText(provincia);
		    
		    
		    // Actualizo el historial
		    HistorialHelper.addPlayaHistorial(this, playa);
	        
        }catch (AEMException e) {
			e.printStackTrace();
		}        

              
        
        //La prediccion viene en el bundle o se carga con la tarea
 		
         if(bundle.getParcelable("prediccion") != null) {
      		prediccion = bundle.getParcelable("prediccion");
      		
      	}else{
      		cache = ((AEMApp)this.getApplication()).getCachePrediccionPlayas();
      		int resultado = 0;
      		
			try {
				// get() blocks the main thread until the load task finishes; the task fills the
				// static prediccion and returns 1 when it did.
				resultado = new PlayaDetailLoadTask(this).execute().get();
			} catch (Exception e) {
				Log.e("Error", "Error al cargar la predicción de la playa " + idPlaya, e);
				e.printStackTrace();
			}
			// A failed or interrupted load leaves prediccion unset or another beach's: no pages.
			if (resultado != 1) {
				Toast.makeText(this, "Se ha producido un error al obtener la predicción", Toast.LENGTH_LONG).show();
				return;
			}
      	}
         String[] tabtitles;
         
          // prediccion is set here, from the bundle or by the task.
          List<ParcelableArrayList> bloques = prediccion.getArrPrediccionDias();
          tabtitles = new String[bloques.size()];
          int count = 0;
          for (ParcelableArrayList dia: bloques) {
        	
        	
			// The first item of each day block is its date as yyyyMMdd, shown as weekday and day
			// in the device locale, e.g. 20240105 becomes "viernes 05" in Spanish.
			tabtitles[count] = GestionFechas.conversionStringFecha(dia.get(0), "yyyyMMdd", "EEEE dd", getResources().getConfiguration().locale);
			count++;
        	
          }
          
         // The adapter is built only after the titles, so the page count equals the number of
         // days.
         adapter = new PlayaDetailPagerAdapter(getSupportFragmentManager(), tabtitles);
 	             
         // Instatiate a ViewPager and a PagerAdapter.
         pager = (ViewPager) findViewById(R.id.pager2);
         pager.setAdapter(adapter);	
   
         TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
         indicator.setViewPager(pager);

	}
		
    
}
