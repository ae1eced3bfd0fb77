/*
 * Shows the warning summary of one zone. onCreate reads the zone ids, names and listaDatos from
 * the intent and takes the warnings JSON from the application DataCache, downloading it through
 * AvisosRepository on a miss. It keeps the warnings issued in the last hour onward and hands them,
 * with their per-zone summary and a summary item, to a ResumenAvisosAdapter. muestraDiaria and
 * muestraHoraria forward the same five extras to the daily and hourly views, so those fields must
 * be set by onCreate first. The options menu shows a help dialog.
 */
package es.qualevex.main.avisos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.activities.BaseActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.listeners.AyudaClickListener;
import es.qualevex.main.avisos.activity.adapters.ResumenAvisosAdapter;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.avisos.beans.AvisoZona;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.cache.DataCache;
import es.qualevex.exceptions.AEMException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Clase para la vista del resumen de avisos---------------------------------------------(Avisos<<)
 *
 */
public class AvisosResumenActivity extends BaseActivity {

	// Identificadores de la zona
	private String idProvincia;
	private String idZona;
	private String nomComunidad;
	private String nomZona;
	// Lista de avisos de los proximos dias y horas
	private ArrayList<AvisoHora> listaDatos; 
	/**
	 * Passed to parseAvisoItem; false only for zone ids whose first two characters are 65.
	 */
	private boolean tieneDatosHorarios;

	
	/**
     * {@inheritDoc}
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.setupLayout(savedInstanceState, 
	    		R.layout.avisos_resumen_layout, 2);
	

		Intent intent = getIntent();
	    //Obtenemos los parametros de la vista anterior
		idZona = intent.getStringExtra("idZona");
		nomComunidad = intent.getStringExtra("nomComunidad");	
		nomZona = intent.getStringExtra("nomZona");
		// Unchecked cast; this list is not displayed here and is only passed on to the daily and
		// hourly views.
		listaDatos = (ArrayList<AvisoHora>)intent.getSerializableExtra("listaDatos");
		idProvincia = intent.getStringExtra("idProvincia");
		
		//Comprobamos si muestra avisos horarios
		String tipoZona = idZona.substring(0,2);
		tieneDatosHorarios = true;
		if (tipoZona.equals("65")){
			tieneDatosHorarios = false;
		} 
		
		//Obtenemos la JSON de avisos
		DataCache dataCache = ((AEMApp) getApplication()).getCacheAvisos();
		// Key under which the shared warnings JSON is stored in the application cache.
		String dataId = AvisosRepository.getCacheKey(this);
		String data = dataCache.getData(dataId);
		//Mostramos los datos de la zona
		((TextView)findViewById(R.id.textViewCom)).setText(nomComunidad);
		((TextView)findViewById(R.id.textViewZona)).setText(nomZona);
		//Obtenemos los datos de los próximos días con avisos
		try{
			// On a cache miss the download result replaces data. If any step throws AEMException,
			// the list is left empty and an error is shown, but the community and zone texts are
			// already set.
			if (data==null){
				//Descargamos los avisos
				data = AvisosRepository.loadAvisos(dataCache, this, dataId);
			}
			//Cogemos los avisos de las horas próximas
			ArrayList<AvisoHora> avisosHoras = getAvisosRecientes(data, idZona);
			//Creamos la lista de resumen por zonas
			ArrayList<AvisoZona> avisosResumen = AvisosRepository.resumirZonas(avisosHoras);
			//Creamos el item de resumen
			AvisoItem itemResumen = AvisosRepository.parseAvisoItem(data, tieneDatosHorarios);
			//Mostramos la lista de resumen de los próximos datos
			ResumenAvisosAdapter resumenAviso = 
					new ResumenAvisosAdapter(this, avisosHoras, avisosResumen , itemResumen); 
			ListView lista = (ListView) this.findViewById(R.id.listViewResumen);
			lista.setAdapter(resumenAviso);
		}catch (AEMException e){
			Log.e("AvisosResumenActivity", "AEMException--> Error al obtener los avisos", e);
			Toast.makeText(this, "Se ha producido un error al obtener los avisos", Toast.LENGTH_LONG).show();
		} 
	}
	
	/**
     * Obtiene los avisos a partir de la hora actual.
     * @param json Cadena con JSON de todos los avisos.
     * @param idZona Identificador de la zona.
     * @return Lista de AvisoHora con los avisos de cada zona.
     */
    private ArrayList<AvisoHora> getAvisosRecientes(String json, String idZona){
    	//Cogemos todos los avisos de la zona
    	ArrayList<ArrayList<AvisoHora>> listaAvisos = AvisosRepository.getZoneAvisos(json, idZona, this);
    	// One inner list for each entry from getZoneAvisos, trimmed below and then flattened into
    	// arrayResultado.
    	ArrayList<ArrayList<AvisoHora>> arrayAvisosRecortados = new ArrayList<ArrayList<AvisoHora>>();
    	ArrayList<AvisoHora> arrayResultado = new ArrayList<AvisoHora>();

    	//FORMATEAMOS AL FORMATO DE LA JSON
    	SimpleDateFormat formatoJson = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	//RECOGER LA FECHA ACTUAL
    	Date fechaActual = new Date();
    	// Formatting and re-parsing drops the milliseconds: 10:15:42.731 becomes 10:15:42.000, so
    	// the cutoff is on whole seconds like the JSON dates.
    	String fechaActualString = formatoJson.format(fechaActual);
    	try {
			fechaActual = formatoJson.parse(fechaActualString);
		} catch (ParseException e) {
			Log.e("AvisosResumenActivity", "ParseException-->Error parseando fecha", e);
			return null;//error
		}
    	Calendar calendar = new GregorianCalendar();
    	calendar.setTime(fechaActual);
    	// The lenient calendar moves back one hour even across midnight, so 10:15:42 gives a
    	// cutoff of 09:15:42.
    	calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);
    	Date fechaLimite = calendar.getTime();
    	
