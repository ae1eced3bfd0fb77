/*
 * Schedules, checks for and cancels one-shot wake-up alarms that send a broadcast to
 * AvisoNotificationAlarmReceiver at a notice's launch time. The notice hash is used twice. It is
 * the PendingIntent request code, and it is also an intent extra so the receiver knows which
 * notice fired. Because PendingIntent matching ignores extras, the static methods can rebuild a
 * matching PendingIntent from the hash alone. This lets them test for or cancel an alarm that an
 * instance set earlier. On an instance, cancelarAlarma only has an effect after
 * crearNuevaAlarmaNotificacion.
 */
package es.qualevex.Notifications.Avisos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import es.qualevex.Notifications.Avisos.Models.AvisoNotificacion;
import es.qualevex.app.AEMApp;

import java.util.Calendar;

public class AvisoNotificationAlarm {

    private AlarmManager alarmManager = null;
    private Context _context = null;
    private AvisoNotificacion _avisoNotificacion = null;
    private int requestCodePendingIntent = 0;
    private PendingIntent alarmIntent = null;
    private Intent intent = null;

    public AvisoNotificationAlarm(Context context, AvisoNotificacion avisoNotificacion) {
        _context = context.getApplicationContext();
        _avisoNotificacion = avisoNotificacion;
        // Notices with equal hashes map to the same PendingIntent, so their alarms cannot coexist.
        requestCodePendingIntent = _avisoNotificacion.getHash();
        alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(_context, AvisoNotificationAlarmReceiver.class);
    }

    public void crearNuevaAlarmaNotificacion(){

        Calendar calendarioNotificacion = Calendar.getInstance();
        // The stored launch time is in seconds, and the L suffix keeps the multiplication in long
        // arithmetic; for example, 90 becomes 90000 ms.
        calendarioNotificacion.setTimeInMillis(_avisoNotificacion.getFechaLanzarNotificacion() * 1000L);

        //------ CREACION DE LA ALARMA ------------------------------------------------------------------------------

        intent.putExtra(AvisoNotificationAlarmReceiver.NAME_INTENT_EXTRA_HASH, _avisoNotificacion.getHash());

        // Construimos el PendingIntent
        alarmIntent = PendingIntent.getBroadcast(_context, requestCodePendingIntent,
                intent, AEMApp.flagsPendingIntentUPDATE);


        // The "AllowWhileIdle" variants exist from API 23 onward and still fire while the device
        // is in Doze.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            boolean permitidaAlarmaExacta = true;

            // From API 31 onward, exact alarms need the user's permission, and scheduling one
            // without it throws a SecurityException, so the permission is checked first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                permitidaAlarmaExacta = alarmManager.canScheduleExactAlarms();
            }

            if (permitidaAlarmaExacta) {
                // se utiliza el setExactAndAllowWhileIdle para trabajar con el Modo Doze
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        calendarioNotificacion.getTimeInMillis(), alarmIntent);
            }
            else{
                // This is the inexact fallback: the system may deliver the alarm later than the
                // requested time.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        calendarioNotificacion.getTimeInMillis(), alarmIntent);
            }

        }
        else {
            // Before API 23 there is no Doze, so a plain exact alarm is enough.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarioNotificacion.getTimeInMillis(),
                    alarmIntent);
        }

        //------ FIN CREACION DE LA ALARMA -------------------------------------------------------------------------

    }

    /**
     * Only cancels an alarm created by this instance; alarmIntent stays null until
     * crearNuevaAlarmaNotificacion has run.
     */
    public void cancelarAlarma() {
        if ((alarmManager != null) && (alarmIntent != null)) {
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
        }
    }

    /**
     * The intent has the same component and request code as in crearNuevaAlarmaNotificacion, so it
     * matches even though the hash extra is absent. When no PendingIntent comes back (null),
     * nothing is cancelled.
     */
    public static void cancelarAlarmaByPIntentCode(Context context, int requestCodePendingIntent) {
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AvisoNotificationAlarmReceiver.class);

        // Construimos el PendingIntent
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCodePendingIntent,
                intent, AEMApp.flagsPendingIntentNOCREATE);

        if ((alarmManager != null) && (alarmIntent != null)) {
            alarmManager.cancel(alarmIntent);
            // The PendingIntent itself is cancelled too, so existAlarmByPIntentCode no longer finds it.
            alarmIntent.cancel();
        }
    }

    /**
     * This reports whether the PendingIntent exists, not whether the alarm is still due; a
     * one-shot alarm that has already fired does not cancel its PendingIntent.
     */
    public static boolean existAlarmByPIntentCode(Context context, int requestCodePendingIntent) {
        context = context.getApplicationContext();

        Intent intent = new Intent(context, AvisoNotificationAlarmReceiver.class);

        // Construimos el PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodePendingIntent,
                intent, AEMApp.flagsPendingIntentNOCREATE);

        return (pendingIntent != null);
    }

}
