/*
 * Shows beach search results from a database cursor, using the same row layout as the favourites
 * list. getView reads each row's columns by name, builds a BeanPlaya from them, and shows the name
 * and "municipality (province)". It also narrows the prediction area and clears the warning icon.
 * The from/to column mappings go to SimpleCursorAdapter, but getView fills every row itself.
 */
package es.qualevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import es.qualevex.R;
import es.qualevex.beans.BeanPlaya;

public class PlayaCursorAdapter extends SimpleCursorAdapter {
    private Activity context;

    public PlayaCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        // The constructor casts its context, so it must be given an Activity or a
        // ClassCastException is thrown.
        this.context = (Activity) context;
    }

    public View getView(final int position, View view, final ViewGroup parent) {
        //getting the LayoutInflater
        LayoutInflater inflater = context.getLayoutInflater();
        //creating a view with our xml layout
        final View listViewItem = inflater.inflate(R.layout.prediccion_main_list_loc_layout, null);

        //Obtenemos el cursor en la posición correspondiente al elemento
        Cursor currentItem = (Cursor) getItem(position);

        //Seleccionamos las columnas deseadas por el ListView
        int colIndexID = currentItem.getColumnIndex("ID");
        String id = currentItem.getString(colIndexID);
        int colIndexName = currentItem.getColumnIndex("NOMBRE");
        String name = currentItem.getString(colIndexName);
        int colIndexIDZONAPLAYA = currentItem.getColumnIndex("ID_ZONA_PLAYA");
        String idZonaPlaya = currentItem.getString(colIndexIDZONAPLAYA);
        int colIndexIDLOC = currentItem.getColumnIndex("ID_LOC");
        String idLoc = currentItem.getString(colIndexIDLOC);
        int colIndexLAT = currentItem.getColumnIndex("LATITUD");
        String latitud = currentItem.getString(colIndexLAT);
        int colIndexLON = currentItem.getColumnIndex("LONGITUD");
        String longitud = currentItem.getString(colIndexLON);
        int colIndexPROVINCIA = currentItem.getColumnIndex("PROVINCIA");
        String provincia = currentItem.getString(colIndexPROVINCIA);
        int colIndexMUNICIPIO = currentItem.getColumnIndex("MUNICIPIO");
        String municipio = currentItem.getString(colIndexMUNICIPIO);

        // The favourite and visited flags are both 0, since the search rows carry neither.
        BeanPlaya playa = new BeanPlaya(id, name, idZonaPlaya, idLoc, latitud, longitud, provincia, municipio, 0, 0);

        //Nombre de Localidad
        TextView textViewNombreLocalizacion = listViewItem.findViewById(R.id.textViewCiudad);
        textViewNombreLocalizacion.setText(playa.get_nombre());
        //Provincia
        TextView textViewProvincia = listViewItem.findViewById(R.id.textViewProvincia);
        // The municipality and province are shown together, for example "Tarifa (Cádiz)".
        textViewProvincia.setText(playa.get_municipio() + " (" + playa.get_provincia() + ")");

        LinearLayout linea = listViewItem.findViewById(R.id.layout_prediccion);


        LinearLayout.LayoutParams paramsImgAviso;
        // The prediction area wraps its width, fills the height, and takes a 0.2 layout weight in
        // its parent.
        paramsImgAviso = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0.2f);
        linea.setLayoutParams(paramsImgAviso);
        ImageView imageViewAviso = listViewItem.findViewById(R.id.imageViewAviso);
        // Search rows never show a warning icon.
        imageViewAviso.setImageDrawable(null);

        return listViewItem;
    }
}
