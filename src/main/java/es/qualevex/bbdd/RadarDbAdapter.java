package es.qualevex.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Reads radar rows from the same shared database file. The version and forced upgrade must stay in
 * step with the other adapters.
 */
public class RadarDbAdapter extends SQLiteAssetHelper {

	/**
	 * Nombre de la tabla
	 */
	private static final String TABLE_NAME = "RADAR";

	/**
	 * Constructor
	 */
	public RadarDbAdapter(Context context) {
		super(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
		
		// Forzar actualizaciones de la base de datos
		setForcedUpgrade();
	}

	/**
	 * Obtener todos los radares, ordenados por la sexta columna
	 * @return cursor
	 */
	public Cursor getTodosRadares() {
		SQLiteDatabase mDb = this.getReadableDatabase();
		// The order-by string "6" is taken by SQLite as a column position, so rows are sorted by
		// the sixth column of RADAR.
		Cursor mCursor = mDb.query(TABLE_NAME, null, null, null,
				null, null, String.valueOf(6));
		mCursor.moveToFirst();
		return mCursor;
	}	
	
	/**
	 * Obtener el radar dado su id 
	 * 
	 * @param id
	 * @return Cursor
	 */
	public Cursor getRadarById(String id) {
		SQLiteDatabase mDb = getReadableDatabase();
		// LIMIT 1 returns at most one row, even if the ID appears more than once.
		Cursor mCursor = mDb.rawQuery("SELECT * FROM " + TABLE_NAME
				+ " WHERE ID= ? LIMIT 1", new String[]{String.valueOf(id)});
		mCursor.moveToFirst();
		return mCursor;
	}
}
