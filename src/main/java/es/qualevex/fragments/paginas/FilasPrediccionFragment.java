package es.qualevex.fragments.paginas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.qualevex.R;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Página que lista las filas de una predicción de municipio, por días o por horas, con las filas
 * de lista de la predicción actual.
 */
public class FilasPrediccionFragment extends ListFragment {

	public static final int DIARIA = 0;
	public static final int HORARIA = 1;

	private static final String ARG_TIPO = "tipo";
	private static final String ARG_FILAS = "filas";

	/**
	 * @param filas filas de arrPrediccionDias (DIARIA) o de arrPrediccionHoras (HORARIA); null
	 *              deja la lista vacía
	 */
	public static FilasPrediccionFragment newInstance(int tipo, List<ParcelableArrayList> filas) {
		Bundle args = new Bundle();
		args.putInt(ARG_TIPO, tipo);
		args.putParcelableArrayList(ARG_FILAS, filas == null ? new ArrayList<ParcelableArrayList>() : new ArrayList<ParcelableArrayList>(filas));
		FilasPrediccionFragment fragment = new FilasPrediccionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<ParcelableArrayList> filas = getArguments().getParcelableArrayList(ARG_FILAS);
		setListAdapter(new FilasAdapter(getActivity(), getArguments().getInt(ARG_TIPO) == DIARIA, filas));
	}

	private static class FilasAdapter extends ArrayAdapter<ParcelableArrayList> {

		private final boolean diaria;

		FilasAdapter(Context context, boolean diaria, List<ParcelableArrayList> filas) {
			super(context, diaria ? R.layout.prediccion_municipio_list_diaria_layout : R.layout.prediccion_municipio_list_horaria_layout, filas);
			this.diaria = diaria;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			View vista = convertView;
			if (vista == null) {
				vista = LayoutInflater.from(context).inflate(diaria ? R.layout.prediccion_municipio_list_diaria_layout
						: R.layout.prediccion_municipio_list_horaria_layout, parent, false);
			}
			ParcelableArrayList fila = getItem(position);
			// Índices de las filas del servicio: ver PrediccionDiariaAdapter y PrediccionHorariaAdapter
			String fecha = GestionFechas.conversionStringFecha(fila.get(0), "yyyyMMdd", "dd EEE", context.getResources().getConfiguration().locale);
			String nivelAviso;
			String direccionViento;
			if (diaria) {
				((TextView) vista.findViewById(R.id.diaTextView)).setText(fecha);
				((TextView) vista.findViewById(R.id.tempMinTextView)).setText(fila.get(3) + "\u00ba");
				((TextView) vista.findViewById(R.id.tempMaxTextView)).setText(fila.get(4) + "\u00ba");
				((TextView) vista.findViewById(R.id.velViento)).setText(fila.get(8) + " km/h");
				direccionViento = fila.get(7);
				nivelAviso = fila.get(15);
			} else {
				((TextView) vista.findViewById(R.id.detalleFecha)).setText(fecha);
				((TextView) vista.findViewById(R.id.horaTextView)).setText(fila.get(1) + "h");
				((TextView) vista.findViewById(R.id.temperaturaTextView)).setText(fila.get(3) + "\u00ba");
				((TextView) vista.findViewById(R.id.velViento)).setText(fila.get(6) + " km/h");
				direccionViento = fila.get(5);
				nivelAviso = fila.get(14);
			}
			((ImageView) vista.findViewById(R.id.estadoCieloImageView)).setImageResource(
					PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(context, fila.get(2)));
			((ImageView) vista.findViewById(R.id.imageView_dir_viento)).setImageBitmap(
					PrediccionServices.dameImageDirViento(direccionViento == null ? "C" : direccionViento, context));
			// Sin nivel, o con "5" (sin aviso), no hay icono
			((ImageView) vista.findViewById(diaria ? R.id.imageViewAvisos : R.id.avisoHImageView)).setImageDrawable(
					nivelAviso == null ? null : PrediccionServices.dameImgAvisoPorNivel(nivelAviso, context));
			return vista;
		}
	}
}
