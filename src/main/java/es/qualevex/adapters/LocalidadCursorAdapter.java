/*
 * Builds rows for places read from a database cursor, reusing the favourites row layout but
 * showing only the place name and province. Each call reads the row's columns by name into a
 * BeanMunicipio and fills the two labels. It then narrows the forecast block through new layout
 * parameters and clears the warning icon.
 */
package es.qualevex.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;

@SuppressWarnings("deprecation")
public class LocalidadCursorAdapter extends SimpleCursorAdapter {

    private Activity context;

    @SuppressWarnings({"unused", "deprecation"})
    public LocalidadCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                  int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // The context is cast to Activity, so callers must pass an Activity or construction fails
        // with a ClassCastException.
        this.context = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the current municipio's data (based on its position).
        View fila = context.getLayoutInflater().inflate(R.layout.prediccion_main_list_loc_layout, null);
        // getItem returns the adapter's cursor already moved to this position, so the reads below
        // come from that row.
        Cursor cursor = (Cursor) this.getItem(position);
        // Columns are looked up by name, so the query behind the cursor must include every column
        // named here.
        String cod = cursor.getString(cursor.getColumnIndex("ID"));
        String nom = cursor.getString(cursor.getColumnIndex("NOMBRE"));
        // Only the name and province of this bean are shown; the last two arguments are always 0
        // here.
        BeanMunicipio municipio = new BeanMunicipio(cod, nom,
                cursor.getString(cursor.getColumnIndex("CAPITAL")),
                cursor.getString(cursor.getColumnIndex("ZNA_COMARCAL")),
                cursor.getString(cursor.getColumnIndex("NUM_HAB")),
                cursor.getString(cursor.getColumnIndex("ID_OLD")),
                cursor.getString(cursor.getColumnIndex("URL")),
                cursor.getString(cursor.getColumnIndex("ALTITUD")),
                cursor.getString(cursor.getColumnIndex("LATITUD")),
                cursor.getString(cursor.getColumnIndex("LONGITUD")),
                cursor.getString(cursor.getColumnIndex("NUMLATITUD")),
                cursor.getString(cursor.getColumnIndex("NUMLONGITUD")),
                cursor.getString(cursor.getColumnIndex("ZNA_COMARCAL")),
                cursor.getString(cursor.getColumnIndex("PROVINCIA")),
                0, 0);

        TextView textView = fila.findViewById(R.id.textViewCiudad);
        textView.setText(municipio.get_nombre());

        textView = fila.findViewById(R.id.textViewProvincia);
        textView.setText(municipio.get_provincia());

        LinearLayout layout = fila.findViewById(R.id.layout_prediccion);
        // The forecast block is given wrap-content width, full height and a weight of 0.2,
        // replacing the parameters it has in the layout.
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.2f);
        layout.setLayoutParams(parametros);

        // Quita la imagen del icono de aviso
        ImageView imageViewAviso = fila.findViewById(R.id.imageViewAviso);
        imageViewAviso.setImageDrawable(null);

        return (fila);
    }
}
