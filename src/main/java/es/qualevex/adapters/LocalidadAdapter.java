/*
 * Shows each favourite place as a row with its name, province, a marker when it is the located
 * place, and today's forecast when the place already carries one. Each row gets a swipe listener:
 * swiping right slides in a delete panel, and swiping left slides it out. A tap either asks to
 * delete the place when the panel is showing, or opens the daily forecast screen and finishes the
 * current activity. updateListaMunicipios swaps the rows in place, and setMostrarProgressBar sets
 * a flag that is read only when rows are built.
 */
package es.qualevex.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.qualevex.R;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.GestionImagenes;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.listeners.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

public class LocalidadAdapter extends ArrayAdapter<BeanMunicipio> {

	/**
	 * Same list object handed to the ArrayAdapter constructor, so clear, addAll and remove on the
	 * adapter change it, and every position lookup here sees those changes.
	 */
	ArrayList<BeanMunicipio> listaMunicipios;

	/**
	 * Read by getView for each row it builds; changing it does not redraw rows already on screen.
	 */
	private boolean _mostrarProgressBar = false;

	// Adaptador para la lista de localidades
	private AppCompatActivity actividad;

	public LocalidadAdapter(AppCompatActivity actividad, ArrayList<BeanMunicipio> listaMunicipios) {
		super(actividad, 0, listaMunicipios);
		this.actividad = actividad;
		this.listaMunicipios = listaMunicipios;
	}

	/**
	 * Does not call notifyDataSetChanged, so the new value shows only once the list rebuilds its
	 * rows.
	 */
	public void setMostrarProgressBar(boolean mostrarProg) {
		_mostrarProgressBar = mostrarProg;
	}

	// Referencias a los elementos de la celda
	private class ViewHolder {
		ProgressBar barraProgresoImg;
		LinearLayout layoutCeldaPred;
		FrameLayout layoutItemPrediccion;
		LinearLayout layoutEliminar;
		LinearLayout layoutSubItemPrediccion;
		TextView textViewLocalidad;
		TextView textViewProvincia;
		TextView textViewTempMin;
		TextView textViewTempMax;
		ImageView imageViewCielo;
		ImageView imageViewAviso;
		ImageView imageViewGeolocalizado;
		ImageView imageViewBorrar;
	}

