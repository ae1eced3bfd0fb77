/*
 * Turns one AvisoNotificacion into a posted Android notification, and holds static helpers for the
 * shared notification channel and the system notification settings. enviarNotificacion drives the
 * flow. It builds a tap intent with a synthetic back stack, fills HTML format strings from
 * resources for the title and body, and draws a circular large icon tinted by risk level. On
 * Android N and later it also posts one group summary per zone. The notification id and the
 * PendingIntent request code both come from the aviso hash, so sending the same aviso again
 * replaces its earlier notification. On Android O and later, createNotificationChannel has to run
 * before posting, because every builder here uses the same channel id.
 */
package es.qualevex.Notifications.Avisos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import es.qualevex.Notifications.Avisos.Models.AvisoNotificacion;
import es.qualevex.Notifications.Avisos.Models.ZonaAvisos;
import es.qualevex.R;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.app.AEMApp;

public class GeneradorAvisoNotification
{
    private Context _context;
    private AvisoNotificacion _avisoNotificacion;
    /**
     * Shared by both builders and the channel. In Android's vibrate pattern format, values
     * alternate between off and on durations in milliseconds, starting with a wait: 100 ms off,
     * 300 on, 100 off, 300 on.
     */
    private static long[] _vibrationPattern = new long[] { 100, 300, 100, 300 };
    private static final String TAG = "GeneradorAvisoNoti";


    public GeneradorAvisoNotification(Context context, AvisoNotificacion avisoNotificacion)
    {
        _context = context;
        _avisoNotificacion = avisoNotificacion;
    }


