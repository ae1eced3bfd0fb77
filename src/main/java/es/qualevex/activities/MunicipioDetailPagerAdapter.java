package es.qualevex.activities;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.qualevex.R;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.fragments.paginas.FilasPrediccionFragment;

/**
 * Páginas de NewPrediccionMunicipioActivity: la predicción por días y la predicción por horas del
 * municipio, con los títulos de pest_prediccion.
 */
class MunicipioDetailPagerAdapter extends FragmentPagerAdapter {

	private final String[] titulos;

	MunicipioDetailPagerAdapter(FragmentManager fm, Resources resources) {
		super(fm);
		titulos = resources.getStringArray(R.array.pest_prediccion);
	}

	@Override
	public Fragment getItem(int position) {
		// Se llama al poblar el pager, cuando onCreate ya ha dejado la predicción recibida
		BeanPrediccionApp prediccion = NewPrediccionMunicipioActivity.prediccion;
		if (position == 0) {
			return FilasPrediccionFragment.newInstance(FilasPrediccionFragment.DIARIA,
					prediccion == null ? null : prediccion.getArrPrediccionDias());
		}
		return FilasPrediccionFragment.newInstance(FilasPrediccionFragment.HORARIA,
				prediccion == null ? null : prediccion.getArrPrediccionHoras());
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titulos[position];
	}
}
