/*
 * Handles alarm broadcasts. The hash is passed to
 * ControladorAvisosNotificaciones.procesoCrearNotificacion only when notifications are enabled in
 * settings and the intent carries the notice hash.
 */
package es.qualevex.Notifications.Avisos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;

public class AvisoNotificationAlarmReceiver extends BroadcastReceiver {

    private final static String TAG = "NotifAlarmReceiver";

    /**
     * AvisoNotificationAlarm writes the hash under this same key.
     */
    public static final String NAME_INTENT_EXTRA_HASH= "hashAviso";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AjustesNotificaciones.notificacionesActivadas(context)) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The key is checked first because getInt returns 0 for a missing key, and 0 would
                // be mistaken for a real hash.
                if (extras.containsKey(NAME_INTENT_EXTRA_HASH)) {

                    int hash = extras.getInt(NAME_INTENT_EXTRA_HASH);
                    Log.i(TAG, "Ejecutando alarma de notificación para el aviso con hash: " + hash);

                    ControladorAvisosNotificaciones.procesoCrearNotificacion(context, hash);
                }
            }
        }

    }
}
