/*
 * Carries the warnings for one place. Gson fills it from JSON through the SerializedName keys, and
 * it is passed between Android components as a Parcelable. Three strings identify the place, and
 * seven lists hold the warning rows: four flat lists and three nested by day. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, because a Parcel is read back
 * by position. obtenerAvisos merges the per-day arrAvisoAmarillos and arrAvisoNaranRojos rows into
 * one flat list and tags each row with its day key.
 */
package es.qualevex.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import es.qualevex.comunes.ParcelableArrayList;

import java.util.ArrayList;
import java.util.List;

public class BeanAvisosApp implements Parcelable {

	@SerializedName("id")
	private String id;
	@SerializedName("nombre")
	private String nombre;
	@SerializedName("provincia")
	private String provincia;
	@SerializedName("arrAvisosHoy")
	private List<ParcelableArrayList> arrAvisosHoy;
	@SerializedName("arrAvisosMna")
	private List<ParcelableArrayList> arrAvisosMna;
	@SerializedName("arrAvisosPmna")
	private List<ParcelableArrayList> arrAvisosPmna;
	@SerializedName("arrAvisoMaximoDia")
	private List<ParcelableArrayList> arrAvisoMaximoDia;
	@SerializedName("arrAvisosHorarioszonaAvisos")
	private List<List<ParcelableArrayList>> arrAvisosHorarioszonaAvisos;
	/**
	 * obtenerAvisos reads arrAvisoNaranRojos and arrAvisoAmarillos as per-day lists: it tags entry
	 * 0 "hoy", entry 1 "mna" and entry 2 "pmna".
	 */
	@SerializedName("arrAvisoNaranRojos")
	private List<List<ParcelableArrayList>> arrAvisoNaranRojos;
	@SerializedName("arrAvisoAmarillos")
	private List<List<ParcelableArrayList>> arrAvisoAmarillos;
	
	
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

	public List<ParcelableArrayList> getArrAvisosHoy() {
		return arrAvisosHoy;
	}

	public void setArrAvisosHoy(List<ParcelableArrayList> arrAvisosHoy) {
		this.arrAvisosHoy = arrAvisosHoy;
	}

	public List<ParcelableArrayList> getArrAvisosMna() {
		return arrAvisosMna;
	}

	public void setArrAvisosMna(List<ParcelableArrayList> arrAvisosMna) {
		this.arrAvisosMna = arrAvisosMna;
	}

	public List<ParcelableArrayList> getArrAvisosPmna() {
		return arrAvisosPmna;
	}

	public void setArrAvisosPmna(List<ParcelableArrayList> arrAvisosPmna) {
		this.arrAvisosPmna = arrAvisosPmna;
	}

	public List<ParcelableArrayList> getArrAvisoMaximoDia() {
		return arrAvisoMaximoDia;
	}

	public void setArrAvisoMaximoDia(List<ParcelableArrayList> arrAvisoMaximoDia) {
		this.arrAvisoMaximoDia = arrAvisoMaximoDia;
	}

	public List<List<ParcelableArrayList>> getArrAvisosHorarioszonaAvisos() {
		return arrAvisosHorarioszonaAvisos;
	}

	public void setArrAvisosHorarioszonaAvisos(
			List<List<ParcelableArrayList>> arrAvisosHorarioszonaAvisos) {
		this.arrAvisosHorarioszonaAvisos = arrAvisosHorarioszonaAvisos;
	}

	public List<List<ParcelableArrayList>> getArrAvisoNaranRojos() {
		return arrAvisoNaranRojos;
	}

	public void setArrAvisoNaranRojos(
			List<List<ParcelableArrayList>> arrAvisoNaranRojos) {
		this.arrAvisoNaranRojos = arrAvisoNaranRojos;
	}

	public List<List<ParcelableArrayList>> getArrAvisoAmarillos() {
		return arrAvisoAmarillos;
	}

	public void setArrAvisoAmarillos(
			List<List<ParcelableArrayList>> arrAvisoAmarillos) {
		this.arrAvisoAmarillos = arrAvisoAmarillos;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The three strings go first as one array, then the lists follow in a fixed order that the
		// Parcel constructor reads back in the same order. Adding, removing or reordering a field
		// here needs the same change there.
		parcel.writeStringArray(new String[] {id, nombre, provincia});
		parcel.writeList(arrAvisosHoy);
		parcel.writeList(arrAvisosMna);
		parcel.writeList(arrAvisosPmna);
		parcel.writeList(arrAvisoMaximoDia);
		parcel.writeList(arrAvisosHorarioszonaAvisos);
		parcel.writeList(arrAvisoNaranRojos);
		parcel.writeList(arrAvisoAmarillos);
	}
	
