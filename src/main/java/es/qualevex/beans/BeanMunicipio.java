/*
 * Holds one municipality's data and loads it from a MunicipiosDbAdapter cursor through static
 * finders, each of which opens the adapter, turns every row into a bean, then closes the cursor
 * and the adapter before returning. Gson reads each serialized field under either its full name or
 * a one-letter alternate. The prediction and the visibility flag are transient, so neither Java
 * serialization nor Gson carries them. getNombreNormalizadoURLConId builds a URL slug from the
 * name through normalizaURL, which depends on eliminaAcentos and the two aligned character tables.
 */
package es.qualevex.beans;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import es.qualevex.R;
import es.qualevex.bbdd.MunicipiosDbAdapter;
import es.qualevex.exceptions.AEMException;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanMunicipio implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BeanMunicipio";
	/**
	 * Each character in UNICODE is replaced by the character at the same index here, so both
	 * tables must stay the same length (64) and in the same order.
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

	@SerializedName(alternate="c", value="capital")
	protected String capital;

	@SerializedName(alternate="d", value="znaComarcal")
	protected String znaComarcal;
	
	@SerializedName(alternate="e", value="numHab")
	protected String numHab;

	@SerializedName(alternate="f", value="idOld")
	protected String idOld;

	@SerializedName(alternate="g", value="url")
	protected String url;

	@SerializedName(alternate="h", value="altitud")
	protected String altitud;

	@SerializedName(alternate="i", value="latitud")
	protected String latitud;

	@SerializedName(alternate="j", value="longitud")
	protected String longitud;

	@SerializedName(alternate="k", value="numLatitud")
	protected double numLatitud;

	@SerializedName(alternate="l", value="numLongitud")
	protected double numLongitud;

	@SerializedName(alternate="m", value="_idAvisos")
	protected String _idAvisos;

	@SerializedName(alternate="n", value="_tieneAvisos")
	protected String _tieneAvisos;
	
	@SerializedName(alternate="o", value="_provincia")
	protected String _provincia;
	
	/**
	 * Private flags default to false and only the constructors or Gson set them.
	 */
	@SerializedName(alternate="p", value="_esFavorito")
	private boolean _esFavorito;
	
	@SerializedName(alternate="q", value="_esVisitado")
	private boolean _esVisitado;
	
	@SerializedName(alternate="r", value="_esGeolocalizado")
	private boolean _esGeolocalizado;

	/**
	 * Transient fields come back null after deserialization because field initializers do not run,
	 * not with the values written here.
	 */
	private transient BeanPrediccionApp _beanPrediccionApp = null;
	private transient Boolean _layoutEliminarVisible = false;

	/**
	 * Constructor mínimo
	 * @param _id
	 * @param nombre
	 * @param znaComarcal
	 * @param _idAvisos
	 * @param _provincia
	 * @param _esFavorito
	 * @param _esVisitado 
	 */
	public BeanMunicipio(String _id, String nombre, String znaComarcal, String _idAvisos,
			String _provincia, int _esFavorito, int _esVisitado) {
		// The short form leaves numLatitud and numLongitud at 0.0, sets the unused text fields to
		// empty strings and leaves _esGeolocalizado false.
		this._id = _id;
		this._nombre = nombre;
		this.capital = "";
		this.znaComarcal = znaComarcal;
		this.numHab = "";
		this.idOld = "";
		this.url = "";
		this.altitud = "";
		this.latitud = "";
		this.longitud = "";
		this._idAvisos = _idAvisos;
		this._tieneAvisos = "";
		this._provincia = _provincia;
		// Only the value 1 sets a flag; 0, 2 or -1 all leave it false.
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}

	public BeanMunicipio(String _id, String nombre, String capital,
			String znaComarcal, String numHab, String idOld, String url, String altitud,
			String latitud, String longitud, String numLatitud, String numLongitud, String _idAvisos,
			String _provincia, int _esFavorito, int _esVisitado) {
		this._id = _id;
		this._nombre = nombre;
		this.capital = capital;
		this.znaComarcal = znaComarcal;
		this.numHab = numHab;
		this.idOld = idOld;
		this.url = url;
		this.altitud = altitud;
		this.latitud = latitud;
		this.longitud = longitud;
		// Decimal commas become dots before parsing, so "40,5" is stored as 40.5. A null leaves
		// the field at 0.0, and any other unparsable text throws NumberFormatException out of the
		// constructor.
		if(numLatitud!=null)
			setNumLatitud(numLatitud.replace(",", "."));
		if(numLongitud!=null)
			setNumLongitud(numLongitud.replace(",", "."));
		this._idAvisos = _idAvisos;
		this._tieneAvisos = "";
		this._provincia = _provincia;
		if(_esFavorito == 1) 
			this._esFavorito = true;
		if(_esVisitado == 1) 
			this._esVisitado = true;
	}

	public void setBeanPrediccionApp(BeanPrediccionApp beanPrediccionApp) {
		this._beanPrediccionApp = beanPrediccionApp;
	}

	public BeanPrediccionApp getBeanPrediccionApp() {
		return _beanPrediccionApp;
	}

	public Boolean getLayoutEliminarVisible() {
		// Guards the null left by deserialization, so callers can unbox the result without a null
		// check.
		if (this._layoutEliminarVisible == null) {
			this._layoutEliminarVisible = false;
		}
		return _layoutEliminarVisible;
	}

	public void setLayoutEliminarVisible(Boolean visible) {
		this._layoutEliminarVisible = visible;
	}

	public String get_id() {
		return _id;
	}

	public String get_nombre() {
		return _nombre;
	}

	public void set_nombre(String _nombre) {
		this._nombre = _nombre;
	}

	/**
	 * With the name "La Puebla, de Valverde." and id "123", normalizaURL yields
	 * "la-puebla-de-valverde" and this returns "la-puebla-de-valverde-123". An empty name gives
	 * "-123".
	 */
	public final String getNombreNormalizadoURLConId(){
		return this.normalizaURL(this.get_nombre()) + "-" + this.get_id();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getNumLatitud() {
		return numLatitud;
	}

	public void setNumLatitud(String latitud) {
		this.numLatitud = Double.parseDouble(latitud);
	}

	public double getNumLongitud() {
		return numLongitud;
	}

	public void setNumLongitud(String longitud) {
		this.numLongitud = Double.parseDouble(longitud);
	}

	public String get_idAvisos() {
		return _idAvisos;
	}

	public String get_provincia() {
		return _provincia;
	}

	public boolean is_esFavorito() {
		return _esFavorito;
	}

	public boolean is_esVisitado() {
		return _esVisitado;
	}

	public boolean is_esGeolocalizado() {
		return _esGeolocalizado;
	}

	public void set_esGeolocalizado(boolean _esGeolocalizado) {
		this._esGeolocalizado = _esGeolocalizado;
	}

	public static ArrayList<BeanMunicipio> getMuncipiosCercanos(
			Context context, String latitud, String longitud) throws AEMException {
		// The adapter is created for every call and closed before return; it is not kept on the
		// bean.
		MunicipiosDbAdapter municipiosDb = new MunicipiosDbAdapter(context);
		ArrayList<BeanMunicipio> municipiosCercanos = new ArrayList<BeanMunicipio>();
		Cursor municipiosCursor = municipiosDb.getMuncipiosCercanos(latitud, longitud);
		// The fourteen-argument constructor is used with an empty province and flags 0, so every
		// result has favorito and visitado false.
		if (municipiosCursor.moveToFirst()) {
			do {
				BeanMunicipio municipio = new BeanMunicipio
						(
								municipiosCursor.getString(municipiosCursor.getColumnIndex("ID")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("NOMBRE")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("CAPITAL")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("ZNA_COMARCAL")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("NUM_HAB")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("ID_OLD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("URL")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("ALTITUD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("LATITUD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("LONGITUD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("NUMLATITUD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("NUMLONGITUD")),
								municipiosCursor.getString(municipiosCursor.getColumnIndex("ZNA_COMARCAL")),
								"",
								0,0
								);
				municipiosCercanos.add(municipio);
			} while (municipiosCursor.moveToNext());
		} else {
			Log.w(TAG, "Error obteniendo los municipios mas cercanos");
			// An empty result returns null, not an empty list, so callers must check for null.
			municipiosCercanos = null;
		}
		// The cursor is closed before the adapter that produced it.
		municipiosCursor.close();
		municipiosDb.close();

		return municipiosCercanos;
	}

	/**
	 * Metodo que devuelve un BeanMunicipio a partir del _id
	 * @param context
	 * @param _id
	 * @return
	 * @throws AEMException 
	 */
	public static BeanMunicipio getMuncipioPorId(Context context, String _id)
			throws AEMException {
		MunicipiosDbAdapter municipiosDb = new MunicipiosDbAdapter(context);
		// Stays null when the id lookup finds no row.
		BeanMunicipio municipio = null;
		if((_id != context.getString(R.string.localizando)) && (_id != context.getString(R.string.noubicacion)) && (_id != context.getString(R.string.localidad))){
			Cursor municipiosCursor = municipiosDb.getMuncipioPorId(_id);
			// The loop overwrites municipio on each row, so if several rows match, the last one is
			// returned. The province comes from the row, but the flags are always 0.
			if (municipiosCursor.moveToFirst()) {
				do {
					municipio = new BeanMunicipio
							(
									municipiosCursor.getString(municipiosCursor.getColumnIndex("ID")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("NOMBRE")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("CAPITAL")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("ZNA_COMARCAL")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("NUM_HAB")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("ID_OLD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("URL")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("ALTITUD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("LATITUD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("LONGITUD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("NUMLATITUD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("NUMLONGITUD")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("ZNA_COMARCAL")),
									municipiosCursor.getString(municipiosCursor.getColumnIndex("PROVINCIA")),
									0, 0
									);
				} while(municipiosCursor.moveToNext());
			} else {
				Log.w(TAG, "Error obteniendo municipio por id");
			}
			municipiosCursor.close();
			municipiosDb.close();
			return municipio;
		}else{
			// The adapter was opened by the constructor above, so it is closed here even though no
			// query ran.
			municipiosDb.close();
			return null;
		}
	}

	private String normalizaURL(String cadena){
		// Null and empty input are returned unchanged. Otherwise the text is lowercased before
		// accents are stripped, so only the lowercase half of each table pair is ever matched.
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
			// Separators are mapped first and the runs are collapsed afterwards. "a, b" becomes
			// "a--b" and then "a-b"; the loop repeats until no "--" remains, so longer runs also
			// shrink to a single hyphen.
			int index = cadena.indexOf("--");
			while(index != -1){
				cadena = cadena.replace("--", "-");
				index = cadena.indexOf("--");
			}
			// After collapsing there can be at most one trailing hyphen, so removing one character
			// is enough. A leading hyphen, as in "(x" giving "-x", is kept.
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
			// indexOf returns the first match, so a character that appears twice in UNICODE always
			// maps by its first position.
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
