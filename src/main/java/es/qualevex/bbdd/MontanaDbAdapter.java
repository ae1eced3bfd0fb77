/*
 * Opens the shared database through SQLiteAssetHelper under DataBaseHelper's name and version, and
 * returns all rows of the MONTANA table as a cursor.
 */
package es.qualevex.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Read-only access to the MONTANA table in the shared qualevex.db asset.
 */
public class MontanaDbAdapter extends SQLiteAssetHelper {
	  
	 
	private static final String TAG = "MontanaDbAdapter";
	
	public static final String KEY_ROWID = "ID"; 
	public static final String KEY_NOMBRE = "NOMBRE";
	
	private static final String SQLITE_TABLE_MONTANA = "MONTANA";
	  
	 
	  public MontanaDbAdapter(Context context) {
	    super(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
	    // A forced upgrade makes the helper overwrite the local copy with the asset whenever
	    // DATABASE_VERSION rises, instead of running upgrade scripts.
	    setForcedUpgrade();
	  }  
	   
	    
	    public Cursor fetchTodasMontanas() {
 			SQLiteDatabase db = getReadableDatabase();
			// ID is also returned as _id because CursorAdapter needs that column. The cursor comes
			// back on its first row, and the caller is left to close it.
			Cursor mCursor = db.query(SQLITE_TABLE_MONTANA, new String[] { "ID as _id", KEY_ROWID, KEY_NOMBRE },
			   				null, null, null, null, null);
			 if (mCursor != null) {
				 mCursor.moveToFirst();
	     	 }  
	     	 return mCursor;
	     }
	
}
