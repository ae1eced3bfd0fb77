package es.qualevex.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import es.qualevex.beans.BeanPlaya;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.HistorialHelper;

/**
 * Estrella de favorito de una playa: la quita de las favoritas si lo era o la añade si no, y la
 * pinta en color o en gris como FavoriteClickListener.
 */
public class PlayaFavoriteListener implements View.OnClickListener {

	private final BeanPlaya playa;
	private final Activity activity;
	private final ImageView estrella;

	/**
	 * @param estrella la estrella que se repinta; con null, la vista pulsada
	 */
	public PlayaFavoriteListener(BeanPlaya playa, Activity activity, ImageView estrella) {
		this.playa = playa;
		this.activity = activity;
		this.estrella = estrella;
	}

	@Override
	public void onClick(View v) {
		boolean favorita = !HistorialHelper.esPlayaFavorita(activity, playa.get_id());
		if (favorita) {
			HistorialHelper.addPlayaFavorita(activity, playa);
		} else {
			FavoritosHelper.borrarPlayaFavorita(activity, playa);
		}
		FavoriteClickListener.pintarEstrella(estrella != null ? estrella : (ImageView) v, favorita);
	}
}
