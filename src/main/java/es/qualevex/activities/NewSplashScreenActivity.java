/*
 * Shows the splash layout, copies the database file bundled in the assets to the path named in the
 * resources, and then starts the splash load task. The copy runs synchronously on the main thread
 * and finishes before the task is started.
 */
package es.qualevex.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;

import es.qualevex.R;
import es.qualevex.exceptions.AEMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewSplashScreenActivity extends SherlockActivity {
	 static long splashDelay = 2;
	 Activity activity;		

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_splash_screen);
	        activity = this;
	       
	        // Runs before the load task starts, so the copy is complete by the time the task runs.
	        copyDatabase(activity);
	       
	    	new SplashLoadTask(this).start();
	        
	        
	    }
	
	/**
	 * Copies the asset "data/<DATABASE_NAME>" to DATABASE_PATH followed by DATABASE_NAME. The path
	 * is joined without a separator, so DATABASE_PATH must end with one. FileOutputStream
	 * truncates, so any existing file is overwritten on every call.
	 */
	public static void copyDatabase(Context context){
	    try {
	    	String dbName = context.getResources().getString(R.string.DATABASE_NAME);
	    	String outPutPath= context.getResources().getString(R.string.DATABASE_PATH);
	    			File directorio = new File(outPutPath);
	    			 
	    			 // check if databases folder exists, if not create it
	    			if (!directorio.exists()){
	    			  // mkdir creates only the last directory level; if it fails, the AEMException
	    			  // is caught below and logged, and nothing is copied.
	    			  if (!directorio.mkdir()) throw new AEMException("Error al ejecutar mkDir ("+outPutPath+")");
	    			}
	        
		    InputStream entrada = context.getAssets().open("data/" + dbName);
		    OutputStream salida = new FileOutputStream(outPutPath + dbName);
		 
		    byte[] buffer = new byte[1024];
		    int read = 0;
		    // read returns -1 at end of stream and otherwise at least one byte for this non-empty
		    // buffer, so the loop copies the file in chunks of up to 1024 bytes.
		    while ((read = entrada.read(buffer)) > 0)
		    	salida.write(buffer, 0, read);
		 
		    salida.flush();
		    salida.close();
		    entrada.close();
		     
	    } catch (IOException e){
	    	Log.e("SplashScreenActivity", "IOException--> Error al copiar y/o inicializar la BBDD. "); 	
		    e.printStackTrace();
	    } catch (AEMException e) {
			Log.e("SplashScreenActivity", "Error al copiar la BBDD", e);
		}
	    
	}
	

}
