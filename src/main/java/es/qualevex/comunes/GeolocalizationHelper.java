package es.qualevex.comunes;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;

/**
 * Clase GeolocalizationHelper con el objetivo de centralizar métodos comunes relacionados con la geolocalizacions de los municipios.
 *
 */
public class GeolocalizationHelper {

    // constantes
    private static final String TAG = "GeolocalizacionHelper";

    /**
     * Recuperación del muncipio más cercano para una localización determinada como parametro
     * @param context Contexto de la pantalla en la que invocar la funcion
     * @param loc     Localizacion de referencia
     * @return Municipio
     */
    public static BeanMunicipio recuperaMunicipioMasCercano(Context context, Location loc) {

        BeanMunicipio objMunicipio = null;
        try {
            if (loc == null)
                return null;
            Double dLat = loc.getLatitude();
            Double dLong = loc.getLongitude();
            // The candidate search is keyed on the integer parts of the coordinates taken from
            // their string form, truncated towards zero. For example, 40.41 and -3.70 give "40"
            // and "-3".
            ArrayList<BeanMunicipio> arrMunicipios = BeanMunicipio.getMuncipiosCercanos(context, String.valueOf(dLat).split("\\.")[0], String.valueOf(dLong).split("\\.")[0]);
            // Starting at infinity means the first candidate always wins; on equal distances the
            // earlier one is kept.
            double ldDistanciaMinima = Double.POSITIVE_INFINITY;
            BeanMunicipio municipioMasCercano = null;
            if (arrMunicipios != null) {
                for (BeanMunicipio municipio : arrMunicipios) {
                    double ldDistActual = getDistHaversine(dLat, dLong, municipio.getNumLatitud(), municipio.getNumLongitud());
                    if (ldDistActual < ldDistanciaMinima) {
                        ldDistanciaMinima = ldDistActual;
                        municipioMasCercano = municipio;
                    }
                }
                if (municipioMasCercano != null) {
                    objMunicipio = BeanMunicipio.getMuncipioPorId(context, municipioMasCercano.get_id());
                    if (objMunicipio != null)
                        objMunicipio.set_esGeolocalizado(true);
                }
            }
        } catch (AEMException e) {
            objMunicipio = null;
            Log.e(TAG, "AEMException->Error al recuperar municipio más cercano");
            e.printStackTrace();
        }
        return objMunicipio;
    }

    /**
     * Funcion para calcular la distancia haversine
     * @param lat0 latitud actual
     * @param lon0 longitud actual
     * @param lat1 latitud del municipio
     * @param lon1 longitud del municipio
     * @return La distancia en km
     */
    private static double getDistHaversine(Double lat0, Double lon0, double lat1, double lon1) {
        // A null coordinate gives infinity, so that candidate can never be chosen as the closest.
        if (lon0 == null || lat0 == null) {
            return Double.POSITIVE_INFINITY;
        }
        double result;
        try {
            double R = 6371; // km
            double dLon = (lon1 - lon0) * (Math.PI / 180.0);
            double dLat = (lat1 - lat0) * (Math.PI / 180.0);
            double a = Math.pow(Math.sin(dLat / 2.0), 2) + Math.cos(lat0 * (Math.PI / 180.0)) * Math.cos(lat1 * (Math.PI / 180.0)) * Math.pow(Math.sin(dLon / 2.0), 2);
            double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
            result = (R * c);
        } catch (RuntimeException e) {
            Log.e(TAG, "Error al calcular la distancia haversine.", e);
            // On a runtime error it returns 0, which would count as the closest possible distance.
            return 0.0;
        }
        return result;
    }

    /**
     * Comprobacion de si la preferencia de geolocalizacion esta activa o no en las preferencias de la App
     *
     * @param context Contexto de la pantalla en la que se llame a la funcion
     * @return        Devuelve un valor booleano dependiendo si la preferencia esta activa o no
     */
    public static boolean comprobarGeolocalizacionPreferenciasUsuario(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as disabled.
        return sharedPref.getBoolean("Geolocalizacion", false);
    }
}
