package es.qualevex.main.avisos.data;

import android.content.Context;

import com.google.gson.Gson;

import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.exceptions.AEMException;
import es.qualevex.main.avisos.beans.AvisoDetalle;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.AvisoItem;
import es.qualevex.main.avisos.beans.AvisoZona;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Avisos de las pantallas de versiones anteriores, leídos de las mismas respuestas del servicio de
 * avisos que la versión actual (BeanAvisosApp): el resumen nacional, guardado en caché con la clave
 * de getCacheKey, y la respuesta de una zona para sus horas.
 */
public class AvisosRepository {

	/** Identificador del resumen nacional en el servicio y clave de su respuesta en la caché. */
	private static final String RESUMEN = "avisos";
	private static final String SIN_AVISO = "4";

	/**
	 * Clave de la caché bajo la que se guarda el resumen de avisos.
	 */
	public static String getCacheKey(Context context) {
		return RESUMEN;
	}

	/**
	 * Descarga del servicio la respuesta de avisos de key, la guarda en cache con esa clave y
	 * devuelve su JSON.
	 */
	public static String loadAvisos(DataCache cache, Context context, String key) throws AEMException {
		String json = new Gson().toJson(leer(context, key, false));
		cache.addData(json, key);
		return json;
	}

	/**
	 * Una entrada por zona con avisos hoy según el resumen json.
	 */
	public static ArrayList<AvisoHora> parseAvisos(String json, Context context) {
		return avisosDelDia(parse(json), 0, new Date(), context);
	}

	/**
	 * Avisos de la zona idZona, o de sus zonas hijas si es una zona padre (cuyo identificador
	 * empieza los de sus hijas), según el resumen json: una lista por zona con sus tres días, hoy,
	 * mañana y pasado mañana. Un día sin avisos en la zona queda con nivel "4" y sin detalles.
	 */
	public static ArrayList<ArrayList<AvisoHora>> getZoneAvisos(String json, String idZona, Context context) {
		BeanAvisosApp resumen = parse(json);
		Date emision = new Date();
		LinkedHashMap<String, AvisoHora[]> zonas = new LinkedHashMap<String, AvisoHora[]>();
		for (int dia = 0; dia < 3; dia++) {
			for (AvisoHora aviso : avisosDelDia(resumen, dia, emision, context)) {
				if (aviso.getIdZona().startsWith(idZona)) {
					if (!zonas.containsKey(aviso.getIdZona())) {
						zonas.put(aviso.getIdZona(), new AvisoHora[3]);
					}
					zonas.get(aviso.getIdZona())[dia] = aviso;
				}
			}
		}
		ArrayList<ArrayList<AvisoHora>> avisos = new ArrayList<ArrayList<AvisoHora>>();
		for (AvisoHora[] dias : zonas.values()) {
			AvisoHora modelo = dias[0] != null ? dias[0] : dias[1] != null ? dias[1] : dias[2];
			ArrayList<AvisoHora> zona = new ArrayList<AvisoHora>();
			for (int dia = 0; dia < 3; dia++) {
				zona.add(dias[dia] != null ? dias[dia] : new AvisoHora(modelo.getIdZona(), modelo.getNomZona(),
						modelo.getNomComunidad(), comienzoDelDia(dia), emision, SIN_AVISO, new ArrayList<AvisoDetalle>()));
			}
			avisos.add(zona);
		}
		return avisos;
	}

	/**
	 * Una entrada por zona de avisos, con el nivel más alto de sus entradas.
	 */
	public static ArrayList<AvisoZona> resumirZonas(ArrayList<AvisoHora> avisos) {
		ArrayList<AvisoZona> zonas = new ArrayList<AvisoZona>();
		for (AvisoHora aviso : avisos) {
			AvisoZona zona = null;
			for (AvisoZona otra : zonas) {
				if (otra.getIdZona().equals(aviso.getIdZona())) {
					zona = otra;
				}
			}
			if (zona == null) {
				zonas.add(new AvisoZona(aviso.getIdZona(), aviso.getNomZona(), aviso.getLevel()));
			} else {
				zona.setNivel(masAlto(zona.getNivel(), aviso.getLevel()));
			}
		}
		return zonas;
	}

	/**
	 * Elemento de resumen del json: una pestaña por día con su etiqueta y su nivel máximo
	 * (arrAvisoMaximoDia) y, si horaria, la pestaña de los avisos por horas al final.
	 */
	public static AvisoItem parseAvisoItem(String json, boolean horaria) {
		AvisoItem item = new AvisoItem();
		List<ParcelableArrayList> dias = parse(json).getArrAvisoMaximoDia();
		for (int dia = 0; dias != null && dia < dias.size(); dia++) {
			item.addPestana(dias.get(dia).get(1), dias.get(dia).get(2), comienzoDelDia(dia));
		}
		if (horaria) {
			item.addPestana("Horaria", "", null);
		}
		return item;
	}

