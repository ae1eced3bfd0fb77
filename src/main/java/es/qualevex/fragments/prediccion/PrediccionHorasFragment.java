/*
 * Shows the hourly forecast for one municipality. onCreate reads the municipality id, name, hour
 * position and an optional forecast already loaded from the arguments. Each onResume starts a
 * background task that downloads the forecast only when none is held or a refresh was asked for.
 * On success the task, back on the UI thread, installs a pager with one page per hourly entry,
 * builds one clickable row per hour that jumps the pager to that entry, and draws temperature,
 * wind and precipitation charts from the same hourly list. prediccionApp is the state shared by
 * all of these steps: the background thread writes it and the UI code reads it.
 */
package es.qualevex.fragments.prediccion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import es.qualevex.R;
import es.qualevex.adapters.PrediccionHorariaAdapter;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanZonaAvisos;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.BarChartItem;
import es.qualevex.comunes.ChartItem;
import es.qualevex.comunes.CustomSwipeToRefresh;
import es.qualevex.comunes.LineChartItem;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.WrapContentHeightViewPager;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the swipe listener itself, so a pull gesture on swipeLayout calls onRefresh on this
 * fragment.
 */
public class PrediccionHorasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PrediccionHorasFragment";

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constant.
     */
    private static final String ARG_IDMUNICIPIO = "idMunicipio";
    private static final String ARG_NOMBREMUNICIPIO = "nombreMunicipio";
    private static final String ARG_HORA = "hora"; // posicion
    private static final String ARG_PREDICCION = "prediccion";

    String idMunicipio;
    String nombre_municipio;
    int hora_pos;
    LinearLayout linearLayout;
    LinearLayout listGraficas;
    ProgressBar progressbar;
    RelativeLayout layout_refresh;
    /**
     * Stays null until the lookup in onResume succeeds, and keeps its previous value if that
     * lookup throws; the menu actions read it to build the URL and the share text, and do
     * nothing while it is null.
     */
    BeanMunicipio beanMunicipio = null;
    ScrollView scrollview;
    Context ctx;
    /**
     * Holds the most recently started task, so that onStop and onRefresh can cancel it while it is
     * still running.
     */
    RecuperaPrediccionMunicipioTask tareaDescargaPrediccion;
    ShareActionProvider actionProviderUrl;
    /**
     * Set by onRefresh to make the next task download again even when a forecast is already held.
     * The background thread clears it after the call returns or fails, unless its task was
     * cancelled (a newer refresh's task still needs it).
     */
    private boolean refrescar = false;
    private DataCache cachePredicciones;

    //XML
    LinearLayout mLayoutAvisosView;
    TextView txtAviso;
    LinearLayout lstAvisoHorarios;
    ImageView aviso;
    TextView fecha;
    TextView hora;
    ImageView estadoCielo;
    TextView textoEstado;
    TextView temperatura;
    TextView senTermica;
    LinearLayout listPrediccionHoraria;
    TextView velViento;
    ImageView dirViento;
    TextView humedad;
    TextView percentProbPrec;
    TextView uv;
    TableRow timeline;
    TableRow timeline_dias;
    TableRow timeline_horas;
    TextView textView_timeline;
    BeanZonaAvisos zonaAvisos;
    /**
     * Comes from the arguments, where it may be null, or is replaced by the background task; the
     * pager adapter, the hourly rows and the charts all read it.
     */
    BeanPrediccionApp prediccionApp;
    CustomSwipeToRefresh swipeLayout;
    /**
     * Shows one page per hourly entry; taps on the hourly rows also move it.
     */
    private WrapContentHeightViewPager mPager;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Id del municipio.
     * @param param2 Nombre del municipio.
     * @param param3 Posicion de la hora.
     * @param param4 Prediccion ya cargada, o null.
     * @return A new instance of fragment PrediccionHorasFragment.
     */
    public static PrediccionHorasFragment newInstance(String param1, String param2, int param3, BeanPrediccionApp param4) {
        PrediccionHorasFragment fragment = new PrediccionHorasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IDMUNICIPIO, param1);
        args.putString(ARG_NOMBREMUNICIPIO, param2);
        args.putInt(ARG_HORA,param3);
        // The forecast may be null here; onCreate reads it back, and a null value makes the first
        // task download it.
        args.putParcelable(ARG_PREDICCION, param4);
        fragment.setArguments(args);
        return fragment;
    }

    public PrediccionHorasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, idMunicipio and prediccionApp stay null and hora_pos stays 0, so the
        // first task always tries a download.
        if (getArguments() != null) {
            idMunicipio = getArguments().getString(ARG_IDMUNICIPIO);
            nombre_municipio = getArguments().getString(ARG_NOMBREMUNICIPIO);
            hora_pos = getArguments().getInt(ARG_HORA);
            prediccionApp = getArguments().getParcelable(ARG_PREDICCION);
        }

        // Assumes the hosting activity's application object is an AEMApp; any other type makes
        // this cast throw.
        AEMApp aemApp = (AEMApp) getActivity().getApplication();
        cachePredicciones = aemApp.getCachePredicciones();

        // Stores the activity as the context. The background task uses it, as do the view
        // builders, and rellenaDatosTodasHoras casts it to AppCompatActivity.
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prediccion_horas, container, false);
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        // Binds the views before any task can post results: onPostExecute writes to them, and
        // onResume, which starts the task, runs after onCreateView.
        recuperaCampos(view);
        return view;
    }

    private void recuperaCampos(View rootView) {

        //Globales
        linearLayout = rootView.findViewById(R.id.linearLayout);
        layout_refresh = rootView.findViewById(R.id.layout_refresh);
        progressbar = rootView.findViewById(R.id.progressBar);
        scrollview = rootView.findViewById(R.id.scrollView2);
        listGraficas = rootView.findViewById(R.id.listGraficas);
        listPrediccionHoraria = rootView.findViewById(R.id.listPrediccionHoraria);

        //Pull to refresh
        swipeLayout = rootView.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel), getResources().getColor(R.color.seccion_lst_prov));

        mPager = rootView.findViewById(R.id.pager);

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Looked up again on every resume; an AEMException is only printed, so the share and
            // more-info actions then see the old or null value.
            beanMunicipio = BeanMunicipio.getMuncipioPorId(getActivity(), idMunicipio);
        } catch (AEMException e) {
            e.printStackTrace();
        }
        // An AsyncTask instance can execute only once, so each resume builds a new one. When a
        // forecast is already held and no refresh is pending, the task returns 1 at once and only
        // rebuilds the UI.
        tareaDescargaPrediccion = new RecuperaPrediccionMunicipioTask();
        tareaDescargaPrediccion.execute();

    }

    @Override
    public void onStop() {
        // Cancels only a task still in RUNNING state; cancel(true) may interrupt the worker
        // thread, and AsyncTask then skips onPostExecute.
        if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
        super.onStop();
    }

    /**
     * @see SwipeRefreshLayout.OnRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Turns off the swipe spinner at once; the task's own progress bar shows the loading state
        // instead.
        swipeLayout.setRefreshing(false);
        if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
        // Must be set before execute so that doInBackground sees it and forces the download.
        refrescar = true;
        tareaDescargaPrediccion = new RecuperaPrediccionMunicipioTask();
        tareaDescargaPrediccion.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments before inflating this fragment's
        // menu, so they are not duplicated.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.prediccion, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        // Kept in a field so that the share intent can be set later, when the item is selected.
        actionProviderUrl = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        actionProviderUrl.setShareHistoryFileName("share_history.xml");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_mas_info:
                // Without the municipality (its lookup failed) there is no page address to open.
                if (beanMunicipio == null) return true;
                // The page address is the url_municipios string followed by the municipality's
                // normalized name and id.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_municipios) + beanMunicipio.getNombreNormalizadoURLConId()));
                startActivity(browserIntent);
                return true;

            case R.id.menu_item_share:
                if (beanMunicipio == null) return true;
                Intent shareIntent = createShareIntent();
                // Builds the share intent only when the item is selected, so it uses the
                // beanMunicipio that is current at that moment.
                actionProviderUrl.setShareIntent(shareIntent);
                return true;

            case R.id.menu_refresh:
                // Follows the same path as a pull-to-refresh gesture.
                onRefresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Crea el intent para compartir un mensaje con el nombre del municipio
     * y el enlace a su prediccion.
     */
    private Intent createShareIntent() {
        // The text reads "<municipio label> - <name> - <page url>", and the URL is built the same
        // way as for the more-info action.
        String texto = getString(R.string.municipio) + " - " + beanMunicipio.get_nombre() + " - " + getString(R.string.url_municipios) + beanMunicipio.getNombreNormalizadoURLConId();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
        return shareIntent;
    }

    /**
     * Builds two line series, temperature and sensación térmica, indexed like lstLabels. Each
     * entry's x index is its position i, so a null or empty value leaves a gap instead of shifting
     * later points: temps ["12","","14"] give the entries (12,0) and (14,2). Both lists must be at
     * least as long as lstLabels, and every non-empty value must parse as a float, or an exception
     * is thrown.
     */
    private LineData generateDataLineTemp(List<String> lstLabels, List<String> lstTemp, List<String> lstSenTermica) {

        ArrayList<Entry> values1 = new ArrayList<>();

        for (int i = 0; i < lstLabels.size(); i++) {
            String temperatura = lstTemp.get(i);
            if (temperatura != null && !"".equals(temperatura)) {
                values1.add(new Entry(Float.parseFloat(temperatura), i));
            }
        }

        LineDataSet lineDataSetTemperatura = new LineDataSet(values1, getResources().getString(R.string.temp));
        lineDataSetTemperatura.setLineWidth(2.5f);
        lineDataSetTemperatura.setCircleRadius(4.5f);

        lineDataSetTemperatura.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSetTemperatura.setHighlightEnabled(false);

        lineDataSetTemperatura.setColor(getResources().getColor(R.color.colorTemp));
        lineDataSetTemperatura.setCircleColor(getResources().getColor(R.color.colorTemp));

        lineDataSetTemperatura.setDrawValues(true);
        lineDataSetTemperatura.setValueTextSize(10f);
        lineDataSetTemperatura.setValueTextColor(Color.WHITE);

        // Casting truncates toward zero, so 12.7 is labelled "12" and -0.5 is labelled "0".
        lineDataSetTemperatura.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        lineDataSetTemperatura.setDrawFilled(true);
        // The area under the line fades from the series colour at the top to transparent at the
        // bottom.
        int[] colors = new int[]{getResources().getColor(R.color.colorTemp), getResources().getColor(android.R.color.transparent)};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        lineDataSetTemperatura.setFillDrawable(gradient);

        ArrayList<Entry> values2 = new ArrayList<>();

        for (int i = 0; i < lstLabels.size(); i++) {
            String temperatura = lstSenTermica.get(i);
            if (temperatura != null && !"".equals(temperatura)) {
                values2.add(new Entry(Float.parseFloat(temperatura), i));
            }
        }

        LineDataSet lineDataSetSenTermica = new LineDataSet(values2, getResources().getString(R.string.sen_term));
        lineDataSetSenTermica.setLineWidth(2.5f);
        lineDataSetSenTermica.setCircleRadius(4.5f);

        lineDataSetSenTermica.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSetSenTermica.setHighlightEnabled(false);

        lineDataSetSenTermica.setColor(getResources().getColor(R.color.colorSenTerm));
        lineDataSetSenTermica.setCircleColor(getResources().getColor(R.color.colorSenTerm));

        lineDataSetSenTermica.setDrawValues(true);
        lineDataSetSenTermica.setValueTextSize(10f);
        lineDataSetSenTermica.setValueTextColor(Color.WHITE);

        lineDataSetSenTermica.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        lineDataSetSenTermica.setDrawFilled(true);
        int[] colors2 = new int[]{getResources().getColor(R.color.colorSenTerm), getResources().getColor(android.R.color.transparent)};
        GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
        lineDataSetSenTermica.setFillDrawable(gradient2);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Datasets are drawn in list order, so the sensación térmica series is drawn first and the
        // temperature series on top of it.
        dataSets.add(lineDataSetSenTermica); // add the datasets
        dataSets.add(lineDataSetTemperatura); // add the datasets

        // lstLabels supplies the x-axis labels; entry x indexes point into this list.
        return new LineData(lstLabels, dataSets);

    }

    /**
     * Works like generateDataLineTemp, with the same gap handling and parsing rules, for wind
     * speed and maximum gust.
     */
    private LineData generateDataLineViento(List<String> lstLabels, List<String> lstVientoVel, List<String> lstVientoRachMaxVel) {

        ArrayList<Entry> values1 = new ArrayList<>();

        for (int i = 0; i < lstLabels.size(); i++) {
            String velocidad = lstVientoVel.get(i);
            if (velocidad != null && !"".equals(velocidad)) {
                values1.add(new Entry(Float.parseFloat(velocidad), i));
            }
        }

        LineDataSet lineDataSetVientoVel = new LineDataSet(values1, getResources().getString(R.string.vel_viento));
        lineDataSetVientoVel.setLineWidth(2.5f);
        lineDataSetVientoVel.setCircleRadius(4.5f);

        lineDataSetVientoVel.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSetVientoVel.setHighlightEnabled(false);

        lineDataSetVientoVel.setColor(getResources().getColor(R.color.colorViento));
        lineDataSetVientoVel.setCircleColor(getResources().getColor(R.color.colorViento));

        lineDataSetVientoVel.setDrawValues(true);
        lineDataSetVientoVel.setValueTextSize(10f);
        lineDataSetVientoVel.setValueTextColor(Color.WHITE);

        lineDataSetVientoVel.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        lineDataSetVientoVel.setDrawFilled(true);
        int[] colors = new int[]{getResources().getColor(R.color.colorViento), getResources().getColor(android.R.color.transparent)};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        lineDataSetVientoVel.setFillDrawable(gradient);

        ArrayList<Entry> values2 = new ArrayList<>();

        for (int i = 0; i < lstLabels.size(); i++) {
            String velocidad = lstVientoRachMaxVel.get(i);
            if (velocidad != null && !"".equals(velocidad)) {
                values2.add(new Entry(Float.parseFloat(velocidad), i));
            }
        }

        LineDataSet lineDataSetVientoRacha = new LineDataSet(values2, getResources().getString(R.string.racha_maxima));
        lineDataSetVientoRacha.setLineWidth(2.5f);
        lineDataSetVientoRacha.setCircleRadius(4.5f);

        lineDataSetVientoRacha.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSetVientoRacha.setHighlightEnabled(false);

        lineDataSetVientoRacha.setColor(getResources().getColor(R.color.colorRachaMax));
        lineDataSetVientoRacha.setCircleColor(getResources().getColor(R.color.colorRachaMax));

        lineDataSetVientoRacha.setDrawValues(true);
        lineDataSetVientoRacha.setValueTextSize(10f);
        lineDataSetVientoRacha.setValueTextColor(Color.WHITE);

        lineDataSetVientoRacha.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        lineDataSetVientoRacha.setDrawFilled(true);
        int[] colors2 = new int[]{getResources().getColor(R.color.colorRachaMax), getResources().getColor(android.R.color.transparent)};
        GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
        lineDataSetVientoRacha.setFillDrawable(gradient2);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Wind speed goes first, so the gust series is drawn over it.
        dataSets.add(lineDataSetVientoVel); // add the datasets
        dataSets.add(lineDataSetVientoRacha); // add the datasets

        return new LineData(lstLabels, dataSets);

    }

    /**
     * Builds one bar for every label, with no gaps. A value equal to "IP", in any case, becomes a
     * 0 bar, and any other value must be non-null and parse as a float, or the loop throws. For
     * example, ["IP","0.4"] gives bars of 0 and 0.4.
     */
    private BarData generateDataBarProbPrec(List<String> lstLabels, List<String> lstProbPrec) {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < lstLabels.size(); i++) {
            if (lstProbPrec.get(i).equalsIgnoreCase("IP")) {
                values.add(new BarEntry(0, i));
            } else {
                values.add(new BarEntry(Float.parseFloat(lstProbPrec.get(i)), i));
            }


        }

        BarDataSet barDataSet = new BarDataSet(values, getResources().getString(R.string.prec_total_mm));

        // Leaves 20 percent of each bar slot as space between bars.
        barDataSet.setBarSpacePercent(20f);
        barDataSet.setColor(getResources().getColor(R.color.colorProbPrec));
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighlightEnabled(false);

        barDataSet.setValueTextSize(10f);
        barDataSet.setValueTextColor(Color.WHITE);

        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // A value of zero gets no label, so "IP" entries and real zeros look the same.
                // Other values show one decimal with HALF_UP rounding and the locale's decimal
                // separator, so 1.25 shows as 1.3.
                if (value == 0) {
                    return "";
                } else {
                    return String.format("%1$.1f", value);
                }
            }
        });

        return new BarData(lstLabels, barDataSet);

    }

    /**
     * Clears listPrediccionHoraria and refills it with one row per hourly entry.
     * PrediccionHorariaAdapter serves only as a view factory: getView is called with a null
     * convertView and is not attached to any list. If the warning-zone lookup throws, the list has
     * already been cleared and stays empty.
     */
    private void rellenaDatosTodasHoras() {
        try {
            listPrediccionHoraria.removeAllViews();
            zonaAvisos = BeanZonaAvisos.getZonaAvisosPorId(ctx, prediccionApp.getZonaavisos());
            PrediccionHorariaAdapter adapter = new PrediccionHorariaAdapter((AppCompatActivity) ctx, prediccionApp.getArrPrediccionHoras(), zonaAvisos.getNombre());

            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, listPrediccionHoraria);
                // The row index goes into the tag so that the click handler can map the row to the
                // pager page at the same position.
                item.setTag(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = 0;
                        // Falls back to page 0 if the tag is not an Integer.
                        if (v.getTag() instanceof Integer) {
                            position = (int) v.getTag();
                        }
                        // Jumps straight to the page without animation, then scrolls to the top so
                        // that the pager is visible.
                        mPager.clearAnimation();
                        mPager.setCurrentItem(position ,false);
                        scrollview.scrollTo(0,0);
                    }
                });
                // Only the last row has its background removed, so that it looks different from
                // the rows above it.
                if (i == adapter.getCount() -1){
                    item.setBackgroundResource(0);
                }
                listPrediccionHoraria.addView(item);
            }


        } catch (AEMException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Gathers each chart column from the hourly entries in a single pass, so every list shares its
     * index with lstLabels, which the generators depend on. Each entry must hold at least nine
     * elements, because index 8 is read.
     */
    private void rellenaDatosGraficaHoras() {

        List<ParcelableArrayList> arrPrediccionHoras = prediccionApp.getArrPrediccionHoras();

        List<String> lstLabels = new ArrayList<>();
        List<String> lstTemp = new ArrayList<>();
        List<String> lstSenTermica = new ArrayList<>();
        List<String> lsProbPrec = new ArrayList<>();
        List<String> lstVientoVel = new ArrayList<>();
        List<String> lstVientoRachMaxVel = new ArrayList<>();

        //Borramos todos los hijos
        listGraficas.removeAllViews();

        for (ParcelableArrayList pred : arrPrediccionHoras) {
            lstLabels.add(pred.get(1)); //Horas
            lstTemp.add(pred.get(3)); //Temperatura
            lstSenTermica.add(pred.get(4)); //Sensación Termica
            lsProbPrec.add(pred.get(8)); //Prob Precipitacion
            lstVientoVel.add(pred.get(6)); //Viento Velocidad
            lstVientoRachMaxVel.add(pred.get(7)); //Viento Racha Max
        }

        ArrayList<ChartItem> chartItemList = new ArrayList<>();
        // Sets up the chart library's display metrics from the context; it must run before the
        // chart items are created.
        Utils.init(ctx);

        chartItemList.add(new LineChartItem(generateDataLineTemp(lstLabels, lstTemp, lstSenTermica), ctx, getResources().getString(R.string.grafica_temp), true));
        chartItemList.add(new LineChartItem(generateDataLineViento(lstLabels, lstVientoVel, lstVientoRachMaxVel), ctx, getResources().getString(R.string.grafica_viento), true));
        chartItemList.add(new BarChartItem(generateDataBarProbPrec(lstLabels, lsProbPrec), ctx, getResources().getString(R.string.grafica_prec), true, false));

        // The adapter is never attached to a list; it only produces the three chart views, which
        // are added by hand below.
        final ChartDataAdapter cda = new ChartDataAdapter(ctx, chartItemList);

        listGraficas.addView(cda.getView(0, null, listGraficas));
        listGraficas.addView(cda.getView(1, null, listGraficas));
        // The last chart has its background cleared, matching the last hourly row.
        View graficaPrecipitaciones = cda.getView(2, null, listGraficas);
        graficaPrecipitaciones.setBackgroundResource(0);
        listGraficas.addView(graficaPrecipitaciones);
    }

    // region MyAdapter para el ViewPager
    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per hourly entry, in the same order as the rows from
            // rellenaDatosTodasHoras, so a tapped row opens its own entry.
            return prediccionApp.getArrPrediccionHoras().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the full forecast plus its position; FragmentStatePagerAdapter saves
            // and destroys pages that leave the offscreen window.
            return HoraFragment.newInstance(idMunicipio, position, prediccionApp);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the zero-based position, so the first page is "Dia 0".
            return "Dia " + position;
        }
    }
    // endregion

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            // The layout resource is 0 because every view comes from its ChartItem.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Delegates view creation to the item itself, passing the adapter's context.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Under the Adapter contract, every value returned by getItemViewType must fall in the
            // range 0 to this count minus one.
            return 3; // we have 3 different item-types
        }
    }

    /**
     * The background download; the result is 1 when a forecast is available and 0 on failure.
     */
    private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {


        public RecuperaPrediccionMunicipioTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress bar shows during the
            // download.
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {


            try {

                //Comprobamos si tenemos el municipio cargado para la pantalla.
                if (prediccionApp == null || refrescar) {
                    // The third argument is true except during a user refresh. The flag is cleared
                    // right away, so later resumes reuse the forecast already held.
                    prediccionApp = LlamarWebservice.getPrediccionMunicipio(ctx, idMunicipio, !refrescar);
                    if (!isCancelled()) refrescar = false;
                    // A null result returns 0 and leaves prediccionApp null, so the next resume
                    // tries the download again.
                    if (prediccionApp == null) {
                        return 0;
                    }
                }


            } catch (final Exception e) {
                // Any exception returns 0 and clears the flag. If a forecast was held before the
                // failed refresh, prediccionApp keeps it, but the error view is shown.
                e.printStackTrace();
                if (!isCancelled()) refrescar = false;
                return 0;
            }
            // Also returned without any network call when a forecast was already held and no
            // refresh was requested.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress bar is hidden whatever the result is.
            progressbar.setVisibility(View.GONE);
            if (!isCancelled()) {
                if (result == 1) {
                    layout_refresh.setVisibility(View.GONE);
                    // Each success installs a new adapter, so the pager's pages are rebuilt from
                    // the current prediccionApp.
                    mPager.setAdapter(new MyAdapter(getChildFragmentManager()));

                    // Offscreen limit
                    mPager.setOffscreenPageLimit(2);
                    // Both builders read prediccionApp and rebuild their containers from scratch,
                    // so their order does not matter.
                    rellenaDatosTodasHoras();
                    rellenaDatosGraficaHoras();
                    linearLayout.setVisibility(View.VISIBLE);

                } else {
                    // The failure path hides the content and offers the refresh layout.
                    errorPrediccion();
                }

            }

        }


    }

    /**
     * Hides the forecast content, shows the refresh layout and displays the download error message
     * in a snackbar anchored to linearLayout.
     */
    public void errorPrediccion() {
        linearLayout.setVisibility(View.GONE);
        layout_refresh.setVisibility(View.VISIBLE);
        LlamarWebservice.snackbarMessage(getActivity(), linearLayout, getResources().getString(R.string.error_descargando_datos), true);
    }

}
