/*
 * Describes one selectable weather phenomenon by id, display name and image name, plus a checked
 * flag used for selection. obtenerListaFenomenos builds the full catalogue of thirteen entries. It
 * takes the names from string resources in the given context, names each image as its lowercase
 * id, and gives every entry the same starting checked state. Because the checked flag is
 * transient, only id, nombre and imagen survive serialization. A deserialized instance therefore
 * reads as unchecked until setChecked is called.
 */
package es.qualevex.Notifications.Ajustes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import es.qualevex.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fenomeno implements Serializable
{
    private static final long serialVersionUID = 1;

    // Id unico para identificar el elemento en la lista
    @SerializedName("id")
    private String _id;

    // Nombre del fenomeno meteorologico a mostrar
    @SerializedName("nombre")
    private String _nombre;

    // Nombre de la imagen que muestra el fenomeno
    @SerializedName("imagen")
    private String _imagen;

    /**
     * Gson and Java serialization both skip this flag, so selection state lives only in memory.
     * AjustesNotificaciones stores the selection as the list of checked ids instead.
     */
    private transient boolean _checked;

    // Constructor
    public Fenomeno(String id, String nombre, String imagen, boolean isChecked)
    {
        _id = id;
        _nombre = nombre;
        _imagen = imagen;
        _checked = isChecked;
    }

    // Getters & Setters
    public String getId()
    {
        return _id;
    }

    public void setId(String newId)
    {
        _id = newId;
    }

    public String getNombre()
    {
        return _nombre;
    }

    public void setNombre(String newNombre)
    {
        _nombre = newNombre;
    }

    public String getImagen()
    {
        return _imagen;
    }

    public void setImagen(String newImagen)
    {
        _imagen = newImagen;
    }

    public boolean getChecked()
    {
        return _checked;
    }

    public void setChecked(boolean newIsChecked)
    {
        _checked = newIsChecked;
    }

    // Funciones Fenomenos "Fenomenos" Notificaciones
    public static List<Fenomeno> obtenerListaFenomenos(Context ctx, boolean defaultCheckedFenomenos)
    {
        // The list is filled in the instance initializer of an anonymous ArrayList subclass. The
        // insertion order, from AL through VS, is the order callers see. Every entry gets
        // defaultCheckedFenomenos, so passing true gives thirteen checked items, which is how
        // AjustesNotificaciones builds its defaults.
        List<Fenomeno> fenomenos = new ArrayList<Fenomeno>()
        {
            {
                add( new Fenomeno("AL", ctx.getString(R.string.al), "al", defaultCheckedFenomenos ) );

                add( new Fenomeno("AT", ctx.getString(R.string.at), "at", defaultCheckedFenomenos ) );

                add( new Fenomeno("BT", ctx.getString(R.string.bt), "bt", defaultCheckedFenomenos ) );

                add( new Fenomeno("CO", ctx.getString(R.string.co), "co", defaultCheckedFenomenos ) );

                add( new Fenomeno("DH", ctx.getString(R.string.dh), "dh", defaultCheckedFenomenos ) );

                add( new Fenomeno("GA", ctx.getString(R.string.ga), "ga", defaultCheckedFenomenos ) );

                add( new Fenomeno("NE", ctx.getString(R.string.ne), "ne", defaultCheckedFenomenos ) );

                add( new Fenomeno("NI", ctx.getString(R.string.ni), "ni", defaultCheckedFenomenos ) );

                add( new Fenomeno("PR", ctx.getString(R.string.pr), "pr", defaultCheckedFenomenos ) );

                add( new Fenomeno("RI", ctx.getString(R.string.ri), "ri", defaultCheckedFenomenos ) );

                add( new Fenomeno("TO", ctx.getString(R.string.to), "to", defaultCheckedFenomenos ) );

                add( new Fenomeno("VI", ctx.getString(R.string.vi), "vi", defaultCheckedFenomenos ) );

                add( new Fenomeno("VS", ctx.getString(R.string.vs), "vs", defaultCheckedFenomenos ) );
            }
        };

        return fenomenos;
    }
}
