package es.qualevex.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import es.qualevex.R;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.LlamarWebservice;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Every per-widget value lives in one preferences file, keyed by a prefix plus the widget id, e.g.
 * "color" + 7 gives "color7". Two prefixes must never be chosen so that one key can collide with
 * another's.
 */
public class WidgetPreferencesManager {
	/*
	 * códigos usados para saber la información de cada localidad id_localidad +
	 * widgetId color + widgetId geo
	 */
	public static final String ID = "id_localidad";
	public static String COLOR = "color";
	public static final String GEO = "geolocalizar";
	public static final String LCW = "localidad_cargada_widget";
	private static final String TAG = "Widget";
	private static final String PREFS_NAME = "es.qualevex.widget.configure";

	/*
	 * métodos para manejar el modo de funcionamiento de cada widget. En el
	 * caso de elegir el modo geolocalizado se guardará un numero con la
	 * información de los milisegundos para poder jugar con los tiempos de 
	 * obtención de la información de refresco y captura de la geolocalización.
	 * Y en el caso de elegir un municipio fijo se almacena el id del municipio.
	 */
	static void setUltimaLocalidadCargadaWidget(Context context, int widgetId, BeanPrediccionApp bean) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(); 
		Gson g = new Gson();
        String json = g.toJson(bean);
		// Stores the whole bean as JSON under "localidad_cargada_widget" + widgetId. A null bean
		// is serialized by Gson as "null".
		prefs.putString(LCW + widgetId, json);
		prefs.commit();
	}
	
	static BeanPrediccionApp getUltimaLocalidadCargadaWidget(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		BeanPrediccionApp bean = null;
		try{
			// A null result means nothing has been cached for this widget, and the method then
			// returns null.
			String json = prefs.getString(LCW + widgetId, null);
			
			if(json != null){
				InputStream is = LlamarWebservice.convertStringToInputStream(json);
				InputStreamReader isr = new InputStreamReader(is);
				
				Gson g = new Gson();
		        bean = g.fromJson(isr, BeanPrediccionApp.class);
			}
		}catch (Exception e) {
		}

		return bean;
	}
	
	static void removeUltimaLocalidadCargadaWidget(Context context, int widgetId) {
	    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    prefs.edit().remove(LCW + widgetId).commit();
	}

	static void guardarLocalidad(Context context, int appWidgetId, String idLocalidad) {
		boolean idCambiado = false;

		// Obtenemos el valor almacenado 
		String valorAntiguo = cargarIdLocalidad(context, appWidgetId);
		// cargarIdLocalidad never returns null, because it falls back to the R.string.localidad
		// default. A null idLocalidad here still goes through equals, but it fails later at
		// contains.
		if (valorAntiguo.equals(idLocalidad)){
			// si el valor ya estaba guardado no lo escribimos de nuevo en la
			// configuración
		} else {
			SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
			prefs.putString(ID + appWidgetId, idLocalidad);
			prefs.commit();
			idCambiado = true;
		}
		
		// The cached forecast is dropped only when the id actually changed and the new id is not a
		// geolocated one. A geolocated id keeps the old cache.
		if(!idLocalidad.contains(GEO) && idCambiado){
			removeUltimaLocalidadCargadaWidget(context, appWidgetId);
		}
	}

	static String cargarIdLocalidad(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A widget with no stored id reads back the default R.string.localidad string.
		return prefs.getString(ID + appWidgetId, context.getString(R.string.localidad));
	}

	static void eliminarLocalidad(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().remove(ID + appWidgetId).commit();
	}

	static void guardarGeo(Context context, int appWidgetId){
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Stores the moment geolocated mode was chosen, in milliseconds, so refresh timing can be
		// measured from it.
		prefs.putLong(GEO + appWidgetId, System.currentTimeMillis());
		prefs.commit();
	}
	
	static long cargarGeo(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// -1 means geolocated mode was never recorded for this widget.
		return prefs.getLong(GEO + appWidgetId, -1);
	}
	
	static void eliminarGeo(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().remove(GEO + appWidgetId).commit();
	}

	/*
	 * métodos para guardar el textColor simple de la localidad
	 */
	static void guardarColor(Context context, int appWidgetId, int color) {
		// The color is stored as its decimal string, e.g. 0xFFFFFFFF becomes "-1". Readers must
		// parse it back with Integer.parseInt.
		String cadena = Integer.toString(color);
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(COLOR + appWidgetId, cadena);
		prefs.commit();		
	}

	static String cargarColor(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(COLOR + appWidgetId, context.getString(R.string.color));
	}
	
	static void eliminarColor(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().remove(COLOR + appWidgetId).commit();
	}
}