	/**
	 * Parcelable requires this so the framework can rebuild instances through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<BeanAvisosApp> CREATOR = new Parcelable.Creator<BeanAvisosApp>() {
		public BeanAvisosApp createFromParcel(Parcel in) {
			return new BeanAvisosApp(in);
		}

		public BeanAvisosApp[] newArray(int size) {
			return new BeanAvisosApp[size];
		}
	};

	@SuppressWarnings("unchecked")
	protected BeanAvisosApp(Parcel in) {
		// The array is sized 3 to match the three strings that writeToParcel writes;
		// readStringArray expects the destination length to equal the stored one.
		String[] strings = new String[3];
		in.readStringArray(strings);
		this.id = strings[0];
		this.nombre = strings[1];
		this.provincia = strings[2];
		// Each list is created empty and then filled, so no list field is null after unparcelling.
		// A list that was null when written reads back empty.
		this.arrAvisosHoy = new ArrayList<ParcelableArrayList>();
		in.readList(this.arrAvisosHoy, ParcelableArrayList.class.getClassLoader());
		this.arrAvisosMna = new ArrayList<ParcelableArrayList>();
		in.readList(this.arrAvisosMna, ParcelableArrayList.class.getClassLoader());
		this.arrAvisosPmna = new ArrayList<ParcelableArrayList>();
		in.readList(this.arrAvisosPmna, ParcelableArrayList.class.getClassLoader());
		this.arrAvisoMaximoDia = new ArrayList<ParcelableArrayList>();
		in.readList(this.arrAvisoMaximoDia, ParcelableArrayList.class.getClassLoader());
		this.arrAvisosHorarioszonaAvisos = new ArrayList<List<ParcelableArrayList>>();
		in.readList(this.arrAvisosHorarioszonaAvisos, ParcelableArrayList.class.getClassLoader());
		this.arrAvisoNaranRojos = new ArrayList<List<ParcelableArrayList>>();
		in.readList(this.arrAvisoNaranRojos, ParcelableArrayList.class.getClassLoader());
		this.arrAvisoAmarillos = new ArrayList<List<ParcelableArrayList>>();
		in.readList(this.arrAvisoAmarillos, ParcelableArrayList.class.getClassLoader());
	}
	
	/**
	 * Obtener los avisos ordenados que cumplan con el rango seleccionado
	 * @param incluirAmarillos
	 * @param incluirNaranjaRojos
	 * @param incluirPmna
	 * @return List<ParcelableArrayList>
	 */
	public List<ParcelableArrayList> obtenerAvisos(boolean incluirAmarillos, 
			boolean incluirNaranjaRojos, boolean incluirPmna) {
		// arrAvisoAmarillos rows come before arrAvisoNaranRojos rows. Within each group, the day 0
		// rows come first, then day 1, then day 2 when incluirPmna is set.
		List<ParcelableArrayList> avisos = new ArrayList<ParcelableArrayList>();
		if(incluirAmarillos) {
			// Whenever this flag is set, the outer list must exist and hold at least three
			// entries, because get(0..2) runs before any null check and a shorter list throws.
			List<ParcelableArrayList> hoyAmarillos = getArrAvisoAmarillos().get(0);
			List<ParcelableArrayList> mnaAmarillos = getArrAvisoAmarillos().get(1);
			List<ParcelableArrayList> pmnaAmarillos = getArrAvisoAmarillos().get(2);
			if(hoyAmarillos != null && !hoyAmarillos.isEmpty()) {
				for(ParcelableArrayList listaHoy : hoyAmarillos) {
					// The day key is appended to the stored list itself, not to a copy, so the
					// bean's own rows keep the tag and the returned list shares those objects.
					listaHoy.add("hoy");
					avisos.add(listaHoy);
				}
			}
			
			if(mnaAmarillos != null && !mnaAmarillos.isEmpty()) {
				for(ParcelableArrayList listaMna : mnaAmarillos) {
					listaMna.add("mna");
					avisos.add(listaMna);
				}
			}

			// Example: with incluirAmarillos true, incluirNaranjaRojos false and incluirPmna
			// false, and with 2 rows for day 0 and 1 row for day 1, the result has 3 rows. The
			// first two end in "hoy" and the last ends in "mna".
			if(incluirPmna) {
				if(pmnaAmarillos != null && !pmnaAmarillos.isEmpty()) {
					for(ParcelableArrayList listaPmna : pmnaAmarillos) {
						listaPmna.add("pmna");
						avisos.add(listaPmna);
					}
				}
			}
		}
		
		// Runs the same steps as the arrAvisoAmarillos branch, over arrAvisoNaranRojos, and needs
		// the same three entries.
		if(incluirNaranjaRojos) {
			List<ParcelableArrayList> hoyNaranjas = getArrAvisoNaranRojos().get(0);
			List<ParcelableArrayList> mnaNaranjas = getArrAvisoNaranRojos().get(1);
			List<ParcelableArrayList> pmnaNaranjas = getArrAvisoNaranRojos().get(2);
			if(hoyNaranjas != null && !hoyNaranjas.isEmpty()) {
				for(ParcelableArrayList listaHoy : hoyNaranjas) {
					listaHoy.add("hoy");
					avisos.add(listaHoy);
				}
			}
		
			if(mnaNaranjas != null && !mnaNaranjas.isEmpty()) {
				for(ParcelableArrayList listaMna : mnaNaranjas) {
					listaMna.add("mna");
					avisos.add(listaMna);
				}
			}
			
			if(incluirPmna) {
				if(pmnaNaranjas != null && !pmnaNaranjas.isEmpty()) {
					for(ParcelableArrayList listaPmna : pmnaNaranjas) {
						listaPmna.add("pmna");
						avisos.add(listaPmna);
					}
				}
			}
		}
		// The result is empty when both group flags are false or when every selected day list is
		// null or empty.
		return avisos;
	}	
}
