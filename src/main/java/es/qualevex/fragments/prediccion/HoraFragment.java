/*
 * Shows the forecast for one hour of a municipality, chosen by an index into the prediction's list
 * of hourly rows. The municipality id, the index and an optional prediction come in through the
 * arguments bundle; onCreateView binds every view and starts a background task that fetches the
 * prediction only when none was passed. When that task succeeds on the UI thread, rellenaDatosHora
 * fills the hour's readings and warning icons. It also builds three table rows: a coloured cell
 * per hour, hour labels every six hours, and day labels. Views and the activity context must be
 * set before the task finishes, because its result writes straight into them.
 */
package es.qualevex.fragments.prediccion;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import es.qualevex.R;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.activities.PrediccionActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanZonaAvisos;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.comunes.gestion_imagenes.ImageWorker;
import es.qualevex.exceptions.AEMException;

import java.util.List;

/**
 * Registers as an image-load listener, but its callback does nothing, so image loading has no
 * effect on what is shown.
 */
public class HoraFragment extends Fragment implements ImageWorker.OnImageLoadedListener {

	private DataCache cachePredicciones;
	/**
	 * Kept so onDestroy can cancel the fetch that is still running.
	 */
	private RecuperaPrediccionMunicipioTask tareaPrediccion;
	
	private static final String TAG = "DiaFragment"; 
	
	/**
	 * Activity captured in onCreateView and used by the background fetch, by resource lookups and
	 * for starting the warnings screen.
	 */
	FragmentActivity ctx;
	
	String idMunicipio;
	
	/**
	 * Index of the row in getArrPrediccionHoras() that this fragment displays; it is 0 when no
	 * arguments were given.
	 */
	int hora_pos;
	TableRow timeline;
	TableRow timeline_horas;
	TextView textView_timeline;
	TableRow timeline_dias;
	
	
	/**
	 * Comes from the arguments when the caller already has it; otherwise the background task fills
	 * it from the web service.
	 */
	BeanPrediccionApp prediccionApp;
	
	TextView fecha;
	TextView hora;
	TextView senTermica;
	ImageView estadoCielo;
	ImageView dirViento;
	TextView percentProbPrec;
	TextView velViento;
	TextView textoEstado;
	TextView uv;
	TextView humedad;
	TextView txtAviso;
	ImageView aviso;
	TextView temperatura;
	BeanZonaAvisos zonaAvisos;
	
	LinearLayout lstAvisoHorarios;
    LinearLayout mLayoutAvisosView;
    LinearLayout layouthora;
    
    
    
