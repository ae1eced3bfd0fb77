package es.qualevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Opciones del menú lateral de las pantallas de versiones anteriores: icono, título y subtítulo.
 */
public class DrawerMenuAdapter extends ArrayAdapter<String> {

	private String[] subtitles;
	private int[] icons;

	public DrawerMenuAdapter(Context context, String[] titles, String[] subtitles, int[] icons) {
		super(context, android.R.layout.simple_list_item_2, titles);
		this.subtitles = subtitles;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		TextView title = row.findViewById(android.R.id.text1);
		title.setText(getItem(position));
		// Icons beyond the ones given leave the option without an icon.
		title.setCompoundDrawablesWithIntrinsicBounds(position < icons.length ? icons[position] : 0, 0, 0, 0);
		((TextView) row.findViewById(android.R.id.text2)).setText(subtitles[position]);
		return row;
	}
}
