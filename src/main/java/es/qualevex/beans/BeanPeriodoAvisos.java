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
 * Parcelable holder for one warning period: id, dates, text, general parameters and an optional
 * list of child zones.
 */
public class BeanPeriodoAvisos implements Parcelable{

	/**
	 * Identificador del periodo.
	 */
	private String id;
	
	/**
	 * Fecha de inicio del periodo de avisos.
	 */
	private Calendar fechaInicio;

	/**
	 * Fecha de fin del periodo de avisos.
	 */
	private Calendar fechaFin;
	
	/**
	 * Texto del aviso del periodo.
	 */
	private String texto;
	
	/**
	 * Parámetros generales del periodo.
	 */
	private Map<String,String> parametros;
	
	/**
	 * Zonas hijas del periodo si se posee.
	 */
	private ArrayList<BeanFenomeno> zonasHijas;
	
	public BeanPeriodoAvisos(){
		this.id = null;
		this.fechaInicio = null;
		this.fechaFin = null;
		this.texto = null;
		this.parametros = new HashMap<String,String>();
		this.zonasHijas = null;
	}
	
	@SuppressWarnings("unchecked")
	public BeanPeriodoAvisos(Parcel parcel){
		this.id = parcel.readString();
		this.fechaInicio = (Calendar) parcel.readSerializable();
		this.fechaFin = (Calendar) parcel.readSerializable();
		this.texto = parcel.readString();
		
		// Same count-then-pairs layout as writeToParcel uses below; the order of reads must match
		// the order of writes.
		int numParms = parcel.readInt();
		this.parametros = new HashMap<String,String>();
		for(int i = 0; i < numParms; i++){
		
			String parmClave = parcel.readString();
			String parmValor = parcel.readString();		
			this.parametros.put(parmClave, parmValor);
			
		}

		// Child zones travel inside a bundle under the key "lstZonaAvisosHijas", which must match
		// the key used when writing; the bundle is read with the app's class loader, which the
		// child zones' class needs.
		Bundle bundle = parcel.readBundle(BeanFenomeno.class.getClassLoader());
		this.zonasHijas = bundle.getParcelableArrayList("lstZonaAvisosHijas");
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeSerializable(this.fechaInicio);
		dest.writeSerializable(this.fechaFin);
		dest.writeString(this.texto);
		
		// parametros is never null, as with BeanFenomeno: both constructors create the map.
		dest.writeInt(this.parametros.size());
		Set<String> parms = this.parametros.keySet();
		for (String clave : parms) {		
			dest.writeString(clave);
			dest.writeString(this.parametros.get(clave));
		}

		// A null zonasHijas is still written, wrapped in a bundle, so the reader always finds a
		// bundle here.
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("lstZonaAvisosHijas", this.zonasHijas);
		dest.writeBundle(bundle);
	}
	
	public static final Parcelable.Creator<BeanPeriodoAvisos> CREATOR = new PeriodoAvisosParcelableCreator();
}
