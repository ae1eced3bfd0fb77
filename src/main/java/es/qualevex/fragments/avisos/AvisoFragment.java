/*
 * Fragment that shows the avisos for one day tab as a list, plus a map image it fetches and fades
 * in. On every view creation, DescargaDatosAvisos takes the data from the BeanAvisosApp passed as
 * an argument. If none was passed it parses the cached JSON with Gson, and if the cache is empty
 * it starts DownloadAvisosTask to fetch the data through LlamarWebservice. Filling the list in
 * rellenaDatosAvisos always starts DownloadImagenAvisosTask, which reads the image from the image
 * cache or downloads it. Both tasks write into avisosApp and fragment views, so onStop cancels
 * them and onStart starts them again, and a refresh restarts the host AvisosActivity on the same
 * tab.
 */
package es.qualevex.fragments.avisos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import es.qualevex.Notifications.Avisos.ControladorAvisosNotificaciones;
import es.qualevex.R;
import es.qualevex.activities.AvisosActivity;
import es.qualevex.activities.AvisosDetalleActivity;
import es.qualevex.adapters.MyAvisoListViewAdapter;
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
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class AvisoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Menu item id matched in onOptionsItemSelected to start NotificacionesAvisosTask.
     */
    private static final int MENU_ITEM_NOTIFICACIONES = 17052018;
    /**
     * Key for the avisos JSON in cacheAvisos, and the name sent to getDataAvisosByZona.
     */
    private static final String NOMBRE_JSON_AVISOS = "avisos";

    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Argument selecting the day: "pmna" and "mna" pick their own lists, and any other value,
     * including a missing one, picks today.
     */
    private static final String ARG_DIA = "dia";

    /**
     * Tab index, passed on as "pestSelec" when refreshing or opening a zone's detail.
     */
    private static final String ARG_PESTNUM = "pestNum";

    private int mColumnCount = 1;

    /**
     * Replaced by Bundle.getString in onCreate, which gives null when the key is absent; null
     * still falls to the today branch, because "pmna".equals(null) is false.
     */
    private String avisosDia = "";
    private OnListFragmentInteractionListener mListener;
    SwipeRefreshLayout swipeLayout;
    SwipeRefreshLayout swipeLayout2;

    SwipeRefreshLayout swipeLayout3;

    ImageView image2;

    ShareActionProvider actionProviderUrl;

    int pestNum = 0;

    /**
     * Kept so background tasks can reach the application context without calling getActivity from
     * a worker thread.
     */
    private Activity _activity;

    ListView listView;

    TextView empty;

    FloatingActionButton fab;

    /**
     * Task references are held only so onStop can cancel whichever is still running, and onStart
     * start it again.
     */
    DownloadAvisosTask tareaDescargaAvisos;

    DownloadImagenAvisosTask tareaDescargaImagenAvisos;

    /**
     * Shared by the UI thread and both tasks' background threads; DownloadAvisosTask and
     * DownloadImagenAvisosTask may assign it.
     */
    BeanAvisosApp avisosApp;

    DataCache cacheAvisos;

    DataCache cacheAvisosImagenes;

    @Override
    public void onStart() {
        super.onStart();
        // Starts again a task that onStop cancelled, as the view it was to fill is kept.
        if(tareaDescargaAvisos!=null && tareaDescargaAvisos.isCancelled()){
            tareaDescargaAvisos = new DownloadAvisosTask();
            tareaDescargaAvisos.execute();
        }
        if(tareaDescargaImagenAvisos!=null && tareaDescargaImagenAvisos.isCancelled()){
            tareaDescargaImagenAvisos = new DownloadImagenAvisosTask();
            tareaDescargaImagenAvisos.execute();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops a finished download from touching this fragment's views after it is
        // stopped; each onPostExecute also checks isCancelled.
        if(tareaDescargaAvisos!=null && tareaDescargaAvisos.getStatus() == AsyncTask.Status.RUNNING){
            tareaDescargaAvisos.cancel(true);
        }
        if(tareaDescargaImagenAvisos!=null && tareaDescargaImagenAvisos.getStatus() == AsyncTask.Status.RUNNING){
            tareaDescargaImagenAvisos.cancel(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @SuppressWarnings("unused")
    public static AvisoFragment newInstance(int columnCount) {
        AvisoFragment fragment = new AvisoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AvisoFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            avisosDia = getArguments().getString(ARG_DIA);
            pestNum = getArguments().getInt(ARG_PESTNUM);
            // When the host already passes the parsed bean, DescargaDatosAvisos skips both the
            // cache and the network.
            avisosApp = getArguments().getParcelable("avisos");

        }
        // The host's Application must be AEMApp; the two caches come from it, so cached data
        // outlives this fragment.
        AEMApp app = (AEMApp) getActivity().getApplication();
        cacheAvisos = app.getCacheAvisos();
        cacheAvisosImagenes = app.getCacheAvisosImagenes();
        _activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aviso_list, container, false);
        setHasOptionsMenu(true);
        listView = view.findViewById(R.id.list);
        empty = view.findViewById(android.R.id.empty);
        // The empty text stays visible until rellenaDatosAvisos sets an adapter with rows.
        listView.setEmptyView(empty);
        image2 = view.findViewById(R.id.imageView2);

        swipeLayout = view.findViewById(R.id.swiperefresh);
        // All three refresh layouts route to the same onRefresh, which restarts the activity.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),
                getResources().getColor(R.color.seccion_lst_prov));


        swipeLayout2 = view.findViewById(R.id.swiperefresh2);
        swipeLayout2.setOnRefreshListener(this);
        swipeLayout2.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),
                getResources().getColor(R.color.seccion_lst_prov));

        swipeLayout3 = view.findViewById(R.id.swiperefresh3);
        swipeLayout3.setOnRefreshListener(this);
        swipeLayout3.setColorSchemeColors(getResources().getColor(R.color.fondo_panel),
                getResources().getColor(R.color.seccion_lst_prov));

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of image2 tells which layer is shown: visible means the map is
                // up, so switch back to the list and show the map icon. Otherwise show the map
                // layer and the list icon, so the button always shows where it leads.
                if(image2.isShown()){
                    swipeLayout3.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    fab.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_mapa));
                }else{
                    swipeLayout.setVisibility(View.GONE);
                    swipeLayout3.setVisibility(View.VISIBLE);
                    fab.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_lista));
                }

            }
        });

        // Runs before the view is returned, so rellenaDatosAvisos may fill listView directly when
        // the data is already at hand.
        DescargaDatosAvisos();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that the activity or another fragment added, so only the avisos menu is
        // shown for this tab.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater i = getActivity().getMenuInflater();
        i.inflate(R.menu.avisos, menu);

        MenuItem itemShare = menu.findItem(R.id.menu_item_share);
        actionProviderUrl = (ShareActionProvider) MenuItemCompat.getActionProvider(itemShare);
        // Share targets chosen here are ranked by the history in this file.
        actionProviderUrl.setShareHistoryFileName("share_history.xml");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case MENU_ITEM_NOTIFICACIONES:
                // Starts the task and breaks, so the item still goes to the superclass handler.
                new NotificacionesAvisosTask().execute();
                break;

            case R.id.menu_refresh:
                onRefresh();
                return true;

            case R.id.menu_item_share:
                // The share intent is attached only once the share item is selected.
                intent = createShareIntent();

                actionProviderUrl.setShareIntent(intent);
                return true;
            case R.id.menu_item_mas_info:
                // Opens the avisos page from R.string.url_avisos in whatever app handles
                // ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_avisos)));
                startActivity(intent);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent createShareIntent() {
        // Shares plain text of the form "<avisos title> - <avisos url>".
        String shareText = getString(R.string.avisos)+" - "+getString(R.string.url_avisos);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Loads data in order of cost: the bean from the arguments, then the cached JSON, then a
     * background download. Only the download path fills the list later, from onPostExecute.
     */
    private void DescargaDatosAvisos(){
        if(avisosApp == null){
            String data = cacheAvisos.getData(NOMBRE_JSON_AVISOS);
            if (data == null){
                tareaDescargaAvisos = new DownloadAvisosTask();
                tareaDescargaAvisos.execute();
            }else{
                // Cached JSON is parsed on the UI thread here, unlike the download, which runs in
                // DownloadAvisosTask.
                InputStream stream = LlamarWebservice.convertStringToInputStream(data);
                InputStreamReader reader = new InputStreamReader(stream);
                Gson gson = new Gson();
                avisosApp = gson.fromJson ( reader, BeanAvisosApp.class);
                rellenaDatosAvisos();
            }
        }else{
            rellenaDatosAvisos();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // The host activity must implement OnListFragmentInteractionListener; attaching to any
            // other context fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is not retained.
        mListener = null;
    }

    @Override
    public void onRefresh() {

        // Refreshing reopens AvisosActivity on the same tab and finishes the current one, so the
        // data reload happens in the new instance's fragments; the fade animations hide the swap.
        Intent intent = new Intent(getContext(), AvisosActivity.class);
        intent.putExtra("pestSelec", pestNum);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        getActivity().finish();
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CharSequence id, CharSequence content);
    }

    /**
     * Fetches the avisos bean off the UI thread and reports 1 for success or 0 for failure to
     * onPostExecute.
     */
    private class DownloadAvisosTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Fetches only when the cache has no entry under NOMBRE_JSON_AVISOS; otherwise it
                // parses the entry, which may have come since DescargaDatosAvisos looked (e.g.
                // from another tab's download queued before this one).
                String data = cacheAvisos.getData(NOMBRE_JSON_AVISOS);
                if (data == null) {
                    avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(),NOMBRE_JSON_AVISOS,false);
                    if(avisosApp == null){
                        return 0;
                    }
                } else {
                    avisosApp = new Gson().fromJson(data, BeanAvisosApp.class);
                }
                return 1;

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, network or parsing, turns into 0 and so into the error snackbar.
                return 0;
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                // A cancelled task never fills or reports on views that may already be gone.
                if (!isCancelled()) {
                    if (resultado == 1) {
                        rellenaDatosAvisos();
                    } else {
                        errorAvisos();
                    }
                }
            } catch (Exception e) {
                errorAvisos();
                e.printStackTrace();
            }
        }
    }



    /**
     * Picks the list for avisosDia, fills listView if it has real rows, then always starts the
     * image task.
     */
    public void rellenaDatosAvisos(){
        List<ParcelableArrayList> array = null;
        if("pmna".equals(avisosDia)) {
            array = avisosApp.getArrAvisosPmna();
        }else if("mna".equals(avisosDia)){
            array = avisosApp.getArrAvisosMna();
        }else{
            array = avisosApp.getArrAvisosHoy();
        }
        // Rows are shown unless the list is a single entry whose third field is "ND" or "NA". For
        // example, one row with "NA" leaves the empty text showing, while three rows are always
        // shown whatever they hold.
        if(array != null && (array.size()!=1 || !"ND".equals(array.get(0).get(2))
                && !"NA".equals(array.get(0).get(2)) )) {

            listView.setAdapter(new MyAvisoListViewAdapter(array, getContext()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The row's id and content views carry the zone id and name, which are sent to
                    // AvisosDetalleActivity along with the tab index.
                    TextView tv = view.findViewById(R.id.id);
                    TextView tv2 = view.findViewById(R.id.content);
                    Intent i = new Intent(getContext(), AvisosDetalleActivity.class);

                    i.putExtra("nombre_zona", tv2.getText());
                    i.putExtra("id_zona", tv.getText());
                    i.putExtra("pestSelec", pestNum);
                    startActivity(i);


                }
            });

        }
        // The map image is fetched even when the list stayed empty.
        tareaDescargaImagenAvisos = new DownloadImagenAvisosTask();
        tareaDescargaImagenAvisos.execute();
    }

    private class DownloadImagenAvisosTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it on the UI thread.
         */
        private Bitmap imagenMapa = null;
        private List<String> arrAvisoMaximoDia = null;
        /**
         * Returns the bitmap for nom from the image cache. On a miss it downloads url_web + nom +
         * ".png", decodes it, stores it back as PNG bytes and returns it. A null stream or any
         * exception gives null. The local variable declared here hides the field, and the caller
         * assigns the result to the field.
         */
        protected Bitmap downloadImageMap(String nom, Context context) {
            byte[] data = cacheAvisosImagenes.getDataByte(nom);
            if(data == null){
                Bitmap imagenMapa = null;

                InputStream in = null;
                try {
                    in = LlamarWebservice.downloadUrl(context.getResources().getString(R.string.url_web) + nom + ".png",context);

                    if (in != null) {
                        imagenMapa = BitmapFactory.decodeStream(in);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        imagenMapa.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
                        byte[] byteArray = stream.toByteArray();
                        cacheAvisosImagenes.addDataByte(byteArray,nom);
                    }
                    return imagenMapa;

                } catch (Exception e) {
                    e.printStackTrace();
                    return imagenMapa;
                }
            }else{
                // A cache hit is decoded straight from the stored PNG bytes.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                // Each entry of getArrAvisoMaximoDia is one day: "pmna" uses index 2, "mna" index
                // 1, and anything else index 0. Item 3 of that entry is the image name given to
                // downloadImageMap.
                if(avisosApp != null){
                    if("pmna".equals(avisosDia)) {
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(2);
                    }else if("mna".equals(avisosDia)){
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(1);
                    }else{
                        arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(0);
                    }
                    imagenMapa = downloadImageMap(arrAvisoMaximoDia.get(3),getContext());
                    if(imagenMapa != null){
                        return 1;
                    }else
                        return 0;
                }else{
                    // With no bean, the data is fetched here only if the cache is empty too; a
                    // filled cache with no parsed bean returns 0 and shows the error.
                    if (cacheAvisos.getData(NOMBRE_JSON_AVISOS) == null) {
                        avisosApp = LlamarWebservice.getDataAvisosByZona(_activity.getApplicationContext(),NOMBRE_JSON_AVISOS,false);
                        if(avisosApp != null){
                            if("pmna".equals(avisosDia)) {
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(2);
                            }else if("mna".equals(avisosDia)){
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(1);
                            }else{
                                arrAvisoMaximoDia = avisosApp.getArrAvisoMaximoDia().get(0);
                            }
                            imagenMapa = downloadImageMap(arrAvisoMaximoDia.get(3),getContext());
                            if(imagenMapa != null){
                                return 1;
                            }else
                                return 0;
                        }else
                            return 0;

                    }else{
                        return 0;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Reached only after an exception, so every failure ends as 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                if (!isCancelled()) {
                    // Success shows the map bitmap with a fade-in; 0 shows the download error
                    // snackbar.
                    if (resultado == 1) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        image2.setImageBitmap(imagenMapa);
                        image2.startAnimation(animation);
                    } else {
                        errorAvisos();
                    }
                }
            } catch (Exception e) {
                errorAvisos();
                e.printStackTrace();
            }
        }
    }

    public void errorAvisos() {
        // Anchors the error snackbar to listView, so it needs onCreateView to have run.
        LlamarWebservice.snackbarMessage(getActivity(),listView,getResources().getString(R.string.error_descargando_datos), true);

    }

    /**
     * Runs the notification process of ControladorAvisosNotificaciones off the UI thread with the
     * application context; it has no onPostExecute, so its result is never used.
     */
    private class NotificacionesAvisosTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            ControladorAvisosNotificaciones controlador = new ControladorAvisosNotificaciones(_activity.getApplicationContext());
            controlador.arrancarProcesoAvisosNotificaciones();

            return 1;
        }
    }

}
