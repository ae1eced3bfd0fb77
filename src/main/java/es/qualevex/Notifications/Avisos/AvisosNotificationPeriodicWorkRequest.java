/*
 * Keeps one named, network-constrained periodic WorkManager job that runs
 * AvisosNotificationWorker. The constructor loads the period and the WorkManager instance, and
 * every other method depends on both. generateNewPeriodicTask reads the state of the unique work
 * and picks the KEEP or REPLACE policy. The job can be cancelled by tag (every request from this
 * class), by the id of the request built on this instance, or by its unique name.
 */
package es.qualevex.Notifications.Avisos;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import es.qualevex.R;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class AvisosNotificationPeriodicWorkRequest {

    private final String TAG = "TareaWorkManagerQUALEVEX";
    private Context _context = null;
    private boolean _replaceTask = false;
    private WorkManager _workManager = null;
    private final String NAME_TAREANOTIFICACIONES = "AvisosTareaNotificacionesQUALEVEX";
    private int _tiempoTareaPeriodica = 0;
    private int _tiempoTareaPeriodicaFlex = 0;
    private PeriodicWorkRequest _notificationPeriodicWorkRequest = null;

    public AvisosNotificationPeriodicWorkRequest(Context context, boolean replaceTask) {

        _context = context.getApplicationContext();
        _replaceTask = replaceTask;
        try {
            // Both periods come from string resources in minutes; a non-numeric value lands in the
            // catch and leaves _workManager null, so later calls would fail.
            _tiempoTareaPeriodica = Integer.parseInt(_context.getString(R.string.tiempoTareaPeriodica));
            _tiempoTareaPeriodicaFlex = Integer.parseInt(_context.getString(R.string.tiempoTareaPeriodicaFlex));

            // Obtenemos una instancia del WorkManager
            _workManager = WorkManager.getInstance(_context);

        } catch (Exception e) {
            Log.e(TAG, "Error al obtener instancia de WorkManager");
            e.printStackTrace();
        }

    }

    public void generateNewPeriodicTask() {

        try {

            // This blocks the calling thread until WorkManager's query finishes.
            WorkInfo.State stateTarea = this.getStateTask();

            // Null means that no work exists under the name or that the query failed; either way,
            // a fresh request is enqueued.
            if (stateTarea == null) {
                // genera nueva tarea
                requestNewPeriodicTask(false);
            }
            else {
                // A cancelled job never runs again, so it is replaced to start scheduling again.
                if (stateTarea == WorkInfo.State.CANCELLED) {
                    requestNewPeriodicTask(true);
                }
                else {

                    // Any other state is kept unless the constructor asked for replacement.
                    if (_replaceTask) { // replace task
                        requestNewPeriodicTask(true);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error al generar Periodic Task");
            e.printStackTrace();
        }
    }

    private void requestNewPeriodicTask(boolean replaceTask) {

        // Creamos un PeriodicWorkRequest
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // WorkManager raises periods below 15 minutes to 15, so a resource value of 10 still runs
        // every 15 minutes.
        _notificationPeriodicWorkRequest = new PeriodicWorkRequest.Builder(
                AvisosNotificationWorker.class,_tiempoTareaPeriodica, TimeUnit.MINUTES)
                        // Se necesita conexion a internet
                        .setConstraints(constraints)
                        .addTag(TAG)
                        .build();

        // KEEP leaves existing unfinished work untouched and drops this request; REPLACE cancels
        // the existing work and enqueues this one.
        _workManager.enqueueUniquePeriodicWork( NAME_TAREANOTIFICACIONES,
                replaceTask ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP,
                _notificationPeriodicWorkRequest);
    }

    public void cancelPeriodicTaskByTAG() {
        // Cancelamos todos los trabajos de una etiqueta
        _workManager.cancelAllWorkByTag(TAG);
    }

    /**
     * The id is only known after requestNewPeriodicTask has run on this same instance; otherwise
     * nothing is cancelled.
     */
    public void cancelPeriodicTaskById() {
        if (_notificationPeriodicWorkRequest != null) {
            // Cancelamos el trabajo con un id concreto
            _workManager.cancelWorkById(_notificationPeriodicWorkRequest.getId());
        }
    }

    public void cancelPeriodicTask(boolean pruneWork) {

        if (existTask()) {
            // Cancelamos el trabajo unico por su nombre
            _workManager.cancelUniqueWork(NAME_TAREANOTIFICACIONES);

            if (pruneWork) {
                // pruneWork deletes finished work records, cancelled ones included, so that
                // existTask afterwards returns false and generateNewPeriodicTask takes the
                // null-state path.
                _workManager.pruneWork();
            }
        }
    }

    public boolean existTask() {

        ListenableFuture<List<WorkInfo>> listaWI = _workManager.getWorkInfosForUniqueWork(NAME_TAREANOTIFICACIONES);
        if (listaWI != null) {
            try {
                // get() blocks until the result is ready. Execution or interruption failures are
                // printed and fall through to false.
                if (listaWI.get().size() > 0) {
                    return true;
                }

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public WorkInfo.State getStateTask() {

        ListenableFuture<List<WorkInfo>> listaWI = _workManager.getWorkInfosForUniqueWork(NAME_TAREANOTIFICACIONES);
        if (listaWI != null) {
            try {
                if (listaWI.get().size() > 0) {
                    // The future has already completed, so the second get() returns at once; only
                    // the first WorkInfo's state is reported.
                    return listaWI.get().get(0).getState();
                }

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
