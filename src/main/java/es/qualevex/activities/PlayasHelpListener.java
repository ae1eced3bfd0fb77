package es.qualevex.activities;

import android.app.Activity;
import android.app.Dialog;

/**
 * Cierra el diálogo de ayuda de PrediccionPlayasActivity al pulsar su imagen.
 */
class PlayasHelpListener extends MunicipioHelpListener {

	PlayasHelpListener(Activity activity, Dialog dialog) {
		super(activity, dialog);
	}
}
