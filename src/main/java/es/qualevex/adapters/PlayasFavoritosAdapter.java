/*
 * Lists favourite beaches with name and province, plus a favourite icon on each row. Tapping the
 * icon asks for confirmation; on yes, the beach is removed from stored favourites through
 * FavoritosHelper and then from the adapter, which redraws the list. The constructor stores the
 * activity, the beach list and a boolean flag; the activity supplies the inflater and the dialog
 * context.
 */
package es.qualevex.adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import es.qualevex.R;
import es.qualevex.beans.BeanPlaya;
import es.qualevex.comunes.FavoritosHelper;

import java.util.ArrayList;

public class PlayasFavoritosAdapter extends ArrayAdapter<BeanPlaya> {
    boolean buscaPrediccion;
    //This is the array list of all custom objects that are to be displayed in our list
    ArrayList<BeanPlaya> listaPlayas;
    private AppCompatActivity actividad;
    /**
     * Reassigned on every getView call; each click listener is attached to the icon of the row
     * being built.
     */
    ImageView imageViewFavorito;


    public PlayasFavoritosAdapter(AppCompatActivity actividad, ArrayList<BeanPlaya> listaPlayas, boolean bPredic) {
        super(actividad, R.layout.mis_ubicaciones_list_item, listaPlayas);
        this.actividad = actividad;
        this.listaPlayas = listaPlayas;
        this.buscaPrediccion = bPredic;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        //getting the LayoutInflater
        LayoutInflater inflater = actividad.getLayoutInflater();
        //creating a view with our xml layout
        final View listViewItem = inflater.inflate(R.layout.mis_ubicaciones_list_item, null);

        //Nombre de la Playa
        TextView textViewNombreLocalizacion = listViewItem.findViewById(R.id.textViewCiudad);
        textViewNombreLocalizacion.setText(listaPlayas.get(position).get_nombre());
        //Provincia
        TextView textViewProvincia = listViewItem.findViewById(R.id.textViewProvincia);
        textViewProvincia.setText(listaPlayas.get(position).get_provincia());

       this.imageViewFavorito = listViewItem.findViewById(R.id.imageViewFavorito);
       // The listener captures this call's position, which chooses the beach the dialog removes.
       imageViewFavorito.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               new AlertDialog.Builder(actividad)
                       .setTitle(actividad.getResources().getString(R.string.eliminar_fav))
                       .setMessage(actividad.getResources().getString(R.string.msg_eliminar_fav))
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               // Removal from storage happens before removal from the list, while
                               // position still indexes the same beach.
                               FavoritosHelper.borrarPlayaFavorita(actividad.getApplicationContext(), listaPlayas.get(position));
                               remove(listaPlayas.get(position));
                               // Redrawing rebuilds the remaining rows, so their listeners capture
                               // updated positions.
                               notifyDataSetChanged();
                           }
                       })
                       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                           // Answering no only closes the dialog, and the favourite stays.
                           public void onClick(DialogInterface dialog, int whichButton) {
                               // do nothing
                           }
                       })
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .show();

           }
       });

        return listViewItem;
    }
}