	/**
	 * Filas del resumen json de hoy, mañana y, si incluirPmna, pasado mañana que cumplen consulta,
	 * de la forma "columna=valor" (por ejemplo "2=722802": las filas de esa zona).
	 */
	public static ArrayList<ParcelableArrayList> queryAvisos(String json, String consulta, boolean incluirPmna) {
		int igual = consulta.indexOf('=');
		int columna = Integer.parseInt(consulta.substring(0, igual));
		String valor = consulta.substring(igual + 1);
		BeanAvisosApp resumen = parse(json);
		ArrayList<ParcelableArrayList> filas = new ArrayList<ParcelableArrayList>();
		for (int dia = 0; dia < (incluirPmna ? 3 : 2); dia++) {
			for (ParcelableArrayList fila : filasDelDia(resumen, dia)) {
				if (columna < fila.size() && valor.equals(fila.get(columna))) {
					filas.add(fila);
				}
			}
		}
		return filas;
	}

	/**
	 * Horas de la zona idZona desde la hora actual hasta el final de pasado mañana, una lista por
	 * día. El nivel de cada hora es el más alto de los avisos de la zona en vigor en ella (respuesta
	 * de la zona, con su comienzo y su fin en segundos), "4" si no hay ninguno; el nombre de la zona
	 * sale del resumen json.
	 */
	public static ArrayList<ArrayList<es.qualevex.main.avisos.model.AvisoHora>> obtenerAvisos(
			String json, String idZona, Context context) throws AEMException {
		BeanAvisosApp respuesta = leer(context, idZona, true);
		ArrayList<String[]> avisos = new ArrayList<String[]>();
		anadirAvisos(respuesta.getArrAvisoAmarillos(), 0, avisos);
		anadirAvisos(respuesta.getArrAvisoNaranRojos(), 1, avisos);
		String nomZona = idZona;
		for (ParcelableArrayList fila : queryAvisos(json, "2=" + idZona, true)) {
			nomZona = fila.get(3);
		}

		Calendar hora = Calendar.getInstance();
		String fechaEmision = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(hora.getTime());
		String horaEmision = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(hora.getTime());
		hora.set(Calendar.MINUTE, 0);
		hora.set(Calendar.SECOND, 0);
		hora.set(Calendar.MILLISECOND, 0);
		Date fin = comienzoDelDia(3);
		ArrayList<ArrayList<es.qualevex.main.avisos.model.AvisoHora>> dias =
				new ArrayList<ArrayList<es.qualevex.main.avisos.model.AvisoHora>>();
		int dia = -1;
		while (hora.getTime().before(fin)) {
			if (hora.get(Calendar.DAY_OF_MONTH) != dia) {
				dia = hora.get(Calendar.DAY_OF_MONTH);
				dias.add(new ArrayList<es.qualevex.main.avisos.model.AvisoHora>());
			}
			long desde = hora.getTimeInMillis() / 1000;
			String nivel = SIN_AVISO;
			for (String[] aviso : avisos) {
				if (Long.parseLong(aviso[1]) < desde + 3600 && Long.parseLong(aviso[2]) > desde) {
					nivel = masAlto(nivel, aviso[0]);
				}
			}
			es.qualevex.main.avisos.model.AvisoHora avisoHora =
					new es.qualevex.main.avisos.model.AvisoHora(fechaEmision, horaEmision);
			avisoHora.setFecha(hora.getTime());
			avisoHora.setHora(String.format(Locale.US, "%02d:00", hora.get(Calendar.HOUR_OF_DAY)));
			avisoHora.setNivel(nivel);
			ArrayList<es.qualevex.main.avisos.model.AvisoZona> zonas = new ArrayList<es.qualevex.main.avisos.model.AvisoZona>();
			zonas.add(new es.qualevex.main.avisos.model.AvisoZona(idZona, nomZona, nivel));
			avisoHora.setListaZonas(zonas);
			dias.get(dias.size() - 1).add(avisoHora);
			hora.add(Calendar.HOUR_OF_DAY, 1);
		}
		return dias;
	}

