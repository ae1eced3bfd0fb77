package es.qualevex.activities;

import android.app.Activity;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.viewpagerindicator.IconPagerAdapter;

import es.qualevex.beans.BeanPlaya;
import es.qualevex.exceptions.AEMException;
import es.qualevex.fragments.paginas.BuscarUbicacionFragment;
import es.qualevex.fragments.paginas.UbicacionesFragment;

import java.util.ArrayList;

/**
 * Pestañas de PrediccionPlayasActivity, una por título: las playas cercanas a la última posición
 * conocida (sin icono), las favoritas, el historial y la búsqueda en la base de datos.
 */
class PlayasPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private final Activity activity;

	PlayasPagerAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		ArrayList<BeanPlaya> filas = new ArrayList<BeanPlaya>();
		switch (position) {
		case 0:
			Location posicion = MunicipiosPagerAdapter.ultimaPosicion(activity);
			if (posicion != null) {
				try {
					// Como GeolocalizationHelper, se buscan las que comparten la parte entera de
					// las coordenadas
					ArrayList<BeanPlaya> cercanas = BeanPlaya.getPlayasCercanas(activity,
							String.valueOf(posicion.getLatitude()).split("\\.")[0],
							String.valueOf(posicion.getLongitude()).split("\\.")[0]);
					if (cercanas != null)
						filas.addAll(cercanas);
				} catch (AEMException e) {
					Log.e("PlayasPagerAdapter", "Error al obtener las playas cercanas", e);
				}
			}
			return UbicacionesFragment.newInstance(filas);
		case 1:
		case 2:
			// Favoritas o historial de la lista que PrediccionPlayasActivity comparte
			if (PrediccionPlayasActivity.playas != null) {
				for (BeanPlaya playa : PrediccionPlayasActivity.playas) {
					if (position == 1 ? playa.is_esFavorito() : playa.is_esVisitado())
						filas.add(playa);
				}
			}
			return UbicacionesFragment.newInstance(filas);
		default:
			return BuscarUbicacionFragment.newInstance(true);
		}
	}

	@Override
	public int getCount() {
		return PrediccionPlayasActivity.tabTitles.length;
	}

	@Override
	public int getIconResId(int index) {
		return index == 0 ? 0 : PrediccionPlayasActivity.tabIcons[index - 1];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return PrediccionPlayasActivity.tabTitles[position];
	}
}
