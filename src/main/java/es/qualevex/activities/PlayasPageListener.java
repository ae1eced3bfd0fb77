package es.qualevex.activities;

import android.app.Activity;

import com.viewpagerindicator.PageIndicator;

/**
 * Escucha del pager de pestañas de PrediccionPlayasActivity, igual que la de municipios.
 */
class PlayasPageListener extends MunicipiosPageListener {

	PlayasPageListener(Activity activity, PageIndicator indicator) {
		super(activity, indicator);
	}
}
