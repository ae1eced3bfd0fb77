/*
 * Gson maps the JSON keys "nota" and "aviso" onto two alerts; either getter returns null when its
 * key is absent.
 */
package es.qualevex.Models;

import com.google.gson.annotations.SerializedName;

public class AlertasEspeciales
{
    public MeteoAlerta getNota()
    {
        return _nota;
    }

    public MeteoAlerta getAviso()
    {
        return _aviso;
    }

    @SerializedName("nota")
    private MeteoAlerta _nota = null;

    @SerializedName("aviso")
    private MeteoAlerta _aviso = null;

}