    	//Recortamos la lista únicamente por las últimas horas
    	for (ArrayList<AvisoHora> listaHoras : listaAvisos){
    		ArrayList<AvisoHora> listaHorasRecortada = new ArrayList<AvisoHora>();
    		for(AvisoHora hora : listaHoras) {
    			// Keeps only warnings issued strictly after the cutoff, so a warning issued
    			// exactly at 09:15:42 is dropped.
    			if (hora.getFechaEmision().after(fechaLimite)){
    				listaHorasRecortada.add(hora);
    			}
    		}
    		arrayAvisosRecortados.add(listaHorasRecortada);
    	}
    	
    	//Creamos la lista resultado
    	for (ArrayList<AvisoHora> avisosDia : arrayAvisosRecortados){
    		// Concatenates the trimmed lists in the order that getZoneAvisos returned them.
    		arrayResultado.addAll(avisosDia);
    	}
    	return arrayResultado;
    }
	
    /**
     * Botón para cambiar la vista a los avisos en diario
     * @param view
     */
	public void muestraDiaria(View view) { 
        Intent intent = new Intent(this, AvisosDiariaActivity.class);
        intent.putExtra("idZona", idZona);	
        intent.putExtra("nomComunidad", nomComunidad);		
        intent.putExtra("nomZona", nomZona);
        // Sends on the listaDatos received at start so the other tab can rebuild the same zone
        // context.
        intent.putExtra("listaDatos", listaDatos);	
        intent.putExtra("idProvincia", idProvincia);
	    startActivity(intent);
    }
	
	/**
     * Botón para cambiar la vista a los avisos en horario
     * @param view
     */
    public void muestraHoraria(View view) {
        Intent intent = new Intent(this, AvisosHoraActivity.class);
        intent.putExtra("nomZona", nomZona);	
        intent.putExtra("idZona", idZona);
        intent.putExtra("nomComunidad", nomComunidad);		
        intent.putExtra("listaDatos", listaDatos);	
        intent.putExtra("idProvincia", idProvincia);
	    startActivity(intent);
    }
    
    /**
     * Botón de la pestaña del resumen.
     * @param view
     */
    public void muestraResumen(View view) {
    	//Como estamos en esta vista no se hace nada
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
    		//Acciones al seleccionar el boton de ayuda
            case R.id.action_settings:
    			// Same help dialog as the zone list.
    			Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //Transparencia
    		    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.info_ayuda);
        		ImageView infoImage = dialog.findViewById(R.id.imageView1);
        		infoImage.setImageResource(R.drawable.ayuda_prediccion_listado);
                infoImage.setOnClickListener(new AyudaClickListener(this, dialog));
                dialog.show();
                return true;
    		
            default:
                return super.onOptionsItemSelected(item);
        }
    }

 
}
