/*
 * Opens AvisosResumenActivity for the tapped zone and passes it, as intent extras, the zone's id
 * and name, the community name given at construction, and the list screen's zonas and idProvincia.
 */
package es.qualevex.main.avisos.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.qualevex.main.avisos.beans.AvisoHora;

/**
 * Abre el resumen de avisos de la zona pulsada en AvisosListaZonasActivity.
 */
public class ZonaItemClickListener implements OnItemClickListener {

	private Activity activity;
	private String nomComunidad;

	public ZonaItemClickListener(Activity activity, String nomComunidad) {
		this.activity = activity;
		this.nomComunidad = nomComunidad;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The activity must be an AvisosListaZonasActivity, or this cast throws
		// ClassCastException; two of the extras come from its fields.
		AvisosListaZonasActivity lista = (AvisosListaZonasActivity) activity;
		// Each row of the adapter must hold a beans.AvisoHora for this cast to work.
		AvisoHora zona = (AvisoHora) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, AvisosResumenActivity.class);
		intent.putExtra("idZona", zona.getIdZona());
		intent.putExtra("nomComunidad", nomComunidad);
		intent.putExtra("nomZona", zona.getNomZona());
		intent.putExtra("listaDatos", lista.zonas);
		intent.putExtra("idProvincia", lista.idProvincia);
		activity.startActivity(intent);
	}
}
