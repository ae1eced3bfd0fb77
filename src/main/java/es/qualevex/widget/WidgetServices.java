package es.qualevex.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.exceptions.AEMException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WidgetServices
{
	private static final String TAG = "Widget";

	private static Double latitud , longitud;

	/**
	 * Método que fuerza la actualización de los widgets.
	 * 
	 * @param context
	 */
	public static void refrescarWidgets(Context context) {
		try{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Only sends the update broadcast when instances of this provider exist. The
			// WidgetQUALEVEX provider below is handled the same way.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), Widget4x1QUALEVEX.class.getName()));
			if(appWidgetIds.length > 0){
				Intent intentWidget = new Intent(context, Widget4x1QUALEVEX.class);
				intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				context.sendBroadcast(intentWidget);
			}
			
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), WidgetQUALEVEX.class.getName()));
			if(appWidgetIds.length > 0){
				Intent intentWidget = new Intent(context, WidgetQUALEVEX.class);
				intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				context.sendBroadcast(intentWidget);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error al actualizar manualmente los widgets");
		}
	}

	/**
	 * Retorna el nivel del AVISO pasado.
	 * 
	 * @param nivelAviso
	 * @return nivel del Aviso
	 */
	public static String dameTxtAvisoPorNivel(String nivelAviso) {
		if ("1".equals(nivelAviso)) {
			return "Riesgo extremo";
		} else if ("2".equals(nivelAviso)) {
			return "Riesgo importante";
		} else if ("3".equals(nivelAviso)) {
			return "Riesgo";
		} else if ("4".equals(nivelAviso)) {
			return "Sin riesgo";
		}
		// Any level other than "1" to "4", including null, gives an empty string.
		return "";
	}

	/**
	 * Retorna la imagen Bitmap del nivel del AVISO pasado.
	 */
	public static Bitmap dameImgAvisoPorNivel(String nivelAviso, Context context){
		Drawable dr = null;
		String nivel = nivelAviso.trim();

		if("1".equals(nivel)){
			dr = context.getResources().getDrawable(R.drawable.aviso_rojo);
		} else if("2".equals(nivel)){
			dr = context.getResources().getDrawable(R.drawable.aviso_naranja);
		} else if("3".equals(nivel)){
			dr = context.getResources().getDrawable(R.drawable.aviso_amarillo);
		} else if("4".equals(nivel)){
			dr = context.getResources().getDrawable(R.drawable.aviso_verde);
		} 

		// For a level outside "1" to "4", dr stays null and this cast-and-call throws. nivelAviso
		// must also be non-null because of trim().
		return ((BitmapDrawable)dr).getBitmap();			
	}

	/**
	 * Función que devuelve la imagen del estado del cielo pasado.
	 * 
	 * @param nombreEstadoCielo nombre del estado del cielo del cual queremos
	 *            obtener el bitmap correspondiente.
	 * @return bitmap correspondiente al estado del cielo pasado, si se produce
	 *         algún error de E/S, se devuelve null.
	 */
	public static Bitmap dameImageEstadoCielo(String nombreEstadoCielo, boolean grande, Context context) {
		Bitmap image = null;
		AssetManager manager = context.getAssets();
		InputStream is = null;

		try {
			// Obtenemos el bitmap del estado del cielo solicitado.
			if (grande) {
				is = manager.open("img/estadosCieloG/" + nombreEstadoCielo + ".png");	
			} else {
				is = manager.open("img/estadosCieloP/" + nombreEstadoCielo + ".png");
			}
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// La imagen solicitada no existe, lanzamos aviso de error.
			Log.e(TAG,"IOException--> Error de E/S imagen Estado del Cielo: "+ nombreEstadoCielo, e);
		}

		return image;
    }
	
	
	/**
	 * Método para conocer si tenemos conexión a internet o no.
	 * 
	 * @param contexto
	 * @return true si tenemos conexión, false si no la tenemos.
	 */
	public static boolean isOnline(Context contexto) {
		ConnectivityManager connec = (ConnectivityManager)
		contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = connec.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnected() && nInfo.isAvailable() && connec.getActiveNetworkInfo() != null) {
			return true;
		} else {
			return false;
		}
	}

	static String obtenerIdGeo(Context context, Location ubicacion) {
		String id = context.getString(R.string.noubicacion);

		if (ubicacion != null){
			// Stores the device position in static fields. getDistHaversine compares against
			// these, so they must be set before recuperaMunicipioMasCercano runs.
			latitud = ubicacion.getLatitude();
			longitud = ubicacion.getLongitude();
			String latitud_s = String.valueOf(latitud);
			String longitud_s = String.valueOf(longitud);

			// parte entera de las coordenadas
			String[] lats = latitud_s.split("\\.");
			String[] lons = longitud_s.split("\\.");

			ArrayList<BeanMunicipio> beanlm;
			try {
				beanlm = BeanMunicipio.getMuncipiosCercanos(context, lats[0], lons[0]);
			} catch (AEMException e) {
				Log.e(TAG, "AEMException->Error al obtener la lista de municipios");
				e.printStackTrace();
				return id;
			}
			if(beanlm == null){
				// estamos fuera de España
				return context.getString(R.string.fueraEspana);
			}
			//Recuperamos el más cercano de todos
			BeanMunicipio bm = recuperaMunicipioMasCercano(beanlm);
								
			// recuperar id bean recibido
			if (bm != null){
				BeanMunicipio bean = null;
				try {
					bean = BeanMunicipio.getMuncipioPorId(context, bm.get_id());
				} catch (AEMException e) {
					Log.e(TAG, "AEMException->Error al obtener la lista de municipios");
					e.printStackTrace();
					return id;
				}
				// If any lookup yields nothing, the R.string.noubicacion default is returned.
				if (bean != null){
					id = bean.get_id();
				}
			}
		}
		
		return id;
	}

	/**
	 * Gives the great-circle distance in km from (lat1, lon1) to the last stored position. Before
	 * any position is stored it returns infinity, so no municipality is selected.
	 */
	static double getDistHaversine(double lat1, double lon1){
		if (longitud == null || latitud == null){
			return Double.POSITIVE_INFINITY;
		}
		
		int Radius = 6371; // radius of earth in Km

		// If the computation throws, 0 is returned, which would rank that municipality as nearest.
		double dist = 0.0f;
		try {
			double lon2 = longitud;
			double lat2 = latitud;
			double dLat = Math.toRadians((lat2 - lat1));
			double dLon = Math.toRadians((lon2 - lon1));
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			dist = Radius * c;
		} catch (RuntimeException e) {
			Log.e(TAG, "Error al calcular la distancia haversine.", e);
		}

		return dist;
	}

	static BeanMunicipio recuperaMunicipioMasCercano(ArrayList<BeanMunicipio> entradas){
		double distMinima = Double.POSITIVE_INFINITY; 
		// valor infinito para asegurarnos de que si hay municipios siempre
		// alguno será menor que este valor inicial
		BeanMunicipio municipioMinimo = null;
		
		for (BeanMunicipio municipio : entradas) {
			double distancia = getDistHaversine(municipio.getNumLatitud(),
					municipio.getNumLongitud());
			// Strict less-than keeps the first of several equally distant municipalities. An empty
			// list returns null.
			if (distancia < distMinima) {
				distMinima = distancia;
				municipioMinimo = municipio;
			}
		}
		return municipioMinimo;
	}
}
