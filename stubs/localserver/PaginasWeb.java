// Local stand-in for the app's remote weather service: its web pages (mountain, municipality, beach, warnings, radar) and its generated PNG images.
package localserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.DatosLocales.Aviso;
import localserver.DatosLocales.Dia;
import localserver.DatosLocales.Municipio;
import localserver.DatosLocales.Playa;

/** Pages under url_web + "/es" and images under url_web; null means not found. */
final class PaginasWeb {

    /** Colours of the warning levels "1" red .. "4" green. */
    private static final int[] COLORES_NIVEL = {0xCCCCCC, 0xE53935, 0xFB8C00, 0xFDD835, 0x7CB342};

    private PaginasWeb() {
    }

    /** A page from its path after "/web/es/" and the raw query. */
    static String pagina(String ruta, String consulta, ZonedDateTime ahora) {
        String[] partes = ruta.split("/");
        String ultimo = partes[partes.length - 1];
        String id = ultimo.substring(ultimo.lastIndexOf('-') + 1);
        switch (partes[0]) {
            case "montana":
                return partes.length == 2 ? montana(id, ahora) : null;
            case "grafica":
            case "municipios":
                return partes.length == 2 ? municipio(id.startsWith("id") ? id : "id" + id, ahora) : null;
            case "playas":
                return partes.length == 2 ? playa(id, ahora) : null;
            case "avisos":
                String zona = consulta != null && consulta.startsWith("l=") ? consulta.substring(2) : null;
                return partes.length == 1 ? avisos(zona, ahora) : null;
            case "radar":
                if (partes.length != 3) {
                    return null;
                }
                String pestana = "regional".equals(partes[1]) ? "r8" + id
                        : "peninsula".equals(partes[1]) && "12".equals(id) ? "r8pb"
                        : "peninsula".equals(partes[1]) && "24".equals(id) ? "r8pb24h" : null;
                return radar(pestana, ahora);
            default:
                return null;
        }
    }

    /** The page frame; the header, menu, breadcrumb, social links and footer are what the mountain screen hides. */
    private static String marco(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"ISO-8859-1\"><title>" + titulo + "</title></head><body>"
                + "<div class=\"fondo_cabecera\">Predicción local</div>"
                + "<div class=\"contenedor_cabecera_menu_iconos\"><a href=\"/web/es/avisos\">Avisos</a></div>"
                + "<div class=\"rastro\">Inicio &gt; " + titulo + "</div>"
                + "<h1>" + titulo + "</h1>" + cuerpo
                + "<div class=\"contenedor_redes_sociales\"></div>"
                + "<div class=\"contenedor_pie\">Servicio local de predicción</div></body></html>";
    }

    private static String nombreCielo(String codigo) {
        return DatosLocales.NOMBRES_CIELO[Arrays.asList(DatosLocales.CIELOS).indexOf(codigo)];
    }

    private static String montana(String id, ZonedDateTime ahora) {
        String nombre = DatosLocales.MONTANAS.get(id);
        if (nombre == null) {
            return null;
        }
        StringBuilder cuerpo = new StringBuilder();
        for (int d = 0; d < 3; d++) {
            // mountain air: the place's own weather at 1500 m, 6.5 ºC colder per 1000 m above
            Dia dia = new Dia(id, 1500, ahora.toLocalDate().plusDays(d));
            int t1500 = (dia.tMin + dia.tMax) / 2;
            int isoterma = Math.max(0, (1500 + t1500 * 10000 / 65) / 100 * 100);
            cuerpo.append("<h2>").append(DatosLocales.DIAS_ETIQUETA[d]).append(", ").append(dia.fecha.format(RespuestasJson.FECHA))
                    .append("</h2><p>").append(nombreCielo(dia.cielo)).append(". Probabilidad de precipitación ")
                    .append(dia.probPrecipitacion).append("%.</p><p>Temperatura a 1500 m: ").append(t1500)
                    .append(" ºC; a 3000 m: ").append(t1500 - 10).append(" ºC. Isoterma de 0 ºC a ").append(isoterma)
                    .append(" m.</p><p>Viento en cumbres: ").append(dia.direccion).append(' ').append(dia.viento + 15).append(" km/h.</p>");
        }
        return marco("Predicción para montaña: " + nombre, cuerpo.toString());
    }

