package es.qualevex.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base de las pantallas de versiones anteriores (ActionBarSherlock): un solo paso crea la
 * actividad y le pone su layout.
 */
public class BaseActivity extends SherlockFragmentActivity {

	/** Sección de la aplicación a la que pertenece la pantalla: 0 predicción, 1 playas, 2 avisos. */
	protected int seccion;

	/**
	 * Sustituye a super.onCreate en las subclases: crea la actividad y pone el layout indicado.
	 */
	protected void setupLayout(Bundle savedInstanceState, int layout, int seccion) {
		super.onCreate(savedInstanceState);
		this.seccion = seccion;
		setContentView(layout);
	}
}