	/**
	 * The list held by the ArrayAdapter base class, which is also the local reference, is refilled
	 * with the given places, so the count, the rows and the deletes all follow the new list.
	 */
	public void updateListaMunicipios(ArrayList<BeanMunicipio> listMunicipios) {
		// The copy is taken before clear() so that passing the list this adapter already holds
		// still works: without it, clear() would empty that list before addAll read from it.
		ArrayList<BeanMunicipio> nuevaLista = new ArrayList<BeanMunicipio>(listMunicipios);
		clear();
		addAll(nuevaLista);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BeanMunicipio municipio = listaMunicipios.get(position);
		final BeanPrediccionApp beanPrediccionApp = municipio.getBeanPrediccionApp();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new row and holder are built on every call, so the listeners below close over this
		// row's own views and the position it was built for.
		View cell = inflater.inflate(R.layout.prediccion_main_list_loc_layout, parent, false);

		final ViewHolder mHolder = new ViewHolder();
		mHolder.barraProgresoImg = cell.findViewById(R.id.progressBar1);
		mHolder.layoutCeldaPred = cell.findViewById(R.id.LayoutCeldaPrediccion);
		mHolder.layoutItemPrediccion = cell.findViewById(R.id.layoutItemPrediccion);
		mHolder.layoutEliminar = cell.findViewById(R.id.layoutEliminar);
		mHolder.layoutSubItemPrediccion = cell.findViewById(R.id.layoutSubItemPrediccion);
		mHolder.textViewLocalidad = cell.findViewById(R.id.textViewCiudad);
		mHolder.textViewLocalidad.setEllipsize(TextUtils.TruncateAt.END);
		mHolder.textViewProvincia = cell.findViewById(R.id.textViewProvincia);
		mHolder.textViewTempMin = cell.findViewById(R.id.tempMinTextView);
		mHolder.textViewTempMax = cell.findViewById(R.id.tempMaxTextView);
		mHolder.imageViewCielo = cell.findViewById(R.id.estadoCieloImageView);
		mHolder.imageViewAviso = cell.findViewById(R.id.imageViewAviso);
		mHolder.imageViewGeolocalizado = cell.findViewById(R.id.geolocalizadoImageView);
		mHolder.imageViewBorrar = cell.findViewById(R.id.ImageViewBorrar);

		// AGREGA EL LISTENER AL ITEM
		mHolder.layoutItemPrediccion.setOnTouchListener(new OnSwipeTouchListener(actividad) {

			@Override
			public void onClick() {

				// While the delete panel is showing, a tap asks for confirmation to delete instead
				// of opening the forecast.
				if (mHolder.layoutEliminar.getVisibility() == View.VISIBLE) {

                    new AlertDialog.Builder(actividad).setTitle(actividad.getResources().getString(R.string.eliminar_fav)).setMessage(actividad.getResources().getString(R.string.msg_eliminar_fav)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The place is removed from stored favourites first, then from the
                            // adapter's list so the row disappears.
                            FavoritosHelper.borrarMunicipioFavorito(actividad.getApplicationContext(), listaMunicipios.get(position));
							remove(listaMunicipios.get(position));
                            notifyDataSetChanged();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
							// Slides the panel left by its own width over 600 ms and marks it
							// invisible, so the next tap opens the forecast again.
							TranslateAnimation anim = new TranslateAnimation(0, -mHolder.layoutEliminar.getWidth(), 0, 0);
							anim.setDuration(600);
							mHolder.layoutEliminar.startAnimation(anim);
							mHolder.layoutEliminar.setVisibility(View.INVISIBLE);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
				} else {
					BeanMunicipio municipioSel = listaMunicipios.get(position);
					if (municipioSel != null) {
						// The forecast screen gets the place name, the id and the type "diaria",
						// plus the already loaded forecast only when there is one.
						Intent i = new Intent(actividad, PrediccionActivity.class);
						i.putExtra("nombreMunicipio", municipioSel.get_nombre());
						i.putExtra("idMunicipio", municipioSel.get_id());
						i.putExtra("tipoPrediccion", "diaria");

						if (municipioSel.getBeanPrediccionApp() != null) {
							i.putExtra("prediccion", municipioSel.getBeanPrediccionApp());
						}
						actividad.startActivity(i);
						actividad.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						actividad.finish();
					}
				}
			}

			@Override
			public void onSwipeRight() {
				BeanMunicipio municipioSel = listaMunicipios.get(position);
				// The located place never gets a delete panel, and a panel that is already showing
				// is not animated again.
				if (municipioSel != null && !municipioSel.is_esGeolocalizado()) {
					if (mHolder.layoutEliminar.getVisibility() != View.VISIBLE) {
						mHolder.layoutEliminar.setVisibility(View.VISIBLE);
						// Starts one panel width to the left and slides to its resting place over
						// 500 ms; setFillAfter keeps the end position once the animation is over.
						TranslateAnimation anim = new TranslateAnimation(-mHolder.layoutEliminar.getWidth(), 0, 0, 0);
						anim.setDuration(500);
						anim.setFillAfter(true);
						mHolder.layoutEliminar.startAnimation(anim);
					}
				}

			}

			@Override
			public void onSwipeLeft() {
				BeanMunicipio municipioSel = listaMunicipios.get(position);
				if (mHolder.layoutEliminar.getVisibility() == View.VISIBLE) {
					TranslateAnimation anim = new TranslateAnimation(0, -mHolder.layoutEliminar.getWidth(), 0, 0);
					anim.setDuration(500);
					mHolder.layoutEliminar.startAnimation(anim);
					mHolder.layoutEliminar.setVisibility(View.INVISIBLE);
				}
			}
		});

		mHolder.textViewLocalidad.setText(municipio.get_nombre());
		mHolder.textViewProvincia.setText(municipio.get_provincia());

		// Only switched on here; for other places the marker keeps whatever visibility the layout
		// gives it.
		if (municipio.is_esGeolocalizado()) {
			mHolder.imageViewGeolocalizado.setVisibility(View.VISIBLE);
		}

		mHolder.barraProgresoImg.setVisibility(_mostrarProgressBar ? View.VISIBLE : View.GONE);

		final Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

		// Without a forecast the row fades in with just name and province; the temperature and sky
		// views keep their layout defaults.
		if (beanPrediccionApp == null) {
			cell.startAnimation(myFadeInAnimation);
			return cell;
		}

		if (beanPrediccionApp != null) {

			// The first entry of the daily list is used as today's data, and its fields are read
			// by index: 2 for the sky image, 3 and 4 for the minimum and maximum, 15 for the
			// warning.
			final List prediccionHoy = beanPrediccionApp.getArrPrediccionDias().get(0);

			String aviso = (String) prediccionHoy.get(15);

			// A null, empty or "5" warning value leaves the icon empty; any other value is turned
			// into an image by PrediccionServices.
			if (aviso != null && !"".equals(aviso) && !"5".equals(aviso)) { //si hay información imprime icono
				mHolder.imageViewAviso.setImageDrawable(PrediccionServices.dameImgAvisoPorNivel(aviso, getContext()));
			} else {
				mHolder.imageViewAviso.setImageDrawable(null);
			}

			mHolder.textViewTempMax.setText(prediccionHoy.get(4) + "\u00ba");
			mHolder.textViewTempMin.setText(prediccionHoy.get(3) + "\u00ba");

			// 50 dp converted to pixels for the current screen, e.g. 100 px at a density of 2,
			// used as both width and height when the sky image is loaded.
			int alto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getContext().getResources().getDisplayMetrics());

			new GestionImagenes().loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(getContext(), (String) prediccionHoy.get(2)), mHolder.imageViewCielo, this.getContext().getResources(), alto, alto);
			// The forecast block fades in and is made visible only after its fields are filled.
			mHolder.layoutCeldaPred.startAnimation(myFadeInAnimation);
			mHolder.layoutCeldaPred.setVisibility(View.VISIBLE);

		}

		return cell;
	}
}
