package es.qualevex.cache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * FileUtils realiza la escritura/lectura en disco.
 *
 */
public class FileUtils {

	/**
	 * Etiqueta para registro de eventos.
	 */
	private static final String TAG = "FileUtils";
	
	/**
	 * Escribe la cadena de texto en disco.
	 * @param data
	 * @param path
	 * @param context
	 */
	public static void writeFileToDisk(final String data, String path, Context context){
		try{
			// openFileOutput in MODE_PRIVATE overwrites any existing file with the same name in
			// the app's private storage.
			FileOutputStream fichero = context.openFileOutput(path, Context.MODE_PRIVATE);
		
			PrintStream salida = new PrintStream(fichero);
			// println adds a line break at the end; readFileFromDisk removes the last one when
			// reading.
			salida.println(data);
			salida.close();
		}catch(FileNotFoundException ex) {
			Log.e(TAG, "FileNotFoundException--> error guardando en disco" + ex.getStackTrace());
		}
	}
	
	/**
	 * Lee la cadena de texto en disco.
	 * @param path
	 * @param context
	 * @return
	 */
	public static String readFileFromDisk(String path, Context context){
		 
		String cachedData = null;		
		try {
			FileInputStream fis = context.openFileInput(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Every line ends with "\n", so removing the last character gives back the
				// original text. Any "\r\n" line breaks are changed to "\n".
				sb.append(line).append("\n");
			}

			// An empty file leaves the builder empty: it has no line break to remove and is read
			// as no data (null).
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);

				cachedData = sb.toString();
			}
			reader.close();
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "FileNotFoundException--> error leyendo de disco"+ ex.getStackTrace());
		} catch (IOException e) {
			Log.e(TAG, "FileNotFoundException--> error leyendo de disco"+ e.getStackTrace());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "FileNotFoundException--> error leyendo de disco"+ e.getStackTrace());
		}
		 
		return cachedData;
	}
}
