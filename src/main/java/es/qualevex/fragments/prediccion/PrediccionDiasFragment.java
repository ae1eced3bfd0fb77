/*
 * Shows a municipality's forecast for several days: a tappable summary row per day, a pager with
 * one DiaFragment page per day, and temperature, wind and precipitation-probability charts.
 * onCreate reads the arguments, and onCreateView finds the views and stores the activity as ctx.
 * Each onResume then starts RecuperaPrediccionMunicipioTask. That task downloads the forecast
 * through LlamarWebservice only when no forecast is held yet or a refresh was requested, and on
 * success it rebuilds the pager, the day list and the charts from the shared prediccionApp.
 * Pull-to-refresh and the refresh menu item set refrescar, which forces a new download, and onStop
 * cancels a running task.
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
import es.qualevex.adapters.PrediccionDiariaAdapter;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanZonaAvisos;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.BarChartItem;
import es.qualevex.comunes.ChartItem;
import es.qualevex.comunes.CustomSwipeToRefresh;
import es.qualevex.comunes.GestionFechas;
import es.qualevex.comunes.LineChartItem;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.WrapContentHeightViewPager;
import es.qualevex.exceptions.AEMException;

import java.util.ArrayList;
import java.util.List;

public class PrediccionDiasFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PrediccionDiasFragment";

    private DataCache cachePredicciones;
    LinearLayout linearLayout;
    RelativeLayout layout_refresh;
    ProgressBar progressbar;
    String idMunicipio;
    String nombre_municipio;
    int dia_pos;
    BeanMunicipio beanMunicipio = null;

    public PrediccionDiasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param idMunicipio   Identificador del municipio.
     * @param nom_municipio Nombre del municipio.
     * @return A new instance of fragment PrediccionDiasFragment.
     */
    public static PrediccionDiasFragment newInstance(final String idMunicipio, String nom_municipio, int dia_pos, final BeanPrediccionApp prediccionApp) {
        // Packs the arguments into a Bundle so they survive fragment recreation. A non-null
        // prediccionApp lets the first load skip the download, because the task only calls the web
        // service when prediccionApp is null or a refresh is pending.
        PrediccionDiasFragment f = new PrediccionDiasFragment();
        Bundle args = new Bundle();
        args.putString("idMunicipio", idMunicipio);
        args.putString("nombreMunicipio", nom_municipio);
        args.putInt("dia", dia_pos);
        args.putParcelable("prediccion", prediccionApp);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays at its default, so prediccionApp is null and the
        // first task run downloads the forecast.
        if (getArguments() != null) {
            idMunicipio = getArguments().getString("idMunicipio");
            nombre_municipio = getArguments().getString("nombreMunicipio");
            dia_pos = getArguments().getInt("dia");
            prediccionApp = getArguments().getParcelable("prediccion");
        }
        cachePredicciones = ((AEMApp) getActivity().getApplication()).getCachePredicciones();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up here, before any task runs. onPostExecute writes to these
        // fields, so it depends on onCreateView having completed first.
        View rootView = inflater.inflate(R.layout.fragment_prediccion_dias, container, false);
        setHasOptionsMenu(true);
        progressbar = rootView.findViewById(R.id.progressBar);

        recuperaCampos(rootView);
        // ctx is the host activity. rellenaDatosTodosDias later casts it to AppCompatActivity, so
        // the fragment must be hosted by one.
        ctx = getActivity();

        return rootView;
    }

    LinearLayout mLayoutAvisosView;
    TextView textoEstado;
    ImageView estadoCielo;
    TableRow timeline_dias;
    TableRow timeline_horas;
    TextView textView_timeline;
    ImageView dirViento;
    ImageView aviso;
    LinearLayout lstAvisoHorarios;
    TextView txtAviso;
    TextView dia;
    TextView tempMin;
    TextView tempMax;
    TextView percentProbPrecD;
    TextView velVientoD;
    TextView humedad;
    TextView sensTermica;
    TextView uv;
    LinearLayout listPrediccionDiaria;
    LinearLayout listGraficas;
    TableRow timeline;
    ShareActionProvider actionProviderUrl;
    private WrapContentHeightViewPager mPager;
    ScrollView scrollview;
    /**
     * The forecast shared by the task, the day list, the charts and every pager page. It is
     * replaced only inside doInBackground and read on the main thread after onPostExecute.
     */
    BeanPrediccionApp prediccionApp;

    /***
     * Método que recupera los campos del layout para ser usados por el fragment.
     *
     * @param view Layout del que recuperar los campos
     */
    private void recuperaCampos(View view) {
        linearLayout = view.findViewById(R.id.linearLayout);
        layout_refresh = view.findViewById(R.id.layout_refresh);
        scrollview = view.findViewById(R.id.scrollView2);
        listGraficas = view.findViewById(R.id.listGraficas);
        listPrediccionDiaria = view.findViewById(R.id.listPrediccionDiaria);

        // The fragment itself handles refresh gestures. The two colours are passed as resolved
        // colour ints for the spinner animation.
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel), getResources().getColor(R.color.seccion_lst_prov));
        mPager = view.findViewById(R.id.pager);

    }

    /**
     * Activity context assigned in onCreateView and used for the web service call, resource
     * lookups and chart construction.
     */
    Context ctx;

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The municipality bean is needed by the more-info and share menu actions. If the
            // lookup throws, the exception is only printed and beanMunicipio keeps its previous
            // value.
            beanMunicipio = BeanMunicipio.getMuncipioPorId(getActivity(), idMunicipio);
        } catch (AEMException e) {
            e.printStackTrace();
        }

        // A new task is created on every resume, because an AsyncTask instance can be executed
        // only once. If a forecast is already held and no refresh is pending, it just redraws from
        // prediccionApp.
        tareaDescargaPrediccion = new RecuperaPrediccionMunicipioTask();
        tareaDescargaPrediccion.execute();
    }

    RecuperaPrediccionMunicipioTask tareaDescargaPrediccion;
    /**
     * Set by onRefresh to force a download even when a forecast is held. doInBackground clears it
     * on every path unless its task was cancelled (a newer refresh's task still needs it), so one
     * request causes at most one download.
     */
    private boolean refrescar = false;

    private class RecuperaPrediccionMunicipioTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The spinner stays visible until
            // onPostExecute hides it.
            progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes: 1 means a forecast is available to draw and 0 means it is not.
            // onPostExecute branches on exactly these two values.
            int resultado = 0;
            try {
                if (prediccionApp == null || refrescar) {
                    // The third argument is true on a normal load and false on a refresh. If the
                    // call returns null, prediccionApp becomes null, the result stays 0, and the
                    // next resume tries again. If it throws instead, the previous forecast is
                    // kept.
                    prediccionApp = LlamarWebservice.getPrediccionMunicipio(ctx, idMunicipio, !refrescar);
                    if (!isCancelled()) refrescar = false;
                    if (prediccionApp != null)
                        resultado = 1;
                } else {
                    resultado = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag on failure as well means a failed refresh does not make later
                // resumes download again unless prediccionApp is null.
                if (!isCancelled()) refrescar = false;
                resultado = 0;
            }
            return resultado;
        }


        @Override
        protected void onPostExecute(Integer resultado) {
            progressbar.setVisibility(View.GONE);

            // onStop or onRefresh may have cancelled this task. AsyncTask then normally calls
            // onCancelled instead of this method, and this check additionally keeps a cancelled
            // run from touching the views.
            if (!isCancelled()) {
                if (resultado == 1) {
                    layout_refresh.setVisibility(View.GONE);

                    // A fresh adapter is set on every successful load, so its page count and its
                    // DiaFragment pages reflect the current prediccionApp. Two off-screen pages
                    // are kept on each side of the current one.
                    mPager.setAdapter(new MyAdapter(getChildFragmentManager()));
                    mPager.setOffscreenPageLimit(2);

                    // The day rows and the charts are rebuilt in full, and both methods empty
                    // their containers first. Refreshing repeatedly therefore never stacks
                    // duplicate views.
                    rellenaDatosTodosDias();
                    rellenaDatosGraficaDias();

                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    errorPrediccion();
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels only a task that is still running, so a download finishing after the fragment
        // stops cannot update its views. The next onResume starts a new task.
        if (tareaDescargaPrediccion != null
                && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
        super.onStop();
    }

    CustomSwipeToRefresh swipeLayout;

    /***
     * Listener que se activa cuando pasa el tiempo para realizar la acción de refresco.
     */
    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once, and the fragment's own progress bar shows the
        // download instead.
        swipeLayout.setRefreshing(false);

        // A running task is cancelled before a new one starts, so the old result cannot be drawn
        // after, or on top of, the refreshed one.
        if (tareaDescargaPrediccion != null
                && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
        refrescar = true;
        tareaDescargaPrediccion = new RecuperaPrediccionMunicipioTask();
        tareaDescargaPrediccion.execute();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first drops items already added by the activity, so only the forecast
        // menu inflated next is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.prediccion, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);
        actionProviderUrl = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Gives the share provider a history file so it can keep track of the share targets
        // picked.
        actionProviderUrl.setShareHistoryFileName("share_history.xml");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        switch (item.getItemId()) {
            // Opens the browser at the municipalities URL resource followed by the bean's
            // normalised name with its id. It depends on onResume having loaded beanMunicipio,
            // and does nothing while it is null.
            case R.id.menu_item_mas_info: {
                if (beanMunicipio == null) return true;
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_municipios) + beanMunicipio.getNombreNormalizadoURLConId()));
                startActivity(i);
                return true;
            }

            // Each selection builds a new share intent from the current municipality and hands it
            // to the provider.
            case R.id.menu_item_share: {
                if (beanMunicipio == null) return true;
                // Create the share Intent
                Intent shareIntent = createShareIntent();

                // Update the Share Action Provider
                actionProviderUrl.setShareIntent(shareIntent);
                return true;
            }

            // Behaves like the swipe gesture: it cancels any running task and forces a download.
            case R.id.menu_refresh: {
                onRefresh();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Intent createShareIntent() {
        // The shared text has the form "<municipio label> - <name> - <url>", and the URL is built
        // the same way as for the more-info action.
        String nombreMunicipio = getString(R.string.municipio) + " - " + beanMunicipio.get_nombre();
        String texto = nombreMunicipio + " - " + getString(R.string.url_municipios) + beanMunicipio.getNombreNormalizadoURLConId();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, texto);

        return shareIntent;
    }

    /**
     * Adapts the chart items to views for rellenaDatosGraficaDias, which calls getView directly
     * for each position rather than attaching the adapter to a list view. Each item builds its own
     * view from the context.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {
        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // View-type count declared for the type ids returned by ChartItem.getItemType.
            return 3; // we have 3 different item-types
        }
    }

    /**
     * Datos grafica temperatura
     */
    private LineData generateDataLineTemp(List<String> dias, List<String> arrTemMin, List<String> arrTemMax) {

        // Walks every day index, skips null or empty values, and uses the day index as the entry's
        // x position. For example, minimums "5", "" and "7" give points at x 0 and 2 with no point
        // for day 1, and the labels in dias stay aligned. A non-integer string makes
        // Integer.parseInt throw NumberFormatException.
        ArrayList<Entry> values = new ArrayList<Entry>();
        String temp;
        for (int i = 0; i < dias.size(); i++) {
            temp = arrTemMin.get(i);
            if (temp != null && !"".equals(temp)) {
                values.add(new Entry(Integer.parseInt(temp), i));
            }
        }

        LineDataSet d = new LineDataSet(values, getResources().getString(R.string.temp_min));
        d.setLineWidth(2.5f);
        d.setCircleRadius(4.5f);
        d.setHighLightColor(Color.rgb(244, 117, 117));
        d.setHighlightEnabled(false);
        d.setColor(getResources().getColor(R.color.colorTempMin));
        d.setCircleColor(getResources().getColor(R.color.colorTempMin));
        d.setDrawValues(true);
        d.setValueTextSize(13);
        d.setValueTextColor(Color.WHITE);
        // Values are drawn as truncated integers. For example, 12.0 is shown as "12" and 12.9 as
        // "12".
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        d.setDrawFilled(true);

        // The area under the line is filled with a vertical gradient that fades from the series
        // colour at the top to transparent at the bottom.
        int[] tempBajasGradColors = new int[]{getResources().getColor(R.color.colorTempMin), getResources().getColor(android.R.color.transparent)};
        GradientDrawable tempBajasGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, tempBajasGradColors);
        d.setFillDrawable(tempBajasGradient);

        // Maximums are handled the same way as minimums. arrTemMax must have at least as many
        // elements as dias, or get(i) throws.
        ArrayList<Entry> values2 = new ArrayList<Entry>();
        for (int i = 0; i < dias.size(); i++) {
            temp = arrTemMax.get(i);
            if (temp != null && !"".equals(temp)) {
                values2.add(new Entry(Integer.parseInt(temp), i));
            }
        }

        LineDataSet setTMax = new LineDataSet(values2, getResources().getString(R.string.temp_max));
        setTMax.setLineWidth(2.5f);
        setTMax.setCircleRadius(4.5f);
        setTMax.setHighLightColor(Color.rgb(244, 117, 117));
        setTMax.setHighlightEnabled(false);
        setTMax.setColor(getResources().getColor(R.color.colorTempMax));
        setTMax.setCircleColor(getResources().getColor(R.color.colorTempMax));
        setTMax.setDrawValues(true);
        setTMax.setValueTextSize(13);
        setTMax.setValueTextColor(Color.WHITE);
        setTMax.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        setTMax.setDrawFilled(true);

        // The maximum series uses the semi-transparent variant of its colour for the fill, while
        // its line and circles use the opaque colour.
        int[] tempMaxGradColors = new int[]{getResources().getColor(R.color.colorTempMaxSemiTransp), getResources().getColor(android.R.color.transparent)};
        GradientDrawable tempAltasGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, tempMaxGradColors);
        setTMax.setFillDrawable(tempAltasGradient);

        // The maximum set is added first, so it has index 0 in the LineData and the minimum set
        // has index 1. Both share the day labels in dias as the x values.
        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

        sets.add(setTMax);
        sets.add(d);

        return new LineData(dias, sets);
    }

    /**
     * Datos grafica viento
     */
    private LineData generateDataLineViento(List<String> dias, List<String> arrViento) {

        // Builds wind entries the same way as the temperatures: day index as x, blank days
        // skipped, and values that must parse as integers.
        ArrayList<Entry> values = new ArrayList<Entry>();
        String velocidad;
        for (int i = 0; i < dias.size(); i++) {
            velocidad = arrViento.get(i);
            if (velocidad != null && !"".equals(velocidad)) {
                values.add(new Entry(Integer.parseInt(velocidad), i));
            }
        }

        LineDataSet d = new LineDataSet(values, getResources().getString(R.string.vel_viento));
        d.setLineWidth(2.5f);
        d.setCircleRadius(4.5f);
        d.setHighLightColor(Color.rgb(244, 117, 117));
        d.setHighlightEnabled(false);
        d.setColor(getResources().getColor(R.color.colorViento));
        d.setCircleColor(getResources().getColor(R.color.colorViento));
        d.setDrawValues(true);
        d.setValueTextSize(13);
        d.setValueTextColor(Color.WHITE);
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });

        d.setDrawFilled(true);

        int[] velVientoGradColors = new int[]{getResources().getColor(R.color.colorViento), getResources().getColor(android.R.color.transparent)};
        GradientDrawable velVientoGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, velVientoGradColors);
        d.setFillDrawable(velVientoGradient);

        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();

        sets.add(d);

        return new LineData(dias, sets);
    }

    /**
     * Datos grafica precipitaciones
     */
    private BarData generateDataBarProbPrec(List<String> dias, List<String> arrProbPrec) {

        // Bars are positioned by day index, and a day with a null or empty probability gets no
        // bar. For example, "30", null and "80" give bars at x 0 and 2.
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        String probPrec;
        for (int i = 0; i < dias.size(); i++) {
            probPrec = arrProbPrec.get(i);
            if (probPrec != null && !"".equals(probPrec)) {
                entries.add(new BarEntry(Integer.parseInt(probPrec), i));
            }
        }

        BarDataSet d = new BarDataSet(entries, getResources().getString(R.string.prob_prec));
        // Twenty percent of each bar slot is left as space between bars.
        d.setBarSpacePercent(20f);
        d.setColor(getResources().getColor(R.color.colorProbPrec));
        d.setHighLightAlpha(255);
        d.setHighlightEnabled(false);
        d.setValueTextSize(13);
        d.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int) value + "";
            }
        });
        d.setValueTextColor(Color.WHITE);

        return new BarData(dias, d);
    }


    /**
     * Método para rellenar los datos de la vista previa de los días.
     */
    private void rellenaDatosTodosDias() {
        try {
            // Old rows are removed first, so a reload replaces the list instead of appending to
            // it.
            listPrediccionDiaria.removeAllViews();

            // The warning-zone name shown in the rows is looked up from the forecast's zone id. If
            // the lookup throws AEMException, the catch below leaves the list empty.
            zonaAvisos = BeanZonaAvisos.getZonaAvisosPorId(ctx, prediccionApp.getZonaavisos());

            PrediccionDiariaAdapter customAdapter = new PrediccionDiariaAdapter((AppCompatActivity) ctx, prediccionApp.getArrPrediccionDias(), prediccionApp.getArrPrediccionHoras(), zonaAvisos.getNombre());

            View item = null;
            // Each row is built directly by the adapter and added to a plain LinearLayout, so
            // every day's view exists at the same time. The row's position is stored in its tag
            // for the click handler.
            for (int i = 0; i < customAdapter.getCount(); i++) {
                item = customAdapter.getView(i, null, listPrediccionDiaria);
                item.setTag(i);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = 0;
                        // Falls back to page 0 if the tag is not an Integer.
                        if (v.getTag() instanceof Integer) {
                            position = (int) v.getTag();
                        }
                        // Jumps the pager to the tapped day without a page animation, then scrolls
                        // the screen back to the top.
                        mPager.clearAnimation();
                        mPager.setCurrentItem(position, false);
                        scrollview.scrollTo(0, 0);

                    }
                });
                // The last row has its background resource removed, so it is drawn differently
                // from the other rows.
                if (i == customAdapter.getCount() - 1) {
                    item.setBackgroundResource(0);
                }

                listPrediccionDiaria.addView(item);
            }
        } catch (AEMException e) {
            e.printStackTrace();
        }

    }

    /**
     * Warning zone of the current forecast, set by rellenaDatosTodosDias and used for the zone
     * name passed to the row adapter.
     */
    BeanZonaAvisos zonaAvisos;

    /**
     * Método para rellenar los datos de la gráfica de los días.
     */
    private void rellenaDatosGraficaDias() {
        // Each day is a list of strings read by fixed index: 0 is the date, 3 and 4 the minimum
        // and maximum temperature, 8 the wind value and 13 the precipitation probability. All
        // lists built here therefore have one element per day, in the same order.
        List<ParcelableArrayList> arrPrediccionDias = prediccionApp.getArrPrediccionDias();

        List<String> dias = new ArrayList<String>();
        String fecParse;
        List<String> arrTemMin = new ArrayList<String>();
        List<String> arrTemMax = new ArrayList<String>();
        List<String> arrProbPrec = new ArrayList<String>();
        List<String> arrViento = new ArrayList<String>();

        listGraficas.removeAllViews();
        for (ParcelableArrayList prediccionDia : arrPrediccionDias) {

            // Turns the yyyyMMdd date into a short weekday name followed by the day of the month,
            // in the device locale. These labels become the x values of all three charts.
            fecParse = GestionFechas.conversionStringFecha(prediccionDia.get(0),
                    "yyyyMMdd", "EEE dd", ctx.getResources().getConfiguration().locale);
            dias.add(fecParse);

            arrTemMin.add(prediccionDia.get(3));
            arrTemMax.add(prediccionDia.get(4));
            arrProbPrec.add(prediccionDia.get(13));
            arrViento.add(prediccionDia.get(8));
        }

        ArrayList<ChartItem> list = new ArrayList<ChartItem>();

        // MPAndroidChart's Utils is initialised with the context before any chart item is created.
        Utils.init(ctx);
        // The list order fixes the adapter positions used below: 0 is temperature, 1 is wind and 2
        // is precipitation probability.
        list.add(new LineChartItem(generateDataLineTemp(dias, arrTemMin, arrTemMax), ctx, getResources().getString(R.string.grafica_temp), false));
        list.add(new LineChartItem(generateDataLineViento(dias, arrViento), ctx, getResources().getString(R.string.grafica_viento), false));
        list.add(new BarChartItem(generateDataBarProbPrec(dias, arrProbPrec), ctx, getResources().getString(R.string.grafica_prob_prec), false, true));


        ChartDataAdapter cda = new ChartDataAdapter(ctx, list);

        listGraficas.addView(cda.getView(0, null, listGraficas));
        listGraficas.addView(cda.getView(1, null, listGraficas));

        // The precipitation chart comes last and, like the last day row, has its background
        // resource removed.
        View graficaPrecipitaciones = cda.getView(2, null, listGraficas);
        graficaPrecipitaciones.setBackgroundResource(0);
        listGraficas.addView(graficaPrecipitaciones);
    }

    /***
     * Método que muestra el mensaje error de recuperación de predicción.
     */
    public void errorPrediccion() {
        // The content is hidden and the refresh layout shown, which reverses what a successful
        // onPostExecute sets. A snackbar then reports the download error.
        linearLayout.setVisibility(View.GONE);
        layout_refresh.setVisibility(View.VISIBLE);

        LlamarWebservice.snackbarMessage(getActivity(), linearLayout, getResources().getString(R.string.error_descargando_datos), true);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Pager adapter with one page per forecast day. It is created only after a successful load,
     * because getCount dereferences prediccionApp.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return prediccionApp.getArrPrediccionDias().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same forecast object and its own day position. Because this is a
            // FragmentStatePagerAdapter, pages outside the off-screen limit can be destroyed with
            // their state saved and are then recreated through this method.
            return DiaFragment.newInstance(idMunicipio, position, prediccionApp);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are just "Dia " followed by the zero-based position, for example "Dia 0" for
            // the first page.
            return "Dia " + position;
        }
    }
}
