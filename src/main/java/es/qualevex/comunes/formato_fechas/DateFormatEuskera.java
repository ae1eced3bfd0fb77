package es.qualevex.comunes.formato_fechas;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat with Basque month and day names, whatever locale data the platform has.
 */
public class DateFormatEuskera extends SimpleDateFormat {

    private static final String[] MESES = {"urtarrila", "otsaila", "martxoa", "apirila", "maiatza",
            "ekaina", "uztaila", "abuztua", "iraila", "urria", "azaroa", "abendua", ""};
    private static final String[] MESES_CORTOS = {"urt.", "ots.", "mar.", "api.", "mai.", "eka.",
            "uzt.", "abu.", "ira.", "urr.", "aza.", "abe.", ""};
    /**
     * Indexed by Calendar.DAY_OF_WEEK (1 = Sunday); index 0 is unused.
     */
    private static final String[] DIAS = {"", "igandea", "astelehena", "asteartea", "asteazkena",
            "osteguna", "ostirala", "larunbata"};
    private static final String[] DIAS_CORTOS = {"", "ig.", "al.", "ar.", "az.", "og.", "or.", "lr."};

    public DateFormatEuskera(String pattern, Locale loc) {
        super(pattern, loc);
        DateFormatSymbols simbolos = new DateFormatSymbols(loc);
        simbolos.setMonths(MESES);
        simbolos.setShortMonths(MESES_CORTOS);
        simbolos.setWeekdays(DIAS);
        simbolos.setShortWeekdays(DIAS_CORTOS);
        setDateFormatSymbols(simbolos);
    }
}
