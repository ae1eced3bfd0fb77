package es.qualevex.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Cierra el diálogo de ayuda de una pantalla al pulsar su imagen.
 */
public class AyudaClickListener implements OnClickListener {

	private Activity activity;
	private Dialog dialog;

	public AyudaClickListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// A finishing screen closes its dialogs itself.
		if (!activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
