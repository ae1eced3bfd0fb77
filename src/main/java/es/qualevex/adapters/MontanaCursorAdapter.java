/*
 * Builds rows for a cursor of mountain areas, showing each one's name in the shared place row
 * layout with the forecast block narrowed and the warning icon cleared.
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

@SuppressWarnings("deprecation")
public class MontanaCursorAdapter extends SimpleCursorAdapter {

    private Activity context;

    @SuppressWarnings({"unused", "deprecation"})
    public MontanaCursorAdapter(Context context, int layout, Cursor c, String[] from,
                                int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Cast to Activity to reach its layout inflater, so an Activity must be passed.
        this.context = (Activity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the current montaña (based on its position).
        View fila = context.getLayoutInflater().inflate(R.layout.prediccion_main_list_loc_layout, null);

        // getItem returns the cursor moved to this position.
        Cursor cursor = (Cursor) this.getItem(position);

        String id = cursor.getString(cursor.getColumnIndex("ID"));
        String name = cursor.getString(cursor.getColumnIndex("NOMBRE"));

        TextView ciudadTextView = fila.findViewById(R.id.textViewCiudad);
        ciudadTextView.setText(name);
        TextView textView = fila.findViewById(R.id.textViewProvincia);
        // The id is written into the province label, which is then hidden, so only the name shows
        // while the row still carries the id.
        textView.setText(id);
        textView.setVisibility(View.GONE);
        LinearLayout layout = fila.findViewById(R.id.layout_prediccion);
        // Same width, height and 0.2 weight for the forecast block as in LocalidadCursorAdapter.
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
