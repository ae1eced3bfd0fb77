package es.qualevex.main.avisos.beans;

/**
 * Resumen de una zona: su nombre y el nivel de aviso más alto de sus días.
 */
public class AvisoZona {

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
