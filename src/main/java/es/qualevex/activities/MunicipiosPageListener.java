package es.qualevex.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.viewpagerindicator.PageIndicator;

/**
 * Escucha del pager de pestañas. Sustituye a la del indicador (setViewPager la pone y
 * setOnPageChangeListener la quita), así que le pasa cada evento, y al cambiar de pestaña cierra el
 * teclado que haya abierto la búsqueda.
 */
class MunicipiosPageListener implements ViewPager.OnPageChangeListener {

	private final Activity activity;
	private final PageIndicator indicator;

	MunicipiosPageListener(Activity activity, PageIndicator indicator) {
		this.activity = activity;
		this.indicator = indicator;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		indicator.onPageSelected(position);
		View foco = activity.getCurrentFocus();
		if (foco != null) {
			InputMethodManager teclado = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			teclado.hideSoftInputFromWindow(foco.getWindowToken(), 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		indicator.onPageScrollStateChanged(state);
	}
}
