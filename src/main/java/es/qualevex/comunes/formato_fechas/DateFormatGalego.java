package es.qualevex.comunes.formato_fechas;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat with Galician month and day names, whatever locale data the platform has.
 */
public class DateFormatGalego extends SimpleDateFormat {

    private static final String[] MESES = {"xaneiro", "febreiro", "marzo", "abril", "maio", "xuño",
            "xullo", "agosto", "setembro", "outubro", "novembro", "decembro", ""};
    private static final String[] MESES_CORTOS = {"xan.", "feb.", "mar.", "abr.", "maio", "xuño",
            "xul.", "ago.", "set.", "out.", "nov.", "dec.", ""};
    /**
     * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday); index 0 is unused.
     */
    private static final String[] DIAS = {"", "domingo", "luns", "martes", "mércores", "xoves",
            "venres", "sábado"};
    private static final String[] DIAS_CORTOS = {"", "dom.", "luns", "mar.", "mér.", "xov.", "ven.",
            "sáb."};

    public DateFormatGalego(String pattern, Locale loc) {
        super(pattern, loc);
        DateFormatSymbols simbolos = new DateFormatSymbols(loc);
        simbolos.setMonths(MESES);
        simbolos.setShortMonths(MESES_CORTOS);
        simbolos.setWeekdays(DIAS);
        simbolos.setShortWeekdays(DIAS_CORTOS);
        setDateFormatSymbols(simbolos);
    }
}
