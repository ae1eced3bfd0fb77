package es.qualevex.comunes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.exceptions.AEMException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Historial de municipios y playas consultados, que guardan las pantallas de versiones anteriores.
 * Se almacena como FavoritosHelper almacena los favoritos: un array JSON de beans en una preferencia
 * por defecto de android. Añade además las consultas de favoritos por id que esas pantallas usan.
 */
public class HistorialHelper {

    // TAG para funciones de log
    private static final String TAG = "HistorialHelper";

    // Constantes (keys) de las preferencias
    private static final String KEY_PREFERENCES_MUNICIPIOS_HISTORIAL = "MunicipiosHistorial";
    private static final String KEY_PREFERENCES_PLAYAS_HISTORIAL = "PlayasHistorial";
    /**
     * La misma clave con la que FavoritosHelper lee las playas favoritas.
     */
    private static final String KEY_PREFERENCES_PLAYAS_FAVORITAS = "PlayasFavoritos";

    private static final Type TIPO_MUNICIPIOS = new TypeToken< List<BeanMunicipio> >(){}.getType();
    private static final Type TIPO_PLAYAS = new TypeToken< List<BeanPlaya> >(){}.getType();

    /**
     * Municipios del usuario: los favoritos y después los del historial que no lo son, cada uno
     * marcado como favorito (is_esFavorito) y/o visitado (is_esVisitado).
     *
     * @param context Contexto de la pantalla en la que invocar la funcion
     * @return        Lista de municipios, vacía si no hay ninguno
     * @throws AEMException declarada como en los cargadores de BeanMunicipio, que las pantallas capturan
     */
    public static ArrayList<BeanMunicipio> obtenerMunicipios(Context context) throws AEMException {
        ArrayList<BeanMunicipio> favoritos = FavoritosHelper.obtenerMunicipiosFavoritos(context);
        ArrayList<BeanMunicipio> historial = leer(context, KEY_PREFERENCES_MUNICIPIOS_HISTORIAL, TIPO_MUNICIPIOS);
        ArrayList<BeanMunicipio> todos = new ArrayList<BeanMunicipio>(favoritos);
        for (BeanMunicipio municipio : historial) {
            if (posicionMunicipio(favoritos, municipio.get_id()) < 0)
                todos.add(municipio);
        }
        ArrayList<BeanMunicipio> listaMunicipios = new ArrayList<BeanMunicipio>();
        for (BeanMunicipio municipio : todos) {
            // El bean guardado es el de la base de datos, en la que ZNA_COMARCAL da tanto la zona
            // comarcal como la de avisos.
            listaMunicipios.add(new BeanMunicipio(municipio.get_id(), municipio.get_nombre(),
                    municipio.get_idAvisos(), municipio.get_idAvisos(), municipio.get_provincia(),
                    posicionMunicipio(favoritos, municipio.get_id()) >= 0 ? 1 : 0,
                    posicionMunicipio(historial, municipio.get_id()) >= 0 ? 1 : 0));
        }
        return listaMunicipios;
    }

    /**
     * Playas del usuario: las favoritas y después las del historial que no lo son, cada una
     * marcada como favorita (is_esFavorito) y/o visitada (is_esVisitado).
     *
     * @param context Contexto de la pantalla en la que invocar la funcion
     * @return        Lista de playas, vacía si no hay ninguna
     * @throws AEMException declarada como en los cargadores de BeanPlaya, que las pantallas capturan
     */
    public static ArrayList<BeanPlaya> obtenerPlayas(Context context) throws AEMException {
        ArrayList<BeanPlaya> favoritas = FavoritosHelper.obtenerPlayasFavoritas(context);
        ArrayList<BeanPlaya> historial = leer(context, KEY_PREFERENCES_PLAYAS_HISTORIAL, TIPO_PLAYAS);
        ArrayList<BeanPlaya> todas = new ArrayList<BeanPlaya>(favoritas);
        for (BeanPlaya playa : historial) {
            if (posicionPlaya(favoritas, playa.get_id()) < 0)
                todas.add(playa);
        }
        ArrayList<BeanPlaya> listaPlayas = new ArrayList<BeanPlaya>();
        for (BeanPlaya playa : todas) {
            listaPlayas.add(new BeanPlaya(playa.get_id(), playa.get_nombre(), playa.get_provincia(),
                    playa.get_municipio(),
                    posicionPlaya(favoritas, playa.get_id()) >= 0 ? 1 : 0,
                    posicionPlaya(historial, playa.get_id()) >= 0 ? 1 : 0));
        }
        return listaPlayas;
    }

