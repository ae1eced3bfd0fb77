package es.qualevex.comunes;

import android.annotation.SuppressLint;
import android.util.Log;

import es.qualevex.comunes.formato_fechas.DateFormatEuskera;
import es.qualevex.comunes.formato_fechas.DateFormatGalego;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @name GestionFechas
 * @description Contiene metodos para gestionar fechas
 * 
 */
public class GestionFechas {
	
	/**
	 * Month-name lists cached per language code. The cache holds its own list; callers get a copy
	 * from meses().
	 */
	private static Map<String, List<String>> lista_meses = new ConcurrentHashMap<String, List<String>>();

	/**
	 * Pool of SimpleDateFormat instances, keyed first by language and then by pattern. A
	 * SimpleDateFormat cannot be shared between threads, so each caller borrows one with
	 * getSimpleDateFormat() and hands it back with returnSimpleDateFormat() using the same pattern
	 * and locale.
	 */
	private static Map<String, Map<String, ConcurrentLinkedQueue<SimpleDateFormat>>> simpleDateFormatCache = new ConcurrentHashMap<String, Map<String, ConcurrentLinkedQueue<SimpleDateFormat>>>();

	// Fechas de los equinoccios y solsticios, calculadas una sola vez
	private static Calendar fecha_juliano_primavera = null;
	private static Calendar fecha_juliano_verano = null;
	private static Calendar fecha_juliano_otono = null;
	private static Calendar fecha_juliano_invierno = null;
	
	/** Formatea una fecha, sinonimo de formateaFecha(Date, null, null) 
	 * @param fecha
	 * */
	public static String formateaFecha( Calendar fecha ) {
		return formateaFecha( fecha.getTime(), null, null );
	}
	/** Formatea una fecha, sinonimo de formateaFecha(Date, patron, null) 
	 * @param fecha
	 * @param patron
	 */
	public static String formateaFecha( Calendar fecha, String patron ) {
		return formateaFecha( fecha.getTime(), patron, null );
	}
	/** Formatea una fecha
	 * @param fecha Fecha a formatear
	 * @param patron Patron segun el cual se devolvera el string con la fecha formateada
	 * @param loc Localizacion
	 */
	public static String formateaFecha( Calendar fecha, String patron, Locale loc ) {
		return formateaFecha( fecha.getTime(), patron, loc );
	}
	/** Formatea una fecha, sinonimo de formateaFecha(Date, null, null) 
	 * @param fecha
	 */
	public static String formateaFecha( Date fecha ) {
		return formateaFecha( fecha, null, null );
	}
	/** Formatea una fecha, sinonimo de formateaFecha(Date, patron, null) 
	 * @param fecha
	 * @param patron
	 */
	public static String formateaFecha( Date fecha, String patron ) {
		return formateaFecha( fecha, patron, null );
	}
	/** Formatea una fecha
	 * @param fecha Fecha tipo Date a formatear
	 * @param patron Patron segun el cual se devolvera el string con la fecha formateada (por defecto dd/MM/yyyy)
	 * @param loc Localizacion
	 */
	public static String formateaFecha( Date fecha, String patron, Locale loc ) {

		String strfecha = null;

		// A null pattern means dd/MM/yyyy. The slashes are quoted so they stay literal in any
		// locale.
		if ( patron == null )
			patron = "dd'/'MM'/'yyyy";
		// The formatter is borrowed from the pool and must be returned with the same pattern and
		// locale, or it lands in a different queue.
		SimpleDateFormat sdf = getSimpleDateFormat( patron, loc );
		strfecha = sdf.format( fecha );
		returnSimpleDateFormat( patron, loc, sdf );
		return strfecha;
	}
	
	/** Obtiene el patron de fecha adecuado para el idioma indicado 
	 * 
	 * @param lang Idioma para el que se obtiene el patron
	 * @param with_hh Incluye la hora en el patron
	 * 
	 * @return Cadena a usar como formato de fecha
	 * 
	 */
	public static String patternFechaLocale( String lang, boolean with_hh ) {
		return patternFechaLocale(lang,with_hh,true);
	}
	
