/*
 * Holds one warning entry as plain strings: zone and child-zone ids, name, province, region,
 * community and its id, issue time, validity start and end, two risk levels and an image. Values
 * are stored exactly as given, with no parsing or checks, and the class is Serializable so the
 * whole object can be passed along.
 */
package es.qualevex.beans;

import java.io.Serializable;

public class BeanAviso implements Serializable {

	private String idZona;
	private String idZonaHija;
	private String nombre;
	private String provincia;
	private String region;
	private String comunidad;		
	/**
	 * Times are kept as text in whatever format the caller supplied; nothing here parses them.
	 */
	private String fechaHora;
	private String validezDesde;
	private String validezHasta;
	/**
	 * Both risk levels are strings as well; this class neither compares nor validates them.
	 */
	private String nivelRiesgoMax;
	private String nivelRiesgo;
	private String idComunidad;
	private String imagen;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public BeanAviso() {
	}
	
	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getIdZona() {
		return idZona;
	}

	public void setIdZona(String idZona) {
		this.idZona = idZona;
	}

	public String getIdZonaHija() {
		return idZonaHija;
	}

	public void setIdZonaHija(String idZonaHija) {
		this.idZonaHija = idZonaHija;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getComunidad() {
		return comunidad;
	}

	public void setComunidad(String comunidad) {
		this.comunidad = comunidad;
	}

	public String getFechaHora() {
		return fechaHora;
	}

	public void setFechaHora(String fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getValidezDesde() {
		return validezDesde;
	}

	public void setValidezDesde(String validezDesde) {
		this.validezDesde = validezDesde;
	}

	public String getValidezHasta() {
		return validezHasta;
	}

	public void setValidezHasta(String validezHasta) {
		this.validezHasta = validezHasta;
	}

	public String getNivelRiesgoMax() {
		return nivelRiesgoMax;
	}

	public void setNivelRiesgoMax(String nivelRiesgoMax) {
		this.nivelRiesgoMax = nivelRiesgoMax;
	}

	public String getNivelRiesgo() {
		return nivelRiesgo;
	}

	public void setNivelRiesgo(String nivelRiesgo) {
		this.nivelRiesgo = nivelRiesgo;
	}

	public String getIdComunidad() {
		return idComunidad;
	}

	public void setIdComunidad(String idComunidad) {
		this.idComunidad = idComunidad;
	}

	/**
	 * Sets only the id, name, province and community id; every other field stays null until its
	 * setter is called.
	 */
	public BeanAviso(String idZona, String nombre, String provincia, String idComunidad) {
		this.idZona = idZona;
		this.nombre = nombre;
		this.provincia = provincia;
		this.idComunidad = idComunidad;
	}

	/**
	 * Same as the four-argument constructor, but idComunidad is also left null.
	 */
	public BeanAviso(String idZona, String nombre, String provincia) {
		this.idZona = idZona;
		this.nombre = nombre;
		this.provincia = provincia;
	}
}
