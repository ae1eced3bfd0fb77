/*
 * Lists the given zones in order as two-line rows, with the zone name above the text of its
 * warning level.
 */
package es.qualevex.main.avisos.activity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.beans.AvisoHora;

import java.util.ArrayList;

/**
 * Zonas de avisos con su nivel de aviso.
 */
public class ZonasAvisosAdapter extends ArrayAdapter<AvisoHora> {

	public ZonasAvisosAdapter(Activity activity, ArrayList<AvisoHora> zonas) {
		super(activity, android.R.layout.simple_list_item_2, zonas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getContext() is the Activity passed to the constructor, so the cast to Activity holds.
		View row = convertView != null ? convertView
				: ((Activity) getContext()).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		AvisoHora zona = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(zona.getNomZona());
		((TextView) row.findViewById(android.R.id.text2)).setText(PrediccionServices.dameTextoNivelAviso(zona.getLevel(), getContext()));
		return row;
	}
}
