package es.qualevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import es.qualevex.main.prediccion.activity.PrediccionGraficaActivity;

/**
 * Abre la gráfica de la predicción del municipio mostrado (PrediccionGraficaActivity, que lee
 * idMunicipio).
 */
class MunicipioGraphListener implements View.OnClickListener {

	private final Activity activity;

	MunicipioGraphListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PrediccionGraficaActivity.class);
		intent.putExtra("idMunicipio", NewPrediccionMunicipioActivity.idMunicipio);
		activity.startActivity(intent);
	}
}
