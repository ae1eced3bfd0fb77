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
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPlaya;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Página que lista municipios o playas (nombre y provincia) con la fila de Mis ubicaciones; la
 * estrella solo se ve en los que son favoritos.
 */
public class UbicacionesFragment extends ListFragment {

	private static final String ARG_UBICACIONES = "ubicaciones";

	/**
	 * @param ubicaciones BeanMunicipio o BeanPlaya
	 */
	public static UbicacionesFragment newInstance(ArrayList<? extends Serializable> ubicaciones) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_UBICACIONES, ubicaciones);
		UbicacionesFragment fragment = new UbicacionesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<Serializable> ubicaciones = (List<Serializable>) getArguments().getSerializable(ARG_UBICACIONES);
		setListAdapter(new UbicacionesAdapter(getActivity(), ubicaciones));
	}

	private static class UbicacionesAdapter extends ArrayAdapter<Serializable> {

		UbicacionesAdapter(Context context, List<Serializable> ubicaciones) {
			super(context, R.layout.mis_ubicaciones_list_item, ubicaciones);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vista = convertView;
			if (vista == null)
				vista = LayoutInflater.from(getContext()).inflate(R.layout.mis_ubicaciones_list_item, parent, false);
			Serializable ubicacion = getItem(position);
			String nombre;
			String provincia;
			boolean favorito;
			if (ubicacion instanceof BeanMunicipio) {
				BeanMunicipio municipio = (BeanMunicipio) ubicacion;
				nombre = municipio.get_nombre();
				provincia = municipio.get_provincia();
				favorito = municipio.is_esFavorito();
			} else {
				BeanPlaya playa = (BeanPlaya) ubicacion;
				nombre = playa.get_nombre();
				provincia = playa.get_provincia();
				favorito = playa.is_esFavorito();
			}
			((TextView) vista.findViewById(R.id.textViewCiudad)).setText(nombre);
			((TextView) vista.findViewById(R.id.textViewProvincia)).setText(provincia);
			ImageView estrella = vista.findViewById(R.id.imageViewFavorito);
			estrella.setImageResource(R.drawable.favorite);
			estrella.setVisibility(favorito ? View.VISIBLE : View.INVISIBLE);
			return vista;
		}
	}
}
