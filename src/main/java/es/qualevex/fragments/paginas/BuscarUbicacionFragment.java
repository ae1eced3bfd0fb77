package es.qualevex.fragments.paginas;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import es.qualevex.R;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.bbdd.PlayasDbAdapter;

/**
 * Página de búsqueda: lista los municipios o las playas de la base de datos (nombre y provincia)
 * cuyo nombre contiene el texto escrito en la cabecera.
 */
public class BuscarUbicacionFragment extends ListFragment {

	private static final String ARG_PLAYAS = "playas";

	private MunicipiosDbAdapter municipiosDb;
	private PlayasDbAdapter playasDb;
	private SimpleCursorAdapter adapter;

	/**
	 * @param playas true busca playas, false municipios
	 */
	public static BuscarUbicacionFragment newInstance(boolean playas) {
		Bundle args = new Bundle();
		args.putBoolean(ARG_PLAYAS, playas);
		BuscarUbicacionFragment fragment = new BuscarUbicacionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments().getBoolean(ARG_PLAYAS)) {
			playasDb = new PlayasDbAdapter(getActivity());
		} else {
			municipiosDb = new MunicipiosDbAdapter(getActivity());
		}

		EditText filtro = new EditText(getActivity());
		filtro.setSingleLine();
		filtro.setHint(R.string.ant_buscar);
		getListView().addHeaderView(filtro, null, false);

		// Las consultas dan columnas NOMBRE y PROVINCIA; la estrella de la fila no se usa aquí
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.mis_ubicaciones_list_item, buscar(null),
				new String[] {"NOMBRE", "PROVINCIA"}, new int[] {R.id.textViewCiudad, R.id.textViewProvincia}, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				super.bindView(view, context, cursor);
				view.findViewById(R.id.imageViewFavorito).setVisibility(View.GONE);
			}
		};
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence texto) {
				return buscar(texto == null ? null : texto.toString());
			}
		});
		filtro.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s);
			}
		});
		setListAdapter(adapter);
	}

	/**
	 * Sin texto, todos.
	 */
	private Cursor buscar(String texto) {
		return playasDb != null ? playasDb.fetchPlayasConProvinciaPorNombre(texto)
				: municipiosDb.fetchLocalidadesConProvinciaPorNombre(texto);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null)
			adapter.changeCursor(null);
		if (playasDb != null)
			playasDb.close();
		if (municipiosDb != null)
			municipiosDb.close();
	}
}
