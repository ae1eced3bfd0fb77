package es.qualevex.beans;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parcelable holder for one block of warnings: six dates plus the warning periods grouped by zone
 * name.
 */
public class BeanAvisos implements Parcelable{

	/**
	 * Fecha de inicio del bloque de avisos.
	 */
	private Calendar fechaInicio;

	/**
	 * Fecha de fin del bloque de avisos.
	 */
	private Calendar fechaFin;

	/**
	 * Fecha emisión del bloque de avisos.
	 */
	private Calendar fechaEmision;

	/**
	 * Fecha actualización del bloque de avisos.
	 */
	private Calendar fechaActualizacion;
	
	/**
	 * Fecha caducidad del bloque de avisos.
	 */
	private Calendar fechaCaducidad;

	/**
	 * Fecha validez del bloque de avisos.
	 */
	private Calendar fechaValidez;

	private Map<String,ArrayList<BeanPeriodoAvisos>> periodosPorZona;
	

	public BeanAvisos(){
		this.fechaInicio = null;
		this.fechaFin = null;
		this.fechaEmision = null;
		this.fechaActualizacion = null;
		this.fechaCaducidad = null;
		this.fechaValidez = null;
		this.periodosPorZona = null;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
	 * mirrored on the other.
	 */
	public BeanAvisos(Parcel parcel){
		this.fechaInicio = (Calendar) parcel.readSerializable();
		this.fechaFin = (Calendar) parcel.readSerializable();
		this.fechaEmision = (Calendar) parcel.readSerializable();
		this.fechaActualizacion = (Calendar) parcel.readSerializable();
		this.fechaCaducidad = (Calendar) parcel.readSerializable();
		this.fechaValidez = (Calendar) parcel.readSerializable();
		this.periodosPorZona = readPeriodosPorZona(parcel);
	}
		
	
	/**
	 * Always returns a non-null map, empty when the parcel held no zones. Each key read from the
	 * string array is looked up in the bundle that follows it, read with the app's class loader so
	 * the periods can be rebuilt.
	 */
	private static Map<String,ArrayList<BeanPeriodoAvisos>> readPeriodosPorZona(Parcel parcel){
		Map<String,ArrayList<BeanPeriodoAvisos>> periodosPorZona = new HashMap<String, ArrayList<BeanPeriodoAvisos>>();
		if(parcel != null){
			String[] lstClaves = parcel.createStringArray();
			Bundle bundle = parcel.readBundle(BeanPeriodoAvisos.class.getClassLoader());
			for (String zona : lstClaves) {
				@SuppressWarnings("unchecked")
				ArrayList<BeanPeriodoAvisos> lstPeriodos = bundle.getParcelableArrayList(zona);
				periodosPorZona.put(zona, lstPeriodos);
			}			
		}
		return periodosPorZona;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this.fechaInicio);
		dest.writeSerializable(this.fechaFin);
		dest.writeSerializable(this.fechaEmision);
		dest.writeSerializable(this.fechaActualizacion);
		dest.writeSerializable(this.fechaCaducidad);
		dest.writeSerializable(this.fechaValidez);
		// A null or empty map is written as an empty key array plus an empty bundle, so the reader
		// always finds both and never has to test for absence.
		if(this.periodosPorZona != null && this.periodosPorZona.size() > 0){
			Set<String> lstClaves = this.periodosPorZona.keySet();
			Bundle bundle = new Bundle();
			for (String nomZona : lstClaves) {
				bundle.putParcelableArrayList(nomZona, this.periodosPorZona.get(nomZona));
			}			
			// Keys go out as an array before the bundle because the reader needs the key list to
			// pull each zone's list back out of the bundle.
			dest.writeStringArray(lstClaves.toArray(new String[lstClaves.size()]));
			dest.writeBundle(bundle);
		}else{
			dest.writeStringArray(new String[0]);
			dest.writeBundle(Bundle.EMPTY);
		}

	}
	
	public static final Parcelable.Creator<BeanAvisos> CREATOR = new AvisosParcelableCreator();
	
}