	public HoraFragment() {
		
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param idMunicipio Parameter 1.
	 * @param hora Parametro 2.
	 * @return A new instance of fragment HoraFragment.
	 */
	public static HoraFragment newInstance(String idMunicipio, int hora, BeanPrediccionApp prediccion) {
		// The bundle keys must match the ones onCreate reads back; a null prediction is allowed
		// and makes the task download it.
		HoraFragment fragment = new HoraFragment();
		Bundle args = new Bundle();
		args.putString("idMunicipio", idMunicipio);
		args.putInt("hora", hora);
		args.putParcelable("prediccion", prediccion);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, idMunicipio and prediccionApp stay null and hora_pos stays 0.
		if (getArguments() != null) {
			idMunicipio = getArguments().getString("idMunicipio");
			hora_pos = getArguments().getInt("hora");
			prediccionApp = getArguments().getParcelable("prediccion");
		}

        // getActivity() is only non-null while the fragment is attached, which holds during
        // onCreate.
        cachePredicciones = ((AEMApp) getActivity().getApplication()).getCachePredicciones();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_prediccion_hora, container, false);
		
		layouthora = v.findViewById(R.id.layouthora);
        lstAvisoHorarios = v.findViewById(R.id.lstAvisoHorarios);
		
		velViento =v.findViewById(R.id.velViento);
		dirViento = v.findViewById(R.id.imageView_dir_viento);
		hora = v.findViewById(R.id.horaTextView);
		estadoCielo = v.findViewById(R.id.estadoCieloImageView);
		temperatura = v.findViewById(R.id.temperaturaTextView);
		senTermica  =  v.findViewById(R.id.senTermica);
		fecha = v.findViewById(R.id.detalleFecha);
		textoEstado  = v.findViewById(R.id.textoEstadoCielo);
		uv = v.findViewById(R.id.uvD);
		humedad = v.findViewById(R.id.humedadD);
		txtAviso = v.findViewById(R.id.textoAvisos);
		percentProbPrec =  v.findViewById(R.id.percentProbPrec);
		aviso = v.findViewById(R.id.avisoHImageView);
		textView_timeline = v.findViewById(R.id.textView_timeline);
        mLayoutAvisosView = v.findViewById(R.id.layout_avisos);
		timeline = v.findViewById(R.id.timeline);
		timeline_horas = v.findViewById(R.id.timeline_horas);
		timeline_dias = v.findViewById(R.id.timeline_dias);
		
		
		// Must be assigned before the task starts, since doInBackground passes ctx to the web
		// service call.
		ctx = getActivity();
		
		// A new task is started on every view creation, so a recreated view gets filled again.
		tareaPrediccion = new RecuperaPrediccionMunicipioTask();
		tareaPrediccion.execute();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Cancel asynchronous work
		if (tareaPrediccion != null) tareaPrediccion.cancel(true);
		if (estadoCielo != null) {
			ImageWorker.cancelWork(estadoCielo);
			estadoCielo.setImageDrawable(null);
		}
	}
	
	
	
	
	
	
	/**
	 * Reads columns by position from the row at hora_pos: 0 is the date as yyyyMMdd, 1 the hour, 2
	 * the sky code, 3 the temperature, 4 the thermal sensation, 5 the wind direction, 6 the wind
	 * speed, 8 precipitation, 10 humidity, 14 the warning level and 15 the list of warnings. Only
	 * AEMException is caught here.
	 */
	private void rellenaDatosHora() {
		
        try {
        	
        	// The zone is needed later for the timeline caption and for the extras of the warnings
        	// screen.
        	zonaAvisos = BeanZonaAvisos.getZonaAvisosPorId(ctx, prediccionApp.getZonaavisos());			
        	
        	
        	int posH=hora_pos;					 				
        	List<ParcelableArrayList> arrPrediccionHoras = prediccionApp.getArrPrediccionHoras();
		    
		  
			//fecha
	        fecha.setText(GestionFechas.conversionStringFecha(arrPrediccionHoras.get(hora_pos).get(0),"yyyyMMdd", "dd EEE", ctx.getResources().getConfiguration().locale));
	        
	        
	        //HORA
	        hora.setText(arrPrediccionHoras.get(posH).get(1)+":00");			        

	        //humedad
	        humedad.setText(arrPrediccionHoras.get(posH).get(10)+"%");

	        //temperatura
	        temperatura.setText(arrPrediccionHoras.get(posH).get(3)+"º");	        

	        //sensacion termica	        	        		        
	        senTermica.setText(arrPrediccionHoras.get(posH).get(4)+"º");
	        
	        
	        //Precipitaciones	        	       
	        
	        if (arrPrediccionHoras.get(posH).get(8).toUpperCase().equals("IP")) {//Inapreciable
	        	// Chosen when column 8 equals "IP" in any letter case; any other value is shown as
	        	// millimetres.
	        	percentProbPrec.setText("Inapreciable");
	        } else {
	        	percentProbPrec.setText(arrPrediccionHoras.get(posH).get(8)+" mm");
	        }	        	        	        
	        
	        
	 	   	velViento.setText(arrPrediccionHoras.get(posH).get(6)+" km/h");
			// A missing wind direction falls back to the "C" image.
			if (arrPrediccionHoras.get(posH).get(5) == null) {
				dirViento.setImageBitmap(PrediccionServices.dameImageDirViento("C",ctx));
			} else {
				dirViento.setImageBitmap(PrediccionServices.dameImageDirViento(arrPrediccionHoras.get(posH).get(5),ctx));
			}
		   
		    
			//imagen estado cielo y texto estado cielo
			int idImagen = PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(getContext(),
					arrPrediccionHoras.get(posH).get(2));
			// The drawable id comes from the sky code in column 2, and the same code gives the
			// text below.
			estadoCielo.setImageResource(idImagen);
			
		    textoEstado.setText(PrediccionServices.dameTextoEstadoCielo(arrPrediccionHoras.get(posH).get(2),ctx));
		    
		    //rellena los avisos
			
    		String avisoPrimeraPentaniaPorHora = arrPrediccionHoras.get(posH).get(14);
    		String avisosPorHoraZona = arrPrediccionHoras.get(posH).get(15);
	         // A level is shown only when it is non-empty and not "5"; its number is the index
	         // into imageResAvisosIds, so "2" uses entry 2. Every other case shows entry 0 and the
	         // text "ND".
	         if(avisoPrimeraPentaniaPorHora!=null&&!"".equals(avisoPrimeraPentaniaPorHora)&&!"5".equals(avisoPrimeraPentaniaPorHora)){
	        	 aviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[Integer.parseInt(avisoPrimeraPentaniaPorHora)]);
	        	 txtAviso.setText(PrediccionServices.dameTextoNivelAviso(avisoPrimeraPentaniaPorHora,ctx));	        	 
	         }else{		        	
	        	 aviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[0]);
	        	 txtAviso.setText("ND");
	         }  
	         
