/*
 * Shows the hourly warnings of one zone in an expandable list: one group for each inner list of
 * dias, and one child for each hour in it. Groups use simple_expandable_list_item_1 and show the
 * date of the day's first hour in the form "EEEE dd MMMM". Children use simple_list_item_2 and
 * show the hour above the text of its warning level. Ids are plain positions, and no child can be
 * selected.
 */
package es.qualevex.main.avisos.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.model.AvisoHora;

import java.util.ArrayList;

/**
 * Avisos por horas de una zona: un grupo por día y, dentro, cada hora con su nivel de aviso.
 */
public class AvisosHoraAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private ArrayList<ArrayList<AvisoHora>> dias;

	public AvisosHoraAdapter(Activity activity, ArrayList<ArrayList<AvisoHora>> dias) {
		this.activity = activity;
		this.dias = dias;
	}

	@Override
	public int getGroupCount() {
		return dias.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dias.get(groupPosition).size();
	}

	@Override
	public ArrayList<AvisoHora> getGroup(int groupPosition) {
		return dias.get(groupPosition);
	}

	@Override
	public AvisoHora getChild(int groupPosition, int childPosition) {
		return dias.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is just its position, so it changes whenever dias is reordered. That is why
		// hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids start again at 0 in each group. Only together with the group position do they
		// point to one hour.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Hours are shown for reading only, so returning false stops them from being selected or
		// clicked.
		return false;
	}

	/* La fecha del día; un día sin horas queda sin título. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused unchanged, because it was inflated from this same layout and
		// already has text1.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		ArrayList<AvisoHora> horas = getGroup(groupPosition);
		((TextView) row.findViewById(android.R.id.text1)).setText(horas.isEmpty() ? ""
				: GestionFechas.formateaFecha(horas.get(0).getFecha(), "EEEE dd MMMM"));
		// On an empty day this returns the row with an empty text instead of failing on get(0).
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled child row comes from simple_list_item_2, so text1 and text2 are both there to
		// fill.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		AvisoHora hora = getChild(groupPosition, childPosition);
		((TextView) row.findViewById(android.R.id.text1)).setText(hora.getHora());
		((TextView) row.findViewById(android.R.id.text2)).setText(PrediccionServices.dameTextoNivelAviso(hora.getNivel(), activity));
		return row;
	}
}
