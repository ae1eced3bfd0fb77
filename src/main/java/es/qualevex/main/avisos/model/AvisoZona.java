/*
 * Holds one zone's warning level for an hour. The zone id and name are fixed by the constructor,
 * and only the level can be replaced afterwards.
 */
package es.qualevex.main.avisos.model;

import java.io.Serializable;

/**
 * Nivel de aviso de una zona en una hora.
 */
public class AvisoZona implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idZona;
	private String nomZona;
	private String nivel;

	public AvisoZona(String idZona, String nomZona, String nivel) {
		this.idZona = idZona;
		this.nomZona = nomZona;
		this.nivel = nivel;
	}

	public String getIdZona() {
		return idZona;
	}

	public String getNomZona() {
		return nomZona;
	}

	public String getNivel() {
		return nivel;
	}

	public void setNivel(String nivel) {
		this.nivel = nivel;
	}
}
