package es.qualevex.Tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.comunes.LlamarWebservice;

/**
 * Downloads the special alerts (nota / aviso) off the main thread and hands them to the delegate.
 */
public class ComprobarAlertasEspecialesTask extends AsyncTask<Void, Void, AlertasEspeciales> {

    public ComprobarAlertasEspecialesAsyncTaskResponse delegate = null;
    private final Context context;

    public ComprobarAlertasEspecialesTask(Activity activity) {
        // The application context outlives the screen that started the task.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected AlertasEspeciales doInBackground(Void... params) {
        return LlamarWebservice.comprobarAlertasEspeciales(context);
    }

    @Override
    protected void onPostExecute(AlertasEspeciales result) {
        // Not called after cancel(true), so a finished screen gets no callback.
        if (delegate != null) {
            delegate.processFinishComprobarAlertasEspecialesAsyncTask(result);
        }
    }
}
