/*
 * Shows each locality in a two-line row. The first line is its name; the second is its province,
 * its zone name when it has an aviso, and the text of that aviso's level.
 */
package es.qualevex.main.prediccion.activity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.prediccion.beans.LocalityBean;

import java.util.ArrayList;

/**
 * Localidades con su provincia y el nivel de aviso de hoy de su zona.
 */
public class LocalityListAdapter extends ArrayAdapter<LocalityBean> {

	public LocalityListAdapter(Activity activity, ArrayList<LocalityBean> localities) {
		super(activity, android.R.layout.simple_list_item_2, localities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; both lines are rewritten below.
		View row = convertView != null ? convertView
				: ((Activity) getContext()).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		LocalityBean locality = getItem(position);
		// For province "Madrid" with no aviso, the second line is "Madrid: " followed by the text
		// for level "4".
		AvisoHora aviso = locality.getAviso();
		// A zone without warnings today has no aviso: level "4".
		String nivel = aviso == null ? "4" : aviso.getLevel();
		((TextView) row.findViewById(android.R.id.text1)).setText(locality.getNombre());
		((TextView) row.findViewById(android.R.id.text2)).setText(locality.getProvincia()
				+ (aviso == null ? "" : " · " + aviso.getNomZona()) + ": "
				+ PrediccionServices.dameTextoNivelAviso(nivel, getContext()));
		return row;
	}
}
