/*
 * Renders one row per forecast day: the date, maximum and minimum temperatures, sky icon, wind
 * speed and direction arrow, and a warning icon chosen by level. Each day is a list of strings
 * read at fixed indexes: 0 the date as yyyyMMdd, 2 the sky id, 3 the minimum, 4 the maximum, 7 the
 * wind direction, 8 the wind speed, and 15 the warning level. Warning bitmaps come from the static
 * PrediccionActivity.imageResAvisosIds array, indexed by the numeric level. Sky and wind images
 * come from PrediccionServices. Before an image view gets a new bitmap, any bitmap it already
 * shows is recycled.
 */
package es.qualevex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.qualevex.R;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.GestionImagenes;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;

import java.util.List;

public class PrediccionDiariaAdapter extends ArrayAdapter<ParcelableArrayList> {
    private final static String TAG = "PrediccionDiariaAdapter";
    Context context;
    LayoutInflater inflater;
    AppCompatActivity activityPred;
    List<ParcelableArrayList> arrPrediccionDias;
    List<ParcelableArrayList> arrPrediccionHoras;
    String nombreZonaAvisos;

    public PrediccionDiariaAdapter(AppCompatActivity context,
                                   List<ParcelableArrayList> arrPrediccionDiasAdapter,
                                   List<ParcelableArrayList> arrPrediccionHorasAdapter,
                                   String nombreZonaAvisos
    ) {

        super(context, R.layout.prediccion_municipio_list_diaria_layout, arrPrediccionDiasAdapter);
        this.context = context;
        this.activityPred = context;
        this.arrPrediccionDias = arrPrediccionDiasAdapter;
        this.arrPrediccionHoras = arrPrediccionHorasAdapter;
        this.nombreZonaAvisos = nombreZonaAvisos;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so the image views
        // start with whatever their layout sets.
        View rowView = inflater.inflate(R.layout.prediccion_municipio_list_diaria_layout, parent, false);
        TextView diaTextView = rowView.findViewById(R.id.diaTextView);
        ImageView estadoCieloImageView = rowView.findViewById(R.id.estadoCieloImageView);
        TextView tempMinTextView = rowView.findViewById(R.id.tempMinTextView);
        TextView tempMaxTextView = rowView.findViewById(R.id.tempMaxTextView);
        TextView velVientoTextView = rowView.findViewById(R.id.velViento);
        ImageView imageViewDirViento = rowView.findViewById(R.id.imageView_dir_viento);

        // The yyyyMMdd date at index 0 becomes day-of-month plus abbreviated weekday, in the
        // device's configured locale.
        diaTextView.setText(GestionFechas.conversionStringFecha(arrPrediccionDias.get(position).get(0), "yyyyMMdd", "dd EEE", context.getResources().getConfiguration().locale));
        // Index 4 holds the maximum temperature and index 3 the minimum, each shown with "º"
        // appended, so "28" shows as "28º".
        tempMaxTextView.setText(arrPrediccionDias.get(position).get(4) + "º");
        tempMinTextView.setText(arrPrediccionDias.get(position).get(3) + "º");

        //Seteamos icono del evento meteorologico
        ImageView imageViewAviso = rowView.findViewById(R.id.imageViewAvisos);
        String nivel = arrPrediccionDias.get(position).get(15);

        // A null, empty or "5" level shows no icon. Any other level must parse as an integer
        // within the array's range, or parseInt or the array access throws.
        if (nivel != null && !"".equals(nivel) && !"5".equals(nivel)) {
            // A bitmap already shown in the view is recycled before the new one is set, releasing
            // its pixel memory.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageViewAviso.getDrawable();
            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
                ((BitmapDrawable) imageViewAviso.getDrawable()).getBitmap().recycle();
            imageViewAviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[Integer.parseInt(nivel)]);

        } else {
            imageViewAviso.setImageDrawable(null);
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) estadoCieloImageView.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
            ((BitmapDrawable) estadoCieloImageView.getDrawable()).getBitmap().recycle();

        int dp = 41;
        // 41dp in pixels, for example 82 px at density 2.0, used as the decode size of the sky
        // icon.
        int tamanoImagen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

        // The sky id at index 2 is resolved to a drawable id and decoded at the square size above.
        new GestionImagenes().loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(context, arrPrediccionDias.get(position).get(2)), estadoCieloImageView, context.getResources(), tamanoImagen, tamanoImagen);
        // The wind speed at index 8 gets " km/h" appended, so "15" shows as "15 km/h".
        velVientoTextView.setText(arrPrediccionDias.get(position).get(8) + " km/h");
        bitmapDrawable = (BitmapDrawable) imageViewDirViento.getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null)
            ((BitmapDrawable) imageViewDirViento.getDrawable()).getBitmap().recycle();
        // A null direction falls back to the "C" arrow image; any other value, including an empty
        // string, is passed to dameImageDirViento unchanged.
        if (arrPrediccionDias.get(position).get(7) == null) {
            Bitmap image = PrediccionServices.dameImageDirViento("C", context);
            imageViewDirViento.setImageBitmap(image);
        } else {

            Bitmap image = PrediccionServices.dameImageDirViento(arrPrediccionDias.get(position).get(7), context);
            imageViewDirViento.setImageBitmap(image);
        }

        return rowView;
    }
}
