/*
 * Passes the position tapped in the side menu to PrediccionMainActivity.selectMenuItem; the list's
 * context must be that activity or the cast throws.
 */
package es.qualevex.main.prediccion.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Opciones del menú lateral de PrediccionMainActivity.
 */
public class MainDrawerItemClickListener implements OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((PrediccionMainActivity) parent.getContext()).selectMenuItem(position);
	}
}
