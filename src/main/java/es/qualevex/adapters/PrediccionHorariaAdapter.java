/*
 * Renders one list row per forecast hour. Each item is a ParcelableArrayList of strings read by
 * fixed position: date, hour, sky code, temperature, wind direction and speed, and warning level.
 * getView turns these values into text plus sky, wind and warning images. The images come from
 * PrediccionServices, from GestionImagenes on older platforms, and from the static
 * PrediccionActivity.imageResAvisosIds array, which must be filled before rows with a warning are
 * drawn.
 */
package es.qualevex.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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

public class PrediccionHorariaAdapter extends ArrayAdapter<ParcelableArrayList> {

	Context context;
	LayoutInflater inflater;
	AppCompatActivity activityPred;
	List<ParcelableArrayList> arrPrediccionHoras;
	String nombreZonaAvisos;

	/**
	 * The activity serves as the Context for inflation, resources and locale, and the same list
	 * object is kept in arrPrediccionHoras and handed to the superclass.
	 */
	public PrediccionHorariaAdapter(AppCompatActivity context, List<ParcelableArrayList> aHoras,
									String nombreZonaAviso ) {

		super(context,R.layout.prediccion_main_list_loc_layout, aHoras);

		this.context = context;

		activityPred = context;
		arrPrediccionHoras = aHoras;
		nombreZonaAvisos = nombreZonaAviso;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's own images.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.prediccion_municipio_list_horaria_layout, parent, false);
 
		TextView textViewHora = rowView.findViewById(R.id.horaTextView);		
		ImageView imageViewCielo = rowView.findViewById(R.id.estadoCieloImageView);
		TextView textViewTemperatura = rowView.findViewById(R.id.temperaturaTextView);
		TextView textViewDetalleFecha = rowView.findViewById(R.id.detalleFecha);
		TextView textViewVelViento = rowView.findViewById(R.id.velViento);
		ImageView imageViewDirViento = rowView.findViewById(R.id.imageView_dir_viento);

		// Index 0 holds a yyyyMMdd date, which is reformatted in the device locale as a two-digit
		// day followed by the short weekday name.
		textViewDetalleFecha.setText(GestionFechas.conversionStringFecha(arrPrediccionHoras.get(position).get(0),"yyyyMMdd", "dd EEE",context.getResources().getConfiguration().locale));
		// Index 1 is the hour, and ":00" is appended, so "14" shows as "14:00".
		textViewHora.setText(arrPrediccionHoras.get(position).get(1)+":00");
		textViewTemperatura.setText(arrPrediccionHoras.get(position).get(3)+"º");

		// LEVEL DE AVISOS

		ImageView imageViewAviso =rowView.findViewById(R.id.avisoHImageView);
		// Index 14 is the warning level; null, empty and "5" all leave the row without a warning
		// icon.
		String nivelAviso = arrPrediccionHoras.get(position).get(14);
		if (nivelAviso==null || "".equals(nivelAviso) || "5".equals(nivelAviso)) {
			imageViewAviso.setImageDrawable(null);
		} else {
			BitmapDrawable drawableImageAviso = (BitmapDrawable) imageViewAviso.getDrawable();
			if (drawableImageAviso!=null && drawableImageAviso.getBitmap()!=null) {
				((BitmapDrawable) imageViewAviso.getDrawable()).getBitmap().recycle();
			}
			// Any other level must parse as an int inside the bounds of imageResAvisosIds, or
			// parseInt or the array access throws and no row is returned.
			imageViewAviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[Integer.parseInt(nivelAviso)]);
		}


		// 45 dp converted to pixels for the current density, e.g. 90 px at density 2.0; it is used
		// only as the target size for the older-platform loader.
		int tamano_imagen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());

		BitmapDrawable drawableImageCielo = (BitmapDrawable) imageViewCielo.getDrawable();
		if (drawableImageCielo!=null && drawableImageCielo.getBitmap()!=null) {
			((BitmapDrawable) imageViewCielo.getDrawable()).getBitmap().recycle();
		}

		// On API 22 and above, the bitmap for the sky code at index 2 is set directly. On API 21
		// and below, GestionImagenes loads the drawable resource for that code at the 45 dp size.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			imageViewCielo.setImageBitmap(PrediccionServices.dameImageEstadoCielo(arrPrediccionHoras.get(position).get(2),false,context));
		}else{
			GestionImagenes gestionImagenes = new GestionImagenes();
			gestionImagenes.loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(context,arrPrediccionHoras.get(position).get(2)),
					imageViewCielo,context.getResources(),tamano_imagen,tamano_imagen);
		}

		textViewVelViento.setText(arrPrediccionHoras.get(position).get(6)+" km/h");  //VELOCIDAD VIENTO

		// Any bitmap already in the wind-direction view is recycled before it is replaced, the
		// same step taken for the warning and sky images.
		BitmapDrawable drawableImageViento = (BitmapDrawable) imageViewDirViento.getDrawable();
		if (drawableImageViento!=null && drawableImageViento.getBitmap()!=null) {
			((BitmapDrawable) imageViewDirViento.getDrawable()).getBitmap().recycle();
		}

		// Index 5 is the wind direction; when it is null, the image for "C" is shown instead.
		if (arrPrediccionHoras.get(position).get(5) == null)
		{
			imageViewDirViento.setImageBitmap(PrediccionServices.dameImageDirViento("C",context));
		}
		else
		{
			imageViewDirViento.setImageBitmap(PrediccionServices.dameImageDirViento(arrPrediccionHoras.get(position).get(5),context));
		}

		return rowView;
	}	
}