	         // Appends the zone name to whatever caption the layout already holds.
	         textView_timeline.setText(textView_timeline.getText()+" "+zonaAvisos.getNombre());	         
	         
	         // The list is semicolon-separated "type-level" pairs, and empty or "-4" hides the
	         // panel. For example, "ab-2;cd-3" adds two icons: drawables "ab" and "cd" on
	         // backgrounds "fondo_aviso_2" and "fondo_aviso_3". getIdentifier returns 0 for a name
	         // that has no resource.
	         if(avisosPorHoraZona!=null&&!"".equals(avisosPorHoraZona)&&!"-4".equals(avisosPorHoraZona)) {
	        	 
					mLayoutAvisosView.removeAllViews();
	        	 
	        		String[] arrAvisos = avisosPorHoraZona.toLowerCase().split(";");
					for (String avisoTyp : arrAvisos) {
						String[] arrAvisoTyp = avisoTyp.split("-");

						ImageView imgAviso = new ImageView(ctx);
						imgAviso.setImageResource(ctx.getResources().getIdentifier(arrAvisoTyp[0], "drawable", ctx.getPackageName()));							
						imgAviso.setBackgroundResource(ctx.getResources().getIdentifier("fondo_aviso_"+arrAvisoTyp[1], "drawable", ctx.getPackageName()));
						// Icons are 32dp square with 5dp padding; the 6 in setMargins is raw
						// pixels, not dp.
						int dimenImagenAviso = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, ctx.getResources().getDisplayMetrics());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimenImagenAviso, dimenImagenAviso);
						params.setMargins(6, 0, 0, 0);
						imgAviso.setLayoutParams(params);

