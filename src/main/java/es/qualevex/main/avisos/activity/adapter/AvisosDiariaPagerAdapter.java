/*
 * Pages through days of hourly warnings, with one PaginaDia fragment for each inner list of dias.
 * getItem gives each new fragment its day's list through the arguments bundle under HORAS. Once
 * its view exists, the fragment turns each hour into one text row. Each page title is the date of
 * the day's first hour, formatted as "EEE dd" in the locale of the current configuration.
 */
package es.qualevex.main.avisos.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;

import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.main.avisos.model.AvisoHora;
import es.qualevex.main.avisos.model.AvisoZona;

import java.util.ArrayList;

/**
 * Una página por día de avisos, titulada con su fecha, con sus horas.
 */
public class AvisosDiariaPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private ArrayList<ArrayList<AvisoHora>> dias;

	public AvisosDiariaPagerAdapter(Context context, FragmentManager fragmentManager,
			ArrayList<ArrayList<AvisoHora>> dias, String nomComunidad, String nomZona) {
		super(fragmentManager);
		this.context = context;
		this.dias = dias;
	}

	@Override
	public int getCount() {
		return dias.size();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle argumentos = new Bundle();
		// A Bundle takes the list only as a Serializable, so the hours inside it must be
		// serializable too.
		argumentos.putSerializable(PaginaDia.HORAS, dias.get(position));
		PaginaDia pagina = new PaginaDia();
		pagina.setArguments(argumentos);
		return pagina;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		ArrayList<AvisoHora> horas = dias.get(position);
		// A day with no hours gets an empty title, so get(0) is never called on an empty list.
		return horas.isEmpty() ? "" : GestionFechas.formateaFecha(horas.get(0).getFecha(), "EEE dd", context.getResources().getConfiguration().locale);
	}

	/**
	 * Página de un día: cada hora con el nivel de aviso de cada zona.
	 */
	public static class PaginaDia extends ListFragment {

		static final String HORAS = "horas";

		@Override
		@SuppressWarnings("unchecked")
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ArrayList<String> filas = new ArrayList<String>();
			// This reads back the list that getItem stored, which is why the unchecked cast holds.
			for (AvisoHora hora : (ArrayList<AvisoHora>) getArguments().getSerializable(HORAS)) {
				// Each row starts with the hour. Then, for each zone, it adds two spaces, the zone
				// name, ": " and the text of that zone's level.
				StringBuilder fila = new StringBuilder(hora.getHora());
				for (AvisoZona zona : hora.getListaZonas()) {
					fila.append("  ").append(zona.getNomZona()).append(": ")
							.append(PrediccionServices.dameTextoNivelAviso(zona.getNivel(), getActivity()));
				}
				filas.add(fila.toString());
			}
			// simple_list_item_1 shows each string in its single text view.
			setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filas));
		}
	}
}