	/** Obtiene el patron de fecha adecuado para el idioma indicado 
	 * 
	 * @param lang: Idioma para el que se obtiene el patron
	 * @param with_hh: Incluye la hora en el patron
	 * @param with_mm: Incluye los minutos en el patron
	 * 
	 * @return Cadena a usar como formato de fecha
	 * 
	 */
	public static String patternFechaLocale( String lang, boolean with_hh, boolean with_mm) {
		String pattern;

		// This Spanish long form applies to every language not matched below, including "es" and
		// unknown codes.
		if (with_hh)
			if (with_mm)
				pattern = "EEEE, dd MMMM yyyy 'a las' HH:mm";
			else
				pattern = "EEEE, dd MMMM yyyy 'a las' HH";
		else
			pattern = "EEEE, dd MMMM yyyy";

		// With no language, a plain numeric date is used, with the hour (and optionally minutes)
		// appended.
		if ( lang == null ) {
			if ( with_hh )
				if ( with_mm )
					pattern = "dd'/'MM'/'yyyy HH:mm";
				else
					pattern = "dd'/'MM'/'yyyy HH";
			else
				pattern = "dd'/'MM'/'yyyy";
		} else if ( "gl".equals( lang ) ) {
			if ( with_hh ) {
				// The double space before the year is part of the pattern and appears in the
				// output.
				if ( with_mm ) pattern = "EEEE, d MMMM  yyyy HH:mm";
				else pattern = "EEEE, d MMMM  yyyy HH";}
			else pattern = "EEEE, d MMMM  yyyy";
		} else if ( "ca".equals( lang ) || "va".equals( lang ) ) {
			if ( with_hh ){
				if ( with_mm ) pattern = "EEEE, d MMMM  yyyy HH:mm";
				else pattern = "EEEE, d MMMM  yyyy HH";}
			else pattern = "EEEE, d MMMM  yyyy";
		} else if ("eu".equals(lang)){
			if ( with_hh ){
				// Basque puts the year first, with the 'ko' suffix. The hour is introduced by the
				// literal 'ordua':.
				if ( with_mm ) pattern = "EEEE, yyyy'ko' MMMM dd, 'ordua': HH:mm";
				else pattern = "EEEE, yyyy'ko' MMMM dd, 'ordua': HH";
			}
			else pattern = "EEEE, yyyy'ko' MMMM dd";
		} else if ("en".equals(lang)){
			if ( with_hh ){
				if ( with_mm ) pattern = "EEEE, d MMMM  yyyy HH:mm";
				else pattern = "EEEE, d MMMM  yyyy HH";
			}
			else pattern = "EEEE, d MMMM  yyyy";
		} else if ("fr".equals(lang)){
			if ( with_hh ){
				if ( with_mm ) pattern = "EEEE, d MMMM  yyyy HH:mm";
				else pattern = "EEEE, d MMMM  yyyy HH";
			}
			else pattern = "EEEE, d MMMM  yyyy";
		}
		return pattern;
	}

	/**
	 * Parsea una fecha a Calendar segun el calendario Gregoriano y en UTC segun
	 * el patron dado
	 * 
	 * @param strfecha Cadena de texto a parsear en formato fecha
	 * @param patron Patron de 'strfecha' segun el cual se pasara de texto a fecha
	 * 
	 */
	public static GregorianCalendar parseaFechaCalUTC( String strfecha, String patron )
	throws ParseException {

		// A new formatter is created for each call instead of using the pool. It uses the default
		// locale and is lenient, unlike the pooled ones.
		SimpleDateFormat sdf = new SimpleDateFormat( patron );
		sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		Date fecha = sdf.parse( strfecha );
		// The result stays in UTC. The caller must convert it before showing local time.
		Calendar date = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
		date.setTimeInMillis( fecha.getTime() );

		return (GregorianCalendar) date;
	}

