package es.qualevex.beans;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import es.qualevex.bbdd.ZonaAvisosDbAdapter;
import es.qualevex.exceptions.AEMException;

/**
 * Encapsula la información de una zona de avisos.
 *
 */
public class BeanZonaAvisos {

	/**
	 * Etiqueta para el registro de eventos.
	 */
	private static final String TAG = "BeanZonaAvisos";

	/**
	 * Identificador de la zona de avisos.
	 */
	String id;

	/**
	 * Nombre de la zona de avisos.
	 */
	String nombre;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Constructor de la clase.
	 */
	public BeanZonaAvisos(String id, String nombre) {
		super();
		this.id = id;
		this.nombre = nombre;
	}

	/**
	 * Devuelve bean con la info. de la zona.
	 * @param contexto
	 * @param id
	 * @return
	 * @throws AEMException
	 */
	public static BeanZonaAvisos getZonaAvisosPorId(Context contexto, String id) throws AEMException{

		ZonaAvisosDbAdapter zonaavisosDb = new ZonaAvisosDbAdapter(contexto);
		BeanZonaAvisos zonaavisos = null;

		Cursor cursorZonaAvisos = zonaavisosDb.getZonaAvisosPorId(id);

		// The loop runs over every row and keeps only the last one, so with duplicate ids the last
		// row returned wins.
		if(cursorZonaAvisos.moveToFirst()){
			do{
				int idInt = cursorZonaAvisos.getColumnIndex("ID");
				int nombre = cursorZonaAvisos.getColumnIndex("NOMBRE");

				zonaavisos = new BeanZonaAvisos(cursorZonaAvisos.getString(idInt), cursorZonaAvisos.getString(nombre));
			}while(cursorZonaAvisos.moveToNext());
		}else{
			Log.w(TAG, "Error obteniendo zona aviso por id");
			zonaavisos = null;
		}

		// Both close calls run on both branches, after the bean has been built.
		cursorZonaAvisos.close();
		zonaavisosDb.close();

		return zonaavisos;
	}
}
