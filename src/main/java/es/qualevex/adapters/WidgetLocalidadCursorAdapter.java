/*
 * Turns each row of a locality cursor into a list item showing the town and province names. On the
 * way it builds a BeanMunicipio whose favourite flag comes from the given map. It reads columns
 * such as ID_OLD, ZNA_COMARCAL and PROVINCIA, which are the aliases produced by
 * MunicipiosDbAdapter.fetchLocalidadesConProvinciaPorNombre.
 */
package es.qualevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;

import java.util.Map;

public class WidgetLocalidadCursorAdapter extends SimpleCursorAdapter {

	 
	private Activity context; 
	Map<String,String> mapFavoritos;
 
	public WidgetLocalidadCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, Map<String,String> mapFavoritos) {

		super(context, layout, c, from, to, flags);

		// The context is cast to Activity so that getLayoutInflater can be called; passing any
		// other Context throws ClassCastException here.
		this.context = (Activity) context;
		this.mapFavoritos=mapFavoritos;


	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh item is inflated with no parent on every call, and convertView is ignored.
		View item = inflater.inflate(R.layout.widget_prediccion_main_list_loc_layout, null);

	    // getItem moves the adapter's cursor to this position, so every read below comes from that
	    // row.
	    Cursor cursor = (Cursor) getItem(position);

	    String id_old = cursor.getString(cursor.getColumnIndex("ID_OLD"));
		String nombre = cursor.getString(cursor.getColumnIndex("NOMBRE")); 
		String capital = cursor.getString(cursor.getColumnIndex("CAPITAL"));
		String zna_comarcal = cursor.getString(cursor.getColumnIndex("ZNA_COMARCAL"));
		String numhab = cursor.getString(cursor.getColumnIndex("NUM_HAB"));
		String id = cursor.getString(cursor.getColumnIndex("ID")); 

		String URL= cursor.getString(cursor.getColumnIndex("URL"));
		String ALTITUD= cursor.getString(cursor.getColumnIndex("ALTITUD"));
		String LATITUD= cursor.getString(cursor.getColumnIndex("LATITUD"));
		String LONGITUD= cursor.getString(cursor.getColumnIndex("LONGITUD"));
		String NUMLATITUD= cursor.getString(cursor.getColumnIndex("NUMLATITUD"));
		String NUMLONGITUD= cursor.getString(cursor.getColumnIndex("NUMLONGITUD"));

		// ZNA_COMARCAL is read a second time, so the bean receives the same value in two
		// arguments.
		String ZNA= cursor.getString(cursor.getColumnIndex("ZNA_COMARCAL"));
		String NOMBREPROVINCIA=cursor.getString(cursor.getColumnIndex("PROVINCIA"));


		boolean favorito=false;
		// A locality is a favourite only when its ID is a key in the map, and a null map marks
		// none as favourite; the bean then receives 1 or 0.
		if (mapFavoritos!=null && mapFavoritos.containsKey(id)){
			favorito=true;
		}

		BeanMunicipio municipio=new BeanMunicipio(id,nombre,capital,zna_comarcal,numhab,id_old,URL,ALTITUD,
				LATITUD,LONGITUD,NUMLATITUD,NUMLONGITUD,
				ZNA,NOMBREPROVINCIA,(favorito?1:0),0);
  		
 		TextView textViewNombre = item.findViewById(R.id.textViewCiudad);
 		textViewNombre.setText(municipio.get_nombre()); 

 		TextView textViewProvincia = item.findViewById(R.id.textViewProvincia);
 		textViewProvincia.setText(municipio.get_provincia());

		ImageView imagenAvisoLocalidad = item.findViewById(R.id.imageViewAviso);
		// The warning icon is always cleared, so these rows never show one.
		imagenAvisoLocalidad.setImageDrawable(null);

		return(item);
	}

	 
}
