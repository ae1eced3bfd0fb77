package es.qualevex.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Looks up warning-zone names in the shared database, opened with DATABASE_VERSION like the
 * other adapters on DB_NAME.
 */
public class ZonaAvisosDbAdapter extends SQLiteAssetHelper {

	/**
	 * Nombre de la tabla
	 */
	private static final String TABLE_NAME = "ZONAAVISOS";

	/**
	 * Constructor
	 */
	public ZonaAvisosDbAdapter(Context context) {
		super(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
		
		// Forzar actualizaciones de la base de datos
		setForcedUpgrade();
	}

	/**
	 * Obtener el nombre de la zona aviso dado su identificador
	 * @param idZonaAviso
	 * @return Cursor con el ID y el nombre
	 */
	public Cursor getZonaAvisosPorId(String idZonaAviso){
		SQLiteDatabase mDb = this.getReadableDatabase();  
		// The cursor holds only ID and NOMBRE. If the ID is not found, the cursor is empty and
		// moveToFirst leaves it with no current row.
		Cursor mCursor = mDb.rawQuery("SELECT ID, NOMBRE FROM " + TABLE_NAME + " WHERE ID = ?", new String[]{String.valueOf(idZonaAviso)});
		mCursor.moveToFirst();		  
		return mCursor;
	}
}
