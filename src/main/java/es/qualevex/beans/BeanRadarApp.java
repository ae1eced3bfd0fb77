package es.qualevex.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Radar animation read from JSON by Gson: the relative paths of the images and, at the same index,
 * the date label of each one.
 */
public class BeanRadarApp {

	@SerializedName("imagenes")
	private List<String> imagenes;
	@SerializedName("fechas")
	private List<String> fechas;

	public List<String> getImagenes() {
		return imagenes;
	}

	public List<String> getFechas() {
		return fechas;
	}
}
