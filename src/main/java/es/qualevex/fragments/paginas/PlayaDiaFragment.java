package es.qualevex.fragments.paginas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.qualevex.R;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;

/**
 * Página con la predicción de un día de una playa (la fila de arrPrediccion de ese día) en el
 * layout de la predicción de playas actual, sin el panel de mareas.
 */
public class PlayaDiaFragment extends Fragment {

	private static final String ARG_DIA = "dia";

	public static PlayaDiaFragment newInstance(ParcelableArrayList dia) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_DIA, dia);
		PlayaDiaFragment fragment = new PlayaDiaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = inflater.inflate(R.layout.fragment_playas_prediccion, container, false);
		ParcelableArrayList dia = getArguments().getParcelable(ARG_DIA);

		// Sin descarga ni recarga: los datos llegan con la página
		vista.findViewById(R.id.swiperefresh).setEnabled(false);
		vista.findViewById(R.id.progressBar).setVisibility(View.GONE);
		vista.findViewById(R.id.layout_refresh).setVisibility(View.GONE);
		vista.findViewById(R.id.layoutMareas).setVisibility(View.GONE);
		vista.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);

		// Posiciones de la fila: ver PrediccionPlayaFragment.rellenaDatosDia
		if (dia.get(1) != null && !"".equals(dia.get(1))) {
			rellenaMedioDia(vista, dia, 1, R.id.imagenEstadoCieloManana, R.id.textoEstadoCieloManana, R.id.textoVientoManana,
					R.id.oleajeManana, R.id.tempMaxManana, R.id.sensacionTermicaManana, R.id.tempAguaManana, R.id.textoUvManana);
		} else {
			vista.findViewById(R.id.layoutDiaManana).setVisibility(View.GONE);
		}
		rellenaMedioDia(vista, dia, 4, R.id.imagenEstadoCieloTarde, R.id.textoEstadoCieloTarde, R.id.textoVientoTarde,
				R.id.oleajeTarde, R.id.tempMaxTarde, R.id.sensacionTermicaTarde, R.id.tempAguaTarde, R.id.textoUvTarde);
		return vista;
	}

	/**
	 * Cielo, viento y oleaje están en inicio, inicio+1 e inicio+2; las temperaturas y el UV (7 a
	 * 10) son del día entero.
	 */
	private void rellenaMedioDia(View vista, ParcelableArrayList dia, int inicio, int imagenCielo, int textoCielo,
			int viento, int oleaje, int tempMax, int sensacion, int tempAgua, int uv) {
		((ImageView) vista.findViewById(imagenCielo)).setImageResource(
				PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(getActivity(), dia.get(inicio)));
		((TextView) vista.findViewById(textoCielo)).setText(PrediccionServices.dameTextoEstadoCielo(dia.get(inicio), getActivity()));
		((TextView) vista.findViewById(viento)).setText(dia.get(inicio + 1));
		((TextView) vista.findViewById(oleaje)).setText(dia.get(inicio + 2));
		((TextView) vista.findViewById(tempMax)).setText(dia.get(7) + "\u00ba");
		((TextView) vista.findViewById(sensacion)).setText(dia.get(8));
		((TextView) vista.findViewById(tempAgua)).setText(dia.get(9) + "\u00ba");
		((TextView) vista.findViewById(uv)).setText(dia.get(10) + " - " + PrediccionServices.getLiteralUVByCod(dia.get(10)));
	}
}
