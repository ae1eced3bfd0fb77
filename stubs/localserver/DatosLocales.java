// Local stand-in for the app's remote weather service: its data set (the ids and zones of src/main/sql/qualevex.sql) and the values it computes from an id and a date.
package localserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Places, the warnings in force around the current time, and deterministic daily weather. */
final class DatosLocales {

    static final ZoneId ZONA_HORARIA = ZoneId.systemDefault();

    /** Day tags and tab labels of the three warning days: today, tomorrow, the day after. */
    static final String[] DIAS_TAG = {"hoy", "mna", "pmna"};
    static final String[] DIAS_ETIQUETA = {"Hoy", "Mañana", "Pasado mañana"};

    static final String[] CIELOS = {"11", "12", "14", "16", "23", "26", "33", "51"};
    static final String[] NOMBRES_CIELO = {"Despejado", "Poco nuboso", "Nuboso", "Cubierto",
            "Intervalos nubosos con lluvia", "Cubierto con lluvia", "Nuboso con nieve", "Intervalos nubosos con tormenta"};
    static final String[] DIRECCIONES = {"N", "NE", "E", "SE", "S", "SO", "O", "NO", "C"};
    static final String[] NOMBRES_NIVEL = {"", "rojo", "naranja", "amarillo", "verde"};

    static final class Zona {
        final String id, nombre, provincia, ccaa;
        Zona(String id, String nombre, String provincia, String ccaa) {
            this.id = id; this.nombre = nombre; this.provincia = provincia; this.ccaa = ccaa;
        }
    }

    static final class Municipio {
        final String id, nombre, provincia, zona;
        final int altitud;
        Municipio(String id, String nombre, String provincia, String zona, int altitud) {
            this.id = id; this.nombre = nombre; this.provincia = provincia; this.zona = zona; this.altitud = altitud;
        }
    }

    static final class Playa {
        final String id, nombre;
        final Municipio municipio;
        Playa(String id, String nombre, String municipio) {
            this.id = id; this.nombre = nombre; this.municipio = MUNICIPIOS.get(municipio);
        }
    }

    /** One warning: zone, phenomenon code and name, level "1" red .. "3" yellow, epoch-second span. */
    static final class Aviso {
        final String zona, fenomeno, nombreFenomeno, nivel, detalle;
        final long inicio, fin;
        Aviso(String zona, String fenomeno, String nombreFenomeno, String nivel, ZonedDateTime inicio, ZonedDateTime fin, String detalle) {
            this.zona = zona; this.fenomeno = fenomeno; this.nombreFenomeno = nombreFenomeno; this.nivel = nivel;
            this.inicio = inicio.toEpochSecond(); this.fin = fin.toEpochSecond(); this.detalle = detalle;
        }
        boolean solapa(long desde, long hasta) {
            return inicio < hasta && fin > desde;
        }
    }

    /** Zones in the order of the warnings summary: community, province, zone. */
    static final Map<String, Zona> ZONAS = new LinkedHashMap<>();
    static final Map<String, Municipio> MUNICIPIOS = new LinkedHashMap<>();
    static final Map<String, Playa> PLAYAS = new LinkedHashMap<>();
    static final Map<String, String> MONTANAS = new LinkedHashMap<>();
    static final Map<String, String> RADARES = new LinkedHashMap<>();

