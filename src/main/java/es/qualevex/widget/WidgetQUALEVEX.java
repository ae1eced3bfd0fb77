/*
 * Drives a home-screen weather widget: for every widget instance it reads the saved locality, or
 * starts a location fix in geolocation mode, and runs one background task per widget to fetch and
 * draw the forecast. onUpdate stores the widget manager and ids in fields, then launches
 * RecuperaPrediccionMunicipioTask. In geolocation mode the first task only shows a status text,
 * and the later location callback, onLocationChanged, launches a second task with the resolved id.
 * Each task paints a loading view, fetches the forecast and then draws it, a saved fallback
 * forecast or an error view. Deleting a widget clears its saved preferences.
 */
package es.qualevex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import es.qualevex.R;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanAviso;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PermissionHelper;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.exceptions.AEMException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WidgetQUALEVEX extends WidgetLocation {


	/**
	 * Used as both the extra key and its value, so onReceive can tell the refresh-button broadcast
	 * apart from system update broadcasts.
	 */
	private final static String TIME = "tiempo";
	private static final String TAG = "Widget";
	/**
	 * Read in onPostExecute to pick between the status text and the out-of-Spain message; only
	 * GestionarLocalidadLocalizadaWidget sets it to false.
	 */
	boolean dentroEspana=true;
	private static PendingIntent service = null;
	boolean actualizar = false;
	/**
	 * Set in onUpdate and read by the tasks, which put these ids into the refresh broadcast and
	 * use the manager to push full updates.
	 */
	int[] appWidgetIds;
	AppWidgetManager appWidgetManager;

	/**Mediante este método se realizará toda la gestión correspondiente con el modo geolocalización (obtener localización, manejar errores, etc) para un widget concreto
	 */
	private String GestionarLocalidadLocalizadaWidget(Context context,String id, String idCompleto,int appWidgetId){
		// Returns a status text, not a municipality id: "localizando" once location updates have
		// been started, otherwise "noubicacion". The task treats both texts as a signal to skip
		// the network fetch.
		String result = context.getString(R.string.noubicacion);

		if (WidgetServices.isOnline(context)) {

			// Location updates are started only when the device is online and background location
			// permission is granted; every other path falls through to "noubicacion".
			boolean conLocation = PermissionHelper.isLocalizationBackgroundPermissionGranted(context, true);

			if (conLocation ){

				//AVISAR DE QUE LA O LAS LOCALIZACIONES SE ESTÁN ACTUALIZANDO
				result = context.getString(R.string.localizando);

				//INICIAR ACTUALIZACIÓN DE LOCALIZACIÓN
				startLocationUpdates(context,true,appWidgetId);		
				
			}
			else{
				result = context.getString(R.string.noubicacion);
			}
		}
		else{
			result = context.getString(R.string.noubicacion);
		}
		
		if (result.equals(context.getString(R.string.fueraEspana))){
			dentroEspana=false;
			result = context.getString(R.string.noubicacion);
		}

		return result;
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Kept in fields because the tasks started below read them later, when they build the
		// refresh intent and call updateAppWidget.
		this.appWidgetManager = appWidgetManager;
		this.appWidgetIds = appWidgetIds;

		// Perform this loop procedure for each Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds) {

			Boolean geo=false;
			// Stored value is "<id>-<suffix>", or "geolocalizar-<id>" in geolocation mode; a value
			// equal to the default localidad string means nothing has been configured, and such
			// widgets are skipped.
			String idCompleto = WidgetPreferencesManager.cargarIdLocalidad(context, appWidgetId);//idCompleto=idMunicipio+id, si es modo geolocalizar idCompleto=geolocalizar+idCompleto

			if (!idCompleto.equals(context.getString(R.string.localidad))){ //idCompleto=idMunicipio+id, el valor por defecto supone que no hay localidad seleccionada
				
				// Only the text before the first "-" is used, so "geolocalizar-123" yields
				// "geolocalizar" and triggers the location path.
				String[] parts = idCompleto.split("-");
				String id = parts[0]; //id, si es modo geolocalizar id=geolocalizar
				//IR PREPARANDO LOS CALLBACKs DE ACTUALIZACIÓN DE LAS LOCALIZACIONES
				
				if (id.equals("geolocalizar")){
					geo=true;                
					// id is replaced by a status text here, so the task started below shows that
					// text instead of fetching data; the real id arrives later through
					// onLocationChanged.
					id = GestionarLocalidadLocalizadaWidget(context, id,idCompleto,appWidgetId);

				}

				new RecuperaPrediccionMunicipioTask(appWidgetId,id,context,geo).execute();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location,Context mWidgetContext, int appWidgetId) {

		// Stored in the shared static field so every provider instance sees the latest fix.
		WidgetLocation.mLocation = location;
		//Encontrado -> GESTIONAR LA CEL MAS CERCANA
		String id = WidgetServices.obtenerIdGeo(mWidgetContext, mLocation);
		Log.i("Widget","id= "+id);
		new RecuperaPrediccionMunicipioTask(appWidgetId,id,mWidgetContext,true).execute();						

	}		

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();		
		// Deletion is handled here and returns early, so super.onReceive never runs for this
		// action and onDeleted is not called by it.
		if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);

			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// Removes the locality, colour and cached forecast saved for the widget so nothing
				// of it remains in preferences.
				WidgetPreferencesManager.eliminarLocalidad(context, appWidgetId);
				WidgetPreferencesManager.eliminarColor(context, appWidgetId);
				WidgetPreferencesManager.removeUltimaLocalidadCargadaWidget(context,appWidgetId);

			}
			return;

		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			
			String extra = intent.getStringExtra(TIME);
				
			// Broadcasts from the refresh button carry TIME as extra; system update broadcasts do
			// not. Either way super dispatches the broadcast to onUpdate.
			if(extra != null && extra.equals(TIME))
				actualizar = true;	
			
			super.onReceive(context, intent);
			
		}  
		else {
			super.onReceive(context, intent);
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

	}

	/**
	 * One instance per widget per refresh. onPreExecute paints the loading view, doInBackground
	 * fetches the forecast, and onPostExecute draws data, a cached forecast or an error view.
	 */
	private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {

		int appWidgetId;
		String id;
		Context context;
		boolean conectado;
		boolean modoGeolocalizar;
		BeanPrediccionApp prediccion;
		/**
		 * Default background colour, used unless the widget has a colour saved in its preferences.
		 */
		int color = 0xDD3A577F;

		public RecuperaPrediccionMunicipioTask(int appWidgetId, String id, Context context, boolean modoGeolocalizar) {
			super();
			this.appWidgetId = appWidgetId;
			this.id = id;
			this.context = context;
			// Connectivity is sampled once, here on the calling thread, and that value drives both
			// the fetch decision and the choice of error message.
			this.conectado = WidgetServices.isOnline(this.context);
			this.modoGeolocalizar = modoGeolocalizar;

			// COLOR
			//cargar color elegido
			String colorGuardado = WidgetPreferencesManager.cargarColor(context, appWidgetId);

			// The saved colour is stored as a decimal int string; the default string from
			// resources means no colour was chosen.
			if (!colorGuardado.equals(context.getString(R.string.color)))
				color = Integer.parseInt(colorGuardado);
		}

		private RemoteViews obtenerVistaObteniendoDatos(){

			//Para dibujar el color seleccionado con el resto de configuraciones del widget

			RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);

			// Shows the loading text and progress bar and hides the refresh button while the task
			// runs.
			updateViews.setTextViewText(R.id.textView1, context.getString(R.string.cargarWidget));
			updateViews.setViewVisibility(R.id.barraRefresh, View.VISIBLE);
			updateViews.setViewVisibility(R.id.update, View.GONE);
			updateViews.setViewVisibility(R.id.layout_update, View.GONE);

			// COLORES
			//Configuración del aspecto del widget (color de fondo)

			ColorFondo(updateViews);

			return updateViews;
		}
		
		private void ColorFondo(RemoteViews updateViews){
			updateViews.setViewVisibility(R.id.backgroundImage, View.VISIBLE);
			// The RGB part is applied as an opaque colour filter and the alpha part separately;
			// for example 0x80FF0000 gives filter argb(255,255,0,0) and alpha 128.
			updateViews.setInt(R.id.backgroundImage, "setColorFilter", Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color)));
			updateViews.setInt(R.id.backgroundImage,"setAlpha",Color.alpha(color));
			
			updateViews.setImageViewResource(R.id.backgroundImage,R.drawable.fondo4x1widget);

		}


		/** Pone la nueva vista con los datos de la predicción
		 * @param conDatos no se usa
		 */
		private void ponerNuevaVistaWidget(Boolean conDatos) {

			try {

				// Looks the municipality up by the task id first, then by the forecast's own id,
				// as geolocation can produce ids the first lookup does not find.
				BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(context, id);
				if (municipio==null && this.prediccion!=null){ //Para el caso de nuevas prediccion municipio se crean gacias al modo geolocalizar
					municipio = BeanMunicipio.getMuncipioPorId(context, prediccion.getId());
				}
				String nombreMunicipio = "";
				if (municipio!=null)
					nombreMunicipio = municipio.get_nombre();
				else {
					nombreMunicipio = prediccion.getNombre();
				}

				String idMunicipio="";
				if (municipio!=null)
					idMunicipio = municipio.get_id();
				else {
					idMunicipio = prediccion.getId();
				}
				
				
				// First day's forecast row: index 2 is the sky-state code, 3 the minimum and 4 the
				// maximum temperature, and 15 the warning level.
				List<String> p0 = prediccion.getArrPrediccionDias().get(0);

					// Construir un RemoteViews correspondiente al widget normal 
					RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);

					updateViews.setTextViewText(R.id.textView1,"dentro");
					updateViews.setViewVisibility(R.id.textView1, View.GONE);

					updateViews.setViewVisibility(R.id.city, View.VISIBLE);

					updateViews.setViewVisibility(R.id.provinciaWidget, View.VISIBLE);
					updateViews.setViewVisibility(R.id.fechayHora, View.VISIBLE); //linia inferior del texto		            

					updateViews.setViewVisibility(R.id.layoutTemp, View.VISIBLE);
					updateViews.setViewVisibility(R.id.clima_img, View.VISIBLE);
					updateViews.setViewVisibility(R.id.textoEstado, View.VISIBLE);

					updateViews.setViewVisibility(R.id.layoutAviso, View.VISIBLE);         	

					//Imagen Clima con efecto pulsar
					updateViews.setImageViewBitmap(R.id.clima_img, WidgetServices.dameImageEstadoCielo(p0.get(2),true,context));

					Intent intent = new Intent(context, PrediccionActivity.class);
					intent.putExtra("idMunicipio", idMunicipio);
					intent.putExtra("prediccion", prediccion);
					intent.putExtra("nombreMunicipio",nombreMunicipio);
					intent.putExtra("tipoPrediccion", "diaria");
					intent.putExtra("predictionFromWidget", true);
					int requestCode =0;
					// The first three characters of the id are dropped and the rest parsed, so
					// different municipalities get different request codes and their
					// PendingIntents, with their extras, stay separate.
					if (idMunicipio!=null && !idMunicipio.isEmpty()){
						requestCode = Integer.parseInt(idMunicipio.substring(3));
					}
					PendingIntent pendingPrediccion = PendingIntent.getActivity(context, requestCode, intent, AEMApp.flagsPendingIntentUPDATE);
					updateViews.setOnClickPendingIntent(R.id.clima_img, pendingPrediccion);
					
					ColorFondo(updateViews);

					//Texto de estado del cielo
					String estadoCielo = PrediccionServices.dameTextoEstadoCielo(p0.get(2), context);
					updateViews.setTextViewText(R.id.textoEstado, estadoCielo);

					/* FECHA */
					String fecha = new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(Calendar.getInstance().getTime());
					updateViews.setTextViewText(R.id.diaUp,fecha);
					/* TEMPERATURAS */
					updateViews.setTextViewText(R.id.temp_max, p0.get(4)+"º");
					updateViews.setTextColor(R.id.temp_max, context.getResources().getColor(R.color.blanco));

					updateViews.setTextViewText(R.id.temp_min, p0.get(3)+"º");
					updateViews.setTextColor(R.id.temp_min, context.getResources().getColor(R.color.temp_min));

					/* MUNICIPIO */

					nombreMunicipio = ajustarNombreLocalidad(nombreMunicipio);
					updateViews.setTextViewText(R.id.city,nombreMunicipio);

					updateViews.setOnClickPendingIntent(R.id.city, pendingPrediccion);

					/* PROVINCIA */
					updateViews.setTextViewText(R.id.provinciaWidget,prediccion.getProvincia());

					// AVISOS
					String nivel = p0.get(15);
					// A null, empty or "5" level clears the warning icon; the warning text below
					// is still set for every level.
					if (nivel ==null || "".equals(nivel) || "5".equals(nivel)){ //Ninguno
						updateViews.setImageViewBitmap(R.id.imageAvisoWidget, null);
					}
					else{	
						Bitmap avisoImg = WidgetServices.dameImgAvisoPorNivel(nivel,context);
						updateViews.setImageViewBitmap(R.id.imageAvisoWidget, avisoImg);	            	
					}
					// Texto aviso
					String txtAviso = WidgetServices.dameTxtAvisoPorNivel(nivel);
					updateViews.setTextViewText(R.id.textoAviso, txtAviso);

					//obtener zona aviso
					String idZona = (municipio!=null) ? municipio.get_idAvisos() : prediccion.getZonaavisos();			

					// Tapping the warning opens the zone detail only for zone ids that parse to
					// less than 4; other zones get no click action.
					if (idZona!=null && Integer.valueOf(idZona)<4){//Solo se enlaza el detalle para zonas con id menor que 4
						//para el click del aviso vamos a ir al detalle, para lo cual necesitamos el nombre de la zona
						BeanAviso beanA = PrediccionServices.buscaBeanPorId(idZona, PrediccionServices.buscaZonas(context));
						Intent pasarAvisosIntent = new Intent(context, AvisosDetalleActivity.class);
						pasarAvisosIntent.putExtra("id_zona",beanA.getIdZona());
						pasarAvisosIntent.putExtra("nombre_zona",beanA.getNombre());

						requestCode =0;
						idZona = idZona.substring(3);

						if (idZona!=null && !"".equals(idZona))
							requestCode = Integer.parseInt(idZona);
						
						PendingIntent pendingAviso = PendingIntent.getActivity(context, requestCode, pasarAvisosIntent, AEMApp.flagsPendingIntentUPDATE);

						updateViews.setOnClickPendingIntent(R.id.imageAvisoWidget, pendingAviso);
						updateViews.setOnClickPendingIntent(R.id.textoAviso, pendingAviso);
					}

				//Hora
				Intent sendIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

				//Se proban todas las opciones de reloj (y sus listener) que conozco hasta el momento
				String relojes[][] ={
						{"com.htc.android.worldclock","com.htc.android.worldclock.WorldClockTabControl"},
						{"com.android.deskclock","com.android.deskclock.DeskClock"},
						{"com.motorola.blur.alarmclock","com.motorola.blur.alarmclock.AlarmClock"},
						{"com.google.android.deskclock","com.android.deskclock.AlarmClock"},
						{"com.google.android.deskclock","com.android.deskclock.DeskClock"},
						{"com.android.deskclock","com.android.deskclock.AlarmClock"},
						{"com.sonyericsson.organizer","com.sonyericsson.organizer.Organizer_WorldClock"},
						{"com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},
						{"com.google.android.deskclock","com.android.deskclock.timer.TimerReceiver"}
				};
				// Every entry whose activity exists overwrites the component, so the last matching
				// entry in the list is the one launched.
				boolean existeReloj=false;
				PackageManager manager = context.getPackageManager();
				//Buscamos la opción actual del reloj
				for(int i = 0; i < relojes.length; i++) {
					String reloj[] = relojes[i];		   
					String packageName = reloj[0];
					String className = reloj[1];
					try {
						ComponentName cn = new ComponentName(packageName, className);
						// Throws NameNotFoundException when the activity is not installed; that
						// entry is simply skipped.
						manager.getActivityInfo(cn, PackageManager.GET_META_DATA);
						sendIntent.setComponent(cn);
						existeReloj= true;
					} catch (PackageManager.NameNotFoundException enfe) {
					}			
				}

				if (existeReloj){
					updateViews.setOnClickPendingIntent(R.id.hora,
							PendingIntent.getActivity(context, 0, sendIntent,AEMApp.flagsPendingIntentZERO));
				}

				//Intent to get data updated mediante broadcast
				Intent intentServicioHoras = new Intent(context,WidgetQUALEVEX.class);
				// The refresh button re-sends an update broadcast to this provider with every id
				// from the last onUpdate plus the TIME marker.
				intentServicioHoras.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intentServicioHoras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				intentServicioHoras.putExtra(TIME, TIME);	

				PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentServicioHoras, AEMApp.flagsPendingIntentUPDATE);
				updateViews.setOnClickPendingIntent(R.id.layout_update, pending);

				//Configurar Widget
				Intent configIntent = new Intent(context, WidgetConfig.class);

				configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);

				// Request code is the widget id, so each widget's configuration intent keeps its
				// own EXTRA_APPWIDGET_ID.
				PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, AEMApp.flagsPendingIntentZERO);

				updateViews.setOnClickPendingIntent(R.id.configure, configPendingIntent);	        	

				// Tell the widget manager
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);

				//YA NO ESTÁ "OBTENIENDO DATOS".
				RemoteViews refreshViews = new RemoteViews(context.getPackageName(),R.layout.widget);
				refreshViews.setViewVisibility(R.id.update, View.VISIBLE);
				refreshViews.setViewVisibility(R.id.layout_update, View.VISIBLE);
				refreshViews.setViewVisibility(R.id.barraRefresh, View.GONE);			
				// The full update above still holds the loading state set by onPreExecute; this
				// partial update hides the progress bar and shows the refresh button again.
				AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId,refreshViews);

			} catch (AEMException e) {
				// A forecast that cannot be drawn gives the error view, which also ends the loading
				// state.
				Log.e(TAG, "AEMException->"+"Error al obtener datos de municipio");
				ponerNuevaVistaErrorWidget(context.getString(R.string.error_descargando_datos));
			}
			catch (Exception e) {
				Log.e(TAG, "Error al mostrar la predicción", e);
				ponerNuevaVistaErrorWidget(context.getString(R.string.error_descargando_datos));
			}
		}

		/** Pone la nueva vista con el mensaje de error correspondiente, en el caso de que exista alguno
		 * @param txtDialogo texto del error
		 */
		private void ponerNuevaVistaErrorWidget(String txtDialogo) {

			// Construir un RemoteViews correspondiente al widget normal 
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);

			// Shows the message in place of the forecast views; the city name is still shown when
			// the id resolves to a municipality.
			updateViews.setTextViewText(R.id.textView1,txtDialogo);
			updateViews.setViewVisibility(R.id.textView1, View.VISIBLE);

			updateViews.setViewVisibility(R.id.provinciaWidget, View.GONE);
			updateViews.setViewVisibility(R.id.fechayHora, View.GONE); //linia inferior del texto		            

			updateViews.setViewVisibility(R.id.layoutTemp, View.GONE);
			updateViews.setViewVisibility(R.id.clima_img, View.GONE);
			updateViews.setViewVisibility(R.id.textoEstado, View.GONE);

			updateViews.setViewVisibility(R.id.layoutAviso, View.GONE);         	

			/* MUNICIPIO */
			String nombreMunicipio = "";
			try {
				// In geolocation mode id may be a status text; then no municipality is found and
				// the city field stays empty.
				BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(context, id);
				if (municipio!=null)
					nombreMunicipio = municipio.get_nombre();
			} catch (AEMException e) {
				e.printStackTrace();
			}

			nombreMunicipio = ajustarNombreLocalidad(nombreMunicipio);
			updateViews.setTextViewText(R.id.city,nombreMunicipio);

			ColorFondo(updateViews);		           

			//Intent to get data updated mediante broadcast
			Intent intentServicioHoras = new Intent(context,WidgetQUALEVEX.class);
			intentServicioHoras.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intentServicioHoras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intentServicioHoras.putExtra(TIME, TIME);	

			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentServicioHoras, AEMApp.flagsPendingIntentUPDATE);
			updateViews.setOnClickPendingIntent(R.id.layout_update, pending);

			//Configurar Widget
			Intent configIntent = new Intent(context, WidgetConfig.class);

			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);

			PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, AEMApp.flagsPendingIntentZERO);

			updateViews.setOnClickPendingIntent(R.id.configure, configPendingIntent);	        	

			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);

			//YA NO ESTÁ "OBTENIENDO DATOS".
			RemoteViews refreshViews = new RemoteViews(context.getPackageName(),R.layout.widget);
			refreshViews.setViewVisibility(R.id.update, View.VISIBLE);
			refreshViews.setViewVisibility(R.id.layout_update, View.VISIBLE);
			refreshViews.setViewVisibility(R.id.barraRefresh, View.GONE);			
			// Same ending as the data view: the loading indicator is replaced by the refresh
			// button.
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId,refreshViews);
		}

		/** Gestionar localidad asociada al widget, en el caso de error en la conexión, etc..
		 * @return Entero que indica: < 0 --> mensaje de error, >0 operación correcta
		 */
		private int GestionarLocalidadWidget(){

			try {

				BeanMunicipio municipio = BeanMunicipio.getMuncipioPorId(context, id);
				// An id missing from the local list is fetched as it is. Any exception from the
				// lookup or the web service call ends up in the catch below and yields -1.
				BeanPrediccionApp prediccionMunicipio = LlamarWebservice.getPrediccionMunicipio(context, (municipio!=null) ? municipio.get_id() : id,true);

				// Assigned even when null; only a non-null forecast reaches the success value 1.
				prediccion = prediccionMunicipio;
				if (prediccionMunicipio==null) //error
					return -1;

			} catch (Exception e) {
				Log.e(TAG, "AEMException->"+"Error al obtener predicción municipio");
				e.printStackTrace();
				return -1;
			}

			return 1;
		}		

		private String ajustarNombreLocalidad(String city) {
			String result = city;

			//Para evitar enseñar nombres muy largos, los de más de 35 caracteres se recortan a 32
			if (result.length()>35){
				// Names longer than 35 characters keep their first 32 plus " ...", so a
				// 40-character name becomes 36 characters; names of 33 to 35 stay whole.
				result = result.substring(0,32 );
				result += " ...";
			}
			return result;
		}

		@Override
		protected void onPreExecute() {

			// Publish updates on the UI thread.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);			
			// Partial update, so only the loading-related views change and the rest of the widget
			// keeps its last content.
			appWidgetManager.partiallyUpdateAppWidget(this.appWidgetId,obtenerVistaObteniendoDatos());	

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result values are 0 when offline or while still waiting for a location, -1 when the
			// fetch failed and 1 when a forecast was loaded.
			int resultado = 0;			

			if (this.conectado){ //si hay conexion
				/**  OBTENER DATOS DESDE EL WEBSERVICEs 
				Predicción*/

				if (this.modoGeolocalizar && (this.id.equals(context.getString(R.string.noubicacion)) || this.id.equals(context.getString(R.string.localizando)))){
					resultado = 0;
				}
				else{

					resultado = GestionarLocalidadWidget();
				}

			}

			return resultado;
		}

		@Override
		protected void onPostExecute(Integer result) {
			//Si la tarea no ha sido cancelada, se actualiza la vista del widget.
			if (!isCancelled()){

				if (result ==1){ //RESULTADO = 1 [WEBSERVICE PREDICCION OK] -> ACTUALIZACIÓN GENERAL
					if (modoGeolocalizar){

						// The resolved municipality is saved back only if the widget is still set
						// to geolocation, giving "geolocalizar-<id>" for the next onUpdate.
						String ultimaLocalidadCargadaWidget = WidgetPreferencesManager.cargarIdLocalidad(context,appWidgetId);
						String[] parts = ultimaLocalidadCargadaWidget.split("-");
						String idGuardado = parts[0]; //id, si es modo geolocalizar id=geolocalizar
						if (idGuardado.equals("geolocalizar")){
							String idGeolocalizar = "geolocalizar-"+this.id;
							WidgetPreferencesManager.guardarLocalidad(context, appWidgetId,idGeolocalizar);

						}
					}

					ponerNuevaVistaWidget(true);
					// Almacenar esta última prediccion consultada satisfactoriamente
					WidgetPreferencesManager.setUltimaLocalidadCargadaWidget(context,appWidgetId,prediccion);

				}
				else{ //Mensaje de error al no tener conexion no se pueden cargar datos actualizados			

					String mensaje = "";
					boolean hayDatos= false;

					// A cached forecast, if any, is drawn instead of the error message, unless a
					// branch below sets hayDatos to false.
					BeanPrediccionApp ultimaPrediction = WidgetPreferencesManager.getUltimaLocalidadCargadaWidget(context,appWidgetId);
					if (ultimaPrediction==null){
						hayDatos = false;
					}
					else{
						hayDatos = true;
					}


					if (this.conectado == false){ //El estado esta en false por dos posibles razones: o no tengo conexion o no puedo obtener ubicación (ambos NO)---> pongo mensaje de error correspondiente
						mensaje = context.getString(R.string.sinConexion);

						// Offline in geolocation mode without location permission: the location
						// message wins and the cached forecast is not shown.
						if (this.modoGeolocalizar && !PermissionHelper.isLocalizationBackgroundPermissionGranted(context, true) ){
							mensaje =	context.getString(R.string.noubicacion); 
							id = context.getString(R.string.noubicacion);
							hayDatos = false; //si estamos en modo geolocalizar es necesario cargar ubicación actual
						}

					}
					else if (result == -1){
						mensaje =	context.getString(R.string.localidadNotFound); //Por defecto la localidad no encontrada en el servidor
					}	
					else{//Mensaje predefinido que ponemos para indicar que necesita refrescar para TODO lo demás

						if (this.modoGeolocalizar){
							if (this.id.equals(context.getString(R.string.noubicacion))){
								hayDatos = false; //si estamos en modo geolocalizar es necesario cargar ubicación actual
							}
							else if (this.id.equals(context.getString(R.string.localizando))){
							}

							// The message is the status text held in id, "localizando" or
							// "noubicacion"; for "noubicacion" the error view is drawn, for
							// "localizando" the cached forecast if there is one.
							if(dentroEspana )
								mensaje =  this.id;
							else{
								mensaje = context.getString(R.string.fueraEspana);
								hayDatos = false; 
							}
						}
						else {
							mensaje = "Pulse el botón 'refrescar' para actualizar la vista del widget";
						}

					}
					//si existe algún tipo de error o desconocemos el estado (fuera de espana) se pone NO hay Datos

					if (!hayDatos){

						ponerNuevaVistaErrorWidget(mensaje);
					}
					else{
						// The cached forecast replaces the failed one so ponerNuevaVistaWidget
						// draws it.
						this.prediccion  = ultimaPrediction;
						ponerNuevaVistaWidget(false);	
					}				
				}
			}
		}	

	}

	/**
	 * Cancel Alarm Receiver Intent
	 */	
	public static void cancelarAlarma(Context context){

		// Builds the same intent with request code 0 so it matches a broadcast PendingIntent to
		// AlarmManagerBroadcastReceiver, and cancels any alarm set with that PendingIntent.
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		service = PendingIntent.getBroadcast(context, 0, intent,AEMApp.flagsPendingIntentCANCEL);
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(service);

	}

}