	/** Parsea un string a Calendar segun el patron dd/MM/yyyy y el Locale por defecto
	 * 
	 * @param strfecha: String a parsear a fecha
	 * 
	 * @see parseaFechaCal( String strfecha, String patron, Locale loc) 
	 */
	public static Calendar parseaFechaCal( String strfecha ) throws ParseException {
		return parseaFechaCal( strfecha, null, null );		
	}
	/** Parsea un string a Calendar segun el patron dado y el Locale por defecto
	 * @param strfecha String a convertir a fecha
	 * @param patron Patron de 'strfecha' segun el cual se pasara de texto a fecha
	 * 
	 * @see parseaFechaCal( String strfecha, String patron, Locale loc)
	 */
	public static Calendar parseaFechaCal( String strfecha, String patron ) throws ParseException {
		return parseaFechaCal( strfecha, patron, null );
	}
	/** Parsea un string a un objeto Calendar segun patron de fecha
	 * 
	 * @param strfecha: String a parsear a fecha
	 * @param patron: Patron de 'strfecha' segun el cual se pasara de texto a fecha
	 * @param loc: Locale de la fecha. Por defecto, el del sistema
	 * 
	 * @return Objeto Calendar con la fecha parseada
	 * 
	 * @throws ParseException: Si no se ha podido parsear la fecha
	 */

	public static Calendar parseaFechaCal( String strfecha,
			String patron, Locale loc )
	throws ParseException {

		// The parsed instant is placed in a Calendar with the default time zone and locale.
		Calendar date = Calendar.getInstance();
		date.setTime( parseaFecha( strfecha, patron, loc ) );

		return date;
	}
	/** Parsea un string a un objeto Date segun el patron dd/MM/yyyy
	 *
	 * @param strfecha: String a parsear a fecha
	 */
	public static Date parseaFecha( String strfecha )
	throws ParseException {
		return parseaFecha(strfecha,null,null);
	}

	/** Parsea un string a un objeto Date segun patron de fecha
	 *
	 * @param strfecha: String a parsear a fecha
	 * @param patron: Patron de 'strfecha' segun el cual se pasara de texto a fecha
	 *
	 * @return Un objeto Date con la fecha equivalente a la cadena 'strfecha'
	 *
	 * @throws ParseException: Si no se ha podido parsear la fecha
	 * 
	 * @see parseaFecha( String strfecha )
	 */
	public static Date parseaFecha( String strfecha,
			String patron)
	throws ParseException {
		return parseaFecha(strfecha,patron,null);		
	}
	/** Parsea un string a un objeto Date segun patron de fecha
	 *
	 * @param strfecha: String a parsear a fecha
	 * @param patron: Patron de 'strfecha' segun el cual se pasara de texto a fecha. Por defecto dd/MM/yyyy
	 * @param lc: Locale de la fecha. Por defecto, el del sistema
	 *
	 * @return Un objeto Date con la fecha equivalente a la cadena 'strfecha'
	 *
	 * @throws ParseException: Si no se ha podido parsear la fecha
	 * 
	 */
	public static Date parseaFecha( String strfecha,
			String patron,
			Locale lc )
	throws ParseException {

		// The ParsePosition form of parse() does not throw. Failure is detected below from a null
		// result or from the error index.
		ParsePosition p = new ParsePosition( 0 );

		if ( patron == null )
			patron = "dd'/'MM'/'yyyy";
		// A null string becomes "", so the caller gets a ParseException instead of a
		// NullPointerException.
		if ( strfecha == null )
			strfecha = "";
		SimpleDateFormat simpleDateFormat = getSimpleDateFormat( patron, lc );
		Date fecha = simpleDateFormat.parse( strfecha, p );
		// Trailing text after a valid date is not an error here. Only a failure to parse the start
		// of the string is.
		if ( fecha == null || p.getErrorIndex() != -1 ) {
			String mensaje = "Error al parsear la fecha " + strfecha + ", C\u00f3digo de error: " + p.getIndex();
			throw new ParseException( mensaje, p.getErrorIndex() );
		}
		returnSimpleDateFormat( patron, lc, simpleDateFormat );
		
		return fecha;
	}
	
