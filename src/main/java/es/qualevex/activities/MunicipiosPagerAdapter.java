package es.qualevex.activities;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.viewpagerindicator.IconPagerAdapter;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.GeolocalizationHelper;
import es.qualevex.fragments.paginas.BuscarUbicacionFragment;
import es.qualevex.fragments.paginas.UbicacionesFragment;

import java.util.ArrayList;

/**
 * Pestañas de NewPrediccionActivity, en el orden de tabIcons: el municipio más cercano a la última
 * posición conocida, los favoritos, el historial y la búsqueda en la base de datos.
 */
class MunicipiosPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private final Activity activity;

	MunicipiosPagerAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			ArrayList<BeanMunicipio> cercano = new ArrayList<BeanMunicipio>();
			BeanMunicipio municipio = GeolocalizationHelper.recuperaMunicipioMasCercano(activity, ultimaPosicion(activity));
			if (municipio != null)
				cercano.add(municipio);
			return UbicacionesFragment.newInstance(cercano);
		case 1:
		case 2:
			// Favoritos o historial de la lista que NewPrediccionActivity comparte
			ArrayList<BeanMunicipio> filas = new ArrayList<BeanMunicipio>();
			if (NewPrediccionActivity.municipios != null) {
				for (BeanMunicipio mun : NewPrediccionActivity.municipios) {
					if (position == 1 ? mun.is_esFavorito() : mun.is_esVisitado())
						filas.add(mun);
				}
			}
			return UbicacionesFragment.newInstance(filas);
		default:
			return BuscarUbicacionFragment.newInstance(false);
		}
	}

	@Override
	public int getCount() {
		return NewPrediccionActivity.tabIcons.length;
	}

	@Override
	public int getIconResId(int index) {
		return NewPrediccionActivity.tabIcons[index];
	}

	/**
	 * tabTitles viene de pest_prediccion, que en la versión actual tiene los títulos de otras
	 * pestañas (predicción diaria y horaria); si no tiene uno por pestaña, estas solo llevan icono.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return NewPrediccionActivity.tabTitles.length == getCount() ? NewPrediccionActivity.tabTitles[position] : null;
	}

	/**
	 * La posición más reciente que guarde algún proveedor activo; null si no hay ninguna o si falta
	 * el permiso de localización.
	 */
	static Location ultimaPosicion(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location ultima = null;
		try {
			for (String proveedor : manager.getProviders(true)) {
				Location posicion = manager.getLastKnownLocation(proveedor);
				if (posicion != null && (ultima == null || posicion.getTime() > ultima.getTime()))
					ultima = posicion;
			}
		} catch (SecurityException e) {
			Log.w("MunicipiosPagerAdapter", "Sin permiso de localización");
		}
		return ultima;
	}
}
