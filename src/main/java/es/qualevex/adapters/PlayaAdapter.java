/*
 * Shows the favourite beaches as rows with name, province and, when a forecast is present, a sky
 * icon and the maximum temperature. listaPlayas and lstPrediccion are parallel lists: position n
 * in one matches position n in the other, and a delete removes both entries at that position. Each
 * row has a swipe listener: a right swipe reveals a delete panel and a left swipe hides it. A tap
 * while the panel is visible asks whether to delete the favourite; otherwise the tap opens the
 * beach's detail activity and finishes this one. Deleting rewrites the JSON list stored under
 * "PlayasFavoritos" in the default SharedPreferences through removeFavoritos.
 */
package es.qualevex.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.qualevex.R;
import es.qualevex.activities.PlayasDetalleActivity;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.beans.BeanPrediccionPlayaApp;
import es.qualevex.comunes.GestionImagenes;
import es.qualevex.comunes.PrediccionServices;
import es.qualevex.listeners.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

public class PlayaAdapter extends ArrayAdapter<BeanPlaya> {
    List<BeanPrediccionPlayaApp> lstPrediccion;
    /**
     * These view fields are reassigned on every getView call, so they point to the last row built.
     * The touch listener reaches its own row's panel through the final local layoutEliminar
     * instead.
     */
    LinearLayout layoutCeldaPred;
    FrameLayout layoutItemPrediccion;
    TextView textViewTempMin, textViewTempMax;
    ImageView imageViewCielo, imageViewAviso;
    ProgressBar barraProgresoImg;
    /**
     * The same list is handed to the ArrayAdapter, so remove() on the adapter also shrinks it.
     */
    ArrayList<BeanPlaya> listaPlayas;
    private AppCompatActivity context;

    public PlayaAdapter(AppCompatActivity context, ArrayList<BeanPlaya> listaPlayas, List<BeanPrediccionPlayaApp> lstPrediccion) {
        super(context, R.layout.prediccion_main_list_loc_layout, listaPlayas);
        this.context = context;
        this.listaPlayas = listaPlayas;
        this.lstPrediccion = lstPrediccion;
    }

    public View getView(final int position, View view, final ViewGroup parent) {
        //getting the LayoutInflater
        LayoutInflater inflater = context.getLayoutInflater();
        //creating a view with our xml layout
        final View listViewItem = inflater.inflate(R.layout.prediccion_main_list_loc_layout, null);

        barraProgresoImg = listViewItem.findViewById(R.id.progressBar1);

        //Layout Prediccion
        layoutCeldaPred = listViewItem.findViewById(R.id.LayoutCeldaPrediccion);
        layoutItemPrediccion = listViewItem.findViewById(R.id.layoutItemPrediccion);

        final LinearLayout layoutEliminar = listViewItem.findViewById(R.id.layoutEliminar);

        //Nombre de Localidad
        TextView textViewNombreLocalizacion = listViewItem.findViewById(R.id.textViewCiudad);
        textViewNombreLocalizacion.setText(listaPlayas.get(position).get_nombre());
        //Provincia
        TextView textViewProvincia = listViewItem.findViewById(R.id.textViewProvincia);
        textViewProvincia.setText(listaPlayas.get(position).get_provincia());

        imageViewCielo = listViewItem.findViewById(R.id.estadoCieloImageView);
        imageViewAviso = listViewItem.findViewById(R.id.imageViewAviso);
        textViewTempMin = listViewItem.findViewById(R.id.tempMinTextView);
        textViewTempMax = listViewItem.findViewById(R.id.tempMaxTextView);

        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        // With no forecast list the row only fades in, and the prediction cell keeps its layout
        // default visibility.
        if (lstPrediccion == null) {
            listViewItem.startAnimation(animation);
        }
        //Set text and icon from Prediccion para  la Localidad
        else {
            // The bounds check leaves rows past the end of a shorter forecast list without a
            // forecast.
            if (lstPrediccion.size() > 0 && lstPrediccion.size()>position && lstPrediccion.get(position) != null) {

                // Only the first element of the beach's forecast array is shown.
                List<String> lstPred = lstPrediccion.get(position).getArrPrediccion().get(0);

                imageViewAviso.setImageDrawable(null);
                String identificadorImagenEstadoCielo;
                // The sky id falls back from index 1 to index 4, and then to "ND" when both are
                // null or empty.
                if (lstPred.get(1) != null && !"".equals(lstPred.get(1))) {
                    identificadorImagenEstadoCielo = lstPred.get(1);
                } else if (lstPred.get(4) != null && !"".equals(lstPred.get(4))) {
                    identificadorImagenEstadoCielo = lstPred.get(4);
                } else {
                    identificadorImagenEstadoCielo = "ND";
                }

                String temperaturaMax;
                // Index 7 holds the maximum temperature: "25" shows as "25º", and a null or empty
                // value shows as "ND".
                if (lstPred.get(7) != null && !"".equals(lstPred.get(7))) {
                    temperaturaMax = lstPred.get(7) + "º";
                } else {
                    temperaturaMax = "ND";
                }

                int dp = 50;
                // 50dp in pixels, for example 100 px at density 2.0, used as the decode size of
                // the sky bitmap.
                int tamanoImagen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getContext().getResources().getDisplayMetrics());

                // The sky id is resolved to a drawable id, which GestionImagenes then loads into
                // the row's icon at that size.
                new GestionImagenes().loadBitmap(PrediccionServices.dameIdentificadorImagenEstadoCieloDrawable(context, identificadorImagenEstadoCielo), imageViewCielo, getContext().getResources(), tamanoImagen, tamanoImagen);
                textViewTempMax.setText(temperaturaMax);
                // The prediction cell becomes visible only on this branch, after its forecast is
                // filled in.
                layoutCeldaPred.startAnimation(animation);
                layoutCeldaPred.setVisibility(View.VISIBLE);
            }
        }