	/** Parsea y vuelve a formatear una fecha con el patron dd/MM/yyyy
	 * 
	 * @param fecha_str: Fecha en formato String
	 * 
	 * @return La fecha con el mismo formato, es decir que no modifica el formato
	 * 
	 */
	public static String conversionStringFecha(String fecha_str) throws ParseException{
		// Round-trips through dd/MM/yyyy. For example, "1/2/2024" comes back as "01/02/2024".
		return formateaFecha(parseaFecha(fecha_str),null);
	}
	/**
	 * Obtiene el estilo de la estacion del a\u00f1o en la que se encuentra la fecha dada
	 *
	 * @param fecha_hoy: Fecha a comprobar
	 * 
	 * @return El estilo correspondiente segun la fecha en la que estamos
	 */
	public static String estilosCSS_GestionCambioEstacional(Calendar fecha_hoy) {
	try{
	// Las fechas de cambio de estacion se calculan con el a\u00f1o de la fecha dada
	int anyo = fecha_hoy.get( Calendar.YEAR );
		// The four season boundaries are computed on the first call and again whenever fecha_hoy
		// falls in another year than the one they were computed for.
		if (fecha_juliano_primavera == null || fecha_juliano_primavera.get( Calendar.YEAR ) != anyo) {
			double juliano_primavera = equinAnyoPrimavera( anyo );
			// Spring and winter add 1 hour to the converted instant; summer and autumn add 2.
			fecha_juliano_primavera = fromJulianSynchonized( 1, juliano_primavera );
			Log.d( "GestionCambioEstacional", "primavera: " + formateaFecha( fecha_juliano_primavera, "dd'/'MM'/'yyyy HH:mm:ss" ) );
		}
		if (fecha_juliano_verano == null || fecha_juliano_verano.get( Calendar.YEAR ) != anyo) {
			double juliano_verano = equinAnyoVerano( anyo );
			fecha_juliano_verano = fromJulianSynchonized( 2, juliano_verano );
			Log.d( "GestionCambioEstacional", "verano: " + formateaFecha( fecha_juliano_verano, "dd'/'MM'/'yyyy HH:mm:ss" ) );
		}
		if (fecha_juliano_otono == null || fecha_juliano_otono.get( Calendar.YEAR ) != anyo) {
			double juliano_otono = equinAnyoOtono( anyo );
			fecha_juliano_otono = fromJulianSynchonized( 2, juliano_otono );
			Log.d( "GestionCambioEstacional", "otono: " + formateaFecha( fecha_juliano_otono, "dd'/'MM'/'yyyy HH:mm:ss" ) );
		}
		if (fecha_juliano_invierno == null || fecha_juliano_invierno.get( Calendar.YEAR ) != anyo) {
			double juliano_invierno = equinAnyoInvierno( anyo );
			fecha_juliano_invierno = fromJulianSynchonized( 1, juliano_invierno );
			Log.d( "GestionCambioEstacional", "invierno: " + formateaFecha( fecha_juliano_invierno, "dd'/'MM'/'yyyy HH:mm:ss" ) );
		}

		// Each season includes its start instant and excludes the next one. Dates before the
		// spring boundary, or on or after the winter one, fall through to "invierno".
		if (!fecha_hoy.before( fecha_juliano_primavera ) && fecha_hoy.before( fecha_juliano_verano )) {
			// la fecha esta en primavera
			return "primavera";
		} else if (!fecha_hoy.before( fecha_juliano_verano ) && fecha_hoy.before( fecha_juliano_otono )) {
			// la fecha esta en verano
			return "verano";
		} else if (!fecha_hoy.before( fecha_juliano_otono ) && fecha_hoy.before( fecha_juliano_invierno )) {
			// la fecha esta en oto\u00f1o
			return "otono";
		} else {
			// en cualquier otro caso se utiliza el invierno
			return "invierno";
		}
	}catch(RuntimeException re){
		// Any runtime failure while computing or comparing yields "primavera".
		Log.e("Error estilo estacion", re.getMessage());
		return "primavera";
	}
	
	}

