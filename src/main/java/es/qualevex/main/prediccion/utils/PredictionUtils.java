package es.qualevex.main.prediccion.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.qualevex.bbdd.DataBaseHelper;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.WarningZone;

import java.util.ArrayList;

/**
 * Búsquedas de avisos y zonas de avisos para la lista de localidades.
 */
public class PredictionUtils {

	/**
	 * El aviso de la zona idZona, o null si no hay ninguno.
	 */
	public static AvisoHora findAviso(ArrayList<AvisoHora> avisos, String idZona) {
		for (AvisoHora aviso : avisos) {
			if (aviso.getIdZona().equals(idZona)) {
				return aviso;
			}
		}
		return null;
	}

	/**
	 * La zona de identificador idZona, o null si no está en zonas.
	 */
	public static WarningZone findWarningZone(String idZona, ArrayList<WarningZone> zonas) {
		for (WarningZone zona : zonas) {
			if (zona.getId().equals(idZona)) {
				return zona;
			}
		}
		return null;
	}

	/**
	 * Las zonas de avisos de la base de datos con el nombre de su comunidad autónoma.
	 */
	public static ArrayList<WarningZone> loadWarningZones(Context context) {
		ArrayList<WarningZone> zonas = new ArrayList<WarningZone>();
		DataBaseHelper helper = new DataBaseHelper(context);
		helper.open();
		SQLiteDatabase db = helper.getDatabase();
		Cursor c = db.rawQuery("SELECT Z.ID AS ID, Z.NOMBRE AS NOMBRE, C.NOMBRE AS COMUNIDAD FROM ZONAAVISOS Z "
				+ "INNER JOIN CCAA C ON Z.ID_CCAA = C.ID ORDER BY Z.ID", null);
		while (c.moveToNext()) {
			zonas.add(new WarningZone(c.getString(c.getColumnIndex("ID")), c.getString(c.getColumnIndex("NOMBRE")),
					c.getString(c.getColumnIndex("COMUNIDAD"))));
		}
		c.close();
		db.close();
		helper.close();
		return zonas;
	}
}
