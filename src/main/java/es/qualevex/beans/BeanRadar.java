/*
 * Holds one radar row (id, name, area shape and coordinates, province id and area image) as a
 * Serializable bean, with two static loaders that read rows through RadarDbAdapter. Each loader
 * opens its own adapter, walks the returned Cursor, maps columns by name into the constructor's
 * argument order, then closes the cursor and the adapter before returning. A query with no rows
 * gives null rather than an empty result, so callers must check for null.
 */
package es.qualevex.beans;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import es.qualevex.bbdd.RadarDbAdapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * BeanRadar Encapsula la información de un radar.
 *
 */
public class BeanRadar implements Serializable{

	/**
	 * Etiqueta para el registro de eventos.
	 */
	private static final String TAG = "BeanRadar";

	/**
	 * Identificador del radar.
	 */
	protected String id;

	/**
	 * Nombre del radar.
	 */
	protected String nombre;

	/**
	 * Forma del área.
	 */
	protected String forma_area;

	/**
	 * Coordenadas del área.
	 */
	protected String coor_area;

	/**
	 * Id de la provincia del radar.
	 */
	protected String id_provincia;

	/**
	 * Imagen relativa al área.
	 */
	protected String imagen_area;

	/**
	 * Constructor de la clase.
	 * @param id
	 * @param nombre
	 * @param forma_area
	 * @param coor_area
	 * @param id_provincia
	 * @param imagen_area
	 */
	public BeanRadar(String id, String nombre, String forma_area,
			String coor_area, String id_provincia, String imagen_area) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.forma_area = forma_area;
		this.coor_area = coor_area;
		this.id_provincia = id_provincia;
		this.imagen_area = imagen_area;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getForma_area() {
		return forma_area;
	}

	public void setForma_area(String forma_area) {
		this.forma_area = forma_area;
	}

	public String getCoor_area() {
		return coor_area;
	}

	public void setCoor_area(String coor_area) {
		this.coor_area = coor_area;
	}

	public String getId_provincia() {
		return id_provincia;
	}

	public void setId_provincia(String id_provincia) {
		this.id_provincia = id_provincia;
	}

	public String getImagen_area() {
		return imagen_area;
	}

	public void setImagen_area(String imagen_area) {
		this.imagen_area = imagen_area;
	}

	/**
	 * Devuelve todos los radares.
	 * @param contexto
	 * @return
	 */
	public static ArrayList<BeanRadar> getTodosRadares(Context contexto){

		// A new adapter for each call; it is closed below once the cursor has been read.
		RadarDbAdapter radarDb = new RadarDbAdapter(contexto);

		ArrayList<BeanRadar> radares = new ArrayList<BeanRadar>();

		Cursor cursorRadares = radarDb.getTodosRadares();

		// moveToFirst is false when the query returned no rows; that case goes to the else branch
		// and the method returns null, not an empty list.
		if(cursorRadares.moveToFirst()){

			do{
				// Column positions are looked up by name on every row, so these names must match
				// the column names the query returns.
				int id = cursorRadares.getColumnIndex("ID");
				int nombre = cursorRadares.getColumnIndex("NOMBRE");
				int forma = cursorRadares.getColumnIndex("FORMA_AREA");
				int coor = cursorRadares.getColumnIndex("COOR_AREA");
				int idpro = cursorRadares.getColumnIndex("ID_PROVINCIA");
				int idimg = cursorRadares.getColumnIndex("IMAGEN_AREA");

				// Arguments follow the constructor order: id, name, shape, coordinates, province,
				// image.
				BeanRadar radar = new BeanRadar(cursorRadares.getString(id), cursorRadares.getString(nombre), cursorRadares.getString(forma), cursorRadares.getString(coor), cursorRadares.getString(idpro), cursorRadares.getString(idimg));
				radares.add(radar);
			}while(cursorRadares.moveToNext());
		}else{
			Log.e(TAG, "Error obteniendo todos los radares");
			radares = null;
		}

		cursorRadares.close();
		radarDb.close();

		// Null when the table gave no rows, otherwise one bean per row in cursor order.
		return radares;
	}

	/**
	 * Dar el identificador de un radar obtenemos la informacion del mismo.
	 */
	public static BeanRadar getRadarById(Context contexto, String id){

		RadarDbAdapter radarDb = new RadarDbAdapter(contexto);

		// Only the first row is read; any further rows for the same id are ignored.
		Cursor cursorRadares = radarDb.getRadarById(id);
		BeanRadar radar = null;

		if(cursorRadares.moveToFirst()){
			int idBbdd = cursorRadares.getColumnIndex("ID");
			int nombre = cursorRadares.getColumnIndex("NOMBRE");
			int forma = cursorRadares.getColumnIndex("FORMA_AREA");
			int coor = cursorRadares.getColumnIndex("COOR_AREA");
			int idpro = cursorRadares.getColumnIndex("ID_PROVINCIA");
			int idimg = cursorRadares.getColumnIndex("IMAGEN_AREA");

			radar = new BeanRadar(cursorRadares.getString(idBbdd), cursorRadares.getString(nombre), cursorRadares.getString(forma), cursorRadares.getString(coor), cursorRadares.getString(idpro), cursorRadares.getString(idimg));
		}else{
			Log.e(TAG, "Error obteniendo el radar por id");
			radar = null;
		}
		cursorRadares.close();
		radarDb.close();

		return radar;
	}
}