	/**
	 * Las zonas de las horas de dias, cada una una sola vez con su nivel más alto. Son objetos
	 * nuevos: quien los recibe puede cambiarlos sin tocar las horas.
	 */
	public static ArrayList<es.qualevex.main.avisos.model.AvisoZona> agruparPorZona(
			ArrayList<ArrayList<es.qualevex.main.avisos.model.AvisoHora>> dias) {
		ArrayList<es.qualevex.main.avisos.model.AvisoZona> zonas = new ArrayList<es.qualevex.main.avisos.model.AvisoZona>();
		for (ArrayList<es.qualevex.main.avisos.model.AvisoHora> horas : dias) {
			for (es.qualevex.main.avisos.model.AvisoHora hora : horas) {
				for (es.qualevex.main.avisos.model.AvisoZona zonaHora : hora.getListaZonas()) {
					es.qualevex.main.avisos.model.AvisoZona zona = null;
					for (es.qualevex.main.avisos.model.AvisoZona otra : zonas) {
						if (otra.getIdZona().equals(zonaHora.getIdZona())) {
							zona = otra;
						}
					}
					if (zona == null) {
						zonas.add(new es.qualevex.main.avisos.model.AvisoZona(zonaHora.getIdZona(),
								zonaHora.getNomZona(), zonaHora.getNivel()));
					} else {
						zona.setNivel(masAlto(zona.getNivel(), zonaHora.getNivel()));
					}
				}
			}
		}
		return zonas;
	}

	/*
	 * Una entrada por zona con avisos en el día (0 hoy, 1 mañana, 2 pasado mañana) del resumen:
	 * columnas 2 zona, 3 nombre, 5 comunidad y 6 fenómenos "clave-nivel;...". Un día sin avisos
	 * trae una sola fila con zona "ND" o "NA".
	 */
	private static ArrayList<AvisoHora> avisosDelDia(BeanAvisosApp resumen, int dia, Date emision, Context context) {
		ArrayList<AvisoHora> avisos = new ArrayList<AvisoHora>();
		for (ParcelableArrayList fila : filasDelDia(resumen, dia)) {
			if ("ND".equals(fila.get(2)) || "NA".equals(fila.get(2))) {
				continue;
			}
			String nivel = SIN_AVISO;
			ArrayList<AvisoDetalle> detalles = new ArrayList<AvisoDetalle>();
			for (String fenomeno : fila.get(6).split(";")) {
				int guion = fenomeno.lastIndexOf('-');
				if (guion > 0) {
					String nivelFenomeno = fenomeno.substring(guion + 1);
					detalles.add(new AvisoDetalle(nivelFenomeno, PrediccionServices.getStringResourceByName(
							fenomeno.substring(0, guion).toLowerCase(Locale.ROOT), context)));
					nivel = masAlto(nivel, nivelFenomeno);
				}
			}
			avisos.add(new AvisoHora(fila.get(2), fila.get(3), fila.get(5), comienzoDelDia(dia), emision, nivel, detalles));
		}
		return avisos;
	}

	private static List<ParcelableArrayList> filasDelDia(BeanAvisosApp resumen, int dia) {
		List<ParcelableArrayList> filas = dia == 0 ? resumen.getArrAvisosHoy()
				: dia == 1 ? resumen.getArrAvisosMna() : resumen.getArrAvisosPmna();
		return filas != null ? filas : new ArrayList<ParcelableArrayList>();
	}

	/*
	 * Avisos de las listas por día de una respuesta de zona como {nivel, comienzo, fin}: las filas
	 * naranjas y rojas llevan delante su tipo, las amarillas no (desplazamiento 1 o 0).
	 */
	private static void anadirAvisos(List<List<ParcelableArrayList>> dias, int desplazamiento, ArrayList<String[]> avisos) {
		if (dias != null) {
			for (List<ParcelableArrayList> dia : dias) {
				for (ParcelableArrayList fila : dia) {
					avisos.add(new String[] {fila.get(desplazamiento), fila.get(8 + desplazamiento), fila.get(9 + desplazamiento)});
				}
			}
		}
	}

	/* "1" rojo es el nivel más alto y "4" sin aviso el más bajo. */
	private static String masAlto(String nivel, String otro) {
		return otro.compareTo(nivel) < 0 ? otro : nivel;
	}

	private static Date comienzoDelDia(int dia) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, dia);
		return calendar.getTime();
	}

	private static BeanAvisosApp parse(String json) {
		return new Gson().fromJson(json, BeanAvisosApp.class);
	}

	/*
	 * Respuesta de avisos de zona del servicio (de la caché si usarCache). Se pide en otro hilo,
	 * porque el principal no puede usar la red, y se espera a ella.
	 */
	private static BeanAvisosApp leer(final Context context, final String zona, final boolean usarCache) throws AEMException {
		ExecutorService ejecutor = Executors.newSingleThreadExecutor();
		try {
			BeanAvisosApp avisos = ejecutor.submit(new Callable<BeanAvisosApp>() {
				@Override
				public BeanAvisosApp call() {
					return LlamarWebservice.getDataAvisosByZona(context, zona, usarCache);
				}
			}).get();
			if (avisos == null) {
				throw new AEMException("No se han podido obtener los avisos de " + zona);
			}
			return avisos;
		} catch (InterruptedException | ExecutionException e) {
			throw new AEMException("No se han podido obtener los avisos de " + zona, e);
		} finally {
			ejecutor.shutdown();
		}
	}
}
