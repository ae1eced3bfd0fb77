package es.qualevex.main.prediccion.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.prediccion.beans.MunicipioForecastBean;

import java.util.ArrayList;

/**
 * Filas de un día del detalle de la predicción: su fecha y, en la horaria, su hora; debajo, la
 * temperatura de la hora o la mínima y la máxima del día, y el cielo.
 */
public class PrediccionListAdapter extends ArrayAdapter<MunicipioForecastBean> {

	public PrediccionListAdapter(Activity activity, ArrayList<MunicipioForecastBean> filas) {
		super(activity, android.R.layout.simple_list_item_2, filas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: ((Activity) getContext()).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		MunicipioForecastBean fila = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(fila.getHora() != null
				? fila.getFechaTexto() + "  " + fila.getHora() : fila.getFechaTexto());
		((TextView) row.findViewById(android.R.id.text2)).setText((fila.getHora() != null
				? fila.getTemperatura() + "º" : fila.getTemperaturaMinima() + "º / " + fila.getTemperaturaMaxima() + "º")
				+ "  " + PrediccionServices.dameTextoEstadoCielo(fila.getCielo(), getContext()));
		return row;
	}
}
