/*
 * Opens PrediccionGraficaActivity for the municipality shown in the detail screen whose button was
 * tapped.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Abre la gráfica de la predicción del municipio de PrediccionMunicipioDetalleActivity.
 */
public class GraficaClickListener implements OnClickListener {

	private Activity activity;

	public GraficaClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PrediccionGraficaActivity.class);
		// Works only when the activity is a PrediccionMunicipioDetalleActivity; otherwise the cast
		// throws.
		intent.putExtra("idMunicipio", ((PrediccionMunicipioDetalleActivity) activity).municipioId);
		activity.startActivity(intent);
	}
}
