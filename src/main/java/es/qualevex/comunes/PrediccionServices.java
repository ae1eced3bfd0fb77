/*
 * Static helpers that turn forecast codes into what the screens show. A UV index number becomes a
 * Spanish label, and sky-state and wind codes become bitmaps read from the app's assets. Other
 * codes become string and drawable resources looked up by a composed name, and warning levels 1 to
 * 4 map to fixed drawables. Warning zones are read, each with its CCAA row, from the local SQLite
 * database into BeanAviso objects, which buscaBeanPorId then searches by zone id. The methods
 * share no state; each is given the Context it needs.
 */
package es.qualevex.comunes;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import es.qualevex.R;
import es.qualevex.bbdd.DataBaseHelper;
import es.qualevex.beans.BeanAviso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PrediccionServices {

	private static final String TAG = "PrediccionServices";

	/**
	 * Returns "-" for null or empty input; otherwise the code is parsed as an integer and
	 * bucketed, e.g. "7" falls in case 6-7 and gives "Alto". Values outside 1 to 12 keep "-", and
	 * non-numeric text makes Integer.valueOf throw NumberFormatException.
	 */
	public static String getLiteralUVByCod(String cod_uv){
		String cod_uv_literal = "-";
		if (cod_uv == null || cod_uv.equals("")){
			return cod_uv_literal;
		}
		switch (Integer.valueOf(cod_uv)){
			case 1:case 2:
				cod_uv_literal = "Bajo"; break;
			case 3:case 4:case 5:
				cod_uv_literal = "Moderado"; break;
			case 6:case 7:
				cod_uv_literal = "Alto"; break;
			case 8:case 9:case 10:
				cod_uv_literal = "Muy alto"; break;
			case 11:case 12:
				cod_uv_literal = "Extremadamente alto"; break;
			default:
				break;
		}

		return cod_uv_literal;
	}

	/**
	 * Picks the asset folder by has_thunders (estadosCieloG when true, estadosCieloP otherwise)
	 * and decodes <codigo>.png from it; an asset that can't be opened is logged and yields null.
	 * The stream is closed after decoding, and a failure to close is only logged.
	 */
	public static Bitmap dameImageEstadoCielo (String codigo, boolean has_thunders, Context context)
	{
		InputStream streamImg;
		AssetManager am
				= context.getAssets();
		if (has_thunders)
		{
			try {
				streamImg = am.open("img/estadosCieloG/" + codigo + ".png");
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException--> Error de E/S imagen Estado del Cielo: " + codigo, e);
				return null;
			}
		}
		else
		{
			try
			{
				streamImg = am.open("img/estadosCieloP/" + codigo + ".png");
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException--> Error de E/S imagen Estado del Cielo: " + codigo, e);
				return null;
			}
		}
		Bitmap imagen = BitmapFactory.decodeStream(streamImg);
		try {
			streamImg.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException--> Error al cerrar imagen Estado del Cielo: " + codigo, e);
		}
		return imagen;
	}

	/**
	 * Decodes img/viento/<codigo>.png from the assets, returning null when the file can't be
	 * opened.
	 */
	public static Bitmap dameImageDirViento(String codigo, Context context)
	{
		InputStream streamImg;
		AssetManager am
				= context.getAssets();

		try
		{
			streamImg = am.open("img/viento/"+codigo+".png");

		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException--> Error de E/S imagen Viento: " + codigo, e);
			return null;
		}
		return BitmapFactory.decodeStream(streamImg);
	}

	/**
	 * An empty code returns "" without a lookup; a null code passes the check and is looked up as
	 * estado_null. If no such resource exists, the composed name itself comes back from
	 * getStringResourceByName.
	 */
	public static String dameTextoEstadoCielo (String codigo, Context context) {
		String txt = "";
		if (!"".equals(codigo)) {
			txt = getStringResourceByName("estado_"+codigo, context);
		}
		return txt;
	}

	/**
	 * Same pattern as dameTextoEstadoCielo, with the txt_nivel_ prefix.
	 */
	public static String dameTextoNivelAviso (String codigo, Context context) {
		String txt = "";
		if (!"".equals(codigo)) {
			txt = getStringResourceByName("txt_nivel_"+codigo, context);
		}
		return txt;
	}

	/**
	 * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
	 * Resources.NotFoundException. The catch prints it, and the method returns the name it was
	 * given, so callers see e.g. "estado_99" instead of text.
	 */
	public static  String getStringResourceByName(String aString, Context context) {

		try {
			String packageName = context.getPackageName();
			int resId = context.getResources().getIdentifier(aString, "string", packageName);

			return context.getResources().getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aString;
	}

	/**
	 * Trims the level before matching, so " 2 " still gives the orange drawable; 1 is red, 2
	 * orange, 3 yellow and 4 green. Any other value returns null, and a null nivelAux throws on
	 * trim.
	 */
	public static Drawable dameImgAvisoPorNivel(String nivelAux,
												 Context context)
	{
		Drawable imgAviso = null;
		String nivel = nivelAux.trim();

		if ("1".equals(nivel))
		{
			imgAviso = context.getResources().getDrawable(R.drawable.aviso_rojo);
		}
		else if ("2".equals(nivel))
		{
			imgAviso = context.getResources().getDrawable(R.drawable.aviso_naranja);
		}
		else if ("3".equals(nivel))
		{
			imgAviso = context.getResources().getDrawable(R.drawable.aviso_amarillo);
		}
		else if ("4".equals(nivel))
		{
			imgAviso = context.getResources().getDrawable(R.drawable.aviso_verde);
		}
		return imgAviso;
	}

	/**
	 * Opens the database through DataBaseHelper and joins each warning zone with its CCAA row,
	 * building one BeanAviso per row in zone-id order. A query failure rethrows the
	 * SQLiteException. An empty result is logged and returns null rather than an empty list, so
	 * callers must check for null.
	 */
	public static ArrayList<BeanAviso> buscaZonas(Context context)
	{
		ArrayList<BeanAviso> listaZonas = new ArrayList<BeanAviso>();
		DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
		dataBaseHelper.open();

		SQLiteDatabase db = dataBaseHelper.getDatabase();

		String selectQuery = "SELECT Z.ID AS ID, Z.NOMBRE AS NOMBRE, C.NOMBRE AS COMUNIDAD, C.ID AS IDCOMUNIDAD FROM ZONAAVISOS Z " +
				"INNER JOIN CCAA C ON Z.ID_CCAA = C.ID ORDER BY Z.ID;";
		Cursor c = null;
		try
		{
			c = db.rawQuery(selectQuery, null);
		}
		catch (SQLiteException sqle)
		{
			if (c != null) {
				c.close();
			}
			throw sqle;
		}

		if (c.moveToFirst()) {
			do {
				// Columns are read by their SELECT aliases, so the aliases in selectQuery must
				// stay in step with these names.
				listaZonas.add(new BeanAviso(c.getString(c.getColumnIndex("ID")),c.getString(c.getColumnIndex("NOMBRE")),
						c.getString(c.getColumnIndex("COMUNIDAD"))
						, c.getString(c.getColumnIndex("IDCOMUNIDAD"))));
			} while (c.moveToNext());
		}
		else
		{
			Log.e(TAG, "Error obteniendo las zonas");
			listaZonas = null;
		}
		c.close();
		db.close();
		dataBaseHelper.close();
		return listaZonas;
	}

	/**
	 * Linear search that returns the first bean whose zone id equals idZona, or null when none
	 * matches. lista must not be null, which rules out passing the null that buscaZonas returns
	 * for an empty table.
	 */
	public  static  BeanAviso buscaBeanPorId(String idZona, ArrayList<BeanAviso> lista)
	{
		for (int i=0; i<lista.size(); i++)
		{
			if (lista.get(i).getIdZona().equals(idZona))
			{
				return lista.get(i);
			}
		}
		return null;
	}

	/**
	 * Builds the drawable name est_cielo_<id>. A null or empty id becomes "nd", and exactly "ND"
	 * is lowercased, while other ids are used as given. If no drawable matches, getIdentifier
	 * yields 0 and est_cielo_nd is tried instead; 0 is returned if that is missing too.
	 */
	public static int dameIdentificadorImagenEstadoCieloDrawable (Context context, String idEstadoCielo)
	{
		if (idEstadoCielo == null || idEstadoCielo.isEmpty()){
			idEstadoCielo = "nd";
		}
		else {
			if (idEstadoCielo.equals("ND")){
				idEstadoCielo = idEstadoCielo.toLowerCase();
			}
		}

		int identificadorImagen = 0;
		try {
			identificadorImagen = context.getResources().getIdentifier("est_cielo_"+idEstadoCielo, "drawable", context.getPackageName());
		} catch (Exception e) {
			System.out.println("Error al obtener identificador de imagen del estado del cielo");
			e.printStackTrace();
		}

		// Si no existe la imagen, se usa la de "no disponible"
		if (identificadorImagen == 0) {
			try {
				identificadorImagen = context.getResources().getIdentifier("est_cielo_nd", "drawable", context.getPackageName());
			} catch (Exception e) {
				System.out.println("Error al obtener identificador de imagen del estado del cielo nd");
				e.printStackTrace();
			}
		}

		return identificadorImagen;
	}
}
