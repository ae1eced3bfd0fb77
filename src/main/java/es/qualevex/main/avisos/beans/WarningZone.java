package es.qualevex.main.avisos.beans;

/**
 * Zona de avisos de la base de datos (ZONAAVISOS) con el nombre de su comunidad autónoma.
 */
public class WarningZone {

	private String id;
	private String nomZona;
	private String nomComunidad;

	public WarningZone(String id, String nomZona, String nomComunidad) {
		this.id = id;
		this.nomZona = nomZona;
		this.nomComunidad = nomComunidad;
	}

	public String getId() {
		return id;
	}

	public String getNomZona() {
		return nomZona;
	}

	public String getNomComunidad() {
		return nomComunidad;
	}
}
