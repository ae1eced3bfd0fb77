package es.qualevex.main.avisos.beans;

import java.io.Serializable;

/**
 * Un fenómeno en aviso dentro de un día de una zona: su nivel y su nombre para mostrar.
 */
public class AvisoDetalle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nivel;
	private String nombre;

	public AvisoDetalle(String nivel, String nombre) {
		this.nivel = nivel;
		this.nombre = nombre;
	}

	public String getNivel() {
		return nivel;
	}

	public String getNombre() {
		return nombre;
	}
}
