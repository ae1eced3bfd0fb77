package es.qualevex.activities;

import android.app.Activity;
import android.app.Dialog;

/**
 * Cierra el diálogo de ayuda de NewPrediccionMunicipioActivity al pulsar su imagen.
 */
class MunicipioHelpDialogListener extends MunicipioHelpListener {

	MunicipioHelpDialogListener(Activity activity, Dialog dialog) {
		super(activity, dialog);
	}
}
