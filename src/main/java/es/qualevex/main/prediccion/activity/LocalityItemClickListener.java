/*
 * Opens PrediccionMunicipioActivity for the tapped locality, passing its id as the "idMunicipio"
 * extra.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import es.qualevex.main.prediccion.beans.LocalityBean;

/**
 * Abre la predicción de la localidad pulsada.
 */
public class LocalityItemClickListener implements OnItemClickListener {

	private Activity activity;

	public LocalityItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, PrediccionMunicipioActivity.class);
		// The list's items must be LocalityBean, as LocalityListAdapter supplies; the id comes
		// from the locality's municipality.
		intent.putExtra("idMunicipio", ((LocalityBean) parent.getItemAtPosition(position)).getId());
		activity.startActivity(intent);
	}
}
