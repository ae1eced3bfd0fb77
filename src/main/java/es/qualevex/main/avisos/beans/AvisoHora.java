package es.qualevex.main.avisos.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Avisos de una zona para un día (hoy, mañana o pasado mañana), leídos del resumen de avisos:
 * nivel máximo del día y fenómenos en aviso. Viaja entre pantallas como extra serializable.
 */
public class AvisoHora implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idZona;
	private String nomZona;
	private String nomComunidad;
	/** Comienzo (00:00) del día al que se refiere. */
	private Date date;
	/** Momento en que se leyeron los avisos de la respuesta del servicio. */
	private Date fechaEmision;
	/** "1" rojo, "2" naranja, "3" amarillo, "4" sin avisos. */
	private String level;
	private ArrayList<AvisoDetalle> details;
	private AvisoDetalle detail;

	public AvisoHora(String idZona, String nomZona, String nomComunidad, Date date,
			Date fechaEmision, String level, ArrayList<AvisoDetalle> details) {
		this.idZona = idZona;
		this.nomZona = nomZona;
		this.nomComunidad = nomComunidad;
		this.date = date;
		this.fechaEmision = fechaEmision;
		this.level = level;
		this.details = details;
	}

	public String getIdZona() {
		return idZona;
	}

	public String getNomZona() {
		return nomZona;
	}

	public void setNomZona(String nomZona) {
		this.nomZona = nomZona;
	}

	public String getNomComunidad() {
		return nomComunidad;
	}

	public void setNomComunidad(String nomComunidad) {
		this.nomComunidad = nomComunidad;
	}

	public Date getDate() {
		return date;
	}

	public Date getFechaEmision() {
		return fechaEmision;
	}

	public String getLevel() {
		return level;
	}

	public ArrayList<AvisoDetalle> getDetails() {
		return details;
	}

	/** Detalle elegido de entre los del día, para las listas de una entrada por detalle. */
	public void setDetail(AvisoDetalle detail) {
		this.detail = detail;
	}
}