	/**
	 * Convierte de forma sincronizada una fecha juliana a Calendar y le suma las horas indicadas
	 *
	 * @param horas: Incremento de fecha en horas que hay que asignar al calendar
	 * @param juliano: Juliano a partir del cual se generara el calendario
	 *
	 * @return La fecha convertida de formato Juliano
	 */
	private static synchronized Calendar fromJulianSynchonized( int horas, double juliano ) {
		Calendar fecha = fromJulian( juliano );
		fecha.add( Calendar.HOUR_OF_DAY, horas );
		return fecha;
	}
	/**
	 * Devuelve la fecha en que se produce el equinoccio de primavera
	 * 
	 * @param anyo: A\u00f1o para el que se calcula
	 * @return La fecha del equinoccio de primavera del a\u00f1o dado,
	 * 	expresada en Juliano por lo que requerira ser transformada a calendar
	 * */
	public static double equinAnyoPrimavera( long anyo ) {
		// yv is the number of millennia from 2000. For 2024, yv = 0.024 and t ≈ 2451623.80984 +
		// 365242.37404 × 0.024 ≈ 2460389.63 (a Julian Day number).
		double yv = ( (double) anyo - 2000 ) / 1000;
		double t = 2451623.80984
		+ ( 365242.37404 * yv )
		+ ( 0.05169 * Math.pow( yv, 2 ) )
		- ( 0.00411 * Math.pow( yv, 3 ) )
		- ( 0.00057 * Math.pow( yv, 4 ) );
		return t;
	}

	/**
	 * Devuelve la fecha en que se produce el solsticio de verano
	 * 
	 * @param anyo: A\u00f1o para el que se calcula
	 * @return La fecha del solsticio de verano del a\u00f1o dado,
	 *  expresada en Juliano por lo que requerira ser transformada a calendar
	 * */
	public static double equinAnyoVerano( long anyo ) {
		// Same polynomial in millennia from 2000 as equinAnyoPrimavera, with the June-solstice
		// coefficients.
		double yv = ( (double) anyo - 2000 ) / 1000;
		double t = 2451716.56767
		+ ( 365241.62603 * yv )
		+ ( 0.00325 * Math.pow( yv, 2 ) )
		+ ( 0.00888 * Math.pow( yv, 3 ) )
		- ( 0.00030 * Math.pow( yv, 4 ) );
		return t;
	}

	/**
	 * Devuelve la fecha en que se produce el equinoccio de oto\u00f1o
	 * 
	 * @param anyo: A\u00f1o para el que se calcula
	 * @return La fecha del equinoccio de oto\u00f1o del a\u00f1o dado,
	 *  expresada en Juliano por lo que requerira ser transformada a calendar
	 * */
	public static double equinAnyoOtono( long anyo ) {
		// Same polynomial in millennia from 2000, with the September-equinox coefficients.
		double yv = ( (double) anyo - 2000 ) / 1000;
		double t = 2451810.21715
		+ ( 365242.01767 * yv )
		- ( 0.11575 * Math.pow( yv, 2 ) )
		+ ( 0.00337 * Math.pow( yv, 3 ) )
		+ ( 0.00078 * Math.pow( yv, 4 ) );
		return t;
	}

	/**
	 * Devuelve la fecha en que se produce el solsticio de invierno
	 * 
	 * @param anyo: A\u00f1o para el que se calcula
	 * @return La fecha del solsticio de invierno del a\u00f1o dado,
	 *  expresada en Juliano por lo que requerira ser transformada a calendar
	 * */
	public static double equinAnyoInvierno( long anyo ) {
		// Same polynomial in millennia from 2000, with the December-solstice coefficients.
		double yv = ( (double) anyo - 2000 ) / 1000;
		double t = 2451900.05952
		+ ( 365242.74049 * yv )
		- ( 0.06223 * Math.pow( yv, 2 ) )
		- ( 0.00823 * Math.pow( yv, 3 ) )
		+ ( 0.00032 * Math.pow( yv, 4 ) );
		return t;
	}