    /**
     * Returns true only when the aviso notification and, on N and later, its zone summary were
     * both handed to the system. Any exception is logged and yields false, possibly after the
     * aviso notification was already shown.
     */
    public boolean enviarNotificacion()
    {
        try
        {
            // The hash is used as the notification id, so notifying the same aviso again updates
            // the existing entry in place instead of adding a second one.
            int hashIdNotificacion = _avisoNotificacion.getHash();

            // Intent a ejecutar al pulsar la notificación
            Intent intent = new Intent(_context, AvisosDetalleActivity.class);
            intent.putExtra("id_zona", _avisoNotificacion.getZona().getId());
            intent.putExtra("nombre_zona", _avisoNotificacion.getZona().getNombre());
            // pestSelec picks the tab the detail screen opens on, derived from the aviso's day
            // code by obtenerNumPestanaAvisosDetalleByDia.
            intent.putExtra("pestSelec",
                obtenerNumPestanaAvisosDetalleByDia(_avisoNotificacion.getDia()));

            // Emular el crear pila, para que el intent se ejecute como si se navegara hacia él
            TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(_context);
            // Adds the parent activities declared for AvisosDetalleActivity ahead of it, so Back
            // from the detail screen goes to them instead of leaving the app.
            stackBuilder.addNextIntentWithParentStack(intent);
            // PendingIntents with equal intents and the same request code are reused. Using the
            // hash as the code gives each aviso its own PendingIntent, so one aviso's zone and tab
            // extras do not replace another's.
            PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(_avisoNotificacion.getHash(),
                    AEMApp.flagsPendingIntentUPDATE);

            // The format strings take colors as #rrggbb text, so the risk color int is converted
            // to hex here. The same color also fills the large icon background.
            String colorNivelRiesgoHexadecimal = convertToColorHexByIntColor(getColorByNivelRiesgo());
            String colorTituloHexadecimal = convertToColorHexByIdRecurso(R.color.htmlNoti_colorTitulo);
            String colorSubTituloHexadecimal = convertToColorHexByIdRecurso(R.color.htmlNoti_colorSubTitulo);
            String fuenteHTML = _context.getString(R.string.htmlNoti_fuente);

            String tituloAviso = obtenerTituloNotificacionAviso();
            // Titulo de la notificación, formateado en HTML
            Spanned tituloNotificacionHTML =
                getHTML(_context.getString(R.string.htmlNoti_tituloNotificacion,
                    colorNivelRiesgoHexadecimal, colorTituloHexadecimal, tituloAviso));

            // Subtitulo de la notificación, formateado en HTML
            String subtituloNotificacionHTML = "";
            String municipiosString = _avisoNotificacion.getZona().getMunicipiosString();

            if (!municipiosString.isEmpty())
            {
                // One municipality gives the label "Municipio:", and two or more give
                // "Municipios:".
                String tituloMunicipios = ((_avisoNotificacion.getZona().getMunicipios().size() > 1) ? "Municipios" : "Municipio") + ":";
                subtituloNotificacionHTML =
                    _context.getString(R.string.htmlNoti_municipios,
                        colorSubTituloHexadecimal, tituloMunicipios,
                        municipiosString);
            }

            // detalle joins the phenomenon detail, comment and probability, each only when
            // non-empty. For example, detail "X" and probability "P" with no comment give "X.
            // Probabilidad: P".
            String detalle = "";

            if (!_avisoNotificacion.getDetalleFenomeno().isEmpty())
            {
                detalle = _avisoNotificacion.getDetalleFenomeno() + ". ";
            }

            if (!_avisoNotificacion.getComentario().isEmpty())
            {
                detalle += _avisoNotificacion.getComentario() + ". ";
            }

            if (!_avisoNotificacion.getProbabilidad().isEmpty())
            {
                detalle += "Probabilidad: " + _avisoNotificacion.getProbabilidad();
            }

            String detalleHTML = "";

            if (!detalle.isEmpty())
            {
                detalleHTML = _context.getString(R.string.htmlNoti_detalle,
                    detalle);
            }

            // Textos y formato de los distintos datos del aviso
            String fechaComienzoFinHTML = "";

            // Start and end dates appear only as a pair: if either one is empty, the whole line is
            // left out.
            if (!_avisoNotificacion.getFechaInicio().isEmpty() &&
                !_avisoNotificacion.getFechaFin().isEmpty())
            {
                fechaComienzoFinHTML =
                    _context.getString(R.string.htmlNoti_comienzo_fin,
                        colorSubTituloHexadecimal,
                        _avisoNotificacion.getFechaInicio(), colorSubTituloHexadecimal, _avisoNotificacion.getFechaFin());
            }

            String ambitoGeograficoHTML = "";

            if (!_avisoNotificacion.getAmbitoGeografico().isEmpty())
            {
                ambitoGeograficoHTML =
                    _context.getString(R.string.htmlNoti_ambito_geografico, colorSubTituloHexadecimal, _avisoNotificacion.getAmbitoGeografico());
            }

            // Cuerpo de notificación, formateado en HTML
            String descripcionNotificacionHTML = "";
            // Body order is municipalities, detail, dates, then geographic scope. Empty parts add
            // nothing.
            descripcionNotificacionHTML += subtituloNotificacionHTML;
            descripcionNotificacionHTML += detalleHTML;
            descripcionNotificacionHTML += fechaComienzoFinHTML;
            descripcionNotificacionHTML += ambitoGeograficoHTML;

            Spanned descripcionNotificacionSPANNED =
                getHTML(_context.getString(R.string.htmlNoti_descripcion, descripcionNotificacionHTML));

            // Collapsed text: with municipalities, it shows them followed by detalle. Otherwise it
            // falls back to the HTML body, which getHTML turns into styled spans.
            CharSequence descripcionNotificacionSinHTML =
                (!municipiosString.isEmpty()) ? getHTML("<b>" + municipiosString + ". " + detalle + "<b>")
                    : getHTML("<b>" + descripcionNotificacionHTML + "<b>");

            // Imagen de la notificación
            Bitmap iconoFenomenoBitmap = obtenerImagenNotificacion();

            // setOnlyAlertOnce in the chain below means re-posting under the same id updates the
            // entry without sound or vibration again.
            NotificationCompat.Builder notificationBuilder;

            // Sound and vibration on the builder apply before Android O. From O on, the channel's
            // own settings govern them.
            Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Formato del cuerpo de notificación si soporta el poder expandir
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // BigTextStyle shows the full HTML body when the notification is expanded, while
            // setContentText is used when it is collapsed.
            bigTextStyle.bigText(descripcionNotificacionSPANNED);

            // Crear notificación
            notificationBuilder = new NotificationCompat.Builder(_context, _context.getString(R.string.channel_id))
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(tituloNotificacionHTML)
                .setContentText(descripcionNotificacionSinHTML)
                .setStyle(bigTextStyle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(_context,
                    R.color.colorPrimary))
                .setSound(sonido)
                .setVibrate(_vibrationPattern);

            // The bitmap is null when no drawable matches the phenomenon or drawing fails. The
            // notification is then posted without a large icon.
            if (iconoFenomenoBitmap != null)
            {
                notificationBuilder.setLargeIcon(iconoFenomenoBitmap);
            }

            // Agrupación de notificaciones
            Notification notificacionResumenGrupo = null;

            // Grouping by zone id is applied only from N on. Below that, each aviso stands alone
            // and no summary is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                notificationBuilder.setGroup(_avisoNotificacion.getZona().getId());
                // Only the child notifications alert, so re-posting the summary stays silent.
                notificationBuilder.setGroupAlertBehavior(
                    NotificationCompat.GROUP_ALERT_CHILDREN);
                notificacionResumenGrupo =
                    crearNotificacionResumenGrupo(_avisoNotificacion.getZona());
            }

            Notification notificacion = notificationBuilder.build();

            NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(_context);

            // The aviso is posted before the summary. The group then already has a child when the
            // summary arrives under the same key.
            notificationManager.notify(hashIdNotificacion, notificacion);

            if (notificacionResumenGrupo != null)
            {
                // The zone id parsed as an int is the summary's notification id, so all avisos of
                // a zone share one summary that each call re-posts. A non-numeric id throws here
                // after the aviso is shown, and the method returns false.
                notificationManager.notify(
                    Integer.parseInt(_avisoNotificacion.getZona().getId()),
                    notificacionResumenGrupo);
            }

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al generar la notificación del aviso");
        }

