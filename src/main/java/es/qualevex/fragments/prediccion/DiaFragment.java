/*
 * Shows one day of a municipality's weather forecast: temperatures, wind, UV, humidity, rain
 * probability, sky state, warning level and icons, plus an hourly warning timeline with hour and
 * day labels. newInstance packs the municipality id, day index and an optional forecast into the
 * arguments, and onCreate reads them back. onCreateView binds the views and starts a background
 * task. That task calls the web service only when no forecast was passed in. On success,
 * rellenaDatosDia runs on the main thread and reads the day row at dia_pos and every hourly row by
 * fixed column positions.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link DiaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiaFragment extends Fragment implements ImageWorker.OnImageLoadedListener {

    private static final String TAG = "DiaFragment";

    /**
     * Views bound in onCreateView and written only by rellenaDatosDia, after the background task
     * succeeds.
     */
    LinearLayout layoutDia;
    LinearLayout lstAvisoHorarios;
    LinearLayout mLayoutAvisosView;
    TextView dia, tempMax, tempMin, textoEstado, uv, humedad, txtAviso, velVientoD, sensTermica, percentProbPrecD, textView_timeline;
    ImageView estadoCielo, aviso, dirViento;
    TableRow timeline, timeline_horas, timeline_dias;

    /**
     * Comes from the arguments, or is filled in doInBackground when the arguments carry none;
     * rellenaDatosDia reads it on the main thread after the task completes.
     */
    BeanPrediccionApp prediccionApp;
    BeanZonaAvisos zonaAvisos;
    /**
     * Host activity, captured in onCreateView; both the background fetch and the view filling rely
     * on it.
     */
    FragmentActivity ctx;
    String idMunicipio;
    /**
     * Index into the forecast's list of days, taken from the "dia" argument.
     */
    int    dia_pos;

    private DataCache cachePredicciones;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private RecuperaPrediccionMunicipioTask tareaPrediccion;

    public DiaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param idMunicipio Valor a almacenar como parámetro del Fragment.
     * @param dia         Valor a almacenar como parámetro del Fragment.
     * @return A new instance of fragment DiaFragment.
     */
    public static DiaFragment newInstance(String idMunicipio, int dia, BeanPrediccionApp prediccion) {
        DiaFragment fragment = new DiaFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads; the forecast may be null, which makes the
        // task fetch it.
        args.putString("idMunicipio", idMunicipio);
        args.putInt("dia", dia);
        args.putParcelable("prediccion", prediccion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults: a null id and forecast, and day index
        // 0.
        if (getArguments() != null) {
            idMunicipio     = getArguments().getString("idMunicipio");
            dia_pos = getArguments().getInt("dia");
            prediccionApp = getArguments().getParcelable("prediccion");
        }
        // Casts the host's Application to AEMApp, so the fragment must be attached to an activity
        // of that app when created.
        cachePredicciones = ((AEMApp) getActivity().getApplication()).getCachePredicciones();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prediccion_dia, container, false);
        layoutDia               = view.findViewById(R.id.layoutDia);
        lstAvisoHorarios        = view.findViewById(R.id.lstAvisoHorarios);
        velVientoD              = view.findViewById(R.id.velVientoD);
        dirViento               = view.findViewById(R.id.imageView_dir_viento);
        dia                     = view.findViewById(R.id.diaTextView);
        estadoCielo             = view.findViewById(R.id.imageEstadoCieloD);
        tempMin                 = view.findViewById(R.id.tempMin);
        tempMax                 = view.findViewById(R.id.tempMax);
        textoEstado             = view.findViewById(R.id.textoEstadoCielo);
        uv                      = view.findViewById(R.id.uvD);
        humedad                 = view.findViewById(R.id.humedadD);
        txtAviso                = view.findViewById(R.id.textoAvisos);
        sensTermica             = view.findViewById(R.id.sensacionTermicaD);
        percentProbPrecD        = view.findViewById(R.id.percentProbPrecD);
        aviso                   = view.findViewById(R.id.imageViewAvisos);
        textView_timeline       = view.findViewById(R.id.textView_timeline);
        mLayoutAvisosView       = view.findViewById(R.id.layout_avisos);
        timeline                = view.findViewById(R.id.timeline);
        timeline_horas          = view.findViewById(R.id.timeline_horas);
        timeline_dias           = view.findViewById(R.id.timeline_dias);
        // ctx must be set before execute(), because doInBackground passes it to the web service
        // call.
        ctx                     = getActivity();

        // Recuperamos los datos de la predicción.
        tareaPrediccion = new RecuperaPrediccionMunicipioTask();
        // A new task starts each time the view is created, so a recreated view is filled again
        // from prediccionApp.
        tareaPrediccion.execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the forecast task and any pending image load for the sky view and drops its
        // drawable, so neither fills the views of a destroyed fragment.
        if (tareaPrediccion != null) tareaPrediccion.cancel(true);
        if(estadoCielo != null) {
            ImageWorker.cancelWork(estadoCielo);
            estadoCielo.setImageDrawable(null);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // Tarea Asincrona para recuperar la predicción.
    ///////////////////////////////////////////////////////////////////////////
    private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                // A forecast from the arguments skips the network entirely and the task just
                // reports success.
                if (prediccionApp == null) {
                    prediccionApp = LlamarWebservice.getPrediccionMunicipio(ctx, idMunicipio, true);
                    // A null result or any exception returns 0, so onPostExecute fills nothing and
                    // the line making layoutDia visible is never reached.
                    if (prediccionApp == null)
                        return 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer codigo) {
            // After onDestroy cancels the task, this check stops the late result from touching the
            // views.
            if(!isCancelled()) {
                if(codigo == 1){
                    rellenaDatosDia();
                }
            }
        }
    }

    /**
     * The day row is read by column: 0 date as yyyyMMdd, 2 sky code, 3 minimum, 4 maximum, 5 and 6
     * felt temperatures, 7 wind direction, 8 wind speed, 11 and 12 humidity, 13 rain probability,
     * 14 UV, 15 warning level, 16 warning list. Hourly rows use column 0 for the date, 1 for the
     * hour and 14 for the warning level.
     */
    private void rellenaDatosDia() {

        try {

            String fechaUltima = "";
            // The warning zone looked up here supplies the timeline title and the extras for the
            // details screen.
            zonaAvisos = BeanZonaAvisos.getZonaAvisosPorId(ctx, prediccionApp.getZonaavisos());
            int posDia = dia_pos;
            List<ParcelableArrayList> arrPrediccionDias = prediccionApp.getArrPrediccionDias();
            List<ParcelableArrayList> arrPrediccionHoras = prediccionApp.getArrPrediccionHoras();
            velVientoD.setText(arrPrediccionDias.get(posDia).get(8) + " km/h");
            // A missing wind direction is drawn with the "C" code instead.
            if (arrPrediccionDias.get(posDia).get(7) == null) {
                dirViento.setImageBitmap(PrediccionServices.dameImageDirViento("C", ctx));
            } else {
                dirViento.setImageBitmap(PrediccionServices.dameImageDirViento(arrPrediccionDias.get(posDia).get(7), ctx));
            }
            // An empty UV value shows "ND"; otherwise the code is followed by its literal, e.g. "5
            // - " plus the text for 5.
            if ("".equals(arrPrediccionDias.get(posDia).get(14))) {
                uv.setText("ND");
            } else {
                uv.setText(arrPrediccionDias.get(posDia).get(14) + " - " + PrediccionServices.getLiteralUVByCod(arrPrediccionDias.get(posDia).get(14)));
            }
            humedad.setText(arrPrediccionDias.get(posDia).get(11) + "%/" + arrPrediccionDias.get(posDia).get(12) + "%");
            // The date is reformatted from yyyyMMdd to weekday, day and month in the device
            // locale.
            String fecha = GestionFechas.conversionStringFecha(arrPrediccionDias.get(posDia).get(0), "yyyyMMdd", "EEEE dd MMM", ctx.getResources().getConfiguration().locale);
            dia.setText(fecha);
            tempMax.setText(arrPrediccionDias.get(posDia).get(4) + "º");
            tempMin.setText(arrPrediccionDias.get(posDia).get(3) + "º");
            sensTermica.setText(arrPrediccionDias.get(posDia).get(5) + "º" + "/" + arrPrediccionDias.get(posDia).get(6) + "º");
            percentProbPrecD.setText(arrPrediccionDias.get(posDia).get(13) + "%");
            int idImagenCielo = PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(this.getContext(), arrPrediccionDias.get(posDia).get(2));
            estadoCielo.setImageResource(idImagenCielo);
            textoEstado.setText(PrediccionServices.dameTextoEstadoCielo(arrPrediccionDias.get(posDia).get(2), ctx));
            String codigoAviso = arrPrediccionDias.get(posDia).get(15);
            // A null, empty or "5" level shows the image at index 0 and "ND". Any other value is
            // parsed and used as an index, e.g. "3" selects imageResAvisosIds[3].
            if (codigoAviso == null || "".equals(codigoAviso) || "5".equals(codigoAviso)) {
                aviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[0]);
                txtAviso.setText("ND");
            } else {
                aviso.setImageBitmap(PrediccionActivity.imageResAvisosIds[Integer.parseInt(codigoAviso)]);
                txtAviso.setText(PrediccionServices.dameTextoNivelAviso(codigoAviso, ctx));
            }
            textView_timeline.setText(ctx.getResources().getString(R.string.avisos) + ". " + zonaAvisos.getNombre());

            // A null, empty or "-4" list hides the warnings strip and clears the row background,
            // and no click listener is set.
            String avisosDiaCompletos = arrPrediccionDias.get(posDia).get(16);
            if (avisosDiaCompletos == null || "".equals(avisosDiaCompletos) || "-4".equals(avisosDiaCompletos)) {
                lstAvisoHorarios.setBackground(null);
                mLayoutAvisosView.setVisibility(View.GONE);
            } else {
                // Clearing first keeps earlier icons from piling up when the day is filled again.
                mLayoutAvisosView.removeAllViews();
                // Visualizamos los avisos del día con sus respectivos niveles
                String[] avisos = avisosDiaCompletos.toLowerCase().split(";");
                for (String avisoCompleto : avisos) {
                    String[] codsAviso = avisoCompleto.split("-");
                    // Creamos las imagenes de los avisos por cada día 
                    ImageView imageView = new ImageView(ctx);
                    // getIdentifier returns 0 when no drawable has that name.
                    imageView.setImageResource
                            (ctx.getResources().getIdentifier
                                    (codsAviso[0], "drawable", ctx.getPackageName()));
                    imageView.setBackgroundResource
                            (ctx.getResources().getIdentifier
                                    ("fondo_aviso_" + codsAviso[1], "drawable", ctx.getPackageName()));
                    // Icons are 32dp squares with 5dp padding; the 6 left margin is in raw pixels,
                    // not dp.
                    int dip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, ctx.getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip, dip);
                    layoutParams.setMargins(6, 0, 0, 0);
                    imageView.setLayoutParams(layoutParams);
                    int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, ctx.getResources().getDisplayMetrics());
                    imageView.setPadding(dp, dp, dp, dp);
                    mLayoutAvisosView.addView(imageView);
                }
                // Opens the warning details for this zone on tab 0, with a fade transition.
                lstAvisoHorarios.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, AvisosDetalleActivity.class);
                        intent.putExtra("id_zona", zonaAvisos.getId());
                        intent.putExtra("nombre_zona", zonaAvisos.getNombre());
                        intent.putExtra("pestNum", 0);
                        startActivity(intent);
                        ctx.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                });
            }
            // Skipping an empty hourly list also avoids dividing by zero in the cell width below.
            if (arrPrediccionHoras != null && arrPrediccionHoras.size() > 0) {

                // All three rows are rebuilt from scratch, so earlier cells are removed first.
                timeline.removeAllViews();
                timeline_horas.removeAllViews();
                timeline_dias.removeAllViews();

                // Celdas que aún ocupa la última etiqueta de hora / día
                int celdasHora = 1;
                int celdasDia = 5;

                DisplayMetrics displaymetrics = new DisplayMetrics();
                ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The cell width is the screen width less 50dp, split evenly by integer division.
                // For example, a 1080 px screen at density 3 gives 1080 - 150 = 930, and 930 / 24
                // hours = 38 px per cell.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ctx.getResources().getDisplayMetrics());
                int widthScreen = displaymetrics.widthPixels - padding;
                int anchoCelda = widthScreen / arrPrediccionHoras.size();

                boolean horaPintada = false;
                boolean diaPintado = false;
                TableRow.LayoutParams layoutParamsDiaAnt = null;
                int posicion = 0;
                for (List<String> prediccionHora : arrPrediccionHoras) {
                    String aviso = prediccionHora.get(14);
                    TableRow.LayoutParams layoutParams;
                    // Las lineas
                    View view = new View(ctx);
                    // Levels "1" to "4" pick their own color; any other value gets the same color
                    // as "4".
                    if ("1".equals(aviso)) {
                        view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_1));
                    } else if ("2".equals(aviso)) {
                        view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_2));
                    } else if ("3".equals(aviso)) {
                        view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_3));
                    } else if ("4".equals(aviso)) {
                        view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_4));
                    } else {
                        view.setBackgroundColor(ctx.getResources().getColor(R.color.aviso_4));
                    }
                    layoutParams = new TableRow.LayoutParams();
                    layoutParams.width = anchoCelda;
                    // The bar height is 25 raw pixels.
                    layoutParams.height = 25;
                    String fechaPrediccion = GestionFechas.conversionStringFecha(prediccionHora.get(0), "yyyyMMdd", "EEE dd", ctx.getResources().getConfiguration().locale);
                    // Las esquinas de los días
                    if (!fechaUltima.equals(fechaPrediccion)) {
                        if ("1".equals(aviso)) {
                            view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_1);
                        } else if ("2".equals(aviso)) {
                            view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_2);
                        } else if ("3".equals(aviso)) {
                            view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_3);
                        } else if ("4".equals(aviso)) {
                            view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
                        } else {
                            view.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
                        }
                    }
                    timeline.addView(view, layoutParams);
                    // Las horas
                    TextView textView_hora = new TextView(ctx);
                    String hora = prediccionHora.get(1);
                    // Labels appear only at 00, 06, 12 and 18. Each spans 3 cells and sets
                    // celdasHora to 2, so the next two hours add nothing and later hours add
                    // invisible placeholders.
                    if ("00".equals(hora) || "06".equals(hora) || "12".equals(hora) || "18".equals(hora)) {
                        textView_hora.setVisibility(View.VISIBLE);
                        textView_hora.setText(hora);
                        textView_hora.setTextSize(9);
                        layoutParams = new TableRow.LayoutParams();
                        layoutParams.span = 3;
                        layoutParams.width = anchoCelda;
                        timeline_horas.addView(textView_hora, layoutParams);
                        horaPintada = true;
                        celdasHora = 2;
                    } else {
                        if (horaPintada && celdasHora != 0) {
                            celdasHora--;
                        } else {
                            textView_hora.setVisibility(View.INVISIBLE);
                            timeline_horas.addView(textView_hora);
                        }
                    }
                    // Los días
                    TextView textView_dia = new TextView(ctx);
                    if (!fechaUltima.equals(fechaPrediccion)) {
                        // A date with fewer hours than its label's span frees the cells left over.
                        if (diaPintado && celdasDia != 0) layoutParamsDiaAnt.span -= celdasDia;
                        layoutParams = new TableRow.LayoutParams();
                        layoutParamsDiaAnt = layoutParams;
                        textView_dia.setVisibility(View.VISIBLE);
                        textView_dia.setTextSize(9);
                        // A date that starts in the last three hourly positions shows only the day
                        // number, the second token of "EEE dd", with span 3 so the label fits the
                        // cells that remain.
                        if (posicion == arrPrediccionHoras.size() - 1 || posicion == arrPrediccionHoras.size() - 2 || posicion == arrPrediccionHoras.size() - 3) {
                            textView_dia.setText(fechaPrediccion.split(" ")[1]);
                            layoutParams.span = 3;
                        } else {
                            textView_dia.setText(fechaPrediccion);
                            layoutParams.span = 7;
                        }

                        layoutParams.width = anchoCelda;
                        timeline_dias.addView(textView_dia, layoutParams);
                        fechaUltima = fechaPrediccion;
                        diaPintado = true;
                        // The 6 cells that follow this 7-wide label are skipped while the date
                        // stays the same.
                        celdasDia = 6;
                    } else {
                        if (diaPintado && celdasDia != 0) {
                            celdasDia--;
                        } else {
                            textView_dia.setVisibility(View.INVISIBLE);
                            timeline_dias.addView(textView_dia);
                        }
                    }
                    posicion++;
                }
            }
            // The day layout is shown only when every step above completes without an exception.
            layoutDia.setVisibility(View.VISIBLE);
        } catch (AEMException e) {
            // Algo fallo en algun parseo de todos los ArrayList.
            e.printStackTrace();
        }
    }

    /**
     * Required by ImageWorker.OnImageLoadedListener; the fragment takes no action when an image
     * finishes loading.
     */
    @Override
    public void onImageLoaded(boolean success) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
