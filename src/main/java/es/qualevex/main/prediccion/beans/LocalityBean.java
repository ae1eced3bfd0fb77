package es.qualevex.main.prediccion.beans;

import android.content.Context;
import android.util.Log;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.exceptions.AEMException;
import es.qualevex.main.avisos.beans.AvisoHora;

import java.util.ArrayList;

/**
 * Localidad de la lista de la pantalla principal, con el aviso de hoy de su zona.
 */
public class LocalityBean {

	private BeanMunicipio municipio;
	private AvisoHora aviso;

	public LocalityBean(BeanMunicipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * Las localidades del historial de consultadas; null si no se pueden leer.
	 */
	public static ArrayList<LocalityBean> loadLocalities(Context context) {
		ArrayList<LocalityBean> localities = new ArrayList<LocalityBean>();
		try {
			for (BeanMunicipio municipio : HistorialHelper.obtenerMunicipios(context)) {
				if (municipio.is_esVisitado()) {
					localities.add(new LocalityBean(municipio));
				}
			}
		} catch (AEMException e) {
			Log.e("LocalityBean", "Error al leer el historial de localidades", e);
			return null;
		}
		return localities;
	}

	public String getId() {
		return municipio.get_id();
	}

	public String getNombre() {
		return municipio.get_nombre();
	}

	public String getProvincia() {
		return municipio.get_provincia();
	}

	public String getZoneId() {
		return municipio.get_idAvisos();
	}

	/** Aviso de hoy de la zona, o null si la zona no tiene avisos. */
	public AvisoHora getAviso() {
		return aviso;
	}

	public void setAviso(AvisoHora aviso) {
		this.aviso = aviso;
	}
}
