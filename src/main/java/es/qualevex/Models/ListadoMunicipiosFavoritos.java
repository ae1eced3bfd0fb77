package es.qualevex.Models;

import android.content.Context;

import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.FavoritosHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Caches the favourite municipalities and, once grouped, their names per warning zone id.
 */
public class ListadoMunicipiosFavoritos
{
    private Context _context;

    private List<BeanMunicipio> _listadoMunicipiosFavoritos = null;

    private HashMap<String,Set<String>> _zonasUnicas = null;

    private static final String TAG = "ListadoMunicipiosFavoritos";


    public ListadoMunicipiosFavoritos (Context context){_context = context;}

    public List<BeanMunicipio> getListadoMunicipiosFavoritos()
    {
        return _listadoMunicipiosFavoritos;
    }

    public HashMap<String,Set<String>> getZonasUnicas()
    {
        return _zonasUnicas;
    }

    /**
     * Reloads favourites on every call. The idZona passed in is never null-checked, while each
     * favourite's zone id is dereferenced, so a favourite with a null zone id throws. Returns an
     * empty set when none match.
     */
    public static Set<String> obtenerMunicipiosFavoritosByIdZona(Context context, String idZona)
    {
        // Nombres de los municipios favoritos que pertenecen a la zona de avisos indicada
        List<BeanMunicipio> listadoMunicipiosFavoritos = FavoritosHelper.obtenerMunicipiosFavoritos(context);
        Set<String> municipios = new HashSet<>();

        for (BeanMunicipio beanMunicipio : listadoMunicipiosFavoritos)
        {
            if (beanMunicipio.get_idAvisos().equals(idZona))
            {
                municipios.add(beanMunicipio.get_nombre());
            }
        }

        return municipios;
    }

    /**
     * Loads the favourites into this instance; returns false on a null or empty list, which also
     * leaves obtenerZonasUnicas with nothing to group.
     */
    public boolean obtenerMunicipiosFavoritos()
    {
        _listadoMunicipiosFavoritos = FavoritosHelper.obtenerMunicipiosFavoritos(_context);
        if (_listadoMunicipiosFavoritos == null || _listadoMunicipiosFavoritos.size() == 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Must run after obtenerMunicipiosFavoritos; otherwise _zonasUnicas stays null. Each call
     * rebuilds the map from scratch.
     */
    public void obtenerZonasUnicas()
    {
        if (_listadoMunicipiosFavoritos != null && _listadoMunicipiosFavoritos.size() != 0)
        {
            // Agrupar los nombres de los municipios favoritos por zona de avisos
            _zonasUnicas = new HashMap<>();
            for (BeanMunicipio bean : _listadoMunicipiosFavoritos)
            {
                String idZona = bean.get_idAvisos();

                // Comprobar si esa zona es unica y no se encuentra ya en el mapeo
                Set<String> municipios;
                // A null zone id is a valid HashMap key, so favourites without a zone are grouped
                // together under null.
                if (_zonasUnicas.containsKey(idZona) == false)
                {
                    // Se crea una nueva entrada para esa zona
                    municipios = new HashSet<String>(){{
                        add(bean.get_nombre());
                    }};
                }
                else
                {
                    // Ya existe la zona en el HashMap, por lo tanto se cambian sus valores
                    municipios = _zonasUnicas.get(idZona);
                    if (municipios != null)
                    {
                        municipios.add(bean.get_nombre());
                    }
                }
                // Re-putting the same set for an existing zone is harmless; only new zones
                // actually add entries.
                _zonasUnicas.put(idZona, municipios);
            }
        }
    }
}
