/*
 * Downloads weather-warning, forecast and special-alert JSON over HTTP, parses it into Gson beans,
 * and offers small helpers for Snackbar messages and connectivity checks. For zones and
 * municipalities, getDataAvisosByZona and getPrediccionMunicipio first look in an application-wide
 * DataCache held by AEMApp. Otherwise they build a URL by appending an XORCipher-encoded
 * "key;token" string to a base URL from resources. The body is fetched through downloadUrl and
 * read whole by convert as ISO-8859-1. Raw JSON goes back into the cache only when it came from
 * the network and parsed into a non-null bean. Failures are logged and reach callers as a null
 * result, not as an exception.
 */
package es.qualevex.comunes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import es.qualevex.Models.AlertasEspeciales;
import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.cache.DataCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

public class LlamarWebservice {

    private static final String TAG = "LlamarWebservice";


    /**
     * Installs a process-wide default Authenticator that answers every authentication challenge
     * with these fixed credentials. It therefore affects every HttpURLConnection in the app, not
     * only those opened by downloadUrl, and a later call replaces the earlier authenticator.
     */
    public static void GlobalLogin() {
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER".toCharArray());
            }
        });
    }

    // Given a URL, establishes an HttpUrlConnection and returns
    // the web page content as an InputStream.
    public static InputStream downloadUrl(String urlStr, Context context) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Starts the query
        conn.setRequestProperty("user-agent", XORCipher.decode(context.getResources().getString(R.string.user_agent)));

        // Both limits are 20 s; a server slower than that makes connect() or a later read throw
        // SocketTimeoutException, which every caller here catches.
        conn.setReadTimeout(20000 /* milliseconds */);
        conn.setConnectTimeout(20000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        // For HTTP error statuses (400 and above), getInputStream throws an IOException instead of
        // returning the error body, so callers see a failed download. The caller owns the returned
        // stream.
        return conn.getInputStream();
    }

    /**
     * Collects every byte in memory first and decodes once at the end, so a multibyte character
     * split across two 2048-byte chunks is still decoded correctly. The input stream is left open.
     */
    public static String convert(InputStream inputStream, String charsetName)
            throws java.io.IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte data[] = new byte[2048];
        int count = 0;

        // read returns -1 only at end of stream, which ends the loop; a return of 0 writes nothing
        // and reads again.
        while ((count = inputStream.read(data, 0, 2048)) >= 0) {
            byteArrayOutputStream.write(data, 0, count);
        }

        data = byteArrayOutputStream.toByteArray();
        return new String(data, charsetName);
    }

    public static InputStream convertStringToInputStream(String str) {

        // getBytes() and the callers' InputStreamReader both use the platform default charset
        // (UTF-8 on Android), so the text survives the round trip unchanged.
        return new ByteArrayInputStream(str.getBytes());
    }


    /*-------------------------------------------------
     * mostramos al usuario un mensaje 'SnackBar'.
     *------------------------------------------------*/
    public static void snackbarMessage(Context context, View coordinatorLayout, String mensaje, boolean icono) {

        // Any exception while building or showing the Snackbar is printed and swallowed, so
        // callers never see a failure. Snackbar.make, for example, throws when the view has no
        // suitable parent.
        try {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_no_conexion);

            // Converts 20 dp to pixels for the current screen; at density 3.0 this gives 60 px for
            // both icon sides.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            drawable.setBounds(0, 0, px, px);

            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(" ");
            if (icono) {
                // The span covers the single leading space (range 0..1), so the icon is drawn in
                // place of that character. The three spaces added next separate it from the text.
                // Without an icon the space stays as plain padding.
                sb.setSpan(new ImageSpan(drawable), sb.length() - 1, sb.length(), 0x0);
                sb.append("   ");
            }

            // A null or empty message falls back to the no-connection string resource.
            if (mensaje == null || "".equals(mensaje))
                sb.append(context.getResources().getString(R.string.no_conexion_internet));
            else
                sb.append(mensaje);

            Snackbar snack;
            snack = Snackbar.make(coordinatorLayout, sb, 4000);

            View snackView = snack.getView();
            snackView.setBackgroundColor(context.getResources().getColor(R.color.fondo_contenido_menu));

            snack.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true whenever the system reports any active network. It makes no request, so the
     * server may still be unreachable.
     */
    public static boolean checkInternet(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netActiva = connec.getActiveNetworkInfo();
        if (netActiva != null) {
            return true;
        }
        return false;
    }


    /**
     * dada una zona de aviso descargamos desde las URL correspondientes.
     *
     * @param zona
     * @return String en formato json
     * @throws IOException
     */
    private static String getJsonZonaAviso(Context context, String zona) throws IOException {
        try {

            // The request key is the zone, a ";" and the token resource, run through
            // XORCipher.encode and appended directly to the warnings base URL.
            String zona_enc = XORCipher.encode(zona + ";" + context.getResources().getString(R.string.token));

            return LlamarWebservice.convert(LlamarWebservice.downloadUrl(context.getResources().getString(R.string.url_json_avisos) + zona_enc, context), "ISO-8859-1");
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener JSON de la zona de aviso " + zona);
            // Rethrown after logging so the caller's catch can tell a failed download apart from
            // data that was read.
            throw e;
        }
    }


    /**
     * dada una zona, obtenemos su JSON (de cache o descargado) y creamos el bean con esos datos
     *
     * @param zona
     * @param usarCache
     * @return BeanAvisosApp
     */
    public static BeanAvisosApp getDataAvisosByZona(Context context, String zona, Boolean usarCache) {

        // Returns null on any failure or when nothing was read. With usarCache false the cache is
        // not read but is still refreshed after a successful download. A null usarCache fails to
        // unbox inside the try, so it also ends in null.
        BeanAvisosApp bean = null;
        Boolean cogerCache = false;
        DataCache cache = ((AEMApp) context.getApplicationContext()).getCacheAvisos();

        String data = null;

        String mensaje_error = "";
        try {

            if (usarCache) {
                data = cache.getData(zona);

                // A cache hit sets cogerCache, which also stops the same JSON from being written
                // back to the cache further down.
                if (data != null) cogerCache = true;
                if (!cogerCache) {
                    data = getJsonZonaAviso(context, zona);
                } else
                    Log.i(TAG, "cogemos de cache la info de la zona " + zona);
            } else {
                data = getJsonZonaAviso(context, zona);
            }
            if (data != null && data != "") {

                InputStreamReader inputStreamdata = new InputStreamReader(convertStringToInputStream(data));

                Gson gson = new Gson();
                bean = gson.fromJson(inputStreamdata, BeanAvisosApp.class);
                // Only freshly downloaded text that Gson turned into a bean is cached. Malformed
                // JSON makes fromJson throw first, so it never reaches the cache.
                if (!cogerCache) {
                    if (bean != null)
                        cache.addData(data, zona); // meter cache
                }
            }

        } catch (IOException ex) {
            // The assignment inside the call logs the exception message, or the empty default when
            // the message is null.
            Log.e("Error descarga aviso", mensaje_error = ex.getMessage() != null ? ex.getMessage() : mensaje_error);
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.e("Error obtener aviso", mensaje_error = ex.getMessage() != null ? ex.getMessage() : mensaje_error);
            ex.printStackTrace();
        }

        return bean;
    }


    /*************************************************************************
     * descargamos la prediccion a partir de la url correspondiente.
     *
     * @param municipio
     * @return String en formato json
     * @throws IOException
     */

    private static String getJsonPrediccionMunicipio(Context context, String municipio) throws IOException {
        Log.i(TAG, "consultamos la prediccion de..." + municipio);
        try {
            // Builds the key the same way as for warnings, with the municipality and the forecast
            // base URL.
            String municipio_enc = XORCipher.encode(municipio + ";" + context.getResources().getString(R.string.token));
            return LlamarWebservice.convert(LlamarWebservice.downloadUrl(context.getResources().getString(R.string.url_json_prediccion) + municipio_enc, context), "ISO-8859-1");
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener JSON de la predicción del municipio " + municipio);
            throw e;
        }
    }


    /**
     * dado el municipio obtenemos su prediccion (de cache o descargada) y creamos el bean a partir de su JSON.
     *
     * @param municipio
     * @return BeanPrediccionApp
     */
    public static BeanPrediccionApp getPrediccionMunicipio(Context context, String municipio, Boolean usarCache) {


        // Follows the same cache-then-download steps as getDataAvisosByZona, but against the
        // forecast cache and keyed by municipality.
        DataCache cache = ((AEMApp) context.getApplicationContext()).getCachePredicciones();
        Boolean cogerCache = false;
        BeanPrediccionApp bean = null;
        InputStream strInput;
        String data = null;
        try {

            if (usarCache) {
                //consultamos directamente en la cache.
                data = cache.getData(municipio);
                if (data != null) cogerCache = true;

                //si no se encuentra el la cache, pedimos datos.
                if (!cogerCache) {
                    data = getJsonPrediccionMunicipio(context, municipio);
                } else {
                    Log.i(TAG, "cogemos de cache la prediccion de..." + municipio);
                }
            } else {
                data = getJsonPrediccionMunicipio(context, municipio);
            }
            if (data != null && data != "") {

                strInput = convertStringToInputStream(data);
                InputStreamReader inputStreamdata = new InputStreamReader(strInput);

                Gson gson = new Gson();
                bean = gson.fromJson(inputStreamdata, BeanPrediccionApp.class);

                // Cached values come only from the network here, so a cache hit is never written
                // again.
                if (!cogerCache) {
                    if (bean != null)
                        cache.addData(data, municipio); //metemos en cache
                }
            }
        } catch (Exception ex) {
            // Download, parse and cache failures share one log line, and the method returns
            // whatever bean was assigned before the failure, which is null unless cache.addData
            // threw.
            Log.e(TAG, "Error al obtener la predicción del municipio " + municipio);
            ex.printStackTrace();
        }
        return bean;
    }


    /**
     * descargamos el JSON de MeteoAlerta y creamos el bean de alertas especiales.
     *
     * @param context
     */

    public static AlertasEspeciales comprobarAlertasEspeciales(Context context) {

        AlertasEspeciales alertas;

        try {

            // Always downloads: this path has no cache. getJsonAlertasEspeciales returns null
            // instead of throwing, which the else branch turns into a null result.
            String json = getJsonAlertasEspeciales(context);
            if (json != null) {
                InputStream strInput = convertStringToInputStream(json);
                InputStreamReader inputStreamdata = new InputStreamReader(strInput);

                Gson gson = new Gson();
                alertas = gson.fromJson(inputStreamdata, AlertasEspeciales.class);
            } else {
                return null;
            }

            return alertas;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static String getJsonAlertasEspeciales(Context context) {


        Log.i(TAG, "consultamos MeteoAlerta...");
        try {
            // Uses the alert URL resource as-is, with no zone, token or encoding appended.
            return LlamarWebservice.convert(LlamarWebservice.downloadUrl(context.getResources().getString(R.string.url_json_meteo_alerta), context), "ISO-8859-1");
        } catch (Exception e) {
            Log.e(TAG, "Error al consultar MeteoAlerta");
            return null;
        }
    }



}
