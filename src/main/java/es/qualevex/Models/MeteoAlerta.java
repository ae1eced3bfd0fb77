/*
 * Holds one alert that Gson reads from the keys desc, url, id and tipo. Each field is an empty
 * string when its key is missing.
 */
package es.qualevex.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import es.qualevex.R;

import java.io.Serializable;

public class MeteoAlerta implements Serializable {
    private static final long serialVersionUID = 1L;

    public String getDescripcion() { return _descripcion; }
    public String getUrl() { return _url; }
    /**
     * The stored url is used as a path: with url "/x" the result is the url_web resource followed
     * by "/es/x".
     */
    public String getUrlCompleta(Context ctx) { return ctx.getResources().getString(R.string.url_web) + "/es" + _url;}
    public String getId() { return _id; }
    public String getTipo() { return _tipo; }

    @SerializedName("desc")
    private String _descripcion = "";

    @SerializedName("url")
    private String _url = "";

    @SerializedName("id")
    private String _id = "";

    @SerializedName("tipo")
    private String _tipo = "";


}
