package es.qualevex.listeners;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;
import es.qualevex.comunes.HistorialHelper;

/**
 * Estrella de favorito de un municipio: al pulsarla lo quita de los favoritos si lo era o lo
 * añade si no, y pinta la estrella en color (favorito) o en gris (no favorito).
 */
public class FavoriteClickListener implements View.OnClickListener {

	/** Gris con el que las pantallas pintan la estrella de lo que no es favorito. */
	static final String GRIS = "#D8D4D4";

	private final BeanMunicipio municipio;
	private final Activity activity;
	private final ImageView estrella;

	/**
	 * @param estrella la estrella que se repinta; con null, la vista pulsada
	 */
	public FavoriteClickListener(BeanMunicipio municipio, Activity activity, ImageView estrella) {
		this.municipio = municipio;
		this.activity = activity;
		this.estrella = estrella;
	}

	@Override
	public void onClick(View v) {
		boolean favorito = !HistorialHelper.esMunicipioFavorito(activity, municipio.get_id());
		if (favorito) {
			FavoritosHelper.addMunicipioFavorito(activity, municipio);
		} else {
			FavoritosHelper.borrarMunicipioFavorito(activity, municipio);
		}
		pintarEstrella(estrella != null ? estrella : (ImageView) v, favorito);
	}

	static void pintarEstrella(ImageView estrella, boolean favorito) {
		if (favorito) {
			estrella.clearColorFilter();
		} else {
			estrella.setColorFilter(Color.parseColor(GRIS));
		}
	}
}