	/**
	 * Convierte fecha de formato Juliano a formato Calendario
	 *
	 * @param juliano: Dato numerico con fecha en formato Juliano
	 *
	 * @return La fecha convertida, en la zona horaria por defecto
	 * */
	public static Calendar fromJulian( double juliano ) {
		long a, b, n, i, j, k, day, month, year, z;
		double f, dhour;

		// Julian Days start at noon, so 0.5 is added to move the day boundary to midnight. z is
		// the day number and f the fraction of the day. For example, 2460389.63 gives z = 2460390
		// and f ≈ 0.13, about 03:07.
		z = (long) ( juliano + 0.5 );
		f = ( juliano + 0.5 ) - z;

		// Hasta el 15/10/1582 se usa el calendario juliano
		if ( z <= 2299160 ) {
			a = z + 68607;
			b = 146100;
		} else {
			a = z + 68569;
			b = 146097;
		}

		// Integer-division chain that turns a day number into day, month and year. All of it
		// relies on truncating long division.
		n = ( a * 4 ) / b;
		a = a - ( b * n + 3 ) / 4;
		i = ( ( a + 1 ) * 4000 ) / 1461001;
		a = a - ( 1461 * i ) / 4 + 31;
		j = ( a * 80 ) / 2447;
		day = a - ( 2447 * j ) / 80;
		k = j / 11;
		month = j + 2 - 12 * k;
		year = ( n - 49 ) * 100 + i + k;

		// There is no year 0, so years at or before it shift down by one.
		if ( year <= 0 )
			year -= 1;

		// Hours, minutes and seconds are taken in turn from the day fraction. Each step keeps the
		// remainder and truncates.
		dhour = 24 * f;
		int hour = (int) dhour;
		dhour -= hour;
		dhour *= 60;
		int minutes = (int) dhour;
		dhour -= minutes;
		dhour *= 60;
		int seconds = (int) dhour;

		// The Calendar uses the default time zone, so the fields below are read as local time.
		// Milliseconds keep the value they had at creation.
		Calendar fecha = Calendar.getInstance();
		fecha.set( Calendar.YEAR, (int) year );
		fecha.set( Calendar.MONTH, (int) month - 1 ); // El mes menos 1
		fecha.set( Calendar.DATE, (int) day );
		fecha.set( Calendar.HOUR_OF_DAY, hour );
		fecha.set( Calendar.MINUTE, minutes );
		fecha.set( Calendar.SECOND, seconds );

		return fecha;
	}
	
	/**
	 * If parsing fails, the input is returned unchanged, except that a 'T' in an ISO-like origin
	 * pattern is replaced by a space.
	 */
	public static String conversionStringFecha(String strFecha, String originFormat, String destFormat, Locale loc){
		try {
			return formateaFecha(parseaFecha(strFecha,originFormat,loc),destFormat,loc);
		} catch (ParseException e) {
			return originFormat.indexOf('T')>=0?strFecha.replace('T', ' '):strFecha;
		}
	}

	/**
	 * Obtiene los nombres de los dias de la semana en el idioma indicado
	 *
	 * @return Array de nombres indexado por Calendar.DAY_OF_WEEK
	 * */
	public static String[] getDiasDeLaSemana(Locale loc) {
		// Only the DateFormatSymbols are needed. The pattern itself is irrelevant.
		SimpleDateFormat sdf=getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", loc);
		// The weekday array is indexed by Calendar.SUNDAY..SATURDAY (1..7). Index 0 is empty.
		String[] salida=sdf.getDateFormatSymbols().getWeekdays();
		returnSimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", loc, sdf );
		return salida;
	}
	
