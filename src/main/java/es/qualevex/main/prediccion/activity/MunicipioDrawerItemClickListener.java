/*
 * Passes the position tapped in the side menu to PrediccionMunicipioActivity.selectMenuItem; the
 * list's context must be that activity or the cast throws.
 */
package es.qualevex.main.prediccion.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Opciones del menú lateral de PrediccionMunicipioActivity.
 */
public class MunicipioDrawerItemClickListener implements OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((PrediccionMunicipioActivity) parent.getContext()).selectMenuItem(position);
	}
}
