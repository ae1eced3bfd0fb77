/*
 * Lists favourite places by name and province, each with an icon that deletes the place from
 * stored favourites and from the list after a yes in a confirmation dialog. Rows are inflated anew
 * on every call, and each click handler keeps the position of the row it was built for.
 */
package es.qualevex.adapters;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.qualevex.R;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;

import java.util.ArrayList;

public class LocalidadFavoritosAdapter extends ArrayAdapter<BeanMunicipio> {

    /**
     * The same list given to the ArrayAdapter constructor, so remove() on the adapter also takes
     * the place out of this list.
     */
    ArrayList<BeanMunicipio> listaMunicipios;
    ImageView imageViewFavorito;
    LinearLayout layoutCeldaPred;
    ProgressBar barraProgresoImg;

    boolean buscaPrediccion = false;

    // Adaptador para la lista de provincias/localidades
    private AppCompatActivity actividad;

    /**
     * The row layout id passed to super is the same one getView inflates by hand.
     */
    public LocalidadFavoritosAdapter(AppCompatActivity actividad, ArrayList<BeanMunicipio> listaMunicipios, boolean buscaPred) {
        super(actividad, R.layout.mis_ubicaciones_list_item, listaMunicipios);
        this.actividad = actividad;
        this.listaMunicipios = listaMunicipios;
        this.buscaPrediccion = buscaPred;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the current municipio (based on its position).
        View fila = this.actividad.getLayoutInflater().inflate(R.layout.mis_ubicaciones_list_item, null);
        BeanMunicipio municipio = listaMunicipios.get(position);

        TextView textView = fila.findViewById(R.id.textViewCiudad);
        textView.setText(municipio.get_nombre());

        textView = fila.findViewById(R.id.textViewProvincia);
        textView.setText(municipio.get_provincia());

        // This field is overwritten on every call, so it only points at the icon of the most
        // recently built row; the listener below relies on position, not on the field.
        imageViewFavorito = fila.findViewById(R.id.imageViewFavorito);

        imageViewFavorito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new AlertDialog.Builder(actividad)
                        .setTitle(actividad.getResources().getString(R.string.eliminar_fav))
                        .setMessage(actividad.getResources().getString(R.string.msg_eliminar_fav))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                // Deletes from stored favourites before taking the row out of the
                                // list and redrawing.
                                FavoritosHelper.borrarMunicipioFavorito(actividad.getApplicationContext(), listaMunicipios.get(position));
                                remove(listaMunicipios.get(position));
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Choosing no only closes the dialog; nothing is changed.
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        });

        return (fila);
    }
}
