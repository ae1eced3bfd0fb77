package es.qualevex.Tasks;

import es.qualevex.Models.AlertasEspeciales;

/**
 * Receives the result of ComprobarAlertasEspecialesTask on the main thread; null when the download
 * or the parsing failed.
 */
public interface ComprobarAlertasEspecialesAsyncTaskResponse {

    void processFinishComprobarAlertasEspecialesAsyncTask(AlertasEspeciales alertasEspeciales);
}
