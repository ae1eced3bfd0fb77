/*
 * Shows the warning zones of one province. onCreate takes the province id, the community name and
 * a list of AvisoHora from the intent extras, and reads the province's zones from the local
 * database. It keeps only the incoming items whose zone id matches a database zone, and copies the
 * community and zone names onto them. The surviving items fill a ZonasAvisosAdapter list whose
 * clicks go to ZonaItemClickListener, and a second query supplies the province title. Each query
 * method opens its own DataBaseHelper and closes the database and the helper before it
 * returns. The options menu opens a transparent help dialog.
 */
package es.qualevex.main.avisos.activity;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import es.qualevex.R;
import es.qualevex.activities.BaseActivity;
import es.qualevex.main.avisos.activity.adapters.ZonasAvisosAdapter;
import es.qualevex.main.avisos.beans.AvisoHora;
import es.qualevex.main.avisos.beans.WarningZone;
import es.qualevex.bbdd.DataBaseHelper;
import es.qualevex.exceptions.AEMException;
import es.qualevex.listeners.AyudaClickListener;

import java.util.ArrayList;

/**
 * Clase para la vista de la lista de zonas por provincia----------------------------------------(Avisos<<)
 *
 */
public class AvisosListaZonasActivity extends BaseActivity {

	/**
	 * Items received in the listaDatos extra; after onCreate it holds only the items matched to a
	 * zone of this province, in their incoming order.
	 */
	ArrayList<AvisoHora> zonas;
	/**
	 * Province id from the extras, used as the ZONA_PADRE filter when reading zones and as the
	 * ID_AVISOS key when reading the province name.
	 */
	String idProvincia;
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {   	
        // Sets the layout through the base activity; it must run before any findViewById call
        // below.
        super.setupLayout(savedInstanceState, 
        		R.layout.avisos_lista_zonas_layout, 2);
        
        //Recuperamos parámetros
        Bundle parametros = getIntent().getExtras();
        String nomComunidad = parametros.getString("nomComunidad");   	
        idProvincia = parametros.getString("idProvincia");
        // Unchecked cast: the listaDatos extra must have been stored as an ArrayList of AvisoHora.
        zonas = (ArrayList<AvisoHora>)parametros.getSerializable("listaDatos");
      	
      	try{ 
      		//Buscamos en la BD las zonas de la provincia seleccionada
		    ArrayList<WarningZone> zonasResultado = getZonasPorProvincia(idProvincia);
		    
		    // Items whose zone id is not among the province's zones are dropped. For example,
		    // incoming zones A, B and C, with only A and C in the database, leave a list of A and
		    // C, each now carrying its database names.
		    ArrayList<AvisoHora> zonasProvincia = new ArrayList<AvisoHora>();
		    //Asignamos a las zonas la comunidad y nombre descriptivo
		    for (AvisoHora zona: zonas){
		    	// Linear search for each item, so this loop makes up to items times zones
		    	// comparisons.
		    	WarningZone zonaEncontrada= buscarZonaPorId(zona.getIdZona(), zonasResultado);
		    	if(zonaEncontrada!=null) {
		    		// The AvisoHora objects are updated in place rather than copied before they
		    		// are added to the new list.
		    		zona.setNomComunidad(zonaEncontrada.getNomComunidad());
		    		zona.setNomZona(zonaEncontrada.getNomZona());
		    		zonasProvincia.add(zona);
		    	}
		    }
		    zonas=zonasProvincia;
			if(zonas!=null){
			    //Tratamiento de la lista de zonas
			    //Cogemos en nombre descriptivo de la provincia
			    TextView nomProvincia = (TextView)this.findViewById(R.id.textViewZonaAviso);
			    // Receives null when the province row is missing or the query fails with
			    // SQLiteException, since getNombreProvincia returns null in both cases.
			    nomProvincia.setText(getNombreProvincia(idProvincia));
			    ZonasAvisosAdapter adaptador = new ZonasAvisosAdapter(this, zonas);
				ListView lista = (ListView) this.findViewById(R.id.listViewZonasAvisos);
				lista.setAdapter(adaptador);
			    // The listener gets the community name from the extras, not the per-zone names set
			    // in the loop above.
			    lista.setOnItemClickListener(new ZonaItemClickListener(this, nomComunidad));
			}
      	}catch(AEMException e){
      		Log.e("AvisosListaZonasActivity", "AEMException --> Error al cargar los datos", e);
      		Toast.makeText(this, "Se ha producido un error al cargar los datos ", Toast.LENGTH_LONG)
      		.show();
      	}
	}
	
	/**
     * Busca y devuelve una zona por id de una lista.
     * @param idZona Identificador de la zona a buscar.
     * @param zonas Lista de zonas donde se va a buscar.
     * @return La zona encontrada o null si no se ha encontrado.
     */
    private static WarningZone buscarZonaPorId(String idZona, ArrayList<WarningZone> zonas) {
    	WarningZone zonaEncontrada = null;
    	// Returns the first zone whose id equals idZona and stops there. Because equals is called
    	// on the stored id, a null idZona never matches and the result stays null. A null list (a
    	// province without zones, or a failed query) holds no zone either.
    	for (int i=0; zonas!=null && i<=zonas.size()-1; i++){
    		if(zonas.get(i).getId().equals(idZona)) {
    			zonaEncontrada=zonas.get(i);
    			break;
    		}
    	}
    	return zonaEncontrada;
    }
    
