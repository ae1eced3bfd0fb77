/*
 * Each call appends one entry to the Log_Notificaciones preferences file. The key is built from a
 * running number, the notification type and a timestamp, and the given text is stored as the
 * value.
 */
package es.qualevex.Notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogNotifications
{
    private static final String PREFS_NAME = "Log_Notificaciones";


    public static void guardarNuevoRegistro(Context ctx, String tipoNotification, String textAIniciar)
    {
        try
        {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            Date date = new Date();

            SimpleDateFormat formateaHora = new SimpleDateFormat("dd/MM/yyy - HH:mm:ss - z", Locale.getDefault());
            String horaFormateada = formateaHora.format(date);

            // Key
            String claveRegistro = (sharedPreferences.getAll().size() + 1) +
                    "- " +
                    tipoNotification +
                    " || " +
                    horaFormateada;

            // The running number is the current entry count plus one. With four stored entries and
            // type "AVISO", the key starts "5- AVISO || " and ends with the formatted time.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(claveRegistro, textAIniciar);
            editor.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