    /**
     * Pone el municipio el primero del historial; si ya estaba, se quita de su posicion anterior.
     *
     * @param context       Contexto de la pantalla en la que invocar la funcion
     * @param beanMunicipio Municipio consultado
     */
    public static void addMunicipioHistorial(Context context, BeanMunicipio beanMunicipio) {
        ArrayList<BeanMunicipio> historial = leer(context, KEY_PREFERENCES_MUNICIPIOS_HISTORIAL, TIPO_MUNICIPIOS);
        int posicion = posicionMunicipio(historial, beanMunicipio.get_id());
        if (posicion >= 0)
            historial.remove(posicion);
        historial.add(0, beanMunicipio);
        guardar(context, KEY_PREFERENCES_MUNICIPIOS_HISTORIAL, historial);
    }

    /**
     * Pone la playa la primera del historial; si ya estaba, se quita de su posicion anterior.
     *
     * @param context   Contexto de la pantalla en la que invocar la funcion
     * @param beanPlaya Playa consultada
     */
    public static void addPlayaHistorial(Context context, BeanPlaya beanPlaya) {
        ArrayList<BeanPlaya> historial = leer(context, KEY_PREFERENCES_PLAYAS_HISTORIAL, TIPO_PLAYAS);
        int posicion = posicionPlaya(historial, beanPlaya.get_id());
        if (posicion >= 0)
            historial.remove(posicion);
        historial.add(0, beanPlaya);
        guardar(context, KEY_PREFERENCES_PLAYAS_HISTORIAL, historial);
    }

    /**
     * Alta de una playa favorita, si no lo era ya, en la preferencia que lee FavoritosHelper.
     *
     * @param context   Contexto de la pantalla en la que invocar la funcion
     * @param beanPlaya Playa favorita a almacenar
     */
    public static void addPlayaFavorita(Context context, BeanPlaya beanPlaya) {
        ArrayList<BeanPlaya> favoritas = FavoritosHelper.obtenerPlayasFavoritas(context);
        if (posicionPlaya(favoritas, beanPlaya.get_id()) < 0) {
            favoritas.add(beanPlaya);
            guardar(context, KEY_PREFERENCES_PLAYAS_FAVORITAS, favoritas);
        }
    }

    public static boolean esMunicipioFavorito(Context context, String idMunicipio) {
        return posicionMunicipio(FavoritosHelper.obtenerMunicipiosFavoritos(context), idMunicipio) >= 0;
    }

    public static boolean esPlayaFavorita(Context context, String idPlaya) {
        return posicionPlaya(FavoritosHelper.obtenerPlayasFavoritas(context), idPlaya) >= 0;
    }

    private static int posicionMunicipio(List<BeanMunicipio> lista, String id) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).get_id().equals(id))
                return i;
        }
        return -1;
    }

    private static int posicionPlaya(List<BeanPlaya> lista, String id) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).get_id().equals(id))
                return i;
        }
        return -1;
    }

    /**
     * Como en FavoritosHelper, una preferencia ausente, vacía o ilegible da una lista vacía.
     */
    private static <T> ArrayList<T> leer(Context context, String key, Type type) {
        ArrayList<T> lista = new ArrayList<T>();
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String json = sharedPrefs.getString(key, null);
            if (json != null && !"".equals(json)) {
                lista.addAll((List<T>) new Gson().fromJson(json, type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al leer la preferencia " + key);
        }
        return lista;
    }

    private static void guardar(Context context, String key, List<?> lista) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, new Gson().toJson(lista));
        editor.commit();
    }
}
