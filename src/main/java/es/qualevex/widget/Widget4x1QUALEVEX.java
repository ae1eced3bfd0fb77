/*
 * Draws a five-day forecast in each placed 4x1 widget and refreshes it on request. onUpdate reads
 * each instance's saved locality. A fixed locality starts RecuperaPrediccionMunicipioTask at once.
 * An id starting with "geolocalizar" first requests location updates, and onLocationChanged later
 * resolves the position to an id and starts the task again. The task shows a loading view,
 * downloads in the background, then draws the forecast and saves it, or falls back to the saved
 * forecast or an error view. The task reuses the context, manager and ids that onUpdate stores.
 */
package es.qualevex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import es.qualevex.R;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PermissionHelper;
import es.qualevex.exceptions.AEMException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Widget4x1QUALEVEX extends WidgetLocation{
	
	private final static String TAG = "Widget";
	
	/**
	 * Assigned in onUpdate; the task reads appWidgetManager and appWidgetIds when it publishes
	 * views, so they must be set before any task finishes.
	 */
	Context context;
	AppWidgetManager appWidgetManager;
	int[] appWidgetIds;
	/**
	 * Both extra key and value on the refresh broadcasts the task builds, marking a tap on
	 * refresh.
	 */
	private final static String TIME = "tiempo";
	
	/**
	 * Number of day rows drawn. The forecast must hold at least this many days; otherwise get(i)
	 * throws and the catch in ponerNuevaVistaWidget shows the error view.
	 */
	int DIAS = 5;
	
	/**
	 * Read when the task builds the message for a geolocated widget with no forecast; while true,
	 * that message is the placeholder id itself.
	 */
	boolean dentroEspana = true;
	boolean actualizar = false;
	
	/**
	 * Returns a placeholder, not a real id. Online with background location permission, it starts
	 * location updates for this widget and returns the localizando text; otherwise it returns
	 * noubicacion. doInBackground recognises both and skips the download.
	 */
	private String GestionarLocalidadLocalizadaWidget(String newId, String idLocalidad, int appWidgetId){

		if (WidgetServices.isOnline(context)){		
			if(PermissionHelper.isLocalizationBackgroundPermissionGranted(context, true)){
				newId=context.getString(R.string.localizando);
				startLocationUpdates(context, true, appWidgetId);
			}else{
				newId=context.getString(R.string.noubicacion);
			}
		}
		else{
			newId=context.getString(R.string.noubicacion);
		}
		if(newId.equals(context.getString(R.string.fueraEspana))){
			dentroEspana=false;
			newId=context.getString(R.string.noubicacion);
		}
		return newId;
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		this.context=context;
    	this.appWidgetManager=appWidgetManager;
    	this.appWidgetIds=appWidgetIds;
    	  	
        for (int widgetId : appWidgetIds) {
        	Boolean geolocalizado = false;
        	String id = WidgetPreferencesManager.cargarIdLocalidad(context, widgetId);
        	// The default locality string means neither a locality nor automatic location has been
        	// chosen, so the widget is left untouched.
        	if(id.equals(context.getString(R.string.localidad))){
        		//no continua hasta que se elija la localidad o se seleccione localización automatica
        	}
        	else{
        		// "geolocalizar-" plus a resolved id, as saved in onPostExecute, reduces to
        		// "geolocalizar"; an id without "-" stays whole.
        		String newId=id.split("-")[0];
        		if(newId.equals("geolocalizar")){
        			geolocalizado = true;
        			newId=GestionarLocalidadLocalizadaWidget(newId, id, widgetId);
        		}
    			// For a geolocated widget newId is a placeholder here, so this task only shows the
    			// loading view and the fallback; the download starts from onLocationChanged.
    			new RecuperaPrediccionMunicipioTask(context, widgetId, newId, geolocalizado).execute();
        	}        	
        }
        
	}

	@Override
	public void onLocationChanged(Location location, Context context, int widgetId) {
		// A null location is ignored, so the widget keeps whatever the earlier task drew.
		if (location != null) {
			mLocation = location;
			
			String id = WidgetServices.obtenerIdGeo(context, mLocation);
			Log.e(TAG,"id= "+id);
			
			// Geolocated mode makes a successful download rewrite the saved id with the resolved
			// one.
			new RecuperaPrediccionMunicipioTask(context, widgetId, id, true).execute();

		}
	}
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// Deleting an instance clears its saved locality, color and last forecast; the base
		// onReceive is not called for this action.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				WidgetPreferencesManager.eliminarLocalidad(context, mAppWidgetId);
				WidgetPreferencesManager.eliminarColor(context, mAppWidgetId);
				WidgetPreferencesManager.removeUltimaLocalidadCargadaWidget(context, mAppWidgetId);
			}
		}
		else
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
				String extra = intent.getStringExtra(TIME);
				// Refresh taps carry the TIME extra; the base onReceive then calls onUpdate with
				// the ids the intent carries.
				if (extra != null &&  extra.equals(TIME)) {
					actualizar = true;
				}
				super.onReceive(context, intent);
			}else{
				super.onReceive(context, intent);
			}
	}
	
	/**
	 * Only defers to the base; per-instance cleanup happens in onReceive.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * Holds one refresh of one widget instance: onPreExecute shows the loading view,
	 * doInBackground downloads, and onPostExecute draws on the main thread.
	 */
	private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {
        
		Context context;
		BeanPrediccionApp prediccionA;
		/**
		 * Default background when no color is saved: alpha 0xDD (221) with RGB 3A577F.
		 */
		int color =0xDD3A577F;
        int appWidgetId;
        String id;
        boolean modoGeolocalizar;
        boolean conectado;
        
        public RecuperaPrediccionMunicipioTask(Context context, int appWidgetId,  String id, boolean modoGeolocalizar) {
        	this.appWidgetId=appWidgetId;
        	this.id=id;
        	this.context = context;
        	// Connectivity is read once, so doInBackground and onPostExecute agree on whether the
        	// device was online.
        	conectado=WidgetServices.isOnline(context);
        	
        	this.modoGeolocalizar=modoGeolocalizar;
        	
        	// Saved as a decimal int string and parsed back, so colors with alpha 0x80 or more are
        	// negative; the default resource string means no color was chosen.
        	String colorfondo= WidgetPreferencesManager.cargarColor(context, appWidgetId);
    		if(!colorfondo.equals(context.getString(R.string.color))){
    			color=Integer.parseInt(colorfondo);
    		}
        }
        
        /**
         * Shown by onPreExecute as a partial update: loading text and refresh bar visible, update
         * button hidden until a result is drawn.
         */
        private RemoteViews obtenerVistaObteniendoDatos(){
            String text = context.getString(R.string.cargarWidget);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
            views.setTextViewText(R.id.w4x1_textView1, text);
            views.setViewVisibility(R.id.w4x1_barraRefresh, View.VISIBLE);
            views.setViewVisibility(R.id.w4x1_update, View.GONE);
            views.setViewVisibility(R.id.w4x1_layoutUpdate, View.GONE);
            ColorFondo(views);
            return views;
        }
        
        private RemoteViews restablecerVistaObteniendoDatos(){
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
            views.setTextViewText(R.id.w4x1_textView1, "");
            views.setViewVisibility(R.id.w4x1_update, View.VISIBLE);
            views.setViewVisibility(R.id.w4x1_layoutUpdate, View.VISIBLE);
            views.setViewVisibility(R.id.w4x1_barraRefresh, View.GONE);
            ColorFondo(views);
            return views;
        }
        
        private void ColorFondo(RemoteViews views){
        	views.setViewVisibility(R.id.w4x1_backgroundImage, View.VISIBLE);
        	
        	// RGB of the chosen color tints the background, its alpha sets the transparency
        	views.setInt(R.id.w4x1_backgroundImage, "setColorFilter", Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        	// With the default color, the image is tinted 3A577F at full opacity and then drawn
        	// with alpha 221.
        	views.setInt(R.id.w4x1_backgroundImage, "setAlpha", Color.alpha(color));
        	views.setImageViewResource(R.id.w4x1_backgroundImage, R.drawable.fondo4x1widget);
        }
        
        private void ponerNuevaVistaWidget(Boolean alarma){
			try{
                //para obtener datos de bd de app
				BeanMunicipio muncipio = BeanMunicipio.getMuncipioPorId(context, id);
				// A placeholder or unknown id finds no town, so the lookup is retried with the
				// forecast's own id.
				if(muncipio==null && prediccionA!=null){
					muncipio = BeanMunicipio.getMuncipioPorId(context, prediccionA.getId());
				}
				
				String nombre="";
				String idLocalidad="";
				if(muncipio!=null){
					nombre=muncipio.get_nombre();
				}else{
					// With neither a town nor a forecast this throws, and the catch below shows
					// the error view.
					nombre=prediccionA.getNombre();
				}
				if(muncipio!=null){
					idLocalidad = muncipio.get_id();
				}else{
					idLocalidad = prediccionA.getId();
				}
				ArrayList<String> arrPredictionDia = null;
				
                
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
				views.setViewVisibility(R.id.w4x1_textView1, View.GONE);
				views.setViewVisibility(R.id.w4x1_content, View.VISIBLE);
				views.removeAllViews(R.id.w4x1_content);
				
				// Create an Intent to launch PrediccionActivity
		        Intent intent = new Intent(context, PrediccionActivity.class);
		        intent.putExtra("idMunicipio", idLocalidad);
		        intent.putExtra("prediccion", prediccionA);
		        intent.putExtra("nombreMunicipio", nombre);
		        intent.putExtra("tipoPrediccion", "diaria");
		        intent.putExtra("predictionFromWidget", true);

		        int idx=0;
		        if(idLocalidad!=null&&!idLocalidad.isEmpty()){
					// The characters after the first three must be digits. Their number becomes
					// the request code, giving each locality its own PendingIntent; a non-numeric
					// tail throws and leads to the error view.
					idx = Integer.parseInt(idLocalidad.substring(3));
				}

		        PendingIntent pendingIntentActivity = PendingIntent.getActivity(context, idx, intent, AEMApp.flagsPendingIntentUPDATE);


		        // Labels use the default locale's short weekday and day of month, for example "Mon
		        // 05".
		        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(prediccionA.getArrPrediccionDias().get(0).get(0)));
		        
		        ColorFondo(views);
		        
		        views.setTextViewText(R.id.w4x1_localidad, ajustarNombreLocalidad(nombre));
				// Dates count from the forecast's first day (index 0 holds it as yyyyMMdd), so a saved
				// forecast shown later keeps its own days.
				for(int i=0;i<DIAS;i++)
				{	
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget4x1_contenido);
		        	
                    // Each day's list is read by position: 2 sky state, 3 minimum, 4 maximum, 15
                    // warning level.
                    arrPredictionDia=prediccionA.getArrPrediccionDias().get(i);
                    
					remoteView.setTextViewText(R.id.w4x1_fecha, sdf.format(c.getTime()));
					c.add(Calendar.DATE, 1);
                    remoteView.setImageViewBitmap(R.id.w4x1clima_img, WidgetServices.dameImageEstadoCielo(arrPredictionDia.get(2), false, context));
                    remoteView.setOnClickPendingIntent(R.id.w4x1clima_img,  pendingIntentActivity);
					
					remoteView.setTextViewText(R.id.w4x1_maxTemp, arrPredictionDia.get(4)+"º");
					remoteView.setTextViewText(R.id.w4x1_minTemp, arrPredictionDia.get(3)+"º");
					String aviso= arrPredictionDia.get(15);
					// A warning icon is set only for a non-empty level other than "5"; otherwise
					// the row keeps its layout's default image.
					if(aviso!=null && !("".equals(aviso)) && !("5".equals(aviso))){
						Bitmap avisoBitmap = WidgetServices.dameImgAvisoPorNivel(aviso, context);
						remoteView.setImageViewBitmap(R.id.w4x1_imagenAviso, avisoBitmap);
					}
					
					// The last row hides its divider, so none trails the fifth day.
					if(i == (DIAS-1)){
						remoteView.setViewVisibility(R.id.divider, View.GONE);
					}
					views.addView(R.id.w4x1_content, remoteView);
				}
				
				// Register an onClickListener
				Intent updateIntent = new Intent(context, Widget4x1QUALEVEX.class);
				updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				// Carries every id from the last onUpdate, so one tap refreshes all instances;
				// request code 0 means all widgets share this PendingIntent.
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				updateIntent.putExtra(TIME, TIME);
			    PendingIntent pending = PendingIntent.getBroadcast(context, 0, updateIntent, AEMApp.flagsPendingIntentUPDATE);
				views.setOnClickPendingIntent(R.id.w4x1_layoutUpdate, pending);
				// Register an onClickListener
		        views.setOnClickPendingIntent(R.id.w4x1_localidad, pending);
				
				// Register an onClickListener
				Intent clickIntent = new Intent(context, Widget4x1Config.class);
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// Using the widget id as request code keeps one configuration PendingIntent per
				// instance, each opening its own widget's settings.
				PendingIntent pendingClickedIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, AEMApp.flagsPendingIntentZERO);
				views.setOnClickPendingIntent(R.id.w4x1_configure, pendingClickedIntent);
				views.setOnClickPendingIntent(R.id.w4x1_logoWidget, pendingClickedIntent);
				
				
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
				
				// After the full update, this partial update hides the refresh bar and shows the
				// update controls again.
				RemoteViews updateviews = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
				updateviews.setViewVisibility(R.id.w4x1_barraRefresh, View.GONE);
				updateviews.setViewVisibility(R.id.w4x1_update, View.VISIBLE);
		        updateviews.setViewVisibility(R.id.w4x1_layoutUpdate, View.VISIBLE);

				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, updateviews);
				
			}catch(AEMException ae){
				Log.e(TAG,"AEMException->Error al obtener datos de municipio");
				ponerNuevaVistaErrorWidget(context.getString(R.string.error_descargando_datos));
			}catch (Exception e) {
				Log.e(TAG, "Error al mostrar la predicción", e);
				ponerNuevaVistaErrorWidget(context.getString(R.string.error_descargando_datos));
			}
        }
        
        /**
         * Shows the message in place of the day rows but keeps the refresh and configuration taps;
         * the name stays blank when the id matches no town, as with placeholder ids.
         */
        private void ponerNuevaVistaErrorWidget(String mensaje){
			RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
			rViews.setViewVisibility(R.id.w4x1_content, View.GONE);
			rViews.setViewVisibility(R.id.w4x1_textView1, View.VISIBLE);

			rViews.setTextViewText(R.id.w4x1_textView1, mensaje);
			String nombre="";
			try {
				BeanMunicipio muncipio = BeanMunicipio.getMuncipioPorId(context, id);
				if(muncipio!=null){
					nombre=muncipio.get_nombre();
				}
			} catch (AEMException e) {
				e.printStackTrace();
			}
	        rViews.setTextViewText(R.id.w4x1_localidad, ajustarNombreLocalidad(nombre));
	        			
	        ColorFondo(rViews);
	        
	        // Register an onClickListener
			Intent intent = new Intent(context, Widget4x1QUALEVEX.class);
			
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(TIME, TIME);
			
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, AEMApp.flagsPendingIntentUPDATE);
		    rViews.setOnClickPendingIntent(R.id.w4x1_layoutUpdate, pending);
	        rViews.setOnClickPendingIntent(R.id.w4x1_localidad, pending);
		
			// Register an onClickListener
			Intent clickIntent = new Intent(context, Widget4x1Config.class);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingintent = PendingIntent.getActivity(context, appWidgetId, clickIntent, AEMApp.flagsPendingIntentZERO);
			rViews.setOnClickPendingIntent(R.id.w4x1_configure, pendingintent);
			rViews.setOnClickPendingIntent(R.id.w4x1_logoWidget, pendingintent);
			
			appWidgetManager.updateAppWidget(appWidgetId, rViews);
			
			RemoteViews updateviews = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
			updateviews.setViewVisibility(R.id.w4x1_barraRefresh, View.GONE);
			updateviews.setViewVisibility(R.id.w4x1_update, View.VISIBLE);
			updateviews.setViewVisibility(R.id.w4x1_layoutUpdate, View.VISIBLE);
			
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, updateviews);
		}
         
        /**
         * Returns 1 when a forecast arrives, and -1 when it is null or any exception occurs;
         * prediccionA is overwritten even with null.
         */
        private int GestionarLocalidadWidget(){
        	
			try{
				BeanMunicipio muncipio = BeanMunicipio.getMuncipioPorId(context, id);
				
				// A town missing from the local list is fetched by the id as it is.
				BeanPrediccionApp prediccion = LlamarWebservice.getPrediccionMunicipio(context, (muncipio!=null) ? muncipio.get_id() : id, true);
				prediccionA=prediccion;
				
		        if(prediccion==null){
		        	return -1;
		        }
			
			}catch(Exception ae){
				Log.e(TAG,"AEMException->Error al obtener predicción municipio");
				ae.printStackTrace();
				return -1;
			}

			return 1;
			
        }
        
        /**
         * Names over 30 characters keep their first 27 and gain " ...", so a 35-character name
         * becomes 31 characters; names of 30 or fewer pass unchanged.
         */
        private String ajustarNombreLocalidad(String localidadNombre){
        	String nombre="";
        	if(localidadNombre.length()>30){
        		for(int i=0;i<27;i++){
        			nombre+=localidadNombre.charAt(i);
        		}
        		nombre+=" ...";
        		return nombre;
        	}else{
        		return localidadNombre;
        	}
        }
         
        @Override
        protected void onPreExecute() {
        	AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, obtenerVistaObteniendoDatos());
        }
        
        @Override
        protected Integer doInBackground(Void... voids) {
        	
        	// Returns 0 without downloading when offline, or when a geolocated widget still holds
        	// a placeholder id.
        	if(conectado){
        		//modo automatico, si se detecta su posicion obtiene el id localidad en un hilo nuevo y llama a esta tarea
        		if(modoGeolocalizar && (id.equals(context.getString(R.string.noubicacion)) ||
        				id.equals(context.getString(R.string.localizando)))){
        			
        		}else{
            		return GestionarLocalidadWidget();
        		}
        	}
        		
        	return 0;
        }
         
        @Override
        protected void onPostExecute(Integer resultado) {
        	if (!isCancelled()) {
        		if(resultado==1){
        			// The saved id is rewritten only if the widget still geolocates;
        			// "geolocalizar-" plus the resolved id keeps the mode visible to the next
        			// onUpdate.
        			if(modoGeolocalizar){
        				String idAnterior=WidgetPreferencesManager.cargarIdLocalidad(context, appWidgetId);
        				idAnterior=idAnterior.split("-")[0];
        				if(idAnterior.equals("geolocalizar")){
        					String idGuardar="geolocalizar-"+id;
        					WidgetPreferencesManager.guardarLocalidad(context, appWidgetId, idGuardar);
            			}
        			}
        			ponerNuevaVistaWidget(true);
        			
        			// Saved after drawing, so a later failed or offline refresh can redraw this
        			// forecast.
        			WidgetPreferencesManager.setUltimaLocalidadCargadaWidget(context, appWidgetId, prediccionA);
        		}else{
        			String mensaje="";
        			
					// A saved forecast is drawn instead of the error view unless a branch below
					// clears hayLocalidadAnterior.
					BeanPrediccionApp ultimaPrediccionA=WidgetPreferencesManager.getUltimaLocalidadCargadaWidget(context, appWidgetId);
					boolean hayLocalidadAnterior= (ultimaPrediccionA!=null)? true : false;

        			if(conectado){
        				// Online with 0 happens only for a geolocated placeholder. With
        				// localizando and dentroEspana true, the message is that text and a saved
        				// forecast is still preferred; noubicacion forces the error view.
        				switch (resultado) {
						case -1:
		        			mensaje = context.getString(R.string.localidadNotFound);
							break;
		
						default:
		        			if(modoGeolocalizar){
		            			if(id.equals(context.getString(R.string.noubicacion))){ 
		            				mensaje = context.getString(R.string.noubicacion);
		            				hayLocalidadAnterior=false;
		            			}
		            			else if(id.equals(context.getString(R.string.localizando))){ 
		            				 
		            			}
		        				if (dentroEspana){
		        					mensaje=id;
		        				}else{
		        					mensaje= context.getString(R.string.fueraEspana);
		        					hayLocalidadAnterior=false;
		        				}
		        			}else{
		        				mensaje = "Pulse el botón 'refrescar' para actualizar la vista del widget";
		        			}
							break;
						}
        			}else{
            			mensaje = context.getString(R.string.sinConexion);
            			
            			// Without background location permission, a geolocated widget shows
            			// noubicacion and its id is replaced, so the error view finds no town and
            			// leaves the name blank.
            			if(modoGeolocalizar)
            				if(!PermissionHelper.isLocalizationBackgroundPermissionGranted(context, true)){
            					mensaje = context.getString(R.string.noubicacion);
            					id=mensaje;
            					hayLocalidadAnterior=false;
            				}
        			}
        			
        			if(!hayLocalidadAnterior)ponerNuevaVistaErrorWidget(mensaje);
        			else{
    					prediccionA=ultimaPrediccionA;
    					ponerNuevaVistaWidget(false);
        			}
					
        		}

            }
        }
         
    }

}
