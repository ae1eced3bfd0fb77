/*
 * Backs the expandable day list of a municipality's forecast. Each group is one day's list of
 * MunicipioForecastBean rows, as built by grouping consecutive rows with the same date text. The
 * group header takes its date, label and warning level from the day's first row. Its children show
 * either an hour's temperature or the day's minimum and maximum, chosen by the horaria flag given
 * at construction. Group and child ids are plain positions.
 */
package es.qualevex.main.prediccion.activity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.beans.AvisoDetalle;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.prediccion.beans.MunicipioForecastBean;

import java.util.ArrayList;

/**
 * Predicción de un municipio por días: cada grupo es un día con su nivel de aviso y sus
 * fenómenos; sus elementos, las horas (predicción horaria) o el día (diaria).
 */
public class ForecastListAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	/**
	 * Each inner list must hold at least one row, because the group header reads the first one.
	 */
	private ArrayList<ArrayList<MunicipioForecastBean>> dias;
	private boolean horaria;
	private AvisoItem avisoItem;

	public ForecastListAdapter(Activity activity, ArrayList<ArrayList<MunicipioForecastBean>> dias,
			boolean horaria, AvisoItem avisoItem, String idZona) {
		this.activity = activity;
		this.dias = dias;
		this.horaria = horaria;
		this.avisoItem = avisoItem;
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
	public ArrayList<MunicipioForecastBean> getGroup(int groupPosition) {
		return dias.get(groupPosition);
	}

	@Override
	public MunicipioForecastBean getChild(int groupPosition, int childPosition) {
		return dias.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when the list changes; that is why ids are not
		// declared stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for taps to reach the OnChildClickListener that opens the
		// day detail.
		return true;
	}

	/*
	 * El día: su etiqueta de avisos (Hoy, Mañana, ...) o su fecha, y su nivel de aviso con sus
	 * fenómenos (nivel "0": día sin datos de avisos).
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		// The day's warning level and details are read from its first row only.
		MunicipioForecastBean dia = getChild(groupPosition, 0);
		String etiqueta = avisoItem.getEtiqueta(dia.getDate());
		StringBuilder avisos = new StringBuilder();
		// A null or "0" level leaves the second line empty. For level "2" with one detail, the
		// line is the level's text, then " · ", the detail's name, a space and the text of that
		// detail's level.
		if (dia.getWarningLevel() != null && !"0".equals(dia.getWarningLevel())) {
			avisos.append(PrediccionServices.dameTextoNivelAviso(dia.getWarningLevel(), activity));
			if (dia.getWarningDetails() != null) {
				for (AvisoDetalle detalle : dia.getWarningDetails()) {
					avisos.append(" · ").append(detalle.getNombre()).append(' ')
							.append(PrediccionServices.dameTextoNivelAviso(detalle.getNivel(), activity));
				}
			}
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(etiqueta != null ? etiqueta + ", " + dia.getFechaTexto() : dia.getFechaTexto());
		((TextView) row.findViewById(android.R.id.text2)).setText(avisos);
		// Both lines are set every time, so a recycled row never keeps another day's text.
		return row;
	}

	/*
	 * Una hora (hora, temperatura y cielo) o el día (mínima, máxima y cielo).
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		// An hourly child reads, for example, "14:00  21º", and a daily one "12º / 25º"; the
		// second line is the text of the sky code.
		MunicipioForecastBean prediccion = getChild(groupPosition, childPosition);
		((TextView) row.findViewById(android.R.id.text1)).setText(horaria
				? prediccion.getHora() + "  " + prediccion.getTemperatura() + "º"
				: prediccion.getTemperaturaMinima() + "º / " + prediccion.getTemperaturaMaxima() + "º");
		((TextView) row.findViewById(android.R.id.text2)).setText(
				PrediccionServices.dameTextoEstadoCielo(prediccion.getCielo(), activity));
		return row;
	}
}
