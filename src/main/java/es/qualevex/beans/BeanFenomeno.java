/*
 * Holds one phenomenon's code, level, three dates and a map of string parameters, and moves them
 * through an Android Parcel. writeToParcel and the Parcel constructor must use the same order:
 * code, the three Calendars as Serializable, level, then a count followed by that many key/value
 * string pairs.
 */
package es.qualevex.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BeanFenomeno implements Parcelable{

	private String codigo;
	
	private Calendar fechaInicio;
	
	private Calendar fechaFin;
	
	private Calendar fechaActualizacion;
	
	private String nivel;
	
	private Map<String,String> parametros;
	
	
	public BeanFenomeno(){
		this.codigo = null;
		this.fechaInicio = null;
		this.fechaFin = null;
		this.fechaActualizacion = null;
		this.nivel = null;
		this.parametros = new HashMap<String,String>();
	}
	
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change on one side
	 * must be mirrored on the other or every later field is read misaligned.
	 */
	public BeanFenomeno(Parcel parcel){
		this.codigo = parcel.readString();
		this.fechaInicio = (Calendar) parcel.readSerializable();
		this.fechaFin = (Calendar) parcel.readSerializable();
		this.fechaActualizacion = (Calendar) parcel.readSerializable();
		this.nivel = parcel.readString();

		// The count written before the pairs tells how many key/value strings follow; with 0 the
		// loop is skipped and the map stays empty but non-null.
		int numParms = parcel.readInt();
		this.parametros = new HashMap<String,String>();
		for(int i = 0; i < numParms; i++){
		
			String parmClave = parcel.readString();
			String parmValor = parcel.readString();		
			this.parametros.put(parmClave, parmValor);
			
		}
		
	}
	

	@Override
	public int describeContents() {		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.codigo);
		dest.writeSerializable(this.fechaInicio);
		dest.writeSerializable(this.fechaFin);
		dest.writeSerializable(this.fechaActualizacion);
		dest.writeString(this.nivel);
		// parametros is never null: both constructors create the map, so an object built with the
		// empty constructor is written with no parameters.
		dest.writeInt(this.parametros.size());
		Set<String> parms = this.parametros.keySet();
		for (String clave : parms) {		
			dest.writeString(clave);
			dest.writeString(this.parametros.get(clave));
		}

	}

	/**
	 * Android looks up this static CREATOR field by name when it rebuilds a BeanFenomeno from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<BeanFenomeno> CREATOR = new FenomenoParcelableCreator();
	
}
