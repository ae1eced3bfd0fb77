// Local stand-in for the app's remote weather service: an HTTP server on 127.0.0.1:18089 that the url_* strings of res/values/service.xml point at.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.concurrent.Executors;

import es.qualevex.comunes.XORCipher;

/**
 * JSON under /json (data endpoints take ?p= + XORCipher.encode(id + ";" + token)), images and
 * pages under /web. Replies are 200 with ISO-8859-1 bodies; an unknown id or a wrong token gets an
 * empty body, which the app reads as no data.
 */
public final class LocalWeatherServer {

    static final int PUERTO = 18089;
    /** The same literal as R.string.token in res/values/service.xml. */
    static final String TOKEN = "qualevex-local";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean arrancado;

    private LocalWeatherServer() {
    }

    /** Starts the server once per class loader; daemon threads, so it never keeps the JVM alive. */
    public static synchronized void ensureStarted() {
        if (arrancado) {
            return;
        }
        try {
            HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PUERTO), 0);
            servidor.createContext("/", LocalWeatherServer::atender);
            servidor.setExecutor(Executors.newFixedThreadPool(4, tarea -> {
                Thread hilo = new Thread(tarea, "local-weather-server");
                hilo.setDaemon(true);
                return hilo;
            }));
            servidor.start();
        } catch (BindException e) {
            // Robolectric loads this class again in each sandbox: the copy that bound the port
            // first serves every later one, with the same replies.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        arrancado = true;
    }

    private static void atender(HttpExchange intercambio) throws IOException {
        try {
            String ruta = intercambio.getRequestURI().getRawPath();
            String consulta = intercambio.getRequestURI().getRawQuery();
            ZonedDateTime ahora = ZonedDateTime.now(DatosLocales.ZONA_HORARIA);
            if ("/json/prediccion".equals(ruta)) {
                json(intercambio, RespuestasJson.prediccion(id(consulta), ahora));
            } else if ("/json/avisos".equals(ruta)) {
                json(intercambio, RespuestasJson.avisos(id(consulta), ahora));
            } else if ("/json/playas".equals(ruta)) {
                json(intercambio, RespuestasJson.playa(id(consulta), ahora));
            } else if ("/json/radar".equals(ruta)) {
                json(intercambio, RespuestasJson.radar(id(consulta), ahora));
            } else if ("/json/alertas".equals(ruta)) {
                json(intercambio, RespuestasJson.alertas(ahora));
            } else if (ruta.startsWith("/web/avisos/") && ruta.endsWith(".png")) {
                enviar(intercambio, "image/png", PaginasWeb.mapaAvisos(ruta.substring(12, ruta.length() - 4), ahora));
            } else if (ruta.startsWith("/web/radar/") && ruta.endsWith(".png") && ruta.indexOf('/', 11) > 0) {
                int barra = ruta.indexOf('/', 11);
                enviar(intercambio, "image/png", PaginasWeb.imagenRadar(ruta.substring(11, barra), ruta.substring(barra + 1, ruta.length() - 4), ahora));
            } else if (ruta.startsWith("/web/es/")) {
                String pagina = PaginasWeb.pagina(ruta.substring(8), consulta, ahora);
                enviar(intercambio, "text/html; charset=ISO-8859-1", pagina == null ? null : pagina.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                enviar(intercambio, null, null);
            }
        } finally {
            intercambio.close();
        }
    }

    /**
     * The id of a data request: the raw text after "p=" (not form-decoded, it may hold + / =)
     * decoded as the app encodes it, split at the first ';' into id and token; null when the
     * parameter is missing or malformed or the token is wrong.
     */
    private static String id(String consulta) {
        if (consulta == null || !consulta.startsWith("p=")) {
            return null;
        }
        String texto;
        try {
            texto = XORCipher.decode(consulta.substring(2));
        } catch (IllegalArgumentException e) {
            return null;
        }
        int separador = texto.indexOf(';');
        return separador > 0 && TOKEN.equals(texto.substring(separador + 1)) ? texto.substring(0, separador) : null;
    }

    /** 200 with the JSON of respuesta, or with an empty body when it is null. */
    private static void json(HttpExchange intercambio, Object respuesta) throws IOException {
        byte[] cuerpo = respuesta == null ? new byte[0] : GSON.toJson(respuesta).getBytes(StandardCharsets.ISO_8859_1);
        responder(intercambio, 200, "application/json; charset=ISO-8859-1", cuerpo);
    }

    /** 200 with cuerpo, or 404 when it is null. */
    private static void enviar(HttpExchange intercambio, String tipo, byte[] cuerpo) throws IOException {
        if (cuerpo == null) {
            responder(intercambio, 404, "text/plain; charset=ISO-8859-1", new byte[0]);
        } else {
            responder(intercambio, 200, tipo, cuerpo);
        }
    }

    private static void responder(HttpExchange intercambio, int codigo, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
