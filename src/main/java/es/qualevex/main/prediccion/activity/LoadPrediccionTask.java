package es.qualevex.main.prediccion.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import es.qualevex.R;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.data.AvisosRepository;
import es.qualevex.main.prediccion.activity.adapter.PrediccionListAdapter;
import es.qualevex.main.prediccion.beans.MunicipioForecastBean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Carga la predicción de un municipio del servicio (o de la caché de predicciones) y la pone en su
 * pantalla: con PrediccionParams, las listas por días de PrediccionMunicipioActivity con sus niveles
 * de aviso; sin ellos, las filas del día elegido en PrediccionMunicipioDetalleActivity.
 */
public class LoadPrediccionTask extends AsyncTask<PrediccionParams, Void, BeanPrediccionApp> {

	private Activity activity;
	private PrediccionParams params;

	public LoadPrediccionTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected BeanPrediccionApp doInBackground(PrediccionParams... params) {
		this.params = params.length > 0 ? params[0] : null;
		String idMunicipio = this.params != null ? this.params.pantalla.municipioId
				: ((PrediccionMunicipioDetalleActivity) activity).municipioId;
		return LlamarWebservice.getPrediccionMunicipio(activity, idMunicipio, true);
	}

	@Override
	protected void onPostExecute(BeanPrediccionApp prediccion) {
		if (prediccion == null) {
			Log.e("LoadPrediccionTask", "Error al obtener la predicción " + (params != null ? params.clave : ""));
			Toast.makeText(activity, "Se ha producido un error al obtener la predicción", Toast.LENGTH_LONG).show();
		} else if (params != null) {
			mostrarMunicipio(prediccion);
		} else {
			mostrarDetalle(prediccion);
		}
	}

	/*
	 * Agrupa por días la predicción diaria u horaria, le pone los niveles de aviso de la zona y, si
	 * es la que se pidió al abrir la pantalla, la muestra.
	 */
	private void mostrarMunicipio(BeanPrediccionApp prediccion) {
		PrediccionMunicipioActivity pantalla = params.pantalla;
		ArrayList<MunicipioForecastBean> filas = crearBeans(params.horaria
				? prediccion.getArrPrediccionHoras() : prediccion.getArrPrediccionDias(), params.horaria);
		ArrayList<ArrayList<AvisoHora>> avisos = AvisosRepository.getZoneAvisos(pantalla.warningsData, params.idZona, params.context);
		if (params.horaria) {
			pantalla.hourlyBeans = PrediccionMunicipioActivity.applyHourlyWarningLevels(avisos, porDias(filas));
		} else {
			pantalla.dailyBeans = PrediccionMunicipioActivity.applyDailyWarningLevels(avisos, porDias(filas));
		}
		if (pantalla.initialLoad && params.horaria == pantalla.hourly) {
			pantalla.initialLoad = false;
			pantalla.progressBar.setVisibility(View.GONE);
			if (params.horaria) {
				pantalla.muestraHoraria(null);
			} else {
				pantalla.muestraDiaria(null);
			}
		}
	}

	/*
	 * Muestra las filas del día "posicion" de la predicción diaria u horaria.
	 */
	private void mostrarDetalle(BeanPrediccionApp prediccion) {
		PrediccionMunicipioDetalleActivity pantalla = (PrediccionMunicipioDetalleActivity) activity;
		pantalla.prediccionApp = prediccion;
		List<ParcelableArrayList> datos = pantalla.esHoraria ? prediccion.getArrPrediccionHoras() : prediccion.getArrPrediccionDias();
		ArrayList<ArrayList<MunicipioForecastBean>> dias = porDias(crearBeans(datos, pantalla.esHoraria));
		pantalla.adapter = new PrediccionListAdapter(pantalla, pantalla.posicion < dias.size()
				? dias.get(pantalla.posicion) : new ArrayList<MunicipioForecastBean>());
		((ListView) pantalla.findViewById(R.id.listViewDetalle)).setAdapter(pantalla.adapter);
	}

	/* Las filas de la predicción del servicio, leídas por crearBean. */
	private ArrayList<MunicipioForecastBean> crearBeans(List<ParcelableArrayList> datos, boolean horaria) {
		ArrayList<MunicipioForecastBean> filas = new ArrayList<MunicipioForecastBean>();
		for (ParcelableArrayList fila : datos) {
			filas.add(crearBean(fila, horaria));
		}
		return filas;
	}

	/*
	 * Fila de la predicción del servicio: horaria 0 fecha, 1 hora, 2 cielo, 3 temperatura; diaria
	 * 0 fecha, 2 cielo, 3 mínima, 4 máxima.
	 */
	private MunicipioForecastBean crearBean(ParcelableArrayList fila, boolean horaria) {
		Locale locale = activity.getResources().getConfiguration().locale;
		MunicipioForecastBean bean = new MunicipioForecastBean();
		bean.setFechaTexto(GestionFechas.conversionStringFecha(fila.get(0), "yyyyMMdd", "EEE dd MMMM", locale));
		try {
			bean.setFecha(GestionFechas.parseaFecha(fila.get(0), "yyyyMMdd"));
		} catch (ParseException e) {
			Log.e("LoadPrediccionTask", "Fecha no válida " + fila.get(0), e);
		}
		bean.setCielo(fila.get(2));
		if (horaria) {
			bean.setHora(fila.get(1) + ":00");
			bean.setTemperatura(fila.get(3));
		} else {
			bean.setTemperaturaMinima(fila.get(3));
			bean.setTemperaturaMaxima(fila.get(4));
		}
		return bean;
	}

	/* Las filas seguidas del mismo día, juntas. */
	private static ArrayList<ArrayList<MunicipioForecastBean>> porDias(ArrayList<MunicipioForecastBean> filas) {
		ArrayList<ArrayList<MunicipioForecastBean>> dias = new ArrayList<ArrayList<MunicipioForecastBean>>();
		String dia = null;
		for (MunicipioForecastBean fila : filas) {
			if (!fila.getFechaTexto().equals(dia)) {
				dia = fila.getFechaTexto();
				dias.add(new ArrayList<MunicipioForecastBean>());
			}
			dias.get(dias.size() - 1).add(fila);
		}
		return dias;
	}
}
