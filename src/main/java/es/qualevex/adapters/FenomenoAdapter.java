package es.qualevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import es.qualevex.Notifications.Ajustes.Fenomeno;
import es.qualevex.R;
import es.qualevex.comunes.MySwitchCompat;

import java.util.List;

/**
 * Adapter for the list of phenomena, each row with a switch, kept in step with a shared "select
 * all" switch.
 */
public class FenomenoAdapter extends ArrayAdapter<Fenomeno> {

	private MySwitchCompat _switchSelTodos;
	private Context _context;
	private List<Fenomeno> _fenomenos;

	public FenomenoAdapter(Context context, List<Fenomeno> fenomenos, MySwitchCompat switchSelTodos) {
		super(context, 0, fenomenos);
		_context = context;
		_fenomenos = fenomenos;
		_switchSelTodos = switchSelTodos;

		// Runs before the listener is attached, so setting the initial state of the select-all
		// switch does not rewrite every item.
		actualizarBotonSeleccionarTodos(true);

		// Turning the select-all switch on or off forces every item to that state and redraws the
		// list.
		_switchSelTodos.setOnCheckedChangeListener((button, isChecked) -> cambiarEstadoElementosLista(isChecked));
	}

	private void cambiarEstadoElementosLista(boolean seleccionar) {
		for (Fenomeno fen : _fenomenos) {
			fen.setChecked(seleccionar);
		}

		notifyDataSetChanged();
	}

	/**
	 * With true, scans the items and checks the select-all switch only when every item is checked;
	 * with false, just unchecks it. An empty list counts as all checked.
	 */
	private void actualizarBotonSeleccionarTodos(boolean actualizarLista) {
		int marcados = 0;
		if (actualizarLista) {
			// COMPRUEBA SI TODOS LOS ELEMENTOS ESTAN MARCADOS PARA MARCAR O DESMARCAR EL BOTON SELECCIONAR TODOS
			for (Fenomeno fen : _fenomenos) {
				if (fen.getChecked()) {
					marcados += 1;
				} else {
					// The scan stops at the first unchecked item, since one is enough to uncheck
					// the select-all switch.
					if (_switchSelTodos.isChecked()) {
						_switchSelTodos.setChecked(false, true);
					}
					break;
				}
			}

			if (marcados == _fenomenos.size() && !_switchSelTodos.isChecked()) {
				_switchSelTodos.setChecked(true, true);
			}
		} else {
			// AL DESMARCAR UN ELEMENTO DE LA LISTA SE DESMARCA EL BOTON SELECCIONAR TODOS
			if (_switchSelTodos.isChecked()) {
				_switchSelTodos.setChecked(false, true);
			}
		}
	}

	// Class for storing references to UI widgets
	private class ViewHolder {
		ImageView iconoFenomeno;
		TextView nombreFenomeno;
		MySwitchCompat switchFenomeno;
	}

	// Translates a particular `Fenomeno` given a integer `position`
	// into a `View` containing ListView row UI
	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.list_item_fenomeno, parent, false);

			holder = new ViewHolder();
			holder.iconoFenomeno = convertView.findViewById(R.id.icono_fenomeno);
			holder.nombreFenomeno = convertView.findViewById(R.id.nombre_fenomeno);
			holder.switchFenomeno = convertView.findViewById(R.id.switch_fenomeno);

			// The listener is attached once per inflated row and reads the position from the
			// switch tag, so a recycled row always updates the item it currently shows.
			holder.switchFenomeno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					int posCambio = (int) button.getTag();

					Fenomeno currentFenomeno = _fenomenos.get(posCambio);
					currentFenomeno.setChecked(isChecked);
					actualizarBotonSeleccionarTodos(isChecked);
				}

			});

			// Cache the viewHolder object inside the fancy tag called the "view tag"
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be set before setChecked below, because the listener reads this tag to find the
		// item.
		holder.switchFenomeno.setTag(posicion);

		Fenomeno currentFenomeno = _fenomenos.get(posicion);
		// The image name is looked up as a drawable resource at run time; an unknown name yields
		// id 0.
		holder.iconoFenomeno.setImageResource(_context.getResources().getIdentifier(currentFenomeno.getImagen(), "drawable", _context.getPackageName()));
		holder.nombreFenomeno.setText(currentFenomeno.getNombre());
		holder.switchFenomeno.setChecked(currentFenomeno.getChecked(), true);

		// Return the completed view to render on screen
		return convertView;
	}

}
