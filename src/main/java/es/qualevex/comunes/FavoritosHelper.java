package es.qualevex.comunes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase FavoritosHelper con el objetivo de gestionar las utilidades de los municipios y playas marcados como favoritos tanto para la recuperacion como para el borrado o alta.
 *          La estrategia de almacenamiento consiste en crear un array de objetos de los datos del bean de municipio/playa y asignarselo a una preferencia de android
 */
public class FavoritosHelper {

    // TAG para funciones de log
    private static final String TAG = "FavoritosHelper";

    // Constantes (keys) de las preferencias
    private static final String KEY_PREFERENCES_MUNICIPIOS_FAVORITOS = "MunicipiosFavoritos";
    /**
     * This key string is what holds saved beaches; changing it makes existing favourites
     * unreachable.
     */
    private static final String KEY_PREFERENCES_PLAYAS_FAVORITAS = "PlayasFavoritos";

    /**
     * Recuperacion de los municipios marcados como favoritos por el usuario
     *
     * @param context Contexto de la pantalla en la que invocar la funcion
     * @return        Lista con los municipios marcados como favoritos
     */
    public static ArrayList<BeanMunicipio> obtenerMunicipiosFavoritos (Context context) {
        // Never returns null: when the key is missing, empty or fails to parse, the result is an
        // empty list and the error is only logged.
        ArrayList<BeanMunicipio> listaBeanMunicipios = new ArrayList<BeanMunicipio>();
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = sharedPrefs.getString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, null);
            if (json != null && !"".equals(json)) {
                Type type = new TypeToken< List<BeanMunicipio> >(){}.getType();
                listaBeanMunicipios.addAll((ArrayList<BeanMunicipio>) gson.fromJson(json, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al obtener los municipios favoritos del usuario");
        }
        return listaBeanMunicipios;
    }

    /**
     * Proceso de borrado de municipios favoritos de las preferencias
     *
     * @param context       Contexto de la pantalla en la que invocar la funcion
     * @param beanMunicipio Municipio favorito a borrar
     */
    public static void borrarMunicipioFavorito(Context context, BeanMunicipio beanMunicipio) {
        Gson gson = new Gson();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, null);
        if (json != null && !"".equals(json)) {
            Type type = new TypeToken< List<BeanMunicipio> >(){}.getType();
            // Unlike the read methods, there is no catch here, so malformed stored JSON throws to
            // the caller.
            ArrayList<BeanMunicipio> listaBeanMunicipios = gson.fromJson(json, type);
            int posicion = 0;
            for (BeanMunicipio beanMunicipioFav:listaBeanMunicipios)
            {
                // Matching is by id alone, through equals on the argument's id, so a null id in
                // the argument throws.
                if (beanMunicipio.get_id().equals(beanMunicipioFav.get_id())) {
                    listaBeanMunicipios.remove(posicion);
                    json = gson.toJson(listaBeanMunicipios);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, json);
                    // commit writes synchronously and blocks the caller until the preferences are
                    // saved.
                    editor.commit();
                    break;
                }
                posicion++;
            }
        }
    }

    /**
     * Alta de un municipio marcado como favorito por el usuario para ser almacenado en las preferencias
     *
     * @param context       Contexto de la pantalla en la que invocar la funcion
     * @param beanMunicipio Municipio favorito a almacenar
     */
    public static void addMunicipioFavorito(Context context, BeanMunicipio beanMunicipio) {
        Gson gson = new Gson();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, null);
        if (json != null && !"".equals(json)) {

            Type type = new TypeToken< List<BeanMunicipio> >(){}.getType();
            ArrayList<BeanMunicipio> listaBeanMunicipios= gson.fromJson(json, type);
            boolean existe = false;
            for (BeanMunicipio beanMunicipioFav:listaBeanMunicipios)
            {
                if (beanMunicipio.get_id().equals(beanMunicipioFav.get_id())) {
                    existe = true;
                }
            }
            if (!existe) {
                listaBeanMunicipios.add(beanMunicipio);
                json = gson.toJson(listaBeanMunicipios);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, json);
                editor.commit();
            }

        }
        else
        {
            ArrayList<BeanMunicipio> listaBeanMunicipios = new ArrayList<BeanMunicipio>();
            listaBeanMunicipios.add(beanMunicipio);
            json = gson.toJson(listaBeanMunicipios);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(KEY_PREFERENCES_MUNICIPIOS_FAVORITOS, json);
            editor.commit();
        }
    }

    /**
     * Recuperacion de las playas marcadas como favoritas por el usuario
     *
     * @param context Contexto de la pantalla en la que invocar la funcion
     * @return        Lista con las playas marcadas como favoritas
     */
    public static ArrayList<BeanPlaya> obtenerPlayasFavoritas (Context context) {
        ArrayList<BeanPlaya> listaBeanPlayas = new ArrayList<BeanPlaya>();
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = sharedPrefs.getString(KEY_PREFERENCES_PLAYAS_FAVORITAS, null);
            if (json != null && !"".equals(json)) {

                Type type = new TypeToken< List<BeanPlaya> >(){}.getType();
                listaBeanPlayas.addAll((ArrayList<BeanPlaya>) gson.fromJson(json, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al obtener las playas favoritas del usuario");
        }
        return listaBeanPlayas;
    }

    /**
     * Proceso de borrado de una playa favorita de las preferencias
     *
     * @param context       Contexto de la pantalla en la que invocar la funcion
     * @param beanPlaya     Playa favorita a borrar
     */
    public static void borrarPlayaFavorita(Context context, BeanPlaya beanPlaya) {
        Gson gson = new Gson();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString(KEY_PREFERENCES_PLAYAS_FAVORITAS, null);
        if (json != null && !"".equals(json)) {
            Type type = new TypeToken< List<BeanPlaya> >(){}.getType();
            ArrayList<BeanPlaya> listaBeanPlayas = gson.fromJson(json, type);
            int posicion = 0;
            for (BeanPlaya beanPlayaFav:listaBeanPlayas)
            {
                if (beanPlaya.get_id().equals(beanPlayaFav.get_id())) {
                    listaBeanPlayas.remove(posicion);
                    json = gson.toJson(listaBeanPlayas);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(KEY_PREFERENCES_PLAYAS_FAVORITAS, json);
                    editor.commit();
                    break;
                }
                posicion++;
            }
        }
    }
}
