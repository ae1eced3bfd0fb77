package es.qualevex.main.prediccion.activity;

import android.app.Activity;

/**
 * Una carga de la predicción de PrediccionMunicipioActivity: la pantalla que recibe las listas, el
 * contexto, el nombre de la carga, la zona de avisos del municipio y si es la predicción horaria.
 */
public class PrediccionParams {

	PrediccionMunicipioActivity pantalla;
	Activity context;
	String clave;
	String idZona;
	boolean horaria;

	public PrediccionParams(Activity pantalla, Activity context, String clave, String idZona, boolean horaria) {
		this.pantalla = (PrediccionMunicipioActivity) pantalla;
		this.context = context;
		this.clave = clave;
		this.idZona = idZona;
		this.horaria = horaria;
	}
}
