package es.qualevex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Cierra el diálogo de ayuda al pulsar su imagen.
 */
class MunicipioHelpListener implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	MunicipioHelpListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// La pantalla puede estar cerrándose, y con ella el diálogo
		if (!activity.isFinishing())
			dialog.dismiss();
	}
}
