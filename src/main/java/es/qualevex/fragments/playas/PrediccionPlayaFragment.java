/*
 * Shows one beach's forecast for the day picked by a tab: sky, wind, waves, temperatures and UV
 * for morning and afternoon, plus tide times. Each time the fragment resumes it looks up the beach
 * record and starts a background task. Unless a forecast came in the arguments, the task takes the
 * JSON from the application's beach-forecast cache, or downloads and caches it, and parses it with
 * Gson. On the main thread it then either fills the views from the row at the tab position or
 * shows a retry panel with an error snackbar. Pull-to-refresh and the refresh menu item drop the
 * held forecast and start a new task, while the share and more-info items build links from the
 * beach record.
 */
package es.qualevex.fragments.playas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import es.qualevex.R;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionApp;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.GestionImagenes;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.comunes.XORCipher;
import es.qualevex.exceptions.AEMException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PrediccionPlayaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PrediccionPlayaFragment";
    /**
     * Set in onResume from the local beach lookup; the share and more-info menu actions read it,
     * so they rely on onResume having run and the lookup having succeeded.
     */
    BeanPlaya beanPlaya=null;
    SwipeRefreshLayout swipeLayout;
    /**
     * Holds raw JSON text keyed by beach id, not parsed beans, so each use parses it again with
     * Gson.
     */
    private DataCache cachePrediccionPlayas;

    LinearLayout linearLayout, layoutManana, layoutTarde, layoutMareas;

    ImageView estadoCieloManana, estadoCieloTarde;

    TextView txtestadoCieloManana, txtestadoCieloTarde, txtVientoManana, txtVientoTarde,
            txtSenTermManana, txtSenTermTarde, txtTempMaxManana, txtTempMaxTarde,
            txtOleajeManana, txtOleajeTarde, txtTempAguaManana, txtTempAguaTarde,
            txtUviManana, txtUviTarde;

    TextView txtDiaMareas, txtIniPleamar, txtFinPleamar, txtIniBajamar, txtFinBajamar;

    ProgressBar progressbar;

    // Opcion de menu
    ShareActionProvider actionProviderUrl;

    String idPlaya, nombre_playa, diaPest;
    /**
     * Acts as the load flag for the task: null makes doInBackground fetch and parse, and non-null
     * makes it skip loading and go straight to filling the views.
     */
    BeanPrediccionPlayaApp prediccionApp;
    /**
     * Only the latest task is kept, so onStop and onRefresh can cancel it before a new one
     * replaces it.
     */
    RecuperaPrediccionPlayaTask tareaDescargaPrediccion;
    /**
     * Index of the row in the forecast list that rellenaDatosDia shows, taken from the tab
     * position.
     */
    int pestNum;
    RelativeLayout layout_refresh;

    // context
    Context ctx;

    public PrediccionPlayaFragment() {
    }

    /**
     * Packs the values into the argument Bundle rather than fields so they survive the fragment
     * being recreated; onCreate reads them back by key.
     */
    public static PrediccionPlayaFragment newInstance(String idPlaya, String nombrePlaya, String dia, int posicion, BeanPrediccionApp prediccion) {
        PrediccionPlayaFragment fragment = new PrediccionPlayaFragment();
        Bundle args = new Bundle();
        args.putString("idPlaya", idPlaya);
        args.putString("nombrePlaya", nombrePlaya);
        args.putString("dia", dia);
        args.putInt("pestNum", posicion);
        args.putParcelable("prediccion", prediccion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id, name and day stay null, pestNum stays 0 and the forecast stays
        // null, so the task will try to load it.
        if (getArguments() != null) {
            this.idPlaya = getArguments().getString("idPlaya");
            this.nombre_playa = getArguments().getString("nombrePlaya");
            this.diaPest = getArguments().getString("dia");
            this.pestNum = getArguments().getInt("pestNum");
            this.prediccionApp = getArguments().getParcelable("prediccion");
        }
        // Taken from the application object, so cached forecasts outlive this fragment and its
        // views.
        this.cachePrediccionPlayas = ((AEMApp) getActivity().getApplication()).getCachePrediccionPlayas();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_playas_prediccion, container, false);

        //Para poder añadir opciones en el Fragment
        setHasOptionsMenu(true);

        this.progressbar = view.findViewById(R.id.progressBar);

        // All view references must be bound here, before onResume starts the task, because
        // onPostExecute and rellenaDatosDia write to them.
        this.recuperaCampos(view);

        // The task and rellenaDatosDia read resources through ctx; it is set before onResume, so
        // the task never starts with it unset.
        this.ctx=getActivity();

        return view;

    }

    /**
     * Binds every view the forecast fills and registers this fragment as the pull-to-refresh
     * listener, so a swipe calls onRefresh.
     */
    private void recuperaCampos(View view){
        this.linearLayout = view.findViewById(R.id.linearLayout);
        this.layoutManana = view.findViewById(R.id.layoutDiaManana);
        this.layoutTarde = view.findViewById(R.id.layoutDiaTarde);
        this.layoutMareas = view.findViewById(R.id.layoutMareas);
        this.layout_refresh = view.findViewById(R.id.layout_refresh);

        this.estadoCieloManana = view.findViewById(R.id.imagenEstadoCieloManana);
        this.estadoCieloTarde = view.findViewById(R.id.imagenEstadoCieloTarde);

        this.txtestadoCieloManana = view.findViewById(R.id.textoEstadoCieloManana);
        this.txtestadoCieloTarde = view.findViewById(R.id.textoEstadoCieloTarde);

        this.txtVientoManana = view.findViewById(R.id.textoVientoManana);
        this.txtVientoTarde = view.findViewById(R.id.textoVientoTarde);

        this.txtSenTermManana = view.findViewById(R.id.sensacionTermicaManana);
        this.txtSenTermTarde = view.findViewById(R.id.sensacionTermicaTarde);

        this.txtTempMaxManana = view.findViewById(R.id.tempMaxManana);
        this.txtTempMaxTarde = view.findViewById(R.id.tempMaxTarde);

        this.txtOleajeManana = view.findViewById(R.id.oleajeManana);
        this.txtOleajeTarde = view.findViewById(R.id.oleajeTarde);

        this.txtTempAguaManana = view.findViewById(R.id.tempAguaManana);
        this.txtTempAguaTarde = view.findViewById(R.id.tempAguaTarde);

        this.txtUviManana = view.findViewById(R.id.textoUvManana);
        this.txtUviTarde = view.findViewById(R.id.textoUvTarde);

        this.txtDiaMareas = view.findViewById(R.id.diaMareas);
        this.txtIniPleamar = view.findViewById(R.id.inicioPleamar);
        this.txtFinPleamar = view.findViewById(R.id.finPleamar);
        this.txtIniBajamar = view.findViewById(R.id.inicioBajamar);
        this.txtFinBajamar = view.findViewById(R.id.finBajamar);

        // SwipeRefreshLayout
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        // Sets the spinner's colours to two colours from the app's colour resources.
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel), getResources().getColor(R.color.seccion_lst_prov));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Recogemos el objeto playa de la base de datos
        try {
            // On a lookup failure the exception is only printed and beanPlaya keeps its earlier
            // value, null on first use; the forecast still loads.
            beanPlaya = BeanPlaya.getPlayaPorId(getActivity(), idPlaya);
        } catch (AEMException e) {
            e.printStackTrace();
        }

        // A new task is built on every resume because an AsyncTask instance can be executed only
        // once.
        tareaDescargaPrediccion = new RecuperaPrediccionPlayaTask();
        tareaDescargaPrediccion.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels with interruption a task still running when the fragment stops; onResume starts
        // a fresh one when it returns.
        if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is hidden at once; the progress bar shown in onPreExecute indicates
        // the reload instead.
        swipeLayout.setRefreshing(false);
        // Cancelamos la tarea si estaba descargando
        if (tareaDescargaPrediccion != null && tareaDescargaPrediccion.getStatus() == AsyncTask.Status.RUNNING) {
            tareaDescargaPrediccion.cancel(true);
        }
        // Clearing the forecast makes the new task load again, but it checks the cache first, so
        // cached JSON for this beach is parsed again without downloading.
        this.prediccionApp = null;
        tareaDescargaPrediccion = new RecuperaPrediccionPlayaTask();
        tareaDescargaPrediccion.execute();
    }


    /**
     * Tarea asincrona para descargar los datos
     */
    private class RecuperaPrediccionPlayaTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Visualizamos la progressbar
            progressbar.setVisibility(View.VISIBLE);
            // Runs on the main thread before doInBackground, so the progress bar shows while
            // loading.
            super.onPreExecute();
        }

        /**
         * Returns 1 when the forecast was already held or was loaded, and 0 on any exception or
         * when the JSON held no forecast; the result is passed to onPostExecute.
         */
        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Si no tenemos la prediccion cargamos los datos
                if (prediccionApp == null) {
                    // Looks up the raw JSON stored for this beach id; null means it is not cached
                    // and must be downloaded.
                    String data = cachePrediccionPlayas.getData(idPlaya);
                    if (data == null){
                        // The request URL is the beach-forecast base URL followed by
                        // XORCipher.encode of the beach id, a semicolon and the token string; the
                        // response bytes are decoded as ISO-8859-1 text.
                        data = LlamarWebservice.convert(LlamarWebservice.downloadUrl(ctx.getResources().getString(R.string.url_json_playas) +
                                XORCipher.encode(idPlaya + ";" + ctx.getResources().getString(R.string.token))
                                ,ctx), "ISO-8859-1");
                        // The text is turned back into a stream so Gson can read it through a
                        // Reader.
                        InputStream is = LlamarWebservice.convertStringToInputStream(data);

                        InputStreamReader isr = new InputStreamReader(is);
                        Gson g = new Gson();
                        prediccionApp = g.fromJson(isr,BeanPrediccionPlayaApp.class);
                        // Only JSON that parsed into an object is cached; Gson returns null for
                        // empty input, so an empty response is not stored.
                        if (prediccionApp != null) {
                            cachePrediccionPlayas.addData(data, idPlaya);
                        }
                        Log.i(TAG, "consultamos la prediccion de..." + idPlaya);
                    }
                    else{
                        // convertimos el String en JSON
                        InputStream is = LlamarWebservice.convertStringToInputStream(data);
                        InputStreamReader isr = new InputStreamReader(is);
                        Gson g = new Gson();
                        prediccionApp = g.fromJson(isr,BeanPrediccionPlayaApp.class);
                        Log.i(TAG, "cogemos de cache la prediccion de..." + idPlaya);
                    }
                    // Empty JSON parses to null: no forecast to show.
                    if (prediccionApp == null) return 0;

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network, decoding and parsing failures all end here and make onPostExecute show
                // the error view.
                return 0;
            }
            return 1;
        }

        /**
         * Runs on the main thread and hides the progress bar whether loading succeeded or not.
         */
        @Override
        protected void onPostExecute(Integer result) {
            progressbar.setVisibility(View.GONE);
            // Skips touching the views if the task was cancelled.
            if (!isCancelled()) {
                if (result == 1) {
                    layout_refresh.setVisibility(View.GONE);
                    //Seteamos los datos
                    rellenaDatosDia();
                    // The content fades in as it is made visible, so the filled forecast does not
                    // appear abruptly.
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                    linearLayout.startAnimation(a);
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    errorPrediccionPlayas();
                }
            }


        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other menus added, so only the beach menu inflated below is
        // shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.playas, menu);

        // Obtenemos los proveedores de compartir
        actionProviderUrl = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        // Establecemos el nombre del historial de compartir
        actionProviderUrl.setShareHistoryFileName("share_history.xml");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_item_mas_info:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_playas) + beanPlaya.getNombreNormalizadoURLConId()));
                startActivity(intent);
                return true;
            case R.id.menu_item_share:
                // A fresh share intent is built on each selection, so the text always names the
                // currently loaded beach.
                intent = createShareIntent();
                actionProviderUrl.setShareIntent(intent);
                return true;
            case R.id.menu_refresh:
                onRefresh();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creamos el intent que comparte
     *
     * @return el Intent
     */
    private Intent createShareIntent() {
        // The text reads "<beaches title> - <beach name> - <base URL><normalised name and id>",
        // one line for the receiving app.
        String titulo = getString(R.string.playas) + " - " + beanPlaya.get_nombre() + " - " + getString(R.string.url_playas)
                + beanPlaya.getNombreNormalizadoURLConId();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, titulo);
        return shareIntent;
    }

    /*
     * Método que rellena los datos para el dia de la pestaña actual
     */
    @SuppressWarnings("unchecked")
    private void rellenaDatosDia() {

        // Converts 150dp to pixels for the sky images' width and height; on a screen with density
        // 2.0 this gives 300 px.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, ctx.getResources().getDisplayMetrics());
        int num = pestNum;

        // Each forecast row holds strings by position: 1 morning sky code, 2 morning wind, 3
        // morning waves, 4 afternoon sky code, 5 afternoon wind, 6 afternoon waves, 7 maximum
        // temperature, 8 thermal sensation, 9 water temperature and 10 UV code; the morning and
        // afternoon panels both show 7 to 10.
        List<ParcelableArrayList> arrPrediccion = prediccionApp.getArrPrediccion();
        List<ParcelableArrayList> arrayDatosMareas = prediccionApp.getArrayDatosMareas();

        // Siempre que el estado del cielo sea distinto de null o "" cargamos el layout de mañana
        if (arrPrediccion.get(num).get(1) != null && !"".equals(arrPrediccion.get(num).get(1))) {
            // Estado Cielo mañana
            GestionImagenes gImg = new GestionImagenes();
            // The sky code is mapped to both a drawable id for the image and a text description,
            // so one code drives the icon and the caption.
            gImg.loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(ctx, arrPrediccion.get(num).get(1)), estadoCieloManana, ctx.getResources(),px,px);
            txtestadoCieloManana.setText(PrediccionServices.dameTextoEstadoCielo(arrPrediccion.get(num).get(1), ctx));
            // Viento mañana
            txtVientoManana.setText(arrPrediccion.get(num).get(2));
            // Oleaje mañana
            txtOleajeManana.setText(arrPrediccion.get(num).get(3));
            // Temperaturas mañana
            txtTempMaxManana.setText(arrPrediccion.get(num).get(7)+"\u00ba");
            // Sensación térmica mañana
            txtSenTermManana.setText(arrPrediccion.get(num).get(8));
            // Temperatura agua mañana
            txtTempAguaManana.setText(arrPrediccion.get(num).get(9) + "\u00ba");
            // UV Mañana
            txtUviManana.setText(arrPrediccion.get(num).get(10)+" - "+PrediccionServices.getLiteralUVByCod(arrPrediccion.get(num).get(10)));
        } else {
            // No visualizamos el layout de la mañana
            layoutManana.setVisibility(View.GONE);
        }

        // Estado Cielo tarde
        GestionImagenes gImg2 = new GestionImagenes();
        // The afternoon panel has no empty check and is always filled from indexes 4 to 10 of the
        // same row.
        gImg2.loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(ctx, arrPrediccion.get(num).get(4)), estadoCieloTarde, ctx.getResources(),px,px);
        txtestadoCieloTarde.setText(PrediccionServices.dameTextoEstadoCielo(arrPrediccion.get(num).get(4), ctx));
        // Viento tarde
        txtVientoTarde.setText(arrPrediccion.get(num).get(5));
        // Oleaje tarde
        txtOleajeTarde.setText(arrPrediccion.get(num).get(6));
        // Temperaturas tarde
        txtTempMaxTarde.setText(arrPrediccion.get(num).get(7) + "\u00ba");
        // Sensación térmica tarde
        txtSenTermTarde.setText(arrPrediccion.get(num).get(8));
        // Temperatura agua tarde
        txtTempAguaTarde.setText(arrPrediccion.get(num).get(9) + "\u00ba");
        // UV tarde
        txtUviTarde.setText(arrPrediccion.get(num).get(10)+" - "+PrediccionServices.getLiteralUVByCod(arrPrediccion.get(num).get(10)));

        // Si hay datos de mareas
        if (arrayDatosMareas != null && arrayDatosMareas.size() > 0) {
            // Fecha Mareas
            txtDiaMareas.setText(arrayDatosMareas.get(0).get(0));
            // Inicio Pleamar
            txtIniPleamar.setText(arrayDatosMareas.get(0).get(1));
            // Final Pleamar
            txtFinPleamar.setText(arrayDatosMareas.get(0).get(2));
            // Inicio Bajamar
            txtIniBajamar.setText(arrayDatosMareas.get(0).get(3));
            // Final Bajamar
            txtFinBajamar.setText(arrayDatosMareas.get(0).get(4));
        } else {
            // Without tide rows the tide panel is hidden; otherwise only the first row is shown,
            // by position date, high tide start and end, low tide start and end.
            layoutMareas.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the forecast content, shows the retry panel and puts the download-error message in a
     * snackbar anchored to the content layout.
     */
    public void errorPrediccionPlayas() {
        linearLayout.setVisibility(View.GONE);
        layout_refresh.setVisibility(View.VISIBLE);
        LlamarWebservice.snackbarMessage(getActivity(),
                linearLayout, getResources().getString(R.string.error_descargando_datos), true);
    }

}