        // The listener captures this call's position, so its callbacks act on the beach shown when
        // the row was built.
        layoutItemPrediccion.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onClick() {

                if (layoutEliminar.getVisibility() == View.VISIBLE) {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.eliminar_fav))
                            .setMessage(context.getResources().getString(R.string.msg_eliminar_fav))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //elimina el Favorito de SharedPreferences y del Adaptador
                                    removeFavoritos(listaPlayas.get(position));
                                    // Removing the forecast at the same index keeps the two lists
                                    // aligned for later rows; the check skips this when the
                                    // forecast list is null or shorter.
                                    if (lstPrediccion != null && lstPrediccion.size() > position) lstPrediccion.remove(position);
                                    remove(listaPlayas.get(position));
                                    // Rows are redrawn, so each row's listener is rebuilt with its
                                    // new position.
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //ejecuta la animacion de acontinuacion para recoger el boton del eliminar
                                    TranslateAnimation anim = new TranslateAnimation(0, -layoutEliminar.getWidth(), 0, 0);
                                    anim.setDuration(600);
                                    layoutEliminar.startAnimation(anim);
                                    layoutEliminar.setVisibility(View.INVISIBLE);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // With the delete panel hidden, a tap opens the detail screen for this beach.
                    BeanPlaya item = listaPlayas.get(position);
                    if (item != null) {
                        Intent intent = new Intent(context, PlayasDetalleActivity.class);

                        intent.putExtra("nombrePlaya", item.get_nombre());
                        intent.putExtra("idPlaya", item.get_id());
                        // A beach past the end of a shorter forecast list opens without one.
                        if(lstPrediccion!=null && lstPrediccion.size()>position) {
                            intent.putExtra("prediccion", lstPrediccion.get(position));
                        }
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                        // The list activity is finished after the detail activity starts, with a
                        // fade transition between them.
                        context.finish();
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                final BeanPlaya item = listaPlayas.get(position);
                if (item != null) {
                    //Si no esta abierto el botón para borrar lo mostramos con animacion
                    if (layoutEliminar.getVisibility() != View.VISIBLE) {
                        layoutEliminar.setVisibility(View.VISIBLE);
                        // The panel slides in from one panel-width to the left, and setFillAfter
                        // keeps it at its final position.
                        TranslateAnimation anim = new TranslateAnimation(-layoutEliminar.getWidth(), 0, 0, 0);
                        anim.setDuration(500);
                        anim.setFillAfter(true);
                        layoutEliminar.startAnimation(anim);
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                if (layoutEliminar.getVisibility() == View.VISIBLE) {
                    //ejecuta la animacion de acontinuacion para recoger el boton del eliminar
                    TranslateAnimation anim = new TranslateAnimation(0, -layoutEliminar.getWidth(), 0, 0);
                    // Hides the panel with the same slide as the dialog's "no" button, but over
                    // 500 ms.
                    anim.setDuration(500);
                    layoutEliminar.startAnimation(anim);
                    layoutEliminar.setVisibility(View.INVISIBLE);
                }
            }

        });

        return listViewItem;
    }

    /**
     * Parses the stored JSON array, removes the first entry whose id equals the beach's id, and
     * writes the array back. A missing or empty key leaves storage untouched.
     */
    private void removeFavoritos(final BeanPlaya currentItem) {
        Gson gson = new Gson();
        SharedPreferences sharedPrefCiudadesFav = PreferenceManager.getDefaultSharedPreferences(context);
        String nombreKeyFav = "PlayasFavoritos";
        String strFavoritos = sharedPrefCiudadesFav.getString(nombreKeyFav, null);
        int pos = 0;

        if (strFavoritos != null && !"".equals(strFavoritos)) {
            // TypeToken supplies the generic List<BeanPlaya> type, which Gson cannot infer from
            // the class alone.
            ArrayList<BeanPlaya> arrFavoritos = gson.fromJson(strFavoritos, new TypeToken<List<BeanPlaya>>() {
            }.getType());

            for (BeanPlaya item : arrFavoritos) {
                if (currentItem.get_id().equals(item.get_id())) {
                    // The match is removed by its index, which pos counts alongside the loop.
                    arrFavoritos.remove(pos);
                    String strJsonFav = gson.toJson(arrFavoritos);
                    SharedPreferences.Editor editor = sharedPrefCiudadesFav.edit();
                    editor.putString(nombreKeyFav, strJsonFav);
                    // commit() writes synchronously before the adapter updates.
                    editor.commit();

                    // The loop must stop right after the removal, because continuing a for-each
                    // over a list just changed throws ConcurrentModificationException.
                    break;
                }
                pos++;
            }
        }
    }
}