    static {
        zona("770801", "Litoral de Barcelona", "Barcelona", "Cataluña");
        zona("770802", "Prelitoral de Barcelona", "Barcelona", "Cataluña");
        zona("722801", "Sierra de Madrid", "Madrid", "Comunidad de Madrid");
        zona("722802", "Metropolitana y Henares", "Madrid", "Comunidad de Madrid");
        zona("774601", "Litoral norte de Valencia", "Valencia", "Comunitat Valenciana");
        zona("774602", "Litoral sur de Valencia", "Valencia", "Comunitat Valenciana");
        municipio("id28079", "Madrid", "Madrid", "722802", 657);
        municipio("id28065", "Getafe", "Madrid", "722802", 623);
        municipio("id28006", "Alcobendas", "Madrid", "722802", 670);
        municipio("id28093", "Navacerrada", "Madrid", "722801", 1203);
        municipio("id46250", "València", "Valencia", "774601", 15);
        municipio("id46131", "Gandia", "Valencia", "774602", 22);
        municipio("id08019", "Barcelona", "Barcelona", "770801", 12);
        municipio("id08270", "Sitges", "Barcelona", "770801", 10);
        municipio("id08187", "Sabadell", "Barcelona", "770802", 190);
        playa("4625001", "Playa de la Malva-rosa", "id46250");
        playa("4625002", "Playa del Cabanyal", "id46250");
        playa("4613101", "Playa Nord de Gandia", "id46131");
        playa("0801901", "Platja de la Barceloneta", "id08019");
        playa("0827001", "Platja de Sant Sebastià", "id08270");
        MONTANAS.put("gre1", "Sierra de Guadarrama");
        MONTANAS.put("ibe1", "Sistema Ibérico");
        MONTANAS.put("pca1", "Pirineo catalán");
        RADARES.put("ma", "Madrid");
        RADARES.put("va", "Valencia");
        RADARES.put("ba", "Barcelona");
    }

    private static void zona(String id, String nombre, String provincia, String ccaa) {
        ZONAS.put(id, new Zona(id, nombre, provincia, ccaa));
    }

    private static void municipio(String id, String nombre, String provincia, String zona, int altitud) {
        MUNICIPIOS.put(id, new Municipio(id, nombre, provincia, zona, altitud));
    }

    private static void playa(String id, String nombre, String municipio) {
        PLAYAS.put(id, new Playa(id, nombre, municipio));
    }

    private DatosLocales() {
    }

    /** The warnings in force, placed around the current hour and tomorrow; the day after stays quiet. */
    static List<Aviso> avisos(ZonedDateTime ahora) {
        ZonedDateTime hora = ahora.truncatedTo(ChronoUnit.HOURS);
        LocalDate hoy = ahora.toLocalDate();
        List<Aviso> avisos = new ArrayList<>();
        avisos.add(new Aviso("722802", "vi", "vientos", "3", hora.minusHours(1), hora.plusHours(5), "Rachas máximas de 70 km/h"));
        avisos.add(new Aviso("722801", "ne", "nevadas", "2", hora, hora.plusHours(6), "Acumulación de nieve de 10 cm en 24 horas"));
        // starts 13 h after the current hour: within the app's default lead time (12 h) plus its
        // 1 h margin, so a notification run sets an alarm for it instead of notifying at once
        avisos.add(new Aviso("722802", "pr", "lluvias", "2", hora.plusHours(13), hora.plusHours(21), "Precipitación acumulada de 40 mm en 12 horas"));
        avisos.add(new Aviso("770801", "co", "fenómenos costeros", "3", a(hoy, 1, 6), a(hoy, 1, 18), "Olas de 3 a 4 metros"));
        avisos.add(new Aviso("774602", "to", "tormentas", "1", a(hoy, 1, 14), a(hoy, 1, 22), "Tormentas muy fuertes con granizo"));
        return avisos;
    }

    private static ZonedDateTime a(LocalDate hoy, int dias, int hora) {
        return hoy.plusDays(dias).atTime(hora, 0).atZone(ZONA_HORARIA);
    }

    /** The warnings of a zone (all zones when zona is null) overlapping [desde, hasta). */
    static List<Aviso> avisosEntre(List<Aviso> avisos, String zona, long desde, long hasta) {
        List<Aviso> lista = new ArrayList<>();
        for (Aviso aviso : avisos) {
            if ((zona == null || zona.equals(aviso.zona)) && aviso.solapa(desde, hasta)) {
                lista.add(aviso);
            }
        }
        return lista;
    }

    static List<Aviso> avisosDelDia(List<Aviso> avisos, String zona, LocalDate dia) {
        return avisosEntre(avisos, zona, dia.atStartOfDay(ZONA_HORARIA).toEpochSecond(),
                dia.plusDays(1).atStartOfDay(ZONA_HORARIA).toEpochSecond());
    }

