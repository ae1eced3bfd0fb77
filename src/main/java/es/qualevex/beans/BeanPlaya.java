/*
 * Holds one beach's data and loads it from a PlayasDbAdapter cursor through static finders, each
 * of which opens the adapter, maps the rows to beans, and closes the cursor and the adapter before
 * returning. The constructor overloads differ only in whether coordinates, zone, locality and
 * municipality are supplied. Gson accepts each field under its full name or a one-letter
 * alternate. getNombreNormalizadoURLConId builds a slug from the name by the same lowercase,
 * accent-stripping and hyphen-collapsing steps used for municipalities.
 */
package es.qualevex.beans;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import es.qualevex.bbdd.PlayasDbAdapter;
import es.qualevex.exceptions.AEMException;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanPlaya implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BeanPlaya";
	/**
	 * The two tables are aligned by index and must keep equal lengths (64 each).
	 */
	private static final String PLAIN_ASCII = "AaEeIiOoUu"    // grave
		+ "AaEeIiOoUuYy"  // acute
		+ "AaEeIiOoUuYy"  // circumflex
		+ "AaEeIiOoUuYy"  // circumflex
		+ "AaEeIiOoUuYy"  // umlaut
		+ "Aa"            // ring
		+ "Cc"            // cedilla
		+ "Nn"          // tilde
	;
	private static final String UNICODE = "\u00C0\u00E0\u00C8\u00E8\u00CC\u00EC\u00D2\u00F2\u00D9\u00F9"
		+ "\u00C1\u00E1\u00C9\u00E9\u00CD\u00ED\u00D3\u00F3\u00DA\u00FA\u00DD\u00FD"
		+ "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176\u0177"
		+ "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176\u0177"
		+ "\u00C4\u00E4\u00CB\u00EB\u00CF\u00EF\u00D6\u00F6\u00DC\u00FC\u0178\u00FF"
		+ "\u00C5\u00E5"
		+ "\u00C7\u00E7"
		+ "\u00D1\u00F1"
		;

	/**
	 * Declaración de atributos
	 */
	@SerializedName(alternate="a", value="_id")
	protected String _id;

	@SerializedName(alternate="b", value="_nombre")
	protected String _nombre;

	@SerializedName(alternate="c", value="id_zona_playa")
	protected String id_zona_playa;

	@SerializedName(alternate="d", value="id_loc")
	protected String id_loc;
	
	@SerializedName(alternate="e", value="latitud")
	protected String latitud;
	
	@SerializedName(alternate="f", value="longitud")
	protected String longitud;
	
	@SerializedName(alternate="g", value="_provincia")
	protected String _provincia;
	
	@SerializedName(alternate="h", value="_municipio")
	protected String _municipio;
	
	@SerializedName(alternate="i", value="_esFavorito")
	private boolean _esFavorito;
	
	@SerializedName(alternate="j", value="_esVisitado")
	private boolean _esVisitado;

	public BeanPlaya(String _id, String nombre, String id_zona_playa,
			String id_loc, String latitud, String longitud,
			String _provincia, int _esFavorito, int _esVisitado) {
		// _municipio is not assigned here and stays null.
		this._id = _id;
		this._nombre = nombre;
		this.id_zona_playa = id_zona_playa;
		this.id_loc = id_loc;
		this.latitud = latitud;
		this.longitud = longitud;
		this._provincia = _provincia;
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}
	
	public BeanPlaya(String _id, String nombre, String id_zona_playa,
			String id_loc, String latitud, String longitud,
			String _provincia, String _municipio, int _esFavorito, int _esVisitado) {
		// The only constructor besides the last one that fills _municipio.
		this._id = _id;
		this._nombre = nombre;
		this.id_zona_playa = id_zona_playa;
		this.id_loc = id_loc;
		this.latitud = latitud;
		this.longitud = longitud;
		this._provincia = _provincia;
		this._municipio = _municipio;
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}

	public BeanPlaya(String _id, String nombre, String _provincia,
			int _esFavorito, int _esVisitado) {
		this._id = _id;
		this._nombre = nombre;
		// Without coordinates, the text fields are set to empty strings rather than null, but
		// _municipio is left null.
		this.latitud = "";
		this.longitud = "";
		this.id_zona_playa = "";
		this.id_loc = "";
		this._provincia = _provincia;
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}
	
	public BeanPlaya(String _id, String nombre, String _provincia,
			String _municipio, int _esFavorito, int _esVisitado) {
		// Same as the previous constructor, plus the municipality name.
		this._id = _id;
		this._nombre = nombre;
		this.latitud = "";
		this.longitud = "";
		this.id_zona_playa = "";
		this.id_loc = "";
		this._provincia = _provincia;
		this._municipio = _municipio;
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}

	

	public String get_id() {
		return _id;
	}

	public String get_nombre() {
		return _nombre;
	}

	public String getId_loc() {
		return id_loc;
	}

	public final String getNombreNormalizadoURLConId(){
		// A name of "Playa del Sol" with id "7" gives "playa-del-sol-7".
		return this.normalizaURL(this.get_nombre()) + "-" + this.get_id();
	}

	public String get_provincia() {
		return _provincia;
	}
	
	public String get_municipio() {
		return _municipio;
	}

	public boolean is_esFavorito() {
		return _esFavorito;
	}

	public boolean is_esVisitado() {
		return _esVisitado;
	}

	public static ArrayList<BeanPlaya> getPlayasCercanas(
			Context context, String latitud, String longitud) throws AEMException {
		PlayasDbAdapter playasDb = new PlayasDbAdapter(context);
		ArrayList<BeanPlaya> playasCercanas = new ArrayList<BeanPlaya>();
		Cursor playasCursor = playasDb.getPlayasCercanas(latitud, longitud);
		if (playasCursor.moveToFirst()) {
			do {
				BeanPlaya playa = new BeanPlaya
						(
								playasCursor.getString(playasCursor.getColumnIndex("ID")),
								playasCursor.getString(playasCursor.getColumnIndex("NOMBRE")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_ZONA_PLAYA")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_LOC")),
								playasCursor.getString(playasCursor.getColumnIndex("LATITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("LONGITUD")),
								"",
								0,0
								);
				playasCercanas.add(playa);
			} while (playasCursor.moveToNext());
		} else {
			Log.w(TAG, "Error obteniendo las playas mas cercanos");
			// No rows means null rather than an empty list.
			playasCercanas = null;
		}
		playasCursor.close();
		playasDb.close();

		return playasCercanas;
	}
	
	public static ArrayList<BeanPlaya> getPlayaPorNombre(
			Context context, String nombre) throws AEMException {
		PlayasDbAdapter playasDb = new PlayasDbAdapter(context);
		ArrayList<BeanPlaya> playas = new ArrayList<BeanPlaya>();
		Cursor playasCursor = playasDb.getPlayaPorNombre(nombre);
		if (playasCursor.moveToFirst()) {
			do {
				BeanPlaya playa = new BeanPlaya
						(
								playasCursor.getString(playasCursor.getColumnIndex("ID")),
								playasCursor.getString(playasCursor.getColumnIndex("NOMBRE")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_ZONA_PLAYA")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_LOC")),
								playasCursor.getString(playasCursor.getColumnIndex("LATITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("LONGITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("PROVINCIA")),
								playasCursor.getInt(playasCursor.getColumnIndex("ESFAVORITO")),
								playasCursor.getInt(playasCursor.getColumnIndex("ESVISITADO"))
								);
				playas.add(playa);
			} while (playasCursor.moveToNext());
		} else {
			Log.w(TAG, "Error obteniendo playa por _nombre");
			playas = null;
		}
		playasCursor.close();
		playasDb.close();

		return playas;
	}

	public static BeanPlaya getPlayaPorId(Context context, String id) throws AEMException {
		PlayasDbAdapter playasDb = new PlayasDbAdapter(context);
		// Stays null if no row matches. When several rows match, each one replaces the previous,
		// so the last row wins.
		BeanPlaya playa = null;
		Cursor playasCursor = playasDb.getPlayaPorId(id);
		if (playasCursor.moveToFirst()) {
			do {
				playa = new BeanPlaya
						(
								playasCursor.getString(playasCursor.getColumnIndex("ID")),
								playasCursor.getString(playasCursor.getColumnIndex("NOMBRE")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_ZONA_PLAYA")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_LOC")),
								playasCursor.getString(playasCursor.getColumnIndex("LATITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("LONGITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("PROVINCIA")),
								0,0
								);
			} while (playasCursor.moveToNext());
		} else {
			Log.w(TAG, "Error obteniendo playa por id");
		}
		playasCursor.close();
		playasDb.close();
		return playa;
	}
	
	public static ArrayList<BeanPlaya> getListaPlayas(
			Context context) throws AEMException {
		PlayasDbAdapter playasDb = new PlayasDbAdapter(context);
		// Unlike getPlayaPorId, this keeps each row's stored favorito and visitado flags.
		ArrayList<BeanPlaya> listaPlayas = new ArrayList<BeanPlaya>();
		Cursor playasCursor = playasDb.getListaPlayas();
		if (playasCursor.moveToFirst()) {
			do {
				BeanPlaya playa = new BeanPlaya
						(
								playasCursor.getString(playasCursor.getColumnIndex("ID")),
								playasCursor.getString(playasCursor.getColumnIndex("NOMBRE")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_ZONA_PLAYA")),
								playasCursor.getString(playasCursor.getColumnIndex("ID_LOC")),
								playasCursor.getString(playasCursor.getColumnIndex("LATITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("LONGITUD")),
								playasCursor.getString(playasCursor.getColumnIndex("PROVINCIA")),
								playasCursor.getInt(playasCursor.getColumnIndex("ESFAVORITO")),
								playasCursor.getInt(playasCursor.getColumnIndex("ESVISITADO"))
								);
				listaPlayas.add(playa);
			} while (playasCursor.moveToNext());
		} else {
			Log.w(TAG, "Error obteniendo listado de playas");
			// An empty table yields null.
			listaPlayas = null;
		}
		playasCursor.close();
		playasDb.close();

		return listaPlayas;
	}

	private String normalizaURL(String cadena){
		// Null or empty names are returned unchanged; other names are lowercased, stripped of
		// accents, and have separators turned into single hyphens with the trailing one removed.
		if(cadena != null && !"".equals(cadena)){
			cadena = cadena.toLowerCase();
			cadena = this.eliminaAcentos(cadena);
			cadena = cadena.replace(' ', '-');
			cadena = cadena.replace('.', '-');
			cadena = cadena.replace(',', '-');
			cadena = cadena.replace('\'', '-');
			cadena = cadena.replace('/', '-');						
			cadena = cadena.replace('(', '-');
			cadena = cadena.replace(')', '-');
			int index = cadena.indexOf("--");
			// Repeats until no double hyphen is left, since one replace pass over "---" leaves
			// "--".
			while(index != -1){
				cadena = cadena.replace("--", "-");
				index = cadena.indexOf("--");
			}
			if(cadena.endsWith("-")){
				cadena = cadena.substring(0, cadena.length() - 1);
			}
		}
		return cadena;
	}

	/**
	 * Elimina los acentos de la cadena.
	 * @param input
	 * @return
	 */
	private String eliminaAcentos(String input){
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// A character missing from UNICODE is copied through unchanged.
			int pos = UNICODE.indexOf(c);
			if (pos > -1) {
				output.append(PLAIN_ASCII.charAt(pos));
			}
			else {
				output.append(c);
			}
		}
		return output.toString();
	}
}
