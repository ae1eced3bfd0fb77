/*
 * Carries one forecast row, for an hour or a day, from the service data to the list and detail
 * screens. LoadPrediccionTask fills the date, the date text and the sky. For hourly rows it also
 * sets the hour and temperature, and for daily rows the minimum and maximum. The warning level and
 * details are added afterwards and read by the day list header. Hourly rows are told apart from
 * daily ones by a non-null hora.
 */
package es.qualevex.main.prediccion.beans;

import es.qualevex.main.avisos.beans.AvisoDetalle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Predicción de un municipio para un día o una hora, con el nivel y los fenómenos de aviso que le
 * corresponden. Viaja entre pantallas como extra serializable.
 */
public class MunicipioForecastBean implements Serializable {

	/**
	 * Instances are serialized, so changing this value makes previously serialized instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Parsed from the row's "yyyyMMdd" date and read through getDate; it stays null if parsing
	 * fails.
	 */
	private Date fecha;
	/**
	 * Formatted as "EEE dd MMMM" in the device locale. Consecutive rows with equal text are
	 * grouped into one day, so all rows of a date must share it.
	 */
	private String fechaTexto;
	/**
	 * Set only for hourly rows, as the service's hour plus ":00"; PrediccionListAdapter treats a
	 * null value as a daily row.
	 */
	private String hora;
	/**
	 * The hourly temperature, shown with "º" appended; daily rows use the minimum and maximum
	 * instead.
	 */
	private String temperatura;
	private String sensacionTermica;
	private String humedadRelativa;
	private String probPrecipitacion;
	private String probTormenta;
	private String probNieve;
	private String viento;
	private String rachaViento;
	private String direccionViento;
	/**
	 * The sky code from the service row; PrediccionServices turns it into text when it is shown.
	 */
	private String cielo;
	private String estadoCielo;
	private String iconoCielo;
	private String descripcion;
	/**
	 * The maximum and minimum are set only for daily rows and are shown as "min º / max º".
	 */
	private String temperaturaMaxima;
	private String temperaturaMinima;
	private String humedadMaxima;
	private String humedadMinima;
	private String direccionVientoDiaria;
	private String velocidadViento;
	private String rachaVientoDiaria;
	private String estadoCieloDiaria;
	/** "1" rojo .. "4" sin aviso; "0" fuera de los días con avisos. */
	private String warningLevel;
	/**
	 * May be null; the day header checks before listing each detail's name and level.
	 */
	private ArrayList<AvisoDetalle> warningDetails;

	public Date getDate() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getFechaTexto() {
		return fechaTexto;
	}

	public void setFechaTexto(String fechaTexto) {
		this.fechaTexto = fechaTexto;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getTemperatura() {
		return temperatura;
	}

	public void setTemperatura(String temperatura) {
		this.temperatura = temperatura;
	}

	public void setSensacionTermica(String sensacionTermica) {
		this.sensacionTermica = sensacionTermica;
	}

	public void setHumedadRelativa(String humedadRelativa) {
		this.humedadRelativa = humedadRelativa;
	}

	public void setProbPrecipitacion(String probPrecipitacion) {
		this.probPrecipitacion = probPrecipitacion;
	}

	public void setProbTormenta(String probTormenta) {
		this.probTormenta = probTormenta;
	}

	public void setProbNieve(String probNieve) {
		this.probNieve = probNieve;
	}

	public void setViento(String viento) {
		this.viento = viento;
	}

	public void setRachaViento(String rachaViento) {
		this.rachaViento = rachaViento;
	}

	public void setDireccionViento(String direccionViento) {
		this.direccionViento = direccionViento;
	}

	public String getCielo() {
		return cielo;
	}

	public void setCielo(String cielo) {
		this.cielo = cielo;
	}

	public void setEstadoCielo(String estadoCielo) {
		this.estadoCielo = estadoCielo;
	}

	public void setIconoCielo(String iconoCielo) {
		this.iconoCielo = iconoCielo;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getTemperaturaMaxima() {
		return temperaturaMaxima;
	}

	public void setTemperaturaMaxima(String temperaturaMaxima) {
		this.temperaturaMaxima = temperaturaMaxima;
	}

	public String getTemperaturaMinima() {
		return temperaturaMinima;
	}

	public void setTemperaturaMinima(String temperaturaMinima) {
		this.temperaturaMinima = temperaturaMinima;
	}

	public void setHumedadMaxima(String humedadMaxima) {
		this.humedadMaxima = humedadMaxima;
	}

	public void setHumedadMinima(String humedadMinima) {
		this.humedadMinima = humedadMinima;
	}

	public void setDireccionVientoDiaria(String direccionVientoDiaria) {
		this.direccionVientoDiaria = direccionVientoDiaria;
	}

	public void setVelocidadViento(String velocidadViento) {
		this.velocidadViento = velocidadViento;
	}

	public void setRachaVientoDiaria(String rachaVientoDiaria) {
		this.rachaVientoDiaria = rachaVientoDiaria;
	}

	public void setEstadoCieloDiaria(String estadoCieloDiaria) {
		this.estadoCieloDiaria = estadoCieloDiaria;
	}

	public String getWarningLevel() {
		return warningLevel;
	}

	public void setWarningLevel(String warningLevel) {
		this.warningLevel = warningLevel;
	}

	public ArrayList<AvisoDetalle> getWarningDetails() {
		return warningDetails;
	}

	public void setWarningDetails(ArrayList<AvisoDetalle> warningDetails) {
		this.warningDetails = warningDetails;
	}
}