	public static SimpleDateFormat getSimpleDateFormat(String patron, Locale loc) {
		// Pool entries are keyed only by language, so different countries with the same language
		// share formatters.
		if (loc==null) loc=Locale.getDefault();
		String localePattern = loc.getLanguage();
		// Check-then-put is not atomic. Two threads may each create a queue, and one of them will
		// be replaced. That only costs pooled instances.
		Map<String, ConcurrentLinkedQueue<SimpleDateFormat>> lcache = simpleDateFormatCache.get(localePattern);
		if (lcache==null) {
			lcache = new ConcurrentHashMap<String, ConcurrentLinkedQueue<SimpleDateFormat>>();
			simpleDateFormatCache.put(localePattern, lcache);
		}
		
		// A null or empty pattern maps to yyyy-MM-dd'T'HH:mm:ss, here and in
		// returnSimpleDateFormat, so both use the same key.
		if (patron==null || patron.length() == 0) patron="yyyy-MM-dd'T'HH:mm:ss";
		ConcurrentLinkedQueue<SimpleDateFormat> formats = lcache.get(patron);
		if (formats==null) {
			formats = new ConcurrentLinkedQueue<SimpleDateFormat>();
			lcache.put(patron, formats);
		}
		
		// If the queue is empty, a new instance is built. The pool only grows when formatters are
		// handed back.
		SimpleDateFormat sdf = formats.poll();
		if (sdf==null) 
			return createSimpleDateFormat(patron, loc);
		else
			return sdf;
	}
	public static void returnSimpleDateFormat(String patron, Locale loc, SimpleDateFormat sdf) {
		if (loc==null) loc=Locale.getDefault();
		Map<String, ConcurrentLinkedQueue<SimpleDateFormat>> lcache = simpleDateFormatCache.get(loc.getLanguage());
		// A formatter whose language or pattern queue does not exist is simply dropped.
		if (lcache==null) return;
		if (patron==null || patron.length() == 0) patron="yyyy-MM-dd'T'HH:mm:ss";
		ConcurrentLinkedQueue<SimpleDateFormat> formats = lcache.get(patron);
		if (formats!=null && sdf!=null) formats.add(sdf);
	}
	/**
	 * Genera el SimpleDateFormat en funcion al Locale dado
	 * 
	 * @param loc: Locale para el formato
	 * 
	 * @return SimpleDateFormat
	 * */
	private static SimpleDateFormat createSimpleDateFormat(String patron, Locale loc){
		SimpleDateFormat salida = null;
		// "va" is served with Catalan symbols. Basque and Galician use their own SimpleDateFormat
		// subclasses.
		if (loc.getLanguage().equals("va")) salida=new SimpleDateFormat(patron, new Locale("ca"));
		else if ( loc.getLanguage().equals("eu") ) salida= new DateFormatEuskera(patron,loc);
		else if ( loc.getLanguage().equals("gl") ) salida= new DateFormatGalego(patron,loc);
		else salida=new SimpleDateFormat(patron, loc);
		// Non-lenient, so out-of-range fields such as 31/02 fail to parse instead of rolling over.
		salida.setLenient( false );
		return salida;
	}

	public static List<String> meses( Locale loc ) {
		List<String> m=lista_meses.get(loc.getLanguage());
		if (m==null) {
			m=cargaMesesLocale(loc);
			lista_meses.put(loc.getLanguage(), m);
		}
		// A copy is returned, so callers can change their list without altering the cache.
		return new ArrayList<String>(m);
	}
	private static List<String> cargaMesesLocale(Locale loc) {
		SimpleDateFormat sdf=getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", loc);
		String[] mesesAny=sdf.getDateFormatSymbols().getMonths();
		List<String> salida=new ArrayList<String>();
		for(int i=0;i<mesesAny.length;i++) {
			// getMonths() can include an empty thirteenth entry; blank names are skipped.
			if (mesesAny[i]==null || mesesAny[i].trim().length()==0) continue;
			salida.add(mesesAny[i]);
		}
		returnSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", loc, sdf);
		return salida;
	}

	public static Date copiaDateObject( Date d1 ) {
		if ( d1!=null ) return new Date(d1.getTime());
		else return d1;
	}
	
	public static String generaNombreEtiqueta(Calendar c, Locale loc, boolean is_short) {
		// The short label round-trips through yyyyMMdd to produce the abbreviated weekday and day,
		// for example "lun 3" in Spanish.
		if ( is_short == true ) // Mostramos etiqueta en modo corto (dia abreviado)
			return conversionStringFecha(formateaFecha(c, "yyyyMMdd"), "yyyyMMdd", "EEE d", loc);
		else // Mostramos etiqueta en modo largo (dia completo)
			return getDiasDeLaSemana(loc)[c.get(Calendar.DAY_OF_WEEK)] + " " + c.get(Calendar.DAY_OF_MONTH);			
	}
	
	public static String obtenerHoraActual()
    {
        // Fixed Spanish locale and default time zone, independent of the user's language.
        @SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat(
                "HH:mm:ss", new Locale("es","ES"));
        Date time = new Date();
        return dateFormat.format(time);

    }

}
