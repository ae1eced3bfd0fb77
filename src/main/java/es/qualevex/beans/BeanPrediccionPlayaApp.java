package es.qualevex.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import es.qualevex.comunes.ParcelableArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * BeanPrediccionPlayaApp encapsula la información de una playa.
 *
 */
public class BeanPrediccionPlayaApp implements Parcelable{

	/**
	 * Identificador de la playa.
	 */
	@SerializedName("id")
	private String id;

	/**
	 * Nombre de la playa.
	 */
	@SerializedName("nombre")
	private String nombre;

	/**
	 * Provincia donde se localiza la playa.
	 */
	@SerializedName("provincia")
	private String provincia;

	/**
	 * Zona para avisos donde se localizala playa.
	 */
	@SerializedName("zona_avisos")
	private String zonaavisos;

	/**
	 * Array con la info. de las mareas para cada día.
	 */
	@SerializedName("arrayDatosMareas")
	private List<ParcelableArrayList> arrayDatosMareas;

	/**
	 * Array con la predicción.
	 */
	@SerializedName("arrPrediccion")
	private List<ParcelableArrayList> arrPrediccion;

	/**
	 * Constrcutor de la clase.
	 * @param id
	 * @param nombre
	 * @param provincia
	 * @param zonaavisos
	 * @param arrayDatosMareas
	 * @param arrPrediccion
	 */
	public BeanPrediccionPlayaApp(String id, String nombre, String provincia, String zonaavisos, List<ParcelableArrayList> arrayDatosMareas, List<ParcelableArrayList> arrPrediccion) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.provincia = provincia;
		this.zonaavisos = zonaavisos;
		this.arrayDatosMareas = arrayDatosMareas;
		this.arrPrediccion = arrPrediccion;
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

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getZonaavisos() {
		return zonaavisos;
	}

	public void setZonaavisos(String zonaavisos) {
		this.zonaavisos = zonaavisos;
	}

	public List<ParcelableArrayList> getArrayDatosMareas() {
		return arrayDatosMareas;
	}

	public void setArrayDatosMareas(List<ParcelableArrayList> arrayDatosMareas) {
		this.arrayDatosMareas = arrayDatosMareas;
	}

	public List<ParcelableArrayList> getArrPrediccion() {
		return arrPrediccion;
	}

	public void setArrPrediccion(List<ParcelableArrayList> arrPrediccion) {
		this.arrPrediccion = arrPrediccion;
	}

	/**
	 * Contructor parcelable.
	 * @param in
	 */
	protected BeanPrediccionPlayaApp(Parcel in) {
		// The same layout as writeToParcel: four strings, then the tides list, then the forecast
		// list. Adding a field means changing both methods in the same order.
		String[] data = new String[4];
		// The array size of four must match the four strings written in writeToParcel, because
		// readStringArray needs an array of the same length.
		in.readStringArray(data);
		id = data[0];
		nombre = data[1];
		provincia = data[2];
		zonaavisos = data[3];
		// New empty lists are created before reading, so these fields are never null after
		// unparcelling.
		arrayDatosMareas = new ArrayList();
		in.readList(arrayDatosMareas, ParcelableArrayList.class.getClassLoader());		
		arrPrediccion = new ArrayList();
		in.readList(arrPrediccion, ParcelableArrayList.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Escribe en el parcelable la info. de la info. de la prediccion de la playa.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[] { id, nombre, provincia, zonaavisos });
        // The tides list goes before the forecast list, the same order in which the Parcel
        // constructor reads them.
        out.writeList(arrayDatosMareas);
        out.writeList(arrPrediccion);
	}

	/**
	 * Instanciador.
	 */
	public static final Parcelable.Creator<BeanPrediccionPlayaApp> CREATOR = new Parcelable.Creator<BeanPrediccionPlayaApp>() {
        @Override
		public BeanPrediccionPlayaApp createFromParcel(Parcel in) {
			return new BeanPrediccionPlayaApp(in);
		}

        @Override
		public BeanPrediccionPlayaApp[] newArray(int size) {
			return new BeanPrediccionPlayaApp[size];
		}
	};	
}
