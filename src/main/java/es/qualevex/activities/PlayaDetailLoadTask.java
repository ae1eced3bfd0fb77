package es.qualevex.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import es.qualevex.R;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.XORCipher;

import java.util.ArrayList;

/**
 * Carga la predicción de la playa PrediccionPlayasDetalleActivity.idPlaya, de la caché de la
 * pantalla o del servicio web (guardándola entonces en la caché), y la deja en
 * PrediccionPlayasDetalleActivity.prediccion con un día por fila. Devuelve 1 si la ha cargado y 0
 * si no.
 */
class PlayaDetailLoadTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "PlayaDetailLoadTask";

	private final Activity activity;

	PlayaDetailLoadTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		String idPlaya = PrediccionPlayasDetalleActivity.idPlaya;
		DataCache cache = ((PrediccionPlayasDetalleActivity) activity).cache;
		try {
			String response = cache.getData(idPlaya);
			boolean descargada = response == null;
			if (descargada) {
				response = LlamarWebservice.convert(LlamarWebservice.downloadUrl(activity.getString(R.string.url_json_playas) +
						XORCipher.encode(idPlaya + ";" + activity.getString(R.string.token)), activity), "ISO-8859-1");
			}
			BeanPrediccionPlayaApp prediccionPlaya = new Gson().fromJson(response, BeanPrediccionPlayaApp.class);
			if (prediccionPlaya == null)
				return 0;
			if (descargada)
				cache.addData(response, idPlaya);

			PrediccionPlayasDetalleActivity.prediccion = new BeanPrediccionApp(prediccionPlaya.getId(),
					prediccionPlaya.getNombre(), prediccionPlaya.getProvincia(), prediccionPlaya.getZonaavisos(),
					new ArrayList<ParcelableArrayList>(), prediccionPlaya.getArrPrediccion());
			return 1;
		} catch (Exception e) {
			Log.e(TAG, "Error al cargar la predicción de la playa " + idPlaya, e);
			return 0;
		}
	}
}
