package es.qualevex.main.avisos.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Elemento de resumen de los avisos: una pestaña por día (hoy, mañana, pasado mañana) con su
 * etiqueta y su nivel máximo, y una última pestaña "Horaria" cuando la zona tiene avisos por horas.
 */
public class AvisoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> etiquetas = new ArrayList<String>();
	private ArrayList<String> niveles = new ArrayList<String>();
	/** Comienzo de cada día, en el orden de sus pestañas. */
	private ArrayList<Date> dias = new ArrayList<Date>();

	public void addPestana(String etiqueta, String nivel, Date dia) {
		etiquetas.add(etiqueta);
		niveles.add(nivel);
		if (dia != null) {
			dias.add(dia);
		}
	}

	public ArrayList<String> getEtiquetas() {
		return etiquetas;
	}

	public ArrayList<String> getNiveles() {
		return niveles;
	}

	/**
	 * Etiqueta del día que empieza en fecha ("Hoy", "Mañana", ...), o null si no es uno de sus días.
	 */
	public String getEtiqueta(Date fecha) {
		int dia = dias.indexOf(fecha);
		return dia < 0 ? null : etiquetas.get(dia);
	}
}
