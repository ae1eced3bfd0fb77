package es.qualevex.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.HistorialHelper;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;

/**
 * Carga de la pantalla de inicio de versiones anteriores: tras splashDelay segundos lee los
 * municipios del usuario y abre con ellos NewPrediccionActivity, cerrando la pantalla de inicio.
 */
class SplashLoadTask extends Thread {

	private final Activity activity;

	SplashLoadTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList<BeanMunicipio> municipios = null;
		try {
			Thread.sleep(NewSplashScreenActivity.splashDelay * 1000);
			municipios = HistorialHelper.obtenerMunicipios(activity);
		} catch (InterruptedException e) {
			return;
		} catch (AEMException e) {
			// NewPrediccionActivity carga la lista ella misma si no la recibe
			Log.e("SplashLoadTask", "Error al obtener la lista de municipios", e);
		}

		final Intent intent = new Intent(activity, NewPrediccionActivity.class);
		if (municipios != null)
			intent.putExtra("listaMunicipios", municipios);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing())
					return;
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}
}
