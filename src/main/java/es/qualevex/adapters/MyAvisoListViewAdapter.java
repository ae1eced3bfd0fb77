/*
 * Builds one row per warning entry, where each entry is a list of strings read by index: 2 for the
 * title, 3 for the date text, 4 for the province, 5 for the region and 6 for the warnings. A
 * region or province header is shown only on a row whose value differs from the last header shown,
 * judged in the order rows are first built. That choice is cached per position so later redraws
 * repeat it. The warnings text is split into icons added to the row's warning layout.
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

public class MyAvisoListViewAdapter extends ArrayAdapter<ParcelableArrayList> {

    private final List<ParcelableArrayList> mValues;
    private Context ctx;

    /**
     * Header texts of the last row that showed one, compared with each row built for the first
     * time.
     */
    private String ccaa = "";
    private String prov = "";

    /**
     * Per position, the header text chosen the first time that row was built, or an empty string
     * when it got none; later builds of the row read this instead of comparing again.
     */
    private Map<Integer, String> mapCCAA = new HashMap<>();
    private Map<Integer, String> mapProv = new HashMap<>();

    public MyAvisoListViewAdapter(List<ParcelableArrayList> items, Context ctx) {
        super(ctx, R.layout.fragment_aviso, items);
        mValues = items;
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.fragment_aviso, parent, false);
        TextView txtTitle = rowView.findViewById(R.id.id);
        TextView txtFechaAviso = rowView.findViewById(R.id.content);
        TextView txtCcaa = rowView.findViewById(R.id.seccion); //Titulo ccaa
        TextView txtProvincia = rowView.findViewById(R.id.seccion_provincia); //Titulo provincia
        LinearLayout layout = rowView.findViewById(R.id.layout_avisos);

        String ccaaNueva = mValues.get(position).get(5);
        String provNueva = mValues.get(position).get(4);

        txtTitle.setText(mValues.get(position).get(2));
        txtFechaAviso.setText(mValues.get(position).get(3));
        String[] arrayAvisos;
        String avisos = mValues.get(position).get(6).toLowerCase();

        //Limpia el layout de avisos
        layout.removeAllViews();

        // Rows whose warnings text is empty or "4" get no icons and are left out of the header
        // tracking entirely.
        if (!"".equals(avisos) && !"4".equals(avisos)) {
            //Imprime titulo CCAA
            String ccaaMap = mapCCAA.get(position);

            if (ccaaMap == null) {

                // Example: rows built in order 0, 1, 2 with regions A, A, B: row 0 shows A, row 1
                // stores no header, row 2 shows B; if row 1 is built again it reads its stored
                // empty entry and hides the header.
                if (!ccaa.equals(ccaaNueva)) {
                    txtCcaa.setText(ccaaNueva);
                    txtCcaa.setVisibility(View.VISIBLE);
                    ccaa = ccaaNueva;
                    mapCCAA.put(position, ccaaNueva);
                } else {
                    mapCCAA.put(position, "");
                }

            } else {
                txtCcaa.setText(ccaaMap);
                if ("".equals(ccaaMap)) {

                    txtCcaa.setVisibility(View.GONE);
                } else {
                    txtCcaa.setVisibility(View.VISIBLE);
                }
            }

            //Imprime titulo Provincia
            String provinciaMap = mapProv.get(position);

            if (provinciaMap == null) {

                if (!prov.equals(provNueva)) {
                    txtProvincia.setText(provNueva);
                    txtProvincia.setVisibility(View.VISIBLE);
                    prov = provNueva;
                    mapProv.put(position, provNueva);
                } else {
                    mapProv.put(position, "");
                }

            } else {
                txtProvincia.setText(provinciaMap);
                if ("".equals(provinciaMap)) {

                    txtProvincia.setVisibility(View.GONE);
                } else {
                    txtProvincia.setVisibility(View.VISIBLE);
                }
            }

            // Each ';'-separated item has the form name-suffix: the first part names the icon
            // drawable and the second picks the "fondo_aviso_" background; both are lowercase
            // because the text was lowercased above.
            arrayAvisos = avisos.split(";");
            for (String aviso : arrayAvisos) {
                String[] params = aviso.split("-");
                ImageView imageView = new ImageView(this.ctx);
                imageView.setImageResource(this.ctx.getResources().getIdentifier(params[0], "drawable", this.ctx.getPackageName()));
                imageView.setBackgroundResource(this.ctx.getResources().getIdentifier("fondo_aviso_" + params[1], "drawable", this.ctx.getPackageName()));
                //Resize image
                int alto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, this.ctx.getResources().getDisplayMetrics());
                // Icons are 33 dp converted to pixels; the 5 given for the left margin is in raw
                // pixels, while the 5 dp padding below is converted.
                final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(alto, alto);
                imageParams.setMargins(5, 0, 0, 0);
                imageView.setLayoutParams(imageParams);
                //Padding
                int margen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.ctx.getResources().getDisplayMetrics());
                imageView.setPadding(margen, margen, margen, margen);

                layout.addView(imageView);
            }

        }

        return rowView;
    }
}
