/*
 * Opens PrediccionMunicipioDetalleActivity when a row of the day list is tapped. It passes the
 * municipality, whether the list is hourly and which day was tapped.
 */
package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

/**
 * Abre el detalle del día pulsado de la predicción diaria u horaria de PrediccionMunicipioActivity.
 */
public class ExpandableChildClickListener implements OnChildClickListener {

	private Activity activity;
	private boolean horaria;

	public ExpandableChildClickListener(Activity activity, boolean horaria) {
		this.activity = activity;
		this.horaria = horaria;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(activity, PrediccionMunicipioDetalleActivity.class);
		// The activity must be a PrediccionMunicipioActivity; any other activity fails here with a
		// ClassCastException.
		intent.putExtra("idMunicipio", ((PrediccionMunicipioActivity) activity).municipioId);
		intent.putExtra("horaria", horaria);
		// Only the group position is sent, so every row of one day opens the same day's detail.
		intent.putExtra("posicion", groupPosition);
		activity.startActivity(intent);
		return true;
	}
}