    /** Highest level ("1" is the highest), or "4" (green) when there is none. */
    static String nivelMaximo(List<Aviso> avisos) {
        String nivel = "4";
        for (Aviso aviso : avisos) {
            if (aviso.nivel.compareTo(nivel) < 0) {
                nivel = aviso.nivel;
            }
        }
        return nivel;
    }

    /** "phenomenon-level;..." with each phenomenon once at its highest level, or "" when none. */
    static String codigos(List<Aviso> avisos) {
        Map<String, String> niveles = new LinkedHashMap<>();
        for (Aviso aviso : avisos) {
            String nivel = niveles.get(aviso.fenomeno);
            if (nivel == null || aviso.nivel.compareTo(nivel) < 0) {
                niveles.put(aviso.fenomeno, aviso.nivel);
            }
        }
        StringBuilder codigos = new StringBuilder();
        for (Map.Entry<String, String> nivel : niveles.entrySet()) {
            codigos.append(codigos.length() > 0 ? ";" : "").append(nivel.getKey()).append('-').append(nivel.getValue());
        }
        return codigos.toString();
    }

    /** A value in [min, max] that depends only on clave. */
    static int valor(String clave, int min, int max) {
        int h = clave.hashCode();
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return min + Math.floorMod(h, max - min + 1);
    }

    static boolean lluvioso(String cielo) {
        return "23".equals(cielo) || "26".equals(cielo) || "33".equals(cielo) || "51".equals(cielo);
    }

    /** One day's forecast of a place, from its id, its altitude and the date (with the season). */
    static final class Dia {
        final LocalDate fecha;
        final String cielo, direccion;
        final int tMin, tMax, viento, probPrecipitacion, humedadMin, humedadMax, uv;

        Dia(String id, int altitud, LocalDate fecha) {
            this.fecha = fecha;
            String clave = id + fecha;
            double estacion = Math.cos(2 * Math.PI * (fecha.getDayOfYear() - 200) / 365.25);
            double media = 15 + 8 * estacion - altitud * 0.0065;
            tMax = (int) Math.round(media + 6 + valor(clave + "tx", -3, 3));
            tMin = (int) Math.round(media - 5 + valor(clave + "tn", -3, 2));
            String c = CIELOS[valor(clave + "cielo", 0, CIELOS.length - 1)];
            if ("33".equals(c) && tMin > 2) {
                c = "26";
            }
            cielo = c;
            probPrecipitacion = 5 * (lluvioso(c) ? valor(clave + "pp", 8, 18) : "16".equals(c) ? valor(clave + "pp", 1, 6) : valor(clave + "pp", 0, 2));
            direccion = DIRECCIONES[valor(clave + "dv", 0, DIRECCIONES.length - 1)];
            viento = "C".equals(direccion) ? 0 : valor(clave + "vv", 5, 35);
            humedadMin = valor(clave + "hn", 30, 55) + (lluvioso(c) ? 15 : 0);
            humedadMax = Math.min(100, humedadMin + valor(clave + "hx", 20, 40));
            int indice = (int) Math.round(6 + 4 * estacion) - ("16".equals(c) || "26".equals(c) ? 3 : 0);
            uv = Math.max(1, Math.min(11, indice));
        }
    }

    /** Radar frames of a tab id ("r8" + radar id, "r8pb" 12 h, "r8pb24h" 24 h), oldest first; null when unknown. */
    static List<ZonedDateTime> fotogramas(String pestana, ZonedDateTime ahora) {
        int minutos;
        if ("r8pb".equals(pestana)) {
            minutos = 120;
        } else if ("r8pb24h".equals(pestana)) {
            minutos = 240;
        } else if (pestana != null && pestana.startsWith("r8") && RADARES.containsKey(pestana.substring(2))) {
            minutos = 10;
        } else {
            return null;
        }
        long ultimo = ahora.toEpochSecond() / 60;
        ultimo -= Math.floorMod(ultimo, minutos);
        List<ZonedDateTime> fotogramas = new ArrayList<>();
        for (int i = 5; i >= 0; i--) {
            fotogramas.add(Instant.ofEpochSecond((ultimo - (long) i * minutos) * 60).atZone(ZONA_HORARIA));
        }
        return fotogramas;
    }
}