						int paddingImagenAviso = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, ctx.getResources().getDisplayMetrics());
						imgAviso.setPadding(paddingImagenAviso, paddingImagenAviso, paddingImagenAviso, paddingImagenAviso);
						mLayoutAvisosView.addView(imgAviso);							
						
					}   
					// The tap opens the warnings detail for this zone, with tab index 0 and a fade
					// transition.
					lstAvisoHorarios.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent myIntent = new Intent(ctx, AvisosDetalleActivity.class);
							myIntent.putExtra("id_zona", zonaAvisos.getId());
							myIntent.putExtra("nombre_zona", zonaAvisos.getNombre());
							myIntent.putExtra("pestNum", 0);
							startActivity(myIntent);

							ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					});
	         } else {
	        	 
	        	 // Without warnings, the row loses its background and the icon strip is removed
	        	 // from layout.
	        	 lstAvisoHorarios.setBackground(null);
	        	 mLayoutAvisosView.setVisibility(View.GONE);
	        	 
	         }


	         // coloreado del timeline
	         if (arrPrediccionHoras!=null && arrPrediccionHoras.size() > 0) {
	        	 // All three rows are cleared first so that a repeated fill does not add cells
	        	 // twice.
	        	 timeline.removeAllViews();
	        	 timeline_horas.removeAllViews();
	        	 timeline_dias.removeAllViews();
	        	 DisplayMetrics metrics = new DisplayMetrics();
	        	 ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        	 int paddingDefecto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());
	        	 
	        	 // Integer share of the screen width minus a 50dp margin. For example, 1080px at
	        	 // density 3 gives a margin of 150, and (1080 - 150) / 48 rows = 19px per cell.
	        	 int anchoCelda = (metrics.widthPixels - paddingDefecto)/arrPrediccionHoras.size();
	        	 
	        	 String linea_dia_ant = "";
	        	 // celdas que aún ocupa la última etiqueta de día / de hora pintada
	        	 int celdas_dia = 0;
	        	 TableRow.LayoutParams layParmsDiaAnt = null;
	        	 int celdas_hora = 0;
	        	 boolean pinto_dia = false;
	        	 boolean pinto_hora = false;
	        	 
	        	 int cnt_ult = 0;
	        	 for (List<String> ph : arrPrediccionHoras) {
	        		 
	        		 String avisoFromDB=ph.get(14);
	        		 View view = new View(ctx);
	        		 
	 	        	 // Levels "1" to "4" each get their own colour; any other value, including
	 	        	 // null, uses the level-4 colour.
	 	        	 if("1".equals(avisoFromDB)) {
	 	        		view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_1));
	 	        	 }else if("2".equals(avisoFromDB)) {
	 	        		view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_2));
	 	        	 }else if("3".equals(avisoFromDB)) {
	 	        		view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_3));
	 	        	 }else if("4".equals(avisoFromDB)) {
	 	        		view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_4));
	 	        	 } else {	 	        		
	 	        		view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_4));
	 	        	 }					                       
	 	        	 
	        	 	 TableRow.LayoutParams lprams = new TableRow.LayoutParams();
	 	         	 lprams.width = anchoCelda;
		             // The height is 25 raw pixels, independent of screen density.
		             lprams.height = 25;
		             		
		             String fecha_dia = GestionFechas.conversionStringFecha(ph.get(0), "yyyyMMdd", "EEE dd",
							ctx.getResources().getConfiguration().locale);
	        	    
		             // la primera hora de cada día lleva borde izquierdo
		             if (!linea_dia_ant.equals(fecha_dia)) {
		            	 if ("1".equals(avisoFromDB)) {
		            		 view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_1);
		            	 } else if ("2".equals(avisoFromDB)) {
		            		 view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_2);
		            	 } else if ("3".equals(avisoFromDB)) {
		            		 view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_3);
		            	 } else if ("4".equals(avisoFromDB)) {
		            		 view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
		            	 } else {
		            		 view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
		            	 }
		             }

	        	    // Every row adds exactly one cell here, so this row's columns line up one to
	        	    // one with the hourly rows.
	        	    timeline.addView(view, lprams);
	        	    
	        	 	TextView txt = new TextView(ctx);
					String hora = ph.get(1);
					// Only these four hours get a visible label; each label spans 3 columns and is
					// one cell wide.
					if ("00".equals(hora) || "06".equals(hora) ||
							"12".equals(hora) || "18".equals(hora)) {

						txt.setVisibility(View.VISIBLE);
						txt.setText(hora);
						txt.setTextSize(9);                	
						
						TableRow.LayoutParams layParms = new TableRow.LayoutParams();						
						layParms.span = 3;
						layParms.width = anchoCelda;	        	 				
						timeline_horas.addView(txt, layParms);
						
						pinto_hora = true;
						// An hour label spans 3 columns, so the next two hours must add no cell of
						// their own. celdas_hora counts those two skipped hours down before plain
						// invisible cells resume.
						celdas_hora = 2;
						
					} else {
						// Trace for hours 06, 07, 08, 09: 06 places a label and sets the count to
						// 2, 07 drops it to 1, 08 drops it to 0, and 09 adds an invisible filler
						// cell.
						if (pinto_hora && celdas_hora != 0) {
							celdas_hora--;
						} else {
							txt.setVisibility(View.INVISIBLE);
							timeline_horas.addView(txt);
						}
					}  
	                
                	TextView txtDay = new TextView(ctx);
	                if (!linea_dia_ant.equals(fecha_dia)) {
	                	
	                	// A day with fewer hours than its label's span frees the cells left over.
	                	if (pinto_dia && celdas_dia != 0) layParmsDiaAnt.span -= celdas_dia;
	                	// Kept in layParmsDiaAnt so the next day change can shrink this label's
	                	// span.
	                	TableRow.LayoutParams layParms = new TableRow.LayoutParams();
	                	layParmsDiaAnt = layParms;
                		txtDay.setVisibility(View.VISIBLE);
	            		txtDay.setTextSize(9);
	            		// When a day starts within the last three rows, the label shows only the
	            		// day number and spans 3 columns; otherwise it shows "EEE dd" and spans 7.
	            		if(cnt_ult == (arrPrediccionHoras.size() - 1) 
	            				|| cnt_ult == (arrPrediccionHoras.size()-2) 
        						|| cnt_ult == (arrPrediccionHoras.size()-3)) {	            			
	                		
	            			// Takes the part after the space in the "EEE dd" text, that is, the
	            			// day number.
	            			txtDay.setText(fecha_dia.split(" ")[1]);
	            			layParms.span = 3;
	            		} else {
	            			txtDay.setText(fecha_dia);
	            			layParms.span = 7;
	            		}
	            		
	            		layParms.width = anchoCelda;
	            		
	            		timeline_dias.addView(txtDay, layParms);
	            		linea_dia_ant = fecha_dia;
	            		pinto_dia = true;
	            		// The 6 rows after the label are absorbed by its span of 7. For a day that
	            		// has only 3 rows, the count is still 4 when the next day starts, so that
	            		// day's span becomes 7 - 4 = 3.
	            		celdas_dia = 6;
	                } else if (pinto_dia && celdas_dia != 0) {
	                	celdas_dia--;
	                } else {
	                	//si no quedan celdas ocupadas por el día pintar vacio
	                	txtDay.setVisibility(View.INVISIBLE);
	                	timeline_dias.addView(txtDay);
	                }	                
	                
	                // Counts rows processed so far; it feeds the "last three rows" test above.
	                cnt_ult++;
	        	 }        
	        	 
	        	 
	         }
	         
	         
	         // Reached only when filling completes without an exception, so on failure the layout
	         // keeps its previous visibility.
	         layouthora.setVisibility(View.VISIBLE);											
		} catch (AEMException e) {
            // The error is only printed; the fragment stays without data.
            e.printStackTrace();
	    } 
		 					
		
	}
	
	/**
	 * Empty callback; required by the listener interface.
	 */
	@Override
	public void onImageLoaded(boolean success) {
		
	}
	
	/**
	 * Yields 1 when a prediction is available, whether passed in or fetched, and 0 when the fetch
	 * returns null or throws any exception.
	 */
	private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// A prediction passed in the arguments skips the network call entirely.
				if (prediccionApp == null) { 
					prediccionApp = LlamarWebservice.getPrediccionMunicipio(ctx, idMunicipio, true);
					
					if (prediccionApp == null) { 
						return 0; 
					}
				}

				
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Guards against filling views after onDestroy has cancelled the task.
			if (!isCancelled()) {
				
				if (result == 1) {
					
					rellenaDatosHora();	
				}
			}
		}
	}
	
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

}
