/*
 * Stores avisos in a private SharedPreferences file named PCAN, one entry per aviso. The key is
 * the aviso hash as a decimal string, and the value is the aviso serialized by Gson as JSON.
 * Inserts and updates are separate: guardarNuevoRegistro writes only absent keys and
 * actualizarRegistro only present ones, so the boolean result tells which case applied. Deletes
 * can also cancel the alarm that AvisoNotificationAlarm addresses by the same hash. Each lookup
 * and write method catches its exceptions, logs them and reports failure as false or null.
 */
package es.qualevex.Notifications.Avisos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import es.qualevex.Notifications.Avisos.Models.AvisoNotificacion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PCAN
{
    private static final String TAG = "PCAN";
    private static final String PREFS_NAME = "PCAN";
    private Context _context;


    public PCAN(Context context)
    {
        // Keeps the application context, so holding a PCAN does not tie it to an activity's
        // lifecycle.
        _context = context.getApplicationContext();
    }


    /**
     * True when a record with this hash is stored. A read failure also yields false, so false does
     * not prove absence.
     */
    public boolean existeRegistro(int hashId)
    {
        boolean existe = false;

        try
        {
            String idRegistro = String.valueOf(hashId);

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            existe = prefs.contains(idRegistro);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al comprobar si existe registro");
        }

        return existe;
    }


    /**
     * Returns false when a record with this hash already exists; the stored JSON is then left
     * unchanged.
     */
    public boolean guardarNuevoRegistro(AvisoNotificacion avisoNotificacion)
    {
        try
        {
            String idRegistro = String.valueOf(avisoNotificacion.getHash());

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (!prefs.contains(idRegistro))
            {
                String jsonRegistro = new Gson().toJson(avisoNotificacion);

                // Guardar registro en base de datos
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(idRegistro, jsonRegistro);

                // commit writes to disk before returning, so the record is visible to any later
                // read, including from another PCAN instance.
                editor.commit();

                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al guardar nuevo registro en PCAN");
        }

        return false;
    }


    /**
     * Returns false when no record exists, so this never creates one.
     */
    public boolean actualizarRegistro(AvisoNotificacion avisoNotificacion)
    {
        try
        {
            String idRegistro = String.valueOf(avisoNotificacion.getHash());

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (prefs.contains(idRegistro))
            {
                String jsonRegistro = new Gson().toJson(avisoNotificacion);

                // Guardar registro en base de datos
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(idRegistro, jsonRegistro);

                editor.commit();

                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al actualizar registro en PCAN");
        }

        return false;
    }


    public AvisoNotificacion obtenerRegistroByHash(int hash)
    {
        AvisoNotificacion notificacionEncontrada = null;
        Gson gson = new Gson();

        try
        {
            String idRegistro = String.valueOf(hash);

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            boolean existe = prefs.contains(idRegistro);

            if (existe)
            {
                Map<String, ?> map = prefs.getAll();
                // If the value under this key is not a String, this cast throws and the catch
                // returns null.
                String avisoNotificacionJSON = (String) map.get(idRegistro);

                if(avisoNotificacionJSON != null)
                {
                    notificacionEncontrada = gson.fromJson(avisoNotificacionJSON, AvisoNotificacion.class);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al obtener registro en PCAN");
        }

        return notificacionEncontrada;
    }


    /**
     * Returns an empty list when nothing is stored and null only when reading fails. Values that
     * are not Strings are skipped, and entries come back in no set order.
     */
    public List<AvisoNotificacion> obtenerRegistros()
    {
        List<AvisoNotificacion> avisosNotificaciones = null;

        try
        {
            Gson gson = new Gson();

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Map<String, ?> map = prefs.getAll();
            avisosNotificaciones = new ArrayList<>();

            if (map.size() > 0)
            {
                for (Map.Entry<String, ?> entry : map.entrySet())
                {
                    if (entry.getValue() instanceof String)
                    {
                        avisosNotificaciones.add(
                            gson.fromJson((String) entry.getValue(), AvisoNotificacion.class));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al obtener los registros de PCAN");
        }

        return avisosNotificaciones;
    }


    /**
     * Removes the record only if it is present, and cancels the alarm only in that case, so an
     * aviso without a record keeps its alarm.
     */
    public boolean borrarRegistro(AvisoNotificacion avisoNotificacion, boolean cancelarAlarma)
    {
        try
        {
            String idRegistro = String.valueOf(avisoNotificacion.getHash());

            SharedPreferences prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (prefs.contains(idRegistro))
            {
                // Borrado en base de datos
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(idRegistro);

                editor.commit();

                // Cancelación de la alarma
                if (cancelarAlarma)
                {
                    AvisoNotificationAlarm.cancelarAlarmaByPIntentCode(_context, avisoNotificacion.getHash());
                }

                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al actualizar registro en PCAN");
        }

        return false;
    }


    /**
     * Alarms are cancelled from the stored records before the file is cleared, because the hashes
     * are gone afterwards. Null from obtenerRegistros means reading failed, and nothing is
     * deleted.
     */
    public boolean borrarTodosRegistros(boolean cancelarAlarmas)
    {
        try
        {
            List<AvisoNotificacion> registrosAvisosNotificacion = obtenerRegistros();

            if(registrosAvisosNotificacion == null)
            {
                return false;
            }

            // Borrar las alarmas
            if (cancelarAlarmas)
            {
                for (AvisoNotificacion avisoNotificacion : registrosAvisosNotificacion)
                {
                    AvisoNotificationAlarm.cancelarAlarmaByPIntentCode(_context, avisoNotificacion.getHash());
                }
            }

            SharedPreferences prefs =
                _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Borrado en base de datos
            SharedPreferences.Editor editor = prefs.edit();
            // clear removes every key in the PCAN file, including any value that obtenerRegistros
            // skipped.
            editor.clear();

            editor.commit();

            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al borrar todos los registros en PCAN");

            return false;
        }
    }
}
