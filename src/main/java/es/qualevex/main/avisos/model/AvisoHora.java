package es.qualevex.main.avisos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Nivel de aviso de una hora, con el nivel de cada zona en esa hora y la fecha y hora en que se
 * leyeron los avisos (texto ya formateado).
 */
public class AvisoHora implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fechaEmision;
	private String horaEmision;
	private Date fecha;
	/** "HH:00" */
	private String hora;
	private String nivel;
	private ArrayList<AvisoZona> listaZonas;

	public AvisoHora() {
	}

	public AvisoHora(String fechaEmision, String horaEmision) {
		this.fechaEmision = fechaEmision;
		this.horaEmision = horaEmision;
	}

	public String getFechaEmision() {
		return fechaEmision;
	}

	public String getHoraEmision() {
		return horaEmision;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getNivel() {
		return nivel;
	}

	public void setNivel(String nivel) {
		this.nivel = nivel;
	}

	public ArrayList<AvisoZona> getListaZonas() {
		return listaZonas;
	}

	public void setListaZonas(ArrayList<AvisoZona> listaZonas) {
		this.listaZonas = listaZonas;
	}
}
