/*
 * Builds one flat list from three blocks in a fixed order: the tab labels of item, then zonas,
 * then dias. getItem finds the block a position falls in, and getView fills the two-line row
 * according to the type of that object. A tab row shows its label and the level stored for it, and
 * a zone row shows its name and highest level. A day row shows its label or date with the zone
 * name, then its level followed by each phenomenon's name and level.
 */
package es.qualevex.main.avisos.activity.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.beans.AvisoDetalle;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.avisos.beans.AvisoZona;

import java.util.ArrayList;

/**
 * Resumen de avisos: las pestañas del elemento de resumen con su nivel, después cada zona con su
 * nivel más alto y, por último, cada día de las zonas con su nivel y sus fenómenos.
 */
public class ResumenAvisosAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<AvisoHora> dias;
	private ArrayList<AvisoZona> zonas;
	private AvisoItem item;

	public ResumenAvisosAdapter(Activity activity, ArrayList<AvisoHora> dias, ArrayList<AvisoZona> zonas, AvisoItem item) {
		this.activity = activity;
		this.dias = dias;
		this.zonas = zonas;
		this.item = item;
	}

	@Override
	public int getCount() {
		// For example, 4 tabs, 2 zones and 6 days give 12 rows.
		return item.getEtiquetas().size() + zonas.size() + dias.size();
	}

	@Override
	public Object getItem(int position) {
		int pestanas = item.getEtiquetas().size();
		if (position < pestanas) {
			return item.getEtiquetas().get(position);
		}
		// With 4 tabs and 2 zones, position 5 is zonas.get(1) and position 6 is dias.get(0).
		return position < pestanas + zonas.size() ? zonas.get(position - pestanas) : dias.get(position - pestanas - zonas.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		TextView titulo = row.findViewById(android.R.id.text1);
		TextView texto = row.findViewById(android.R.id.text2);
		Object fila = getItem(position);
		if (fila instanceof AvisoZona) {
			titulo.setText(((AvisoZona) fila).getNomZona());
			texto.setText(nivel(((AvisoZona) fila).getNivel()));
		} else if (fila instanceof AvisoHora) {
			AvisoHora dia = (AvisoHora) fila;
			// A day that starts on one of item's tab days takes that tab's label. Any other day
			// gets its formatted date instead.
			String etiqueta = item.getEtiqueta(dia.getDate());
			titulo.setText((etiqueta != null ? etiqueta : GestionFechas.formateaFecha(dia.getDate())) + " · " + dia.getNomZona());
			// The row text is the day's level, followed by " · name level" for each phenomenon.
			StringBuilder avisos = new StringBuilder(nivel(dia.getLevel()));
			for (AvisoDetalle detalle : dia.getDetails()) {
				avisos.append(" · ").append(detalle.getNombre()).append(' ').append(nivel(detalle.getNivel()));
			}
			texto.setText(avisos);
		} else {
			// Any other object is a tab label String. Tabs come first, so position is also the
			// tab's index in item.getNiveles(). The "Horaria" tab has an empty level.
			titulo.setText((String) fila);
			texto.setText(nivel(item.getNiveles().get(position)));
		}
		return row;
	}

	/**
	 * Turns a level code into its display text with this adapter's activity.
	 */
	private String nivel(String nivel) {
		return PrediccionServices.dameTextoNivelAviso(nivel, activity);
	}
}