    /** The seven days as a table and an SVG chart of the minimum and maximum temperatures. */
    private static String municipio(String id, ZonedDateTime ahora) {
        Municipio m = DatosLocales.MUNICIPIOS.get(id);
        if (m == null) {
            return null;
        }
        StringBuilder tabla = new StringBuilder("<table><tr><th>Día</th><th>Cielo</th><th>Mín.</th><th>Máx.</th><th>Precipitación</th><th>Viento</th></tr>");
        StringBuilder minimas = new StringBuilder();
        StringBuilder maximas = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            Dia dia = new Dia(m.id, m.altitud, ahora.toLocalDate().plusDays(d));
            tabla.append("<tr><td>").append(dia.fecha.format(RespuestasJson.FECHA)).append("</td><td>").append(nombreCielo(dia.cielo))
                    .append("</td><td>").append(dia.tMin).append(" ºC</td><td>").append(dia.tMax).append(" ºC</td><td>")
                    .append(dia.probPrecipitacion).append("%</td><td>").append(dia.direccion).append(' ').append(dia.viento).append(" km/h</td></tr>");
            // 4 px per degree, 0 ºC at y = 120
            minimas.append(20 + d * 40).append(',').append(120 - 4 * dia.tMin).append(' ');
            maximas.append(20 + d * 40).append(',').append(120 - 4 * dia.tMax).append(' ');
        }
        String grafica = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"280\" height=\"200\" viewBox=\"0 -40 280 200\">"
                + "<line x1=\"0\" y1=\"120\" x2=\"280\" y2=\"120\" stroke=\"#999\"/>"
                + "<polyline fill=\"none\" stroke=\"#e53935\" stroke-width=\"2\" points=\"" + maximas.toString().trim() + "\"/>"
                + "<polyline fill=\"none\" stroke=\"#1e88e5\" stroke-width=\"2\" points=\"" + minimas.toString().trim() + "\"/></svg>";
        return marco(m.nombre + " (" + m.provincia + ")", grafica + tabla + "</table>");
    }

    private static String playa(String id, ZonedDateTime ahora) {
        Playa p = DatosLocales.PLAYAS.get(id);
        if (p == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<List<String>> dias = (List<List<String>>) RespuestasJson.playa(id, ahora).get("arrPrediccion");
        StringBuilder tabla = new StringBuilder("<table><tr><th>Día</th><th>Mañana</th><th>Tarde</th><th>Máx.</th><th>Agua</th><th>Oleaje</th><th>UV</th></tr>");
        for (List<String> dia : dias) {
            tabla.append("<tr><td>").append(dia.get(0)).append("</td><td>").append(nombreCielo(dia.get(1))).append("</td><td>")
                    .append(nombreCielo(dia.get(4))).append("</td><td>").append(dia.get(7)).append(" ºC</td><td>").append(dia.get(9))
                    .append(" ºC</td><td>").append(dia.get(6)).append("</td><td>").append(dia.get(10)).append("</td></tr>");
        }
        return marco(p.nombre + " (" + p.municipio.nombre + ")", tabla + "</table>");
    }

    /** The warnings of the three days, of one zone when zona names a known zone. */
    private static String avisos(String zona, ZonedDateTime ahora) {
        if (zona != null && !DatosLocales.ZONAS.containsKey(zona)) {
            zona = null;
        }
        List<Aviso> avisos = DatosLocales.avisos(ahora);
        StringBuilder cuerpo = new StringBuilder();
        for (int d = 0; d < 3; d++) {
            LocalDate fecha = ahora.toLocalDate().plusDays(d);
            cuerpo.append("<h2>").append(DatosLocales.DIAS_ETIQUETA[d]).append("</h2><ul>");
            List<Aviso> delDia = DatosLocales.avisosDelDia(avisos, zona, fecha);
            for (Aviso a : delDia) {
                cuerpo.append("<li>").append(DatosLocales.ZONAS.get(a.zona).nombre).append(": aviso ")
                        .append(DatosLocales.NOMBRES_NIVEL[Integer.parseInt(a.nivel)]).append(" por ").append(a.nombreFenomeno)
                        .append(", ").append(RespuestasJson.texto(a.inicio, RespuestasJson.DIA_HORA)).append(" - ")
                        .append(RespuestasJson.texto(a.fin, RespuestasJson.DIA_HORA)).append(". ").append(a.detalle).append("</li>");
            }
            cuerpo.append(delDia.isEmpty() ? "<li>Sin avisos</li>" : "").append("</ul>");
        }
        return marco(zona == null ? "Avisos meteorológicos" : "Avisos: " + DatosLocales.ZONAS.get(zona).nombre, cuerpo.toString());
    }

    private static String radar(String pestana, ZonedDateTime ahora) {
        List<ZonedDateTime> fotogramas = DatosLocales.fotogramas(pestana, ahora);
        if (fotogramas == null) {
            return null;
        }
        ZonedDateTime ultimo = fotogramas.get(fotogramas.size() - 1);
        String titulo = pestana.startsWith("r8pb") ? "Radar: composición peninsular"
                : "Radar: " + DatosLocales.RADARES.get(pestana.substring(2));
        return marco(titulo, "<img src=\"/web/radar/" + pestana + "/" + ultimo.format(RespuestasJson.MARCA)
                + ".png\" width=\"256\" height=\"256\"><p>" + ultimo.format(RespuestasJson.DIA_HORA) + "</p>");
    }

    /** Warnings map "<zone or esp>_<yyyyMMdd>": filled with the colour of that day's highest level. */
    static byte[] mapaAvisos(String nombre, ZonedDateTime ahora) {
        int separador = nombre.indexOf('_');
        if (separador < 0) {
            return null;
        }
        String zona = nombre.substring(0, separador);
        if (!"esp".equals(zona) && !DatosLocales.ZONAS.containsKey(zona)) {
            return null;
        }
        LocalDate fecha;
        try {
            fecha = LocalDate.parse(nombre.substring(separador + 1), RespuestasJson.AAAAMMDD);
        } catch (DateTimeParseException e) {
            return null;
        }
        List<Aviso> delDia = DatosLocales.avisosDelDia(DatosLocales.avisos(ahora), "esp".equals(zona) ? null : zona, fecha);
        int color = COLORES_NIVEL[Integer.parseInt(DatosLocales.nivelMaximo(delDia))];
        return png(color, color, 0, 0, 0);
    }

    /** Radar frame "<tab>/<yyyyMMddHHmm>": a rain echo that drifts with the frame time. */
    static byte[] imagenRadar(String pestana, String marca, ZonedDateTime ahora) {
        if (DatosLocales.fotogramas(pestana, ahora) == null) {
            return null;
        }
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(marca, RespuestasJson.MARCA);
        } catch (DateTimeParseException e) {
            return null;
        }
        int paso = (int) ((t.toLocalDate().toEpochDay() * 1440 + t.getHour() * 60 + t.getMinute()) / 10);
        int intensidad = DatosLocales.valor(pestana + marca, 0, 2);
        int[] ecos = {0x66BB6A, 0xFFEE58, 0xEF5350};
        return png(0xE8EEF2, ecos[intensidad], 8 + Math.floorMod(paso * 3, 48), 16 + Math.floorMod(paso, 32), 10);
    }

    /** A 64x64 PNG of colour fondo with a disc of colour eco at (x, y). */
    private static byte[] png(int fondo, int eco, int x, int y, int radio) {
        BufferedImage imagen = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 64; j++) {
                boolean enEco = (i - x) * (i - x) + (j - y) * (j - y) < radio * radio;
                imagen.setRGB(i, j, enEco ? eco : fondo);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(imagen, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
