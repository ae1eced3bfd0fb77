/*
 * Renders the warnings of one zone for one selected day. A BeanAvisosApp comes from the fragment
 * arguments, from cacheAvisos as JSON keyed by id_zona, or from a background download.
 * rellenaDatosAvisos then inflates one detalles_aviso row per entry into the yellow, previewed and
 * observed lists, and draws an hourly coloured timeline. After filling, it always starts a second
 * task that loads a map image from the image cache or the network and fades it into imageccaa.
 * Both tasks write fields read on the UI thread, are cancelled in onStop and started again in
 * onStart, and report failures as a snackbar through errorAvisos.
 */
package es.qualevex.fragments.avisos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import es.qualevex.R;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.app.AEMApp;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.cache.DataCache;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Acts as its own swipe-refresh listener; the menu refresh item reaches the same onRefresh, which
 * relaunches the host activity instead of reloading in place.
 */
public class AvisoDetalleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Image task started at the end of every rellenaDatosAvisos call; kept in a field so onStop
     * can cancel it and onStart start it again.
     */
    DownloadImagenAvisosTask tareaDescargaImagenAvisos ;
    /**
     * Containers filled by rellenaDatosAvisos. avisosNaranRojos is the parent section, hidden when
     * arrAvisoNaranRojo is empty, while the _prev and _obs children receive entries according to
     * each entry's first field.
     */
    private LinearLayout avisosNaranRojos, avisosNaranRojosPrev, avisosNaranRojosObs , avisosAmarillos, lstavisosHorarios, lstNoHayAvisos;
    /**
     * Application-wide caches taken from AEMApp in onCreate: cacheAvisos maps id_zona to JSON
     * text, and cacheAvisosImagenes maps an image file name to PNG bytes.
     */
    DataCache cacheAvisos ;
    DataCache cacheAvisosImagenes ;
    private TableRow timeline, timeline_horas, timeline_dias;
    /**
     * Zone identifier: key into cacheAvisos, query value for the download, and the l parameter of
     * the shared and opened URLs.
     */
    String id_zona ="";
    String nombre_zona ="";
    /**
     * Tab index handed back to AvisosDetalleActivity as pestSelec when refreshing.
     */
    int pestNum=0;

    private ImageView imageccaa;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_DIA = "dia";
    /**
     * avisosDia picks which day slot of each per-day list is shown: pmna selects index 2, mna
     * index 1, and anything else, including null or empty, index 0.
     */
    private String mParam1, mParam2,avisosDia = "";
    private OnFragmentInteractionListener mListener;
    /**
     * Null until it is supplied by the arguments, parsed from the cache or downloaded;
     * rellenaDatosAvisos needs it non-null.
     */
    BeanAvisosApp avisosApp;
    /**
     * Activity captured in onCreate; the background tasks take the application context from it.
     */
    private Activity _activity;

    //para actualizar cuando la app avisa, que están las cosas descargadas
    DownloadAvisosTask tareaDescargaAvisos ;

    /**
     * Starts again a task that onStop cancelled, as the view it was to fill is kept.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(tareaDescargaAvisos !=null && tareaDescargaAvisos.isCancelled()) {
            tareaDescargaAvisos = new DownloadAvisosTask();
            tareaDescargaAvisos.execute();
        }
        if(tareaDescargaImagenAvisos !=null && tareaDescargaImagenAvisos.isCancelled()) {
            tareaDescargaImagenAvisos = new DownloadImagenAvisosTask();
            tareaDescargaImagenAvisos.execute();
        }
    }

    /**
     * Only tasks still in RUNNING state are cancelled, so their onPostExecute skips all view work
     * after the fragment stops; onStart starts them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(tareaDescargaAvisos !=null && tareaDescargaAvisos.getStatus() == AsyncTask.Status.RUNNING)
        {
            tareaDescargaAvisos.cancel(true);
        }

        if(tareaDescargaImagenAvisos !=null && tareaDescargaImagenAvisos.getStatus() == AsyncTask.Status.RUNNING)
        {
            tareaDescargaImagenAvisos.cancel(true);
        }

    }


    SwipeRefreshLayout swipeLayout;

    public AvisoDetalleFragment() {
        // Required empty public constructor
    }
    public static AvisoDetalleFragment newInstance(String param1, String param2) {
        AvisoDetalleFragment fragment = new AvisoDetalleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }




    /**
     * Reads the zone, day, tab and an optional prebuilt BeanAvisosApp from the arguments; without
     * arguments the zone stays empty and the day falls to slot 0. The cast throws
     * ClassCastException unless the application is an AEMApp.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            id_zona = getArguments().getString("id_zona");
            nombre_zona = getArguments().getString("nombre_zona");
            avisosDia = getArguments().getString(ARG_DIA);
            pestNum = getArguments().getInt("pestNum");
            avisosApp = getArguments().getParcelable("avisos");
        }
        AEMApp aem_app = ((AEMApp) getActivity().getApplication());
        cacheAvisos = aem_app.getCacheAvisos();
        cacheAvisosImagenes = aem_app.getCacheAvisosImagenes();
        _activity = getActivity();


    }
    /**
     * All containers are bound before any filling, because rellenaDatosAvisos may run
     * synchronously here and writes into them. Data source order: arguments first, then
     * cacheAvisos, then a network download whose onPostExecute fills the views later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_aviso_detalle, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        imageccaa = view.findViewById(R.id.imageView4);
        avisosNaranRojos = view.findViewById(R.id.lstAvisoNaranRoj);
        avisosNaranRojosPrev = view.findViewById(R.id.lstAvisoNaranRoj_prev);
        avisosNaranRojosObs = view.findViewById(R.id.lstAvisoNaranRoj_obs);

        avisosAmarillos = view.findViewById(R.id.lstAvisoAma);
        lstavisosHorarios = view.findViewById(R.id.lstAvisoHorarios);
        lstNoHayAvisos = view.findViewById(R.id.lstNoHayAvisos);

        timeline = view.findViewById(R.id.timeline);
        timeline_horas= view.findViewById(R.id.timeline_horas);
        timeline_dias= view.findViewById(R.id.timeline_dias);

        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),getResources().getColor(R.color.seccion_lst_prov));

        // A download that onStop cancelled belonged to the earlier view; onStart must not add its
        // rows to this one as well.
        tareaDescargaAvisos = null;
        if(avisosApp==null) {

            //se busca primero en cache

            String jsonData= cacheAvisos.getData(id_zona);
            // Cache miss: the view is returned empty and the download task fills it when it
            // finishes.
            if(jsonData == null) {
                tareaDescargaAvisos = new DownloadAvisosTask();
                tareaDescargaAvisos.execute();
            }else{

                // Cached JSON is parsed on the UI thread straight into BeanAvisosApp.
                InputStream stream= LlamarWebservice.convertStringToInputStream(jsonData);
                InputStreamReader reader=new InputStreamReader(stream);
                Gson gson = new Gson();
                avisosApp = gson.fromJson(reader, BeanAvisosApp.class);
                rellenaDatosAvisos();

            }

        }else{
            rellenaDatosAvisos();
        }
        return view;
    }



    ShareActionProvider actionProviderUrl;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu, so only the avisos menu remains.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.avisos, menu);
        // Get the provider and hold onto it to set/change the share intent.
        actionProviderUrl = (ShareActionProvider)
                MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        // The provider persists its share history under this file name.
        actionProviderUrl.setShareHistoryFileName("share_history.xml");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                this.onRefresh();

                return true;
            // The share intent is built at selection time and handed to the provider.
            case R.id.menu_item_share:
                Intent intent = createShareIntent();
                actionProviderUrl.setShareIntent(intent);
                return true;
            // Opens url_avisos in an external viewer, with the zone as the l query parameter.
            case R.id.menu_item_mas_info:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.url_avisos) + "?l=" + id_zona));
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The shared text joins the avisos label, the zone name and the warnings URL; for id_zona 123
     * it ends in ?l=123.
     */
    private Intent createShareIntent() {
        String textoCompartir = getString(R.string.avisos) + " - " + nombre_zona + " - " + getString(R.string.url_avisos) + "?l=" + id_zona;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
        return shareIntent;
    }

    /**
     * Forwards the Uri only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {

        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching throws before
     * onCreate runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Starts a new AvisosDetalleActivity with the same zone and tab, swaps the default transition
     * for a fade, and finishes the current activity, so all data is reloaded by the new instance.
     */
    @Override
    public void onRefresh() {
        Intent intentDet = new Intent(getContext(), AvisosDetalleActivity.class);
        intentDet.putExtra("nombre_zona",nombre_zona);
        intentDet.putExtra("id_zona",id_zona);
        intentDet.putExtra("pestSelec", pestNum);
        startActivity(intentDet);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getActivity().finish();
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Must run on the UI thread with avisosApp non-null and the views already bound. Fields of
     * each entry are read by position. Views are only ever added, never removed, so a second call
     * on the same view appends duplicate rows. Ends by starting the image task.
     */
    public void rellenaDatosAvisos(){
        List<ParcelableArrayList> arrAvisoNaranRojo = null;
        List<ParcelableArrayList> arrAvisoAmarillos = null;

        // Day slot: pmna gives 2, mna gives 1, and any other value gives 0. Each per-day list must
        // have at least that many slots, or get throws.
        if("pmna".equals(avisosDia)){
            arrAvisoNaranRojo = avisosApp.getArrAvisoNaranRojos().get(2);
            arrAvisoAmarillos = avisosApp.getArrAvisoAmarillos().get(2);
        }else if("mna".equals(avisosDia)){
            arrAvisoNaranRojo = avisosApp.getArrAvisoNaranRojos().get(1);
            arrAvisoAmarillos = avisosApp.getArrAvisoAmarillos().get(1);
        }else{
            arrAvisoNaranRojo = avisosApp.getArrAvisoNaranRojos().get(0);
            arrAvisoAmarillos = avisosApp.getArrAvisoAmarillos().get(0);
        }


        //Recogemos los datos de los avisos de amarillos
        if(arrAvisoAmarillos!=null && arrAvisoAmarillos.size()>0){
            // nElement counts every entry, including null or empty ones that are skipped. The
            // separator is therefore hidden by list position: if the last entry is empty, no shown
            // row loses its separator.
            int nElement=0;
            for (List avisoAma : arrAvisoAmarillos ) {
                nElement += 1;
                if(avisoAma != null && avisoAma.size()>0){
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View avisoLayout = vi.inflate(R.layout.detalles_aviso, null);

                    TextView txtNivelAviso = avisoLayout.findViewById(R.id.textView_nivel_aviso);
                    TextView txtFenomeno = avisoLayout.findViewById(R.id.textView_fenomeno);
                    TextView txtDetalleFenomeno = avisoLayout.findViewById(R.id.textView_detalle_fenomeno);
                    TextView txtAmbito = avisoLayout.findViewById(R.id.textView_ambito);
                    TextView txtHoraIni = avisoLayout.findViewById(R.id.textView_hora_ini);
                    TextView txtHoraFin = avisoLayout.findViewById(R.id.textView_hora_fin);
                    TextView txtProb = avisoLayout.findViewById(R.id.textView_prob);
                    TextView txtComent = avisoLayout.findViewById(R.id.textView_coment);
                    TableRow filaComent = avisoLayout.findViewById(R.id.fila_coment);

                    ImageView imgViewNivel = avisoLayout.findViewById(R.id.imageView_nivel_aviso);
                    ImageView imgViewFenomeno = avisoLayout.findViewById(R.id.imageView_fenomeno);

                    View separador = avisoLayout.findViewById(R.id.separador_fenomeno);

                    //Color del nivel de aviso
                    String color = (String)avisoAma.get(0);
                    // Yellow entries hold, by position: 0 level code, 1 phenomenon key, 2 ambito,
                    // 3 start hour, 4 end hour, 5 probability, 6 comment, 7 detail. Codes 3, 2 and
                    // 1 map to the riesgo, importante and extremo labels; any other code leaves
                    // the label as inflated.
                    if("3".equals(color)){
                        String riesgo = this.getString(R.string.riesgo);
                        txtNivelAviso.setText(riesgo);
                    }else if("2".equals(color)){
                        String importante = this.getString(R.string.importante);
                        txtNivelAviso.setText(importante);
                    }else if("1".equals(color)){
                        String extremo = this.getString(R.string.extremo);
                        txtNivelAviso.setText(extremo);
                    }

                    // Tints the level icon with aviso_1 to aviso_3; other codes leave it untinted.
                    if("1".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_1), PorterDuff.Mode.SRC_ATOP);
                    }else if("2".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_2), PorterDuff.Mode.SRC_ATOP);
                    }else if("3".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_3), PorterDuff.Mode.SRC_ATOP);
                    }

                    // The lower-cased key is used both as a drawable name and, in
                    // getStringResourceByName, as a string resource name, so both resources must
                    // exist under exactly that name. A null key throws here.
                    String tipoFenomeno = (String)avisoAma.get(1);
                    tipoFenomeno = tipoFenomeno.toLowerCase();
                    final int resId = getActivity().getResources().getIdentifier(tipoFenomeno, "drawable", getActivity().getPackageName());
                    imgViewFenomeno.setImageResource(resId);
                    // The background drawable is chosen by level code; for example, code 2 looks
                    // up fondo_aviso_2.
                    final int resIdFondo = getActivity().getResources().getIdentifier("fondo_aviso_"+color, "drawable", getActivity().getPackageName());
                    imgViewFenomeno.setBackgroundResource(resIdFondo);

                    // The icon is 35dp square: at density 2 that is 35 × 2 = 70 px. The right
                    // margin of 20 is raw pixels and is not scaled.
                    int dpValue = 35; // icon size in dips
                    float d = getActivity().getResources().getDisplayMetrics().density;
                    int pixeles = (int)(dpValue * d);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixeles, pixeles);
                    params.setMargins(0, 0, 20, 0);
                    imgViewFenomeno.setLayoutParams(params);

                    // Padding is 5dp, for example 10 px at density 2, truncated by the int cast.
                    dpValue = 5;
                    pixeles = (int)(dpValue * d);

                    imgViewFenomeno.setPadding(pixeles, pixeles, pixeles, pixeles);


                    String fenomeno = getStringResourceByName(tipoFenomeno);
                    txtFenomeno.setText(fenomeno);
                    txtAmbito.setText((CharSequence)avisoAma.get(2));
                    txtHoraIni.setText((CharSequence)avisoAma.get(3));
                    txtHoraFin.setText((CharSequence)avisoAma.get(4));
                    txtProb.setText((CharSequence)avisoAma.get(5));

                    // A null or empty comment hides the whole comment row, while a null or empty
                    // detail hides only the detail text.
                    if(avisoAma.get(6) != null && !"".equals(avisoAma.get(6))){
                        txtComent.setText((CharSequence)avisoAma.get(6));
                    }else{
                        filaComent.setVisibility(View.GONE);
                    }

                    if(avisoAma.get(7) != null && !"".equals(avisoAma.get(7))){
                        txtDetalleFenomeno.setText((CharSequence)avisoAma.get(7));
                    }else{
                        txtDetalleFenomeno.setVisibility(View.GONE);
                    }

                    if(nElement == arrAvisoAmarillos.size()){
                        separador.setVisibility(View.GONE);
                    }

                    avisosAmarillos.addView(avisoLayout);
                }
            }
        }else{
            avisosAmarillos.setVisibility(View.GONE);
        }

        if(arrAvisoNaranRojo!=null && arrAvisoNaranRojo.size()>0){
            // Mirrors the yellow loop, but each entry starts with a type field that shifts the
            // rest by one: 0 type, 1 level code, 2 phenomenon, 3 ambito, 4 start, 5 end, 6
            // probability, 7 comment, 8 detail. prev and obs count the rows routed to each
            // sub-list.
            int nElement=0;
            int prev=0;
            int obs=0;
            for (List avisoNaran : arrAvisoNaranRojo ) {
                nElement += 1;
                if(avisoNaran != null && avisoNaran.size()>0){
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View avisoLayout = vi.inflate(R.layout.detalles_aviso, null);

                    TextView txtNivelAviso = avisoLayout.findViewById(R.id.textView_nivel_aviso);
                    TextView txtFenomeno = avisoLayout.findViewById(R.id.textView_fenomeno);
                    TextView txtDetalleFenomeno = avisoLayout.findViewById(R.id.textView_detalle_fenomeno);
                    TextView txtAmbito = avisoLayout.findViewById(R.id.textView_ambito);
                    TextView txtHoraIni = avisoLayout.findViewById(R.id.textView_hora_ini);
                    TextView txtHoraFin = avisoLayout.findViewById(R.id.textView_hora_fin);
                    TextView txtProb = avisoLayout.findViewById(R.id.textView_prob);
                    TextView txtComent = avisoLayout.findViewById(R.id.textView_coment);
                    TableRow filaComent = avisoLayout.findViewById(R.id.fila_coment);

                    ImageView imgViewNivel = avisoLayout.findViewById(R.id.imageView_nivel_aviso);
                    ImageView imgViewFenomeno = avisoLayout.findViewById(R.id.imageView_fenomeno);

                    View separador = avisoLayout.findViewById(R.id.separador_fenomeno);

                    String tipoAviso = (String)avisoNaran.get(0);

                    //Color del nivel de aviso
                    String color = (String)avisoNaran.get(1);
                    if("3".equals(color)){
                        String riesgo = this.getString(R.string.riesgo);
                        txtNivelAviso.setText(riesgo);
                    }else if("2".equals(color)){
                        String importante = this.getString(R.string.importante);
                        txtNivelAviso.setText(importante);
                    }else if("1".equals(color)){
                        String extremo = this.getString(R.string.extremo);
                        txtNivelAviso.setText(extremo);
                    }

                    if("1".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_1), PorterDuff.Mode.SRC_ATOP);
                    }else if("2".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_2), PorterDuff.Mode.SRC_ATOP);
                    }else if("3".equals(color)){
                        imgViewNivel.setColorFilter(getResources().getColor(R.color.aviso_3), PorterDuff.Mode.SRC_ATOP);
                    }

                    String tipoFenomeno = (String)avisoNaran.get(2);
                    tipoFenomeno = tipoFenomeno.toLowerCase();
                    final int resId = getActivity().getResources().getIdentifier(tipoFenomeno, "drawable", getActivity().getPackageName());
                    imgViewFenomeno.setImageResource(resId);

                    final int resIdFondo = getActivity().getResources().getIdentifier("fondo_aviso_"+color, "drawable", getActivity().getPackageName());
                    imgViewFenomeno.setBackgroundResource(resIdFondo);

                    int dpValue = 35 ; // icon size in dips
                    float d = getActivity().getResources().getDisplayMetrics().density;
                    int pixeles = (int)(dpValue * d);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixeles, pixeles);
                    params.setMargins(0, 0, 20, 0);
                    imgViewFenomeno.setLayoutParams(params);

                    dpValue = 5; // padding in dips
                    pixeles = (int)(dpValue * d);

                    imgViewFenomeno.setPadding(pixeles, pixeles, pixeles, pixeles);



                    String fenomeno = getStringResourceByName(tipoFenomeno);
                    txtFenomeno.setText(fenomeno);
                    txtAmbito.setText((CharSequence)avisoNaran.get(3));
                    txtHoraIni.setText((CharSequence)avisoNaran.get(4));
                    txtHoraFin.setText((CharSequence)avisoNaran.get(5));
                    txtProb.setText((CharSequence)avisoNaran.get(6));

                    if(nElement == arrAvisoNaranRojo.size()){
                        separador.setVisibility(View.GONE);
                    }

                    if(avisoNaran.get(7) != null && !"".equals(avisoNaran.get(7))){
                        txtComent.setText((CharSequence)avisoNaran.get(7));
                    }else{
                        filaComent.setVisibility(View.GONE);
                    }

                    if(avisoNaran.get(8) != null && !"".equals(avisoNaran.get(8))){
                        txtDetalleFenomeno.setText((CharSequence)avisoNaran.get(8));
                    }else{
                        txtDetalleFenomeno.setVisibility(View.GONE);
                    }

                    // Type PREV goes to the _prev list; any other value, including null, goes to
                    // _obs.
                    if("PREV".equals(tipoAviso)){
                        avisosNaranRojosPrev.addView(avisoLayout);
                        prev+=1;
                    }else{
                        avisosNaranRojosObs.addView(avisoLayout);
                        obs+=1;
                    }
                }
            }

            //Si no hay observados se esconde
            if(obs == 0){
                // A sub-list that received no rows is hidden while its parent stays visible. For
                // example, two PREV entries give prev 2 and obs 0, so only the _obs list hides.
                avisosNaranRojosObs.setVisibility(View.GONE);
            }

            //Si no hay previstos se esconde
            if(prev == 0){
                avisosNaranRojosPrev.setVisibility(View.GONE);
            }

        }else{
            avisosNaranRojos.setVisibility(View.GONE);
        }

        // The empty-state block appears only when both day lists are null or empty; a list holding
        // only empty entries counts as non-empty and leaves it hidden.
        if(
                (arrAvisoNaranRojo == null || arrAvisoNaranRojo.size()==0) &&
                 (arrAvisoAmarillos == null || arrAvisoAmarillos.size()==0)
          ){
            lstNoHayAvisos.setVisibility(View.VISIBLE);
        }

        // Day of the previous timeline entry. An entry with a different day starts a new day,
        // which both the block border and the day label react to.
        String dia_antes="";
        // aquí rellenamos los horarios.
        if(avisosApp.getArrAvisosHorarioszonaAvisos() != null && avisosApp.getArrAvisosHorarioszonaAvisos().size()>0 && ((List) avisosApp.getArrAvisosHorarioszonaAvisos().get(0)).size()>0 ) {
            // Only slot 0 of the hourly list is used, whatever day is selected. Each entry holds,
            // by position: 0 day text, 1 two-digit hour, 2 level code.
            List<ParcelableArrayList> horarios = avisosApp.getArrAvisosHorarioszonaAvisos().get(0);
            if (horarios.size() > 0) {

                DisplayMetrics dm = new DisplayMetrics();
                this.getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                // Cell width is the screen width minus 45dp, split evenly over the entries with
                // integer division. For example, 1080 px at density 3 gives 1080 − 135 = 945; over
                // 24 entries that is 39 px each, leaving 9 px unused.
                int width = dm.widthPixels;

                int dpValue = 45;
                float d = this.getActivity().getResources().getDisplayMetrics().density;
                int margin = (int) (dpValue * d);

                width = width - margin;
                int widthParcial = width / horarios.size();

                // incremento_hora and incremento_dia count how many following entries are already
                // covered by a spanning label and must add no cell. poner_dia becomes true once
                // any label is placed and is shared by both rows.
                boolean poner_dia = false;
                int incremento_hora = 0;
                int incremento_dia = 0;
                for (List horario : horarios) {
                    // Block colours: codes 1 to 4 use aviso_1 to aviso_4, and anything else falls
                    // back to aviso_4.
                    String color = (String) horario.get(2);

                    View lstBloqueAviso = new View(getContext());
                    if ("1".equals(color)) {
                        lstBloqueAviso.setBackgroundColor(getResources().getColor(R.color.aviso_1));
                    } else if ("2".equals(color)) {
                        lstBloqueAviso.setBackgroundColor(getResources().getColor(R.color.aviso_2));
                    } else if ("3".equals(color)) {
                        lstBloqueAviso.setBackgroundColor(getResources().getColor(R.color.aviso_3));
                    } else if ("4".equals(color)) {
                        lstBloqueAviso.setBackgroundColor(getResources().getColor(R.color.aviso_4));
                    } else {
                        lstBloqueAviso.setBackgroundColor(getResources().getColor(R.color.aviso_4));
                    }

                    TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
                    tableRowParams.width = widthParcial;
                    // The block height of 25 is raw pixels.
                    tableRowParams.height = 25;

                    String dia = (String) horario.get(0);
                    // The first block of a new day replaces the plain colour with a left-border
                    // drawable for the same code, since setBackgroundResource overrides the
                    // earlier setBackgroundColor. dia_antes still holds the previous day here; it
                    // is updated only in the day-label step below.
                    if (!dia_antes.equals(dia)) {
                        if ("1".equals(color)) {
                            lstBloqueAviso.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_1);
                        } else if ("2".equals(color)) {
                            lstBloqueAviso.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_2);
                        } else if ("3".equals(color)) {
                            lstBloqueAviso.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_3);
                        } else if ("4".equals(color)) {
                            lstBloqueAviso.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
                        } else {
                            lstBloqueAviso.setBackgroundResource(R.drawable.borde_izq_timeline_aviso_4);
                        }
                    }
                    timeline.addView(lstBloqueAviso, tableRowParams);


                    //Horas
                    TextView hora = new TextView(getContext());
                    String horaface = (String) horario.get(1);
                    // Hour labels appear only at 00, 06, 12 and 18, span 3 columns, and the next 2
                    // unlabelled entries then add nothing. For hours 00, 01, 02, 03: 00 adds a
                    // label spanning 3, 01 and 02 are skipped, and 03 adds an invisible
                    // placeholder.
                    if ("00".equals(horaface) || "06".equals(horaface) || "12".equals(horaface) || "18".equals(horaface)) {
                        hora.setVisibility(View.VISIBLE);
                        hora.setText(horaface);
                        hora.setTextSize(9);
                        TableRow.LayoutParams tableRowParamsHora = new TableRow.LayoutParams();
                        tableRowParamsHora.span = 3;
                        tableRowParamsHora.width = widthParcial;
                        timeline_horas.addView(hora, tableRowParamsHora);
                        incremento_hora = 2;
                        poner_dia = true;
                    } else {
                        if (poner_dia && incremento_hora!=0) {
                            incremento_hora-=1;
                        } else {
                            hora.setVisibility(View.INVISIBLE);
                            timeline_horas.addView(hora);
                        }
                    }

                    //Días
                    TextView diaFace = new TextView(getContext());
                    // A new day adds a label spanning 7 columns and sets incremento_dia to 6, so
                    // the next 6 entries of that day add nothing; later entries of the same day
                    // add invisible placeholders. For example, a day with 10 entries yields one
                    // label over 7 columns plus 3 placeholders.
                    if (!dia_antes.equals(dia)) {
                        dia_antes = dia;
                        diaFace.setVisibility(View.VISIBLE);
                        diaFace.setText(dia);
                        diaFace.setTextSize(9);
                        TableRow.LayoutParams tableRowParamsDia = new TableRow.LayoutParams();
                        tableRowParamsDia.span = 7;
                        tableRowParamsDia.width = widthParcial;
                        timeline_dias.addView(diaFace, tableRowParamsDia);
                        poner_dia = true;
                        incremento_dia = 6;
                    } else {
                        if (poner_dia && incremento_dia!=0) {
                            incremento_dia -= 1;
                        } else {
                            diaFace.setVisibility(View.INVISIBLE);
                            timeline_dias.addView(diaFace);
                        }
                    }
                }
            }
        }
        // aquí le damos a descargar las imágenes
        tareaDescargaImagenAvisos = new DownloadImagenAvisosTask();
        // Runs after every fill, whether the data came from the arguments, the cache or a
        // download.
        tareaDescargaImagenAvisos.execute();
    }



    //Recupera el nombre del fenomeno a traves del nombre identificativo
    private String getStringResourceByName(String aString) {
        // Resolves the phenomenon key to a string resource. A missing name makes getIdentifier
        // return 0, and getString then throws.
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Loads the map image for the selected day and fades it into imageccaa, downloading avisosApp
     * first if it is still null. Result 1 means a bitmap is ready; 0 means failure.
     */
    private class DownloadImagenAvisosTask extends AsyncTask<Void, Void, Integer> {

        private Bitmap imagenMapa = null;
        private List<String> arrAvisoMaximoDia =null;

        /**
         * Returns the bitmap from cacheAvisosImagenes when present. Otherwise it downloads url_web
         * + file + .png, decodes it, stores it back as PNG bytes and returns it. Returns null when
         * the stream is null or any step throws, including a stream BitmapFactory cannot decode.
         */
        protected Bitmap downloadImageMap(String file, Context context) {

            byte[] imagenCache = cacheAvisosImagenes.getDataByte(file);
            if(imagenCache == null) {

                InputStream is = null;
                Bitmap bmp = null;
                try {

                    is = LlamarWebservice.downloadUrl(context.getResources().getString(R.string.url_web) + file + ".png", context);
                    if (is != null) {

                        bmp = BitmapFactory.decodeStream(is);

                        //guardar en caché
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 0 is ignored and the cached
                        // bytes decode back to the same image.
                        bmp.compress(Bitmap.CompressFormat.PNG, 0 , bos);
                        byte[] data = bos.toByteArray();
                        cacheAvisosImagenes.addDataByte(data, file);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            }else{
                // On a cache hit the network is skipped; the cache key is the bare file name
                // without .png.
                return BitmapFactory.decodeByteArray(imagenCache, 0, imagenCache.length);
            }
        }


        @Override
        protected Integer doInBackground(Void... voids) {
            int descargaOK = 0;

            try {

                // When avisosApp is null, a cache miss triggers a download. On a cache hit nothing
                // is parsed here, so descargaOK stays 0 and onPostExecute reports an error.
                if(avisosApp == null){
                    //comprobamos si está en cache
                    String jsonData= cacheAvisos.getData(id_zona);
                    if(jsonData == null){
                        avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(), id_zona,false);
                        if(avisosApp==null){
                            descargaOK = 0;
                        }else{
                            if("pmna".equals(avisosDia)){
                                // Uses the same day-slot choice as rellenaDatosAvisos; field 3 of
                                // the selected entry is the image file name.
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(2);
                            }else if("mna".equals(avisosDia)){
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(1);
                            }else{
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(0);
                            }
                            imagenMapa = downloadImageMap(arrAvisoMaximoDia.get(3), getContext());
                            if  ( imagenMapa != null ) {
                                descargaOK = 1;
                            }

                        }
                    }
                }else{

                    if("pmna".equals(avisosDia)){
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(2);
                    }else if("mna".equals(avisosDia)){
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(1);
                    }else{
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(0);
                    }
                    imagenMapa = downloadImageMap(arrAvisoMaximoDia.get(3), getContext());
                    if  ( imagenMapa != null ) {
                        descargaOK = 1;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                descargaOK = 0;
            }
            return descargaOK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A cancelled task touches no views; the cancellation in onStop depends on this
                // check.
                if(!isCancelled()){

                    // Any result other than 1, and any exception while showing the image, ends in
                    // errorAvisos.
                    if(result == Integer.valueOf(1)) {
                        // Load the animation like this
                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        imageccaa.setImageBitmap(imagenMapa);
                        imageccaa.startAnimation(myFadeInAnimation); //Set animation to your ImageView

                    }else{
                        errorAvisos();
                    }

                }
            } catch (Exception e) {
                errorAvisos();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {

        }
    }
    /**
     * Fetches avisosApp for id_zona when the cache was empty at view creation, then fills the
     * views on the UI thread.
     */
    private class DownloadAvisosTask extends AsyncTask<Void, Void, Integer> {



        @Override
        protected Integer doInBackground(Void... voids) {
            int descargaOK = 0;
            try {

                //comprobamos si está en cache
                String jsonData= cacheAvisos.getData(id_zona);
                // The cache may have gained the zone's data since onCreateView's check (e.g. from
                // another tab's download queued before this one); a hit is parsed here.
                if(jsonData == null){
                    // The network call runs on the background thread and writes the shared
                    // avisosApp field, which onPostExecute then reads on the UI thread.
                    avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(), id_zona,false);
                    if(avisosApp==null){
                        descargaOK = 0;
                    }else{
                        descargaOK = 1;
                    }
                }else{
                    avisosApp = new Gson().fromJson(jsonData, BeanAvisosApp.class);
                    descargaOK = 1;
                }

            } catch (Exception e) {
                e.printStackTrace();
                descargaOK = 0;
            }
            return descargaOK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if(!isCancelled()){
                    if(result == Integer.valueOf(1)) {
                        rellenaDatosAvisos();
                    }else{
                        errorAvisos();
                    }
                }
            } catch (Exception e) {
                errorAvisos();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {

        }
    }
    public void errorAvisos(){
        // Shows the download-error text as a snackbar anchored on lstNoHayAvisos, via getActivity,
        // so it must run while attached.
        LlamarWebservice.snackbarMessage(getActivity(), lstNoHayAvisos,getResources().getString(R.string.error_descargando_datos),true);

    }
}
