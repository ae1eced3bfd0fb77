/*
 * Queries the LOCALIDAD table of the shared asset database by normalised name, by coordinate
 * prefix or by ID. Where the result feeds list rows, the query joins in the province name. A
 * shared instance comes from getInstance, though the constructor is also public. Every query
 * method returns a cursor already moved to its first row.
 */
package es.qualevex.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MunicipiosDbAdapter extends SQLiteAssetHelper {
	
	 
	private static final String TAG = "MunicipiosDbAdapter";
	
	private static final String TABLE_NAME = "LOCALIDAD";
	
	public static final String KEY_CAPITAL = "CAPITAL";
	public static final String KEY_NOMBRE = "NOMBRE";
	public static final String KEY_VERSION= "Version";
	
	private static MunicipiosDbAdapter mInstance = null;
	
	public static MunicipiosDbAdapter getInstance(Context ctx) {
	 
	    // Use the application context, which will ensure that you 
	    // don't accidentally leak an Activity's context.
	    if (mInstance == null) {
	      // Only the first call creates the instance; later calls ignore their Context and return
	      // that same object.
	      mInstance = new MunicipiosDbAdapter(ctx.getApplicationContext());
	    }
	    return mInstance;
	  }
	
	
	public MunicipiosDbAdapter(Context context) {
		    super(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.DATABASE_VERSION);
		    // As in MontanaDbAdapter, a rise in DATABASE_VERSION overwrites the local copy from
		    // assets.
		    setForcedUpgrade();
	  }
	   
	  
	 public Cursor fetchLocalidadesConProvinciaPorNombre (String nombre) throws SQLException {
		 SQLiteDatabase db = getReadableDatabase();
		 Cursor mCursor=null;
		 // A null or empty name skips the filter and returns every locality with its province.
		 if (nombre!=null && nombre.length()!=0){
   		 	
			// The province is joined on characters 3 and 4 of the locality ID, since SQLite substr
			// is 1-based, so an ID "ab12c" links to province "12". Localities with no matching
			// province are dropped by the inner join.
			String str="SELECT L.ID as _id,L.ID_OLD AS ID_OLD, L.CAPITAL AS CAPITAL, L.NOMBRE AS NOMBRE, L.URL AS URL, L.ALTITUD AS ALTITUD,"+
   		 		"L.ZNA_COMARCAL AS ZNA_COMARCAL, L.NUM_HAB AS NUM_HAB, L.ID AS ID, L.DESTACADA AS DESTACADA,"+
   		 		" L.LATITUD AS LATITUD, L.LONGITUD AS LONGITUD, L.NUMLATITUD AS NUMLATITUD, L.NUMLONGITUD AS NUMLONGITUD, PR.NOMBRE AS PROVINCIA"+
   		 		" FROM LOCALIDAD L INNER JOIN PROVINCIA PR ON substr(L.ID,3,2)=PR.ID"+
   		 		" WHERE L.NOMBRE_NORMALIZADO like ?";
   		 	
   		 	// The search text is lowercased and stripped of accents to match NOMBRE_NORMALIZADO,
   		 	// then wrapped in % so it matches anywhere in the name; "Ávila" becomes "%avila%". Any
   		 	// % or _ in the input acts as a wildcard.
   		 	mCursor=db.rawQuery(str, new String[]{"%"+DataBaseHelper.normalizarCadenaBuquedaBBDD(nombre)+"%"});					
		 } else {
			 String str="SELECT L.ID as _id,L.ID_OLD AS ID_OLD, L.CAPITAL AS CAPITAL, L.NOMBRE AS NOMBRE, L.URL AS URL, L.ALTITUD AS ALTITUD,"+
		 		"L.ZNA_COMARCAL AS ZNA_COMARCAL, L.NUM_HAB AS NUM_HAB, L.ID AS ID, L.DESTACADA AS DESTACADA,"+
		 		" L.LATITUD AS LATITUD, L.LONGITUD AS LONGITUD, L.NUMLATITUD AS NUMLATITUD, L.NUMLONGITUD AS NUMLONGITUD, PR.NOMBRE AS PROVINCIA"+
		 		" FROM LOCALIDAD L INNER JOIN PROVINCIA PR ON substr(L.ID,3,2)=PR.ID";
				 	
			 mCursor=db.rawQuery(str, null);				
		 }
		
		  if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        
	        return mCursor; 
	 }
	 

	 public Cursor getMuncipiosCercanos (String latitud, String longitud) {
		 SQLiteDatabase db = getReadableDatabase();
		 // Nearby localities are found by string prefix on NUMLATITUD and NUMLONGITUD, so "40.4"
		 // matches "40.41" and "40.47", and fewer digits widen the match. This result has no _id
		 // or PROVINCIA column.
		 String str="SELECT ID_OLD,CAPITAL,NOMBRE,URL,ALTITUD,ZNA_COMARCAL,NUM_HAB,ID,DESTACADA,LATITUD,LONGITUD,NUMLATITUD,NUMLONGITUD"+
			 		" FROM LOCALIDAD "+
			 		" WHERE NUMLATITUD LIKE ? AND NUMLONGITUD LIKE ?"+
			 		" ORDER BY NUMLATITUD,NUMLONGITUD";
		 Cursor cursor = db.rawQuery(str, new String[]{latitud+"%", longitud+"%"});
		 cursor.moveToFirst();
	     return cursor;
	 }
	 
	 public Cursor getMuncipioPorId(String ID_LOCALIDAD){
		 	SQLiteDatabase db = getReadableDatabase();
		 	String str="SELECT L.ID_OLD AS ID_OLD, L.CAPITAL AS CAPITAL, L.NOMBRE AS NOMBRE, L.URL AS URL, L.ALTITUD AS ALTITUD,"+
	 		"L.ZNA_COMARCAL AS ZNA_COMARCAL, L.NUM_HAB AS NUM_HAB, L.ID AS ID, L.DESTACADA AS DESTACADA,"+
	 		" L.LATITUD AS LATITUD, L.LONGITUD AS LONGITUD, L.NUMLATITUD AS NUMLATITUD, L.NUMLONGITUD AS NUMLONGITUD, PR.NOMBRE AS PROVINCIA"+
	 		" FROM LOCALIDAD L INNER JOIN PROVINCIA PR ON substr(L.ID,3,2)=PR.ID"+
	 		" WHERE L.ID = ?";
		 
		 	// Looks up one exact ID. The result carries PROVINCIA but no _id column, so it serves
		 	// direct reads rather than a CursorAdapter.
		 	Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(ID_LOCALIDAD)});
		 	cursor.moveToFirst();
		 	return cursor;
	 }
 
}
