package es.qualevex.Notifications;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkInfo;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.Notifications.Avisos.AvisosNotificationPeriodicWorkRequest;
import es.qualevex.Notifications.Avisos.PCAN;
import es.qualevex.app.AEMApp;

/**
 * Starts and stops the periodic warnings task and keeps its stored records consistent with it.
 */
public class GestionProcesosNotificaciones
{
    private static final String TAG = "GestProcNotificaciones";


    /**
     * Settings are treated as enabled when none are stored yet, so a first run also activates the
     * task.
     */
    public static void comprobarProcesosNotificacionesActivos(Context ctx)
    {
        if (AjustesNotificaciones.notificacionesActivadas(ctx) == true)
        {
            activarProcesosNotificaciones(ctx);
        }
    }

    // Funciones para iniciar procesos de notificaciones
    public static boolean activarProcesosNotificaciones(Context ctx)
    {
        try
        {
            AEMApp appContext = (AEMApp)ctx.getApplicationContext();
            // Crea y guarda los ajustes por defecto si aún no existen
            AjustesNotificaciones.ObtenerAjustesSharedPrefs(ctx, true);

            // Notificaciones de Avisos
            AvisosNotificationPeriodicWorkRequest avisosNotificationPeriodicWork = appContext.getAvisosNotificationPeriodicWorkRequest();
            avisosNotificationPeriodicWork.generateNewPeriodicTask();

            // Comprobar que la tarea se ha iniciado correctamente
            WorkInfo.State stateTask = avisosNotificationPeriodicWork.getStateTask();
            // A null state is treated like cancellation, meaning the task was not found.
            if (stateTask == null || stateTask == WorkInfo.State.CANCELLED)
            {
                // Tarea para Notificaciones de Avisos no se ha iniciado correctamente...
                Log.i(TAG, "Error al iniciar la tarea para notificaciones de avisos");
            }
            else
            {
                // Tarea para Notificaciones de Avisos se ha iniciado correctamente...
                Log.i(TAG, "Tarea para notificaciones de avisos está funcionando. Estado: " + stateTask.toString());
            }

            // Proceso finalizado correctamente
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "Error en el proceso de activación de notificaciones");
            return false;
        }
    }

    // Funciones para cancelar procesos de notificaciones
    public static boolean desactivarProcesosNotificaciones(Context ctx)
    {
        try
        {
            AEMApp appContext = (AEMApp) ctx.getApplicationContext();

            // Notificaciones de Avisos
            AvisosNotificationPeriodicWorkRequest avisosNotificationPeriodicWork = appContext.getAvisosNotificationPeriodicWorkRequest();
            avisosNotificationPeriodicWork.cancelPeriodicTask(true);

            // Comprobar que la tarea se ha cancelado correctamente
            if (avisosNotificationPeriodicWork.existTask() == false)
            {
                // Tarea para Notificaciones de Avisos ha sido eliminada correctamente...
                Log.i(TAG, "Tarea para notificaciones de avisos ha sido eliminada correctamente");
            }
            else
            {
                // Tarea para Notificaciones de Avisos no se ha cancelado correctamente...
                Log.i(TAG, "Error al eliminar la tarea para notificaciones");
            }

            // Borrar todos los registros asociados a la tarea eliminada
            PCAN pcan = new PCAN(ctx);
            pcan.borrarTodosRegistros(true);

            // Proceso finalizado correctamente
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG, "Error en el proceso de desactivación de notificaciones");
            return false;
        }
    }
}
