package es.qualevex.Notifications.Ajustes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import es.qualevex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * User notification settings, persisted as JSON. _listaFenomenos and each Fenomeno's checked flag
 * are transient, so after loading only the active ids survive and getFenomenos returns null.
 */
public class AjustesNotificaciones implements Serializable
{
    private static final long serialVersionUID = 1;

    // Niveles de riesgo Notific.: "Importante" y "Extremo"
    public List<String> getNivelesRiesgo() {return _nivelesRiesgo;}

    // Fenomenos multiselección
    public List<Fenomeno> getFenomenos() { return _listaFenomenos; }
    public void setFenomenos(List<Fenomeno> nuevaListaFenomenos) { _listaFenomenos = nuevaListaFenomenos; }

    // Tiempo de antelación
    public double getTiempoAntelacion() {return _tiempoAntelacion; }
    public void setTiempoAntelacion(double nuevoTiempoAntelacion) {_tiempoAntelacion = nuevoTiempoAntelacion; }

    // Notificar finalizar aviso
    public boolean getNotificarTerminarAviso() {return _notificarTerminarAviso; }
    public void setNotificarTerminarAviso(boolean notificarTerminarAviso) { _notificarTerminarAviso = notificarTerminarAviso;}

    // Fenomenos Preferencias (Activos)(IDs)
    public List<String> getFenomenosActivosIds() {return _listaFenomenosActivosIds; }

    public void setNotificacionesActivadas(boolean activadas)
    {
        _notificacionesActivadas = activadas;
    }

    public boolean getNotificacionesActivadas()
    {
        return _notificacionesActivadas;
    }

    // Niveles de riesgo (Avisar)
    @SerializedName("nivelesRiesgo")
    private List<String> _nivelesRiesgo = new ArrayList<>();

    // Fenomenos multiselección (Avisar)
    private transient List<Fenomeno> _listaFenomenos;

    // Tiempo de antelación (Avisar)
    @SerializedName("tiempoAntelacion")
    private double _tiempoAntelacion;

    // Notificar finalizar aviso
    @SerializedName("notificarTerminarAviso")
    private boolean _notificarTerminarAviso;

    // Fenomenos preferencias
    // Lista de los ids de los fenomenos "Fenomenos" que estan marcados como activos.
    @SerializedName("fenomenosActivos")
    private List<String> _listaFenomenosActivosIds = new ArrayList<>();

    // Notificaciones activadas o desactivadas
    @SerializedName("notificacionesActivadas")
    private boolean _notificacionesActivadas = true;

    // Funciones Shared Preferences
    private static final String PREFS_NAME = "Ajustes_Notificaciones";
    private static final String KEY_USER_NOTIFICATIONS_PREFERENCES = "user_settings";
    private static final String TAG = "AjustesNotificaciones";

    /**
     * Builds the defaults: both risk levels, every phenomenon checked, the default lead time and
     * no end-of-warning notice.
     */
    public AjustesNotificaciones(Context ctx)
    {
        // Inicializar niveles de riesgo en función de los definidos en [strings.xml]
        // Siempre estan activados (Importante y Extremo)
        _nivelesRiesgo.add(ctx.getString(R.string.id_nivel_importante));
        _nivelesRiesgo.add(ctx.getString(R.string.id_nivel_extremo));

        // Todos los fenomenos activos, por defecto al crear los ajustes del usuario.
        _listaFenomenos = Fenomeno.obtenerListaFenomenos(ctx, true);
        guardarIdsFenomenosActivos();

        // Tiempo de antelación por defecto
        _tiempoAntelacion = Double.parseDouble(ctx.getString(R.string.tiempoAntelacionDefectoAjustesNotificaciones));

        // Notificar finalizar aviso
        _notificarTerminarAviso = false;
    }

    /**
     * Fails on a settings object loaded from preferences, because the phenomenon list is not
     * restored. Returns null when no id matches.
     */
    public Fenomeno obtenerFenomenoById(String id)
    {
        // Obtener elemento de la lista de fenomenos por su Id unico
        for (Fenomeno f : getFenomenos())
        {
            if (f.getId().equals(id))
            {
                return f;
            }
        }

        return null;
    }

    /**
     * Defaults to true when nothing is stored or reading fails.
     */
    public static boolean notificacionesActivadas(Context ctx)
    {
        AjustesNotificaciones ajustes = ObtenerAjustesSharedPrefs(ctx, false);
        if (ajustes != null)
        {
            return ajustes.getNotificacionesActivadas();
        }

        return true;
    }

    /**
     * False when settings are missing, as a new default instance uses false.
     */
    public static boolean avisarFinalizarActivado(Context ctx)
    {
        AjustesNotificaciones ajustes = ObtenerAjustesSharedPrefs(ctx, false);
        if (ajustes != null)
        {
            return ajustes.getNotificarTerminarAviso();
        }

        return false;
    }

    public static AjustesNotificaciones obtenerConfiguracionNotificacionesUsuarioSiActivadas(Context ctx)
    {
        if (notificacionesActivadas(ctx) == true)
        {
            return ObtenerAjustesSharedPrefs(ctx, false);
        }

        return null;
    }
    
    /**
     * Ids are stored uppercased, so comparisons against fenomenosActivos must use uppercase.
     * Requires _listaFenomenos to be non-null.
     */
    public void guardarIdsFenomenosActivos()
    {
        _listaFenomenosActivosIds.clear();
        // Obtener la lista de los fenomenos "Fenomenos" que estan marcados como activos.
        for (Fenomeno f : _listaFenomenos)
        {
            if(f.getChecked())
            {
                _listaFenomenosActivosIds.add(f.getId().toUpperCase());
            }
        }
    }

    public boolean guardarAjustesSharedPrefs(Context ctx)
    {
        try
        {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String jsonUserNotificationsPreferences = gson.toJson(this);
            editor.putString(KEY_USER_NOTIFICATIONS_PREFERENCES, jsonUserNotificationsPreferences);
            editor.commit();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "Error al guardar los ajustes de notificaciones del usuario");
            return false;
        }
    }

    /**
     * Returns null whenever nothing was stored, even after creating and saving defaults; callers
     * must read again to get them. Also returns null on any parse error.
     */
    public static AjustesNotificaciones ObtenerAjustesSharedPrefs(Context ctx, boolean CreateNewInstanceIfNoExist)
    {
        try
        {
            // Obtener el objeto Shared Preferences
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Obtener el ajuste con su clave, el cual nos devuelve un formato de tipo Json
            String jsonInfoAjustesUsuario = sharedPreferences.getString(KEY_USER_NOTIFICATIONS_PREFERENCES, null);

            // Comprobar si desde SharedPreferences se ha recuperado algún ajuste
            if (jsonInfoAjustesUsuario != null)
            {
                // Deserializar
                Gson gson = new Gson();
                // Gson bypasses the constructor, so fields missing from the JSON keep their Java
                // defaults, not the constructor's values.
                return gson.fromJson(jsonInfoAjustesUsuario, AjustesNotificaciones.class);
            }
            else
            {
                if (CreateNewInstanceIfNoExist == true)
                {
                    // No se ha recuperado ningún ajuste, por lo tanto por defecto se establecen todos activos
                    AjustesNotificaciones ajustesDefecto = new AjustesNotificaciones(ctx);
                    ajustesDefecto.guardarAjustesSharedPrefs(ctx);
                }

                return null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "Error al obtener los ajustes de notificaciones del usuario");
            return null;
        }
    }
}
