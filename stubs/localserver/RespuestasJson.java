// Local stand-in for the app's remote weather service: its JSON replies, shaped as the app's beans read them (see the protocol notes).
package localserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import localserver.DatosLocales.Aviso;
import localserver.DatosLocales.Dia;
import localserver.DatosLocales.Municipio;
import localserver.DatosLocales.Playa;
import localserver.DatosLocales.Zona;

/** Builds each reply as maps and lists of strings for Gson; null means the id is unknown. */
final class RespuestasJson {

    static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter MARCA = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM HH:mm");
    private static final DateTimeFormatter HH = DateTimeFormatter.ofPattern("HH");
    private static final DateTimeFormatter DIA_MES = DateTimeFormatter.ofPattern("dd/MM");
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private RespuestasJson() {
    }

    /** Municipality forecast: 7 daily rows of 17 strings, 48 hourly rows of 16 from the current hour. */
    static Map<String, Object> prediccion(String id, ZonedDateTime ahora) {
        Municipio m = DatosLocales.MUNICIPIOS.get(id);
        if (m == null) {
            return null;
        }
        List<Aviso> avisos = DatosLocales.avisos(ahora);
        List<List<String>> dias = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            Dia dia = new Dia(m.id, m.altitud, ahora.toLocalDate().plusDays(d));
            List<Aviso> delDia = DatosLocales.avisosDelDia(avisos, m.zona, dia.fecha);
            dias.add(fila(dia.fecha.format(AAAAMMDD), "", dia.cielo, dia.tMin, dia.tMax,
                    dia.tMin - dia.viento / 10, dia.tMax + (dia.tMax >= 27 ? 2 : 0), dia.direccion, dia.viento, "", "",
                    dia.humedadMin, dia.humedadMax, dia.probPrecipitacion, dia.uv,
                    d < 3 ? DatosLocales.nivelMaximo(delDia) : "", DatosLocales.codigos(delDia)));
        }
        List<List<String>> horas = new ArrayList<>();
        ZonedDateTime hora = ahora.truncatedTo(ChronoUnit.HOURS);
        for (int h = 0; h < 48; h++, hora = hora.plusHours(1)) {
            horas.add(filaHora(m, hora, avisos));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.id);
        r.put("nombre", m.nombre);
        r.put("provincia", m.provincia);
        r.put("zona_avisos", m.zona);
        r.put("arrPrediccionHoras", horas);
        r.put("arrPrediccionDias", dias);
        return r;
    }

    private static List<String> filaHora(Municipio m, ZonedDateTime hora, List<Aviso> avisos) {
        Dia dia = new Dia(m.id, m.altitud, hora.toLocalDate());
        String clave = m.id + hora.format(MARCA);
        // 0 at 05:00 (coldest), 1 at 17:00 (warmest)
        double curva = (1 - Math.cos(2 * Math.PI * (hora.getHour() - 5) / 24)) / 2;
        int t = (int) Math.round(dia.tMin + (dia.tMax - dia.tMin) * curva);
        boolean llueve = DatosLocales.lluvioso(dia.cielo) && DatosLocales.valor(clave + "ll", 0, 99) < dia.probPrecipitacion;
        String cielo = DatosLocales.lluvioso(dia.cielo) && !llueve ? "14" : dia.cielo;
        int decimas = DatosLocales.valor(clave + "mm", 0, 30);
        String precipitacion = !llueve ? "0" : decimas == 0 ? "IP" : String.format(Locale.ROOT, "%.1f", decimas / 10.0);
        int viento = dia.viento == 0 ? 0 : Math.max(1, dia.viento + DatosLocales.valor(clave + "vv", -6, 6));
        int humedad = (int) Math.round(dia.humedadMax - (dia.humedadMax - dia.humedadMin) * curva);
        long desde = hora.toEpochSecond();
        List<Aviso> enHora = DatosLocales.avisosEntre(avisos, m.zona, desde, desde + 3600);
        return fila(hora.format(AAAAMMDD), hora.format(HH), cielo, t, t - viento / 10, dia.direccion, viento,
                Math.round(viento * 1.5f), precipitacion, "", humedad, "", "", "",
                DatosLocales.nivelMaximo(enHora), DatosLocales.codigos(enHora));
    }

    /** Warnings: the national summary for the id "avisos", else one zone's detail. */
    static Map<String, Object> avisos(String id, ZonedDateTime ahora) {
        List<Aviso> avisos = DatosLocales.avisos(ahora);
        LocalDate hoy = ahora.toLocalDate();
        Map<String, Object> r = new LinkedHashMap<>();
        List<List<String>> maximos = new ArrayList<>();
        if ("avisos".equals(id)) {
            r.put("id", id);
            String[] claves = {"arrAvisosHoy", "arrAvisosMna", "arrAvisosPmna"};
            for (int d = 0; d < 3; d++) {
                LocalDate fecha = hoy.plusDays(d);
                List<List<String>> filas = new ArrayList<>();
                for (Zona z : DatosLocales.ZONAS.values()) {
                    List<Aviso> delDia = DatosLocales.avisosDelDia(avisos, z.id, fecha);
                    if (!delDia.isEmpty()) {
                        filas.add(fila(fecha.format(AAAAMMDD), DatosLocales.DIAS_TAG[d], z.id, z.nombre, z.provincia, z.ccaa, DatosLocales.codigos(delDia)));
                    }
                }
                if (filas.isEmpty()) {
                    filas.add(fila(fecha.format(AAAAMMDD), DatosLocales.DIAS_TAG[d], "ND", "", "", "", ""));
                }
                r.put(claves[d], filas);
                maximos.add(fila(DatosLocales.DIAS_TAG[d], DatosLocales.DIAS_ETIQUETA[d],
                        DatosLocales.nivelMaximo(DatosLocales.avisosDelDia(avisos, null, fecha)), "/avisos/esp_" + fecha.format(AAAAMMDD)));
            }
            r.put("arrAvisoMaximoDia", maximos);
            return r;
        }
        Zona z = DatosLocales.ZONAS.get(id);
        if (z == null) {
            return null;
        }
        r.put("id", z.id);
        r.put("nombre", z.nombre);
        r.put("provincia", z.provincia);
        List<List<List<String>>> amarillos = new ArrayList<>();
        List<List<List<String>>> naranRojos = new ArrayList<>();
        for (int d = 0; d < 3; d++) {
            LocalDate fecha = hoy.plusDays(d);
            List<Aviso> delDia = DatosLocales.avisosDelDia(avisos, z.id, fecha);
            List<List<String>> amarillosDia = new ArrayList<>();
            List<List<String>> naranRojosDia = new ArrayList<>();
            for (Aviso a : delDia) {
                String inicio = texto(a.inicio, DIA_HORA);
                String fin = texto(a.fin, DIA_HORA);
                if ("3".equals(a.nivel)) {
                    amarillosDia.add(fila(a.nivel, a.fenomeno, z.nombre, inicio, fin, "40%-70%", "", a.detalle, a.inicio, a.fin));
                } else {
                    naranRojosDia.add(fila("PREV", a.nivel, a.fenomeno, z.nombre, inicio, fin, "70%-100%", "", a.detalle, a.inicio, a.fin));
                }
            }
            amarillos.add(amarillosDia);
            naranRojos.add(naranRojosDia);
            maximos.add(fila(DatosLocales.DIAS_TAG[d], DatosLocales.DIAS_ETIQUETA[d], DatosLocales.nivelMaximo(delDia),
                    "/avisos/" + z.id + "_" + fecha.format(AAAAMMDD)));
        }
        r.put("arrAvisoMaximoDia", maximos);
        r.put("arrAvisoAmarillos", amarillos);
        r.put("arrAvisoNaranRojos", naranRojos);
        r.put("arrAvisosHorarioszonaAvisos", horarios(avisos, z.id, hoy));
        return r;
    }

    /**
     * Hourly levels from today 00:00 to the end of the day after tomorrow: list 0 for the zone,
     * then one list per phenomenon headed by its code; rows [day, "HH", level].
     */
    private static List<List<List<String>>> horarios(List<Aviso> avisos, String zona, LocalDate hoy) {
        ZonedDateTime hora = hoy.atStartOfDay(DatosLocales.ZONA_HORARIA);
        List<Aviso> deZona = DatosLocales.avisosEntre(avisos, zona, hora.toEpochSecond(),
                hoy.plusDays(3).atStartOfDay(DatosLocales.ZONA_HORARIA).toEpochSecond());
        Set<String> fenomenos = new LinkedHashSet<>();
        for (Aviso a : deZona) {
            fenomenos.add(a.fenomeno);
        }
        List<List<List<String>>> horarios = new ArrayList<>();
        horarios.add(new ArrayList<>());
        for (String fenomeno : fenomenos) {
            List<List<String>> lista = new ArrayList<>();
            lista.add(fila(fenomeno));
            horarios.add(lista);
        }
        for (; hora.toLocalDate().isBefore(hoy.plusDays(3)); hora = hora.plusHours(1)) {
            long desde = hora.toEpochSecond();
            List<Aviso> enHora = DatosLocales.avisosEntre(deZona, null, desde, desde + 3600);
            String dia = hora.format(DIA_MES);
            horarios.get(0).add(fila(dia, hora.format(HH), DatosLocales.nivelMaximo(enHora)));
            int i = 1;
            for (String fenomeno : fenomenos) {
                List<Aviso> delFenomeno = new ArrayList<>();
                for (Aviso a : enHora) {
                    if (a.fenomeno.equals(fenomeno)) {
                        delFenomeno.add(a);
                    }
                }
                horarios.get(i++).add(fila(dia, hora.format(HH), DatosLocales.nivelMaximo(delFenomeno)));
            }
        }
        return horarios;
    }

    /** Beach forecast: 3 day rows of 11 strings and today's tides. */
    static Map<String, Object> playa(String id, ZonedDateTime ahora) {
        Playa p = DatosLocales.PLAYAS.get(id);
        if (p == null) {
            return null;
        }
        Municipio m = p.municipio;
        List<Aviso> avisos = DatosLocales.avisos(ahora);
        LocalDate hoy = ahora.toLocalDate();
        List<List<String>> dias = new ArrayList<>();
        for (int d = 0; d < 3; d++) {
            Dia dia = new Dia(m.id, m.altitud, hoy.plusDays(d));
            boolean costeros = DatosLocales.codigos(DatosLocales.avisosDelDia(avisos, m.zona, dia.fecha)).contains("co-");
            String manana = DatosLocales.valor(p.id + dia.fecha, 0, 1) == 0 ? "12" : dia.cielo;
            int maxima = dia.tMax - 1;
            int agua = (int) Math.round(19.5 + 6 * Math.cos(2 * Math.PI * (dia.fecha.getDayOfYear() - 225) / 365.25));
            dias.add(fila(DatosLocales.DIAS_ETIQUETA[d], manana, viento(dia.viento - 5), oleaje(dia.viento - 5, costeros),
                    dia.cielo, viento(dia.viento), oleaje(dia.viento, costeros), maxima, sensacion(maxima), agua, dia.uv));
        }
        // semidiurnal tide: 745 min between high tides, about 50 min later each day
        int pleamar = Math.floorMod((int) (hoy.toEpochDay() * 50) + DatosLocales.valor(p.id, 0, 744), 745);
        int bajamar = (pleamar + 372) % 745;
        List<List<String>> mareas = new ArrayList<>();
        mareas.add(fila(hoy.format(FECHA), horaMinuto(pleamar), horaMinuto(pleamar + 745), horaMinuto(bajamar), horaMinuto(bajamar + 745)));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", p.id);
        r.put("nombre", p.nombre);
        r.put("provincia", m.provincia);
        r.put("zona_avisos", m.zona);
        r.put("arrPrediccion", dias);
        r.put("arrayDatosMareas", mareas);
        return r;
    }

    static String viento(int kmh) {
        return kmh < 12 ? "Flojo" : kmh < 25 ? "Moderado" : "Fuerte";
    }

    private static String oleaje(int kmh, boolean costeros) {
        return costeros || kmh >= 22 ? "Fuerte" : kmh < 10 ? "Débil" : "Moderado";
    }

    private static String sensacion(int grados) {
        return grados >= 32 ? "Muy calurosa" : grados >= 27 ? "Calurosa" : grados >= 22 ? "Agradable"
                : grados >= 17 ? "Suave" : grados >= 12 ? "Fresca" : "Fría";
    }

    private static String horaMinuto(int minutos) {
        return minutos >= 1440 ? "-" : String.format(Locale.ROOT, "%02d:%02d", minutos / 60, minutos % 60);
    }

    /** Radar frames of a tab id: image paths under url_web and their labels. */
    static Map<String, Object> radar(String pestana, ZonedDateTime ahora) {
        List<ZonedDateTime> fotogramas = DatosLocales.fotogramas(pestana, ahora);
        if (fotogramas == null) {
            return null;
        }
        List<String> imagenes = new ArrayList<>();
        List<String> fechas = new ArrayList<>();
        for (ZonedDateTime t : fotogramas) {
            imagenes.add("/radar/" + pestana + "/" + t.format(MARCA) + ".png");
            fechas.add(t.format(DIA_HORA));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("imagenes", imagenes);
        r.put("fechas", fechas);
        return r;
    }

    /** Special alerts: an "aviso" while an orange or red warning is in today's list, always a "nota". */
    static Map<String, Object> alertas(ZonedDateTime ahora) {
        List<Aviso> hoy = DatosLocales.avisosDelDia(DatosLocales.avisos(ahora), null, ahora.toLocalDate());
        String fecha = ahora.format(AAAAMMDD);
        Aviso grave = null;
        Set<String> zonas = new LinkedHashSet<>();
        for (Aviso a : hoy) {
            zonas.add(a.zona);
            if (!"3".equals(a.nivel) && (grave == null || a.nivel.compareTo(grave.nivel) < 0)) {
                grave = a;
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (grave != null) {
            r.put("aviso", alerta("Aviso " + DatosLocales.NOMBRES_NIVEL[Integer.parseInt(grave.nivel)] + " por "
                    + grave.nombreFenomeno + " en " + DatosLocales.ZONAS.get(grave.zona).nombre,
                    "/avisos?l=" + grave.zona, grave.zona + "-" + grave.fenomeno + "-" + fecha, "aviso"));
        }
        r.put("nota", alerta(zonas.isEmpty() ? "Hoy no hay avisos meteorológicos"
                : "Hoy hay avisos meteorológicos en " + zonas.size() + (zonas.size() == 1 ? " zona" : " zonas"),
                "/avisos", "nota-" + fecha, "nota"));
        return r;
    }

    private static Map<String, String> alerta(String desc, String url, String id, String tipo) {
        Map<String, String> alerta = new LinkedHashMap<>();
        alerta.put("desc", desc);
        alerta.put("url", url);
        alerta.put("id", id);
        alerta.put("tipo", tipo);
        return alerta;
    }

    static String texto(long epochSegundos, DateTimeFormatter formato) {
        return Instant.ofEpochSecond(epochSegundos).atZone(DatosLocales.ZONA_HORARIA).format(formato);
    }

    private static List<String> fila(Object... valores) {
        List<String> fila = new ArrayList<>();
        for (Object valor : valores) {
            fila.add(String.valueOf(valor));
        }
        return fila;
    }
}
