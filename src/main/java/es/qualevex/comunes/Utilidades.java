package es.qualevex.comunes;

/**
 * Utilidades de direcciones web.
 */
public class Utilidades {

	/**
	 * La dirección url con esquema: se le pone "http://" delante si no lleva ninguno.
	 */
	public static String completarUrl(String url) {
		return url.contains("://") ? url : "http://" + url;
	}
}
