/*
 * Carries one municipality's forecast as plain fields filled by Gson through the SerializedName
 * keys, and lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor form a pair: the four strings go as one string array, then the hourly list, then the
 * daily list, and the reader must take them back in that same order. CREATOR is what the platform
 * calls to rebuild the object, and it hands the parcel to that constructor.
 */
package es.qualevex.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import es.qualevex.comunes.ParcelableArrayList;

import java.util.ArrayList;
import java.util.List;

/** Encapsula la informacion de una predicción para móvil.
 *
 */
public class BeanPrediccionApp implements Parcelable{

	/**
	 * Identificador del municipio.
	 */
	@SerializedName("id")
	private String id;

	/**
	 * Nombre del municipio.
	 */
	@SerializedName("nombre")
	private String nombre;

	/**
	 * Provincia a la que pertenecen el municipio.
	 */
	@SerializedName("provincia")
	private String provincia;

	/**
	 * Id de la zona para avisos en este municipio.
	 */
	@SerializedName("zona_avisos")
	private String zonaavisos;

	/**
	 * Arraylist con la prediccion por horas.
	 */
	@SerializedName("arrPrediccionHoras")
	private List<ParcelableArrayList> arrPrediccionHoras;

	/**
	 * Arraylist con la prediccion por días.
	 */
	@SerializedName("arrPrediccionDias")
	private List<ParcelableArrayList> arrPrediccionDias;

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

	public List<ParcelableArrayList> getArrPrediccionHoras() {
		return arrPrediccionHoras;
	}

	public void setArrPrediccionHoras(List<ParcelableArrayList> arrPrediccionHoras) {
		this.arrPrediccionHoras = arrPrediccionHoras;
	}

	public List<ParcelableArrayList> getArrPrediccionDias() {
		return arrPrediccionDias;
	}

	public void setArrPrediccionDias(List<ParcelableArrayList> arrPrediccionDias) {
		this.arrPrediccionDias = arrPrediccionDias;
	}

	/**
	 * Keeps the list references as given, so later changes to the caller's lists show through the
	 * getters.
	 */
	public BeanPrediccionApp(String id, String nombre, String provincia, String zonaavisos, List<ParcelableArrayList> arrPrediccionHoras, List<ParcelableArrayList> arrPrediccionDias) {
		super();
		this.id = id;
		this.nombre = nombre;
		this.provincia = provincia;
		this.zonaavisos = zonaavisos;
		this.arrPrediccionHoras = arrPrediccionHoras;
		this.arrPrediccionDias = arrPrediccionDias;
	}

	/**
	 * Constructor de la clase con parametros.
	 * @param in
	 */
	protected BeanPrediccionApp(Parcel in) {
		// The array length must equal the one writeToParcel writes (four), since readStringArray
		// rejects a length mismatch; a null field comes back as null.
		String[] data = new String[4];
		in.readStringArray(data);
		id = data[0];
		nombre = data[1];
		provincia = data[2];
		zonaavisos = data[3];
		// Each list starts as a new ArrayList that readList fills, using the ParcelableArrayList
		// class loader to rebuild the elements.
		arrPrediccionHoras = new ArrayList();
		in.readList(arrPrediccionHoras, ParcelableArrayList.class.getClassLoader());
		arrPrediccionDias = new ArrayList();
		in.readList(arrPrediccionDias, ParcelableArrayList.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Escribe en un parcelable los datos de la prediccion.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
        // Write order is the contract with the Parcel constructor: a new field goes in the same
        // position on both sides, and a longer string array needs a longer reader array too.
        out.writeStringArray(new String[] { id, nombre, provincia, zonaavisos });
        out.writeList(arrPrediccionHoras);
        out.writeList(arrPrediccionDias);
	}

	/** Instanciador del parcelable.
	 * 
	 */
	public static final Parcelable.Creator<BeanPrediccionApp> CREATOR = new Parcelable.Creator<BeanPrediccionApp>() {
        @Override
		public BeanPrediccionApp createFromParcel(Parcel in) {
			return new BeanPrediccionApp(in);
		}

        @Override
		public BeanPrediccionApp[] newArray(int size) {
			return new BeanPrediccionApp[size];
		}
	};	
}
