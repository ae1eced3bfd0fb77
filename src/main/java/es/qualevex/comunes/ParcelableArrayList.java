package es.qualevex.comunes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Una fila de datos del servicio web (lista de cadenas) que puede viajar dentro de un Parcel.
 * Gson la crea con el constructor sin argumentos.
 */
public class ParcelableArrayList extends ArrayList<String> implements Parcelable {

	public ParcelableArrayList() {
		super();
	}

	protected ParcelableArrayList(Parcel in) {
		super();
		in.readStringList(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(this);
	}

	public static final Parcelable.Creator<ParcelableArrayList> CREATOR = new Parcelable.Creator<ParcelableArrayList>() {
		@Override
		public ParcelableArrayList createFromParcel(Parcel in) {
			return new ParcelableArrayList(in);
		}

		@Override
		public ParcelableArrayList[] newArray(int size) {
			return new ParcelableArrayList[size];
		}
	};
}
