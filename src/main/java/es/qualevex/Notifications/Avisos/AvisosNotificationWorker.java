/*
 * Runs on each period of the WorkManager job and starts the notice process through
 * ControladorAvisosNotificaciones, using the application context.
 */
package es.qualevex.Notifications.Avisos;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AvisosNotificationWorker extends Worker {

    private final static String TAG = "AvisosWorker";


    public AvisosNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public Result doWork() {

        Log.d(TAG, "Ejecutado doWork de AvisosNotificationWorker");

        // A new controller is built on every run, so no state carries over between runs.
        ControladorAvisosNotificaciones controladorAvisosNotificaciones = new ControladorAvisosNotificaciones(getApplicationContext());

        controladorAvisosNotificaciones.arrancarProcesoAvisosNotificaciones();

        // Success is returned whatever the process returns, so a failed run is not retried and
        // waits for the next period.
        return Result.success();
    }

}