        return false;
    }


    /**
     * Builds the summary for a zone group. setGroupSummary plus the same group key as the children
     * make Android fold them under it, with "Zona: name" as the summary line. It has no content
     * intent of its own.
     */
    private Notification crearNotificacionResumenGrupo(ZonaAvisos zonaAvisos)
    {
        String textoResumen = "Zona: " + zonaAvisos.getNombre();

        NotificationCompat.Builder notificationBuilder;

        notificationBuilder =
            new NotificationCompat.Builder(_context,
                _context.getString(R.string.channel_id))
            .setSmallIcon(getNotificationIcon())
            .setColor(ContextCompat.getColor(_context,
                R.color.colorPrimary))
            .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(
                textoResumen))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        notificationBuilder.setGroup(zonaAvisos.getId());
        notificationBuilder.setGroupSummary(true);
        notificationBuilder.setGroupAlertBehavior(
            NotificationCompat.GROUP_ALERT_CHILDREN);

        return notificationBuilder.build();
    }


    /**
     * Loads the drawable named after the phenomenon code in lower case, surrounds it with a 10 px
     * band of the risk color and crops the result to a circle. Example: a 64x64 icon gives an
     * 84x84 square, with the icon drawn at (10,10) and clipped to a circle of radius 42.
     */
    private Bitmap obtenerImagenNotificacion()
    {
        Bitmap bitmapIconoFenomeno = null;

        try
        {
            // Obtencion id del icono del fenomeno
            int idIconoFenomeno =
                _context
                    .getResources().getIdentifier(_avisoNotificacion.getFenomeno().toLowerCase(), "drawable",
                        _context.getPackageName());

            // getIdentifier returns 0 when no drawable has that name. decodeResource then gives
            // null, the getWidth call below throws, and the catch returns null.
            bitmapIconoFenomeno = BitmapFactory.decodeResource(_context.getResources(),
                idIconoFenomeno);

            // Colorear el fondo del icono del aviso según nivel del aviso
            int color = getColorByNivelRiesgo();

            // Crear bitmap del color
            int margenFondoColor = 20;
            // A margin of 20 per dimension with the icon offset by 10 leaves an equal 10 px
            // colored band on all four sides.
            int widthBackgound =
                (bitmapIconoFenomeno.getWidth() + margenFondoColor);
            int heightBackground =
                (bitmapIconoFenomeno.getHeight() + margenFondoColor);

            // Crear fondo con bitmap del color
            Bitmap backgroundImage = Bitmap.createBitmap(widthBackgound, heightBackground, bitmapIconoFenomeno.getConfig());
            Canvas canvas = new Canvas(backgroundImage);
            canvas.drawColor(color);

            // Superponer icono aviso al fondo del color
            int leftIcono = 10;
            int topIcono = 10;
            canvas.drawBitmap(bitmapIconoFenomeno, leftIcono, topIcono, null);

            // If an exception happens before this line but after decoding, the plain uncircled
            // icon is returned instead.
            bitmapIconoFenomeno = getCircledBitmap(backgroundImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Error al generar imagen notificación");
        }

        return bitmapIconoFenomeno;
    }


    /**
     * Compares the aviso's risk level with level ids stored as string resources: id_nivel_riesgo
     * maps to aviso_3, id_nivel_importante to aviso_2 and id_nivel_extremo to aviso_1. Any other
     * value, including an unknown id, falls back to aviso_4.
     */
    private int getColorByNivelRiesgo()
    {
        int color;

        if (_avisoNotificacion.getNivelRiesgo().equals(_context.getString(R.string.id_nivel_riesgo)))
        {
            color = ContextCompat.getColor(_context, R.color.aviso_3);
        }
        else if (_avisoNotificacion.getNivelRiesgo().equals(_context.getString(R.string.id_nivel_importante)))
        {
            color = ContextCompat.getColor(_context, R.color.aviso_2);
        }
        else if (_avisoNotificacion.getNivelRiesgo().equals(_context.getString(R.string.id_nivel_extremo)))
        {
            color = ContextCompat.getColor(_context, R.color.aviso_1);
        }
        else
        {
            color = ContextCompat.getColor(_context, R.color.aviso_4);
        }

        return color;
    }


    /**
     * Crops a bitmap to a circle. An anti-aliased opaque disc is drawn on a transparent ARGB_8888
     * canvas, then SRC_IN keeps only the source pixels that land inside the disc. The radius is
     * half the width, so for the square input built above, the circle touches all four edges.
     */
    private Bitmap getCircledBitmap(Bitmap bitmap)
    {
        Bitmap mutableBitmap =
            Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so everything outside the disc stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
            bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return mutableBitmap;
    }


    /**
     * Registers the one high-importance channel that every notification here posts to. On Android
     * O and later it must have run before the first notification appears. The system shows nothing
     * for a channel id that was never created.
     */
    public static void createNotificationChannel(Context context)
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            try
            {
                Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                CharSequence name = context.getString(R.string.channel_name);
                String description = context.getString(R.string.channel_description);

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel channel =
                    new NotificationChannel(context.getString(R.string.channel_id),
                        name, importance);
                channel.setDescription(description);
                // Configure the notification channel.
                channel.enableLights(true);// TurnOn will light when notification arrives.
                channel.enableVibration(true);
                channel.setLightColor(context.getColor(R.color.colorPrimary));// color del light
                channel.setVibrationPattern(_vibrationPattern);//vibrationPattern se integra en el channel
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(true);// Turn on badge on Home-Screen Icon.
                channel.setBypassDnd(true);// Bypass DND mode.
                channel.setSound(sonido, attrs);// Set sound and audio attributes.

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager =
                        context.getSystemService(NotificationManager.class);

                if (notificationManager != null)
                {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Log.e(TAG, "Error al generar canal de notificación");
            }
        }
    }


    /**
     * Opens the system notification settings for this app. On O and later it opens either the
     * channel page or the app page. From Lollipop to before O it opens the older app notification
     * screen, addressed by the app_package and app_uid extras. Earlier versions get the general
     * app details screen.
     */
    public static void abrirAjustesNotificaciones(Context context,
                                                  boolean abrirEnCanal)
    {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Open notification channel settings
            if (abrirEnCanal)
            {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE,
                        context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID,
                        context.getString(R.string.channel_id));
            }
            else
            // Open notifications settings
            {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE,
                        context.getPackageName());
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        else
        {
            intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(
                Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivity(intent);
    }


    // Obtener a que pestaña va a viajar según el dia del aviso
    private int obtenerNumPestanaAvisosDetalleByDia(String dia)
    {
        int pestanaSelec = 0;

        switch (dia)
        {
            case "mna":
                pestanaSelec = 1;
                break;
            case "pmna":
                pestanaSelec = 2;
                break;
        }

        return pestanaSelec;
    }


    /**
     * The mode-taking overload is used from N, where the single-argument form is deprecated.
     * FROM_HTML_MODE_LEGACY keeps the older paragraph handling.
     */
    private Spanned getHTML(String texto)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(texto);
    }


    /**
     * From Lollipop the small icon is drawn as a white silhouette, so the white variant is chosen
     * there.
     */
    private int getNotificationIcon()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return R.drawable.ic_notificaciones_favicon_white;
        }

        return R.drawable.ic_notificaciones_favicon;
    }


    /**
     * Integer.toHexString of an ARGB color gives eight digits when alpha is at least 0x10.
     * Dropping the first two removes the alpha, e.g. 0xFFE53935 becomes "ffe53935", then
     * "#e53935".
     */
    private String convertToColorHexByIdRecurso(int colorRecurso)
    {
        return "#" + Integer.toHexString(
            ContextCompat.getColor(_context, colorRecurso)).substring(2);
    }


    /**
     * Same conversion for a color int that is already resolved, such as the risk color from
     * getColorByNivelRiesgo.
     */
    private String convertToColorHexByIntColor(int color)
    {
        return "#" + Integer.toHexString(color).substring(2);
    }


    /**
     * Prefixes "Aviso finalizado: " when the aviso is ending, then appends the level name and
     * phenomenon name joined by " - ".
     */
    private String obtenerTituloNotificacionAviso()
    {
        String tituloAviso = (_avisoNotificacion.getAvisoFinalizar()) ? "Aviso finalizado: " : "";

        tituloAviso += _avisoNotificacion.getNivelRiesgoNombre() + " - " + _avisoNotificacion.getFenomenoNombre();

        return tituloAviso;
    }


    /**
     * Formats seconds as hours and minutes, rounding minutes up. Example: 5430 s is 1.508 h, which
     * gives 1 hour and 30.5 minutes; rounded up, that is 31, so the result is "1h y 31min".
     */
    private String obtenerTiempoHorasMinutos(long tiempoSegundos)
    {
        String tiempoTexto = "";

        try
        {
            double horasFloat = (double) tiempoSegundos / 3600;
            int horas = (int) Math.floor(horasFloat);
            double horasResto = (horasFloat - horas) * 60;
            int minutos = (int) Math.ceil(horasResto);

            // Si los minutos son exactamente 60, pasar a una hora y 0 minutos
            if (minutos == 60)
            {
                horas += 1;
                minutos = 0;
            }

            // Horas
            if (horas >= 1)
            {
                tiempoTexto = horas + "h";

                // Minutos
                if (minutos > 0)
                {
                    tiempoTexto += " y ";
                }
            }

            // Minutes are shown only when non-zero, so 0 seconds yields an empty string and 7200
            // seconds yields just "2h".
            if (minutos > 0)
            {
                tiempoTexto += minutos + "min";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tiempoTexto;
    }
}
