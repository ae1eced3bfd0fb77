package es.qualevex.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the shared asset database under DataBaseHelper.DB_NAME and runs the beach queries. Every
 * query method returns a cursor already moved to its first row, and the caller owns and closes it.
 */
public class PlayasDbAdapter extends SQLiteAssetHelper {

	/**
	 * Database helper
	 */
	private static PlayasDbAdapter mInstance = null;
	/**
	 * Reuses one instance for the whole process. The application context is kept so that no
	 * Activity is held alive by the static field.
	 */
	public static PlayasDbAdapter getInstance(Context context) {  
		if (mInstance == null) {
			mInstance = new PlayasDbAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Database fields
	 */
	private static final String TABLE_NAME = "PLAYA";
	public static final String KEY_NOMBRE = "NOMBRE";
	public static final String KEY_PROVINCIA = "PROVINCIA";

	/**
	 * Constructor
	 */
	public PlayasDbAdapter(Context context) {
		// DATABASE_VERSION is shared with the other adapters that open the same file. Raising it
		// together with setForcedUpgrade makes the helper copy the bundled database again.
		super(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
		
		// Forzar actualizaciones de la base de datos
		setForcedUpgrade();
	}

	/**
	 * Buscar playas por nombre de la playa o del municipio
	 * 
	 * @param inputText
	 * @return Cursor
	 * @throws SQLException
	 */
	public Cursor fetchPlayasConProvinciaPorNombre(String inputText) throws SQLException	{
		SQLiteDatabase mDb = this.getReadableDatabase();
		Cursor mCursor = null;
		// A null or empty text returns every beach and skips the LIKE filter.
		if (inputText == null || inputText.length() == 0) {
			// Mostrar todas las playas, puesto que no hay ninguna busqueda
			mCursor = mDb.rawQuery("SELECT P.ID as _id,P.ID AS ID, P.NOMBRE AS NOMBRE,"
					+ "P.ID_ZONA_PLAYA AS ID_ZONA_PLAYA, P.ID_LOC AS ID_LOC, P.LATITUD AS LATITUD,"
					+ " P.LONGITUD AS LONGITUD, PR.NOMBRE AS PROVINCIA, L.NOMBRE AS MUNICIPIO FROM PLAYA P "
					+ "LEFT JOIN PROVINCIA PR ON substr(P.ID,1,2)=PR.ID "
					+ "LEFT JOIN LOCALIDAD L ON P.ID_LOC = L.ID", null);

		} else {
			// The search text is normalized the same way as the NOMBRE_NORMALIZADO columns it is
			// compared against, so that accents or case do not block a match.
			String textoNormalizado = DataBaseHelper.normalizarCadenaBuquedaBBDD(inputText);
			// Matches the text anywhere in the beach name or the municipality name. The same bound
			// value fills both placeholders.
			mCursor = mDb.rawQuery("SELECT P.ID as _id,P.ID AS ID, P.NOMBRE AS NOMBRE,"
					+ "P.ID_ZONA_PLAYA AS ID_ZONA_PLAYA, P.ID_LOC AS ID_LOC, P.LATITUD AS LATITUD,"
					+ " P.LONGITUD AS LONGITUD, PR.NOMBRE AS PROVINCIA, L.NOMBRE AS MUNICIPIO FROM PLAYA P "
					+ "LEFT JOIN PROVINCIA PR ON substr(P.ID,1,2)=PR.ID "
					+ "LEFT JOIN LOCALIDAD L ON P.ID_LOC = L.ID "
					+ "WHERE P.NOMBRE_NORMALIZADO like ? OR L.NOMBRE_NORMALIZADO like ?", 
					new String[]{"%"+ textoNormalizado +"%", "%"+ textoNormalizado +"%"});
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Obtener playas cercanas a las coordenadas indicadas
	 * 
	 * @param latitud
	 * @param longitud
	 * @return Cursor
	 */
	public Cursor getPlayasCercanas(String latitud, String longitud){
		SQLiteDatabase mDb = this.getReadableDatabase();  
		// Coordinates are matched as text prefixes, so the precision of the strings sets the
		// search area. For example, "43.4" matches any latitude that starts with 43.4.
		Cursor mCursor = mDb.rawQuery("SELECT ID,NOMBRE,ID_ZONA_PLAYA,LATITUD,"
				+ "LONGITUD,ID_LOC FROM PLAYA  WHERE LATITUD LIKE ? AND LONGITUD LIKE ? "
				+ "ORDER BY LATITUD,LONGITUD", new String[]{latitud + "%", longitud + "%"});
		mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Obtener playa por nombre
	 * 
	 * @param nombrePlaya
	 * @return Cursor
	 */
	public Cursor getPlayaPorNombre(String nombrePlaya) {
		SQLiteDatabase mDb = this.getReadableDatabase();
		// Only LISTA_MUNICIPIOS rows with TIPO=2 are joined. The name must match exactly, and
		// several beaches with the same name all come back.
		Cursor mCursor = mDb.rawQuery("SELECT  L.ID AS ID, L.NOMBRE AS NOMBRE,"
				+ "L.ID_ZONA_PLAYA AS ID_ZONA_PLAYA, L.ID_LOC AS ID_LOC, L.LATITUD AS LATITUD, "
				+ "L.LONGITUD AS LONGITUD, " + "LM.PROVINCIA AS PROVINCIA,"
				+ "LM.ESFAVORITO AS ESFAVORITO, LM.ESVISITADO AS ESVISITADO "
				+ "FROM PLAYA L INNER JOIN LISTA_MUNICIPIOS LM ON LM.ID=L.ID WHERE LM.TIPO=2 AND " 
				+ "L.NOMBRE = ?", new String[]{String.valueOf(nombrePlaya)});
		mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Obtener playa por ID
	 * 
	 * @param idPlaya
	 * @return Cursor
	 */
	public Cursor getPlayaPorId(String idPlaya) {
		SQLiteDatabase mDb = this.getReadableDatabase();
		// INNER JOIN drops a beach whose two-character ID prefix has no row in PROVINCIA. In that
		// case the cursor is empty.
		Cursor mCursor = mDb.rawQuery("SELECT  L.ID AS ID, L.NOMBRE AS NOMBRE,"
				+ "L.ID_ZONA_PLAYA AS ID_ZONA_PLAYA, L.ID_LOC AS ID_LOC, L.LATITUD AS LATITUD, "
				+ "L.LONGITUD AS LONGITUD, " + "PR.NOMBRE AS PROVINCIA "
				+ "FROM PLAYA L INNER JOIN PROVINCIA PR ON substr(L.ID,1,2)=PR.ID "
				+ "WHERE L.ID = ?", new String[]{String.valueOf(idPlaya)});

		mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * Obtener lista de playas
	 * 
	 * @return Cursor
	 */
	public Cursor getListaPlayas() {
		SQLiteDatabase mDb = this.getReadableDatabase();
		// Lists the beaches whose LISTA_MUNICIPIOS entry has TIPO=2, the beach type that
		// getPlayaPorNombre reads too, together with the favourite and visited flags.
		Cursor mCursor = mDb.rawQuery("SELECT  L.ID AS ID, L.NOMBRE AS NOMBRE,"
				+ "L.ID_ZONA_PLAYA AS ID_ZONA_PLAYA, L.ID_LOC AS ID_LOC, L.LATITUD AS LATITUD, "
				+ "L.LONGITUD AS LONGITUD, " + "LM.PROVINCIA AS PROVINCIA,"
				+ "LM.ESFAVORITO AS ESFAVORITO, LM.ESVISITADO AS ESVISITADO "
				+ "FROM PLAYA L INNER JOIN LISTA_MUNICIPIOS LM ON LM.ID=L.ID WHERE LM.TIPO=2", null);

		mCursor.moveToFirst();
		return mCursor;
	}

}
