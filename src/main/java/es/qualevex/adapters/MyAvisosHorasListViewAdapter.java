/*
 * Builds one list row per hourly entry, showing the hour and a row of warning icons, with a day
 * header only on the first row of each new day. Each entry's list holds the day at index 0 and the
 * hour at index 1. The header choice depends on the field dia, the last day given a header. mapDia
 * caches each position's choice so rows redrawn later keep the same header. Warning data comes
 * from the nested list: each entry from index 1 up is one warning type, with its name in element 0
 * and the level for row pos in element pos+1.
 */
package es.qualevex.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.qualevex.R;
import es.qualevex.comunes.ParcelableArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAvisosHorasListViewAdapter extends ArrayAdapter<ParcelableArrayList> {


    private final List<ParcelableArrayList> mValues;
    /**
     * Last day given a header; it starts empty, so the first row drawn shows its day.
     */
    private String dia = "";
    private final List<List<ParcelableArrayList>> lstArrAvisosHora;
    /**
     * Per-position cache holding the day text when that row shows a header, or "" when it does
     * not; it is filled only on a position's first draw.
     */
    private Map<Integer, String> mapDia = new HashMap<Integer, String>();
    private Context ctx;

    public MyAvisosHorasListViewAdapter(List<ParcelableArrayList> items, List<List<ParcelableArrayList>> avisosPorHora, Context ctx) {
        super(ctx, R.layout.fragment_aviso, items);
        mValues = items;
        this.lstArrAvisosHora = avisosPorHora;
        this.ctx = ctx;
    }


    @Override
	public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over from recycled rows.
        View rowView = inflater.inflate(R.layout.fragment_aviso, parent, false);
        TextView textViewContent = null;
        TextView textViewSeccion = null;
        LinearLayout layoutAvisos = null;

        textViewContent = rowView.findViewById(R.id.content);
        textViewSeccion = rowView.findViewById(R.id.seccion);
        layoutAvisos = rowView.findViewById(R.id.layout_avisos);

        String dia_actual = mValues.get(pos).get(0);
        String dia_map = mapDia.get(pos);
        // On a position's first draw the header is decided against dia, so the result depends on
        // the order rows are first drawn: days A, A, B drawn at 0, 1, 2 give headers A, none, B.
        if (dia_map == null) {
            //RECORRE EL MAP Y COMPRUEBA SI SE HA INFORMADO
            if (!dia.equals(dia_actual)) {
                textViewSeccion.setText(dia_actual);
                textViewSeccion.setVisibility(View.VISIBLE);
                dia = dia_actual;
                mapDia.put(pos, dia_actual);
            } else {
                // Same day as the previous header: the header keeps its layout default visibility
                // and the position is cached as "".
                mapDia.put(pos, "");
            }
        } else {
            // Cached decision: the stored text is replayed, and "" hides the header.
            textViewSeccion.setText(dia_map);
            if ("".equals(dia_map)) {
                textViewSeccion.setVisibility(View.GONE);
            } else {
                textViewSeccion.setVisibility(View.VISIBLE);
            }
        }

        // The hour at index 1 gets ":00" appended, so "14" shows as "14:00".
        textViewContent.setText(mValues.get(pos).get(1) + ":00");

        //AVISOS
        layoutAvisos.removeAllViews();

        // The loop starts at 1, skipping the outer list's first entry.
        for (int i = 1; i < lstArrAvisosHora.size(); i++) {
            List<ParcelableArrayList> lstAviso = lstArrAvisosHora.get(i);
            // Element 0 of each warning list holds its name, so row pos reads element pos+1, with
            // the level at index 2.
            String nivel = lstAviso.get(pos + 1).get(2);
            // A null, empty or "4" level draws no icon for this warning.
            if (nivel != null && !"".equals(nivel)  && !"4".equals(nivel)) {
                String nombreAviso = lstAviso.get(0).get(0).toLowerCase();
                ImageView imagenPred = new ImageView(this.ctx);
                // The icon drawable is found by the warning's lowercase name in this package's
                // resources.
                imagenPred.setImageResource(ctx.getResources().getIdentifier(nombreAviso, "drawable", ctx.getPackageName()));
                String nombreImagenFondo = "fondo_aviso_" + nivel;
                // The background is chosen by level, so level "2" uses the drawable
                // "fondo_aviso_2".
                imagenPred.setBackgroundResource(ctx.getResources().getIdentifier(nombreImagenFondo, "drawable", ctx.getPackageName()));
                int dp = 33;
                // A 33dp square in pixels, for example 66 px at density 2.0.
                int pxLado = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxLado, pxLado);

                // The 5 left margin is in raw pixels, unlike the dp-converted size and padding.
                params.setMargins(5, 0, 0, 0);

                imagenPred.setLayoutParams(params);



                int dp_padding = 5;
                // 5dp of padding, for example 10 px at density 2.0.
                int pxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_padding, ctx.getResources().getDisplayMetrics());

                imagenPred.setPadding(pxPadding, pxPadding, pxPadding, pxPadding);

                layoutAvisos.addView(imagenPred);

            }
        }

        return rowView;
    }


}
