package es.qualevex.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.qualevex.fragments.paginas.PlayaDiaFragment;

/**
 * Páginas de PrediccionPlayasDetalleActivity: una por día de la predicción de la playa, con el
 * título ya formateado de ese día.
 */
class PlayaDetailPagerAdapter extends FragmentPagerAdapter {

	private final String[] titulos;

	PlayaDetailPagerAdapter(FragmentManager fm, String[] titulos) {
		super(fm);
		this.titulos = titulos;
	}

	@Override
	public Fragment getItem(int position) {
		return PlayaDiaFragment.newInstance(PrediccionPlayasDetalleActivity.prediccion.getArrPrediccionDias().get(position));
	}

	@Override
	public int getCount() {
		return titulos.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titulos[position];
	}
}