	/**
	 * Obtiene el nombre de la provincia en funcion de su identificador.
	 * 
	 * @param idProvincia Identificador de la provincia.
	 * @return Un objeto String con el nombre de la provincia, o null si 
	 * no se encuentra la provincia.
	 * @throws AEMException
	 */
	private String getNombreProvincia(String idProvincia) throws AEMException {		
		Cursor c = null;
		String provincia =null;
		// The province id is bound as a query argument instead of being concatenated into the SQL.
		String query = "SELECT NOMBRE FROM PROVINCIA WHERE ID_AVISOS =" + "? ";
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		myDbHelper.createDataBase();
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try{
			if (db != null) {
				c = db.rawQuery(query, new String[] { String.valueOf(idProvincia) });
			}	
		}catch (SQLiteException e){
			// A failed query is logged and yields null, whereas a missing cursor below raises
			// AEMException.
			db.close();
			myDbHelper.close();
			Log.e("AvisosListaZonasActivity", "SQLiteException--> Error obteniendo el nombre de la provincia", e);
			return provincia;
		}

		if (c==null){
			db.close();
			myDbHelper.close();
			throw new AEMException("Error obteniendo el nombre de la provincia");
		}
	
		// Only the first row is read; with no rows the result stays null.
		if (c.moveToFirst()){
			provincia = c.getString(c.getColumnIndex("NOMBRE"));
		}
		c.close();
		db.close();
		myDbHelper.close();
		
		return provincia;
	}
	
	/**
     * Obtiene de la BD las zonas de la provincia indicada
     * @param idProvincia
     * @return Lista de zonas
     * @throws AEMException
     */
    private ArrayList<WarningZone> getZonasPorProvincia(String idProvincia) throws AEMException {
    	Cursor c = null;
		// listaResultado stays null unless at least one row is read, so a query failure and an
		// empty result both give null, while the local list is always created.
		ArrayList<WarningZone> listaResultado = null;
		ArrayList<WarningZone> zonas = new ArrayList<WarningZone>();

		//Creamos la query de consulta
		String query = "SELECT Z.ID AS ID, Z.NOMBRE AS NOMBRE, C.NOMBRE AS COMUNIDAD FROM ZONAAVISOS Z INNER JOIN CCAA C ON Z.ID_CCAA = C.ID WHERE Z.ZONA_PADRE=" 
			+ "? " + "ORDER BY Z.ID;";
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		myDbHelper.createDataBase();
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try{
			if(db!=null)
					c = db.rawQuery(query, new String[] { String.valueOf(idProvincia) });
		}catch (SQLiteException e){
			db.close();
			myDbHelper.close();
			Log.e("AvisosListaZonasActivity", "SQLiteException--> Error obteniendo la lista de zonas", e);
			return listaResultado;
		}

		if (c==null){
			db.close();
			myDbHelper.close();
			throw new AEMException("Error obteniendo los avisos por zonas de una provincia--> idProvincia\"+ idProvincia");
		}
	
		if (c.moveToFirst()){ //Si hay resultados
			do{ //Recorre la lista de resultados
				// Builds each WarningZone from the ID, NOMBRE and COMUNIDAD aliases of the query.
				WarningZone zona = new WarningZone(
						c.getString(c.getColumnIndex("ID")),
						c.getString(c.getColumnIndex("NOMBRE")),
						c.getString(c.getColumnIndex("COMUNIDAD")));
				//Adicion a la lista de resultados
				zonas.add(zona);
	        //Avance a la siguiente posicion del Cursor
			}while (c.moveToNext()); 
			listaResultado = zonas;
		}else{
			// With no rows, the database and helper are closed here and again after the cursor is
			// closed below.
			db.close();
			myDbHelper.close();
			Log.e("AvisosListaZonasActivity", "Error obteniendo los avisos por zonas de una provincia--> idProvincia" + idProvincia);
		}
		c.close();
		db.close();
		myDbHelper.close();
		
		return listaResultado;
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
    		//Acciones al seleccionar el boton de ayuda
            case R.id.action_settings:
    			// The help dialog is translucent, untitled and not dimmed, and it closes on back
    			// or on a touch outside.
    			Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //Transparencia
    		    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.info_ayuda);
        		ImageView infoImage = dialog.findViewById(R.id.imageView1);
        		infoImage.setImageResource(R.drawable.ayuda_prediccion_listado);
                // The click listener receives the dialog as well as the activity.
                infoImage.setOnClickListener(new AyudaClickListener(this, dialog));
                dialog.show();
                return true;
    		
            default:
                return super.onOptionsItemSelected(item);
        }
    }
       
}
