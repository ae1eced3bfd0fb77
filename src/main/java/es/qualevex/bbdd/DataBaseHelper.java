package es.qualevex.bbdd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled qualevex.db asset into the app's databases folder and opens it read-only.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static String TAG = "DataBaseHelper"; // Tag just for the LogCat
	
    //The Android's default system path of your application database.
    private static String DB_PATH = "";
 
    public static String DB_NAME = "qualevex.db";
 
    protected SQLiteDatabase mDataBase;
 
    private final Context mCtx;
    
    public static final String SQLITE_TABLE_MANT= "MANTENIMIENTO";
    public static final String KEY_VERSION= "Version";
    public static final int DATABASE_VERSION=9;
    
    public DataBaseHelper(Context ctx)
    {
        super(ctx, DB_NAME, null, DATABASE_VERSION);
        this.mCtx = ctx;
    }
    
    
    public SQLiteDatabase getDatabase() {
		return mDataBase;
	}
    
    /**
     * An existing copy whose MANTENIMIENTO version is below DATABASE_VERSION, or unreadable, is
     * deleted so a fresh copy is made from the asset.
     */
    public  void createDataBase() {
        /*
         * check if the database does not exist to create one.
         * */
        if (checkDataBase()) 
        {
            // Open the database
            String myPath = DB_PATH + DB_NAME;
            File f = new File(myPath);
            if (f.exists() && !f.isDirectory()) {
                mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
                
                //chequear la version        
                boolean isVersionOK= isCurrentVersion();
                
                // old Version
        		if (!isVersionOK){
        			close();
        			mCtx.deleteDatabase(DB_NAME);
        		} else {
                    close();
                }
             }
        }
 
        // Still present here means the existing copy passed the version check and is kept.
        if (checkDataBase()) 
        {
            return ;
        }
 
        /*
         * By calling this method an empty database will be created into the default system path
         * of your application so we are going to be able to overwrite that database with our database.
         * */
        this.getReadableDatabase();
        try 
        {
            copyDataBase();
        } 
        catch (IOException e) 
        {
                // A failed copy is only logged; later opens may find a partial or missing file.
                Log.e(TAG, "Error copyDataBase: "+ e.getStackTrace());
        }
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() 
    {
        SQLiteDatabase  checkDb = null;
        try
        {
    	
	    	ApplicationInfo applicationInfo = mCtx.getApplicationInfo();
	    	// Also sets DB_PATH, which createDataBase, copyDataBase and open rely on; it must run
	    	// before they build paths.
	    	DB_PATH = applicationInfo.dataDir + "/databases/";
	    	
	        String myPath = DB_PATH + DB_NAME;
	        File f = new File(myPath);
	        // Any error while opening is swallowed and reported as "does not exist".
	        if (f.exists() && !f.isDirectory())
	            checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch(Exception e){ }
        
        if(checkDb != null)
        {
            checkDb.close();
        }
 
        return checkDb == null ? false : true;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering byte stream.
     * 
     */
    private void copyDataBase() throws IOException  {
    	
        InputStream mInput = mCtx.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = new FileOutputStream(outFileName);
        
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1 KB chunks until read returns end of stream.
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
 
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }
 
    @Override
    public void onCreate(SQLiteDatabase db){}
    
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * Open the database, so we can query it.
     */
    public synchronized void open() 
    {
    	// Ensures a current copy exists before reopening it read-only; mDataBase stays unchanged
    	// if the file is still missing.
    	this.createDataBase();

		String myPath = DB_PATH + DB_NAME;
		File f = new File(myPath);
		if (f.exists() && !f.isDirectory())
			mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }
    

    /**
     * Check if the database is the current version.
     * @return true if the stored version is at least DATABASE_VERSION.
     */
    public boolean isCurrentVersion() throws SQLException {
    	boolean isVersionValida=false;    	
    	Cursor mCursor = null;
    	try{    		
        	// Reads the Version column of the first row; an empty table, missing table or closed
        	// database ends up false through the catch.
        	mCursor = mDataBase.query(true, SQLITE_TABLE_MANT, new String[] { KEY_VERSION }, null,null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            int versionDatabase=mCursor.getInt(0);
            if (versionDatabase>=DATABASE_VERSION){
            	isVersionValida=true;
            }
    	}
    	catch (Exception e){ }
    	finally {
    		if (mCursor != null) mCursor.close();
    	}
        
        return  isVersionValida;
    }
    
    

    @Override
    /**
     * Close the database connection.
     */        
    public synchronized void close() 
    {  
        // Closes the directly opened handle as well as any opened through the helper.
        if (mDataBase != null) {
            mDataBase.close();
        }
 
        super.close();
    }
    
    /**
     * Comprueba si está abierta.
     */
    public boolean isOpened()
    {
    	if (mDataBase!=null)
    	{
    		return mDataBase.isOpen();
    	}
    	return false;
    }
    
    /// METODOS COMUNES A TODOS LOS ADAPTER
    // Transforma una cadena para buscar en la BBDD no distringuiendo mayusculas, minusculas ni acentos
    public static String normalizarCadenaBuquedaBBDD (String cadena) {    	

    	// Lowercases and strips the listed accents and cedilla, e.g. "Cáceres" becomes "caceres",
    	// so it matches NOMBRE_NORMALIZADO. Throws on null.
    	cadena = cadena.toLowerCase();
    	cadena = cadena.replace('á', 'a');
        cadena = cadena.replace('ã', 'a');
        cadena = cadena.replace('â', 'a');
        cadena = cadena.replace('à', 'a');
        cadena = cadena.replace('é', 'e');
        cadena = cadena.replace('ê', 'e');
        cadena = cadena.replace('è', 'e');
        cadena = cadena.replace('í', 'i');
        cadena = cadena.replace('ì', 'i');
        cadena = cadena.replace('ó', 'o');
        cadena = cadena.replace('õ', 'o');
        cadena = cadena.replace('ô', 'o');
        cadena = cadena.replace('ò', 'o');
        cadena = cadena.replace('ú', 'u');
        cadena = cadena.replace('ù', 'u');
        cadena = cadena.replace('ç', 'c');
        cadena = cadena.replaceAll("'", "'");   
    	
    	
    	return cadena;
    }
    
}
