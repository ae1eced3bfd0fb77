/*
 * Describes one warning zone. Id, name, province, community and municipalities are written under
 * Gson keys and by Java serialization. The transient fields hold only the data of the current
 * fetch: warnings per day, the unique codes, phenomena and levels that ListadoZonaAvisos fills,
 * and the detail fetched later. Both serializers skip transient fields, so a restored zone has
 * them null until the next fetch fills them again.
 */
package es.qualevex.Notifications.Avisos.Models;

import com.google.gson.annotations.SerializedName;

import es.qualevex.beans.BeanAvisosApp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZonaAvisos implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String _id;

    @SerializedName("nombre")
    private String _nombre;

    @SerializedName("provincia")
    private String _provincia;

    @SerializedName("comunidad")
    private String _comunidad;

    @SerializedName("municipios")
    private Set<String> _municipios;

    @SerializedName("municipiosGeolocalizados")
    private Set<String> _municipiosGeolocalizados;

    /**
     * Day key, made of two row fields joined by "-", mapped to that day's phenomenon-level codes
     * with repeats kept.
     */
    private transient HashMap<String, List<String>> _diasAvisos;

    /**
     * Codes across all days without repeats; the phenomenon and level filter reads these.
     */
    private transient Set<String> _avisosUnicos;

    private transient Set<String> _fenomenosUnicos;

    private transient Set<String> _nivelesRiesgoUnicos;

    /**
     * Null until obtenerDetallesAvisosZona fetches it; that null check is what stops a detail
     * already fetched from being requested again.
     */
    private transient BeanAvisosApp _avisosDetalle;


    /**
     * Only the geolocated set and the detail are initialised; _municipios and the other transient
     * collections start null.
     */
    public ZonaAvisos() {
        _municipiosGeolocalizados = new HashSet<>();
        _avisosDetalle = null;
    }

    public Set<String> getMunicipios() {
        return _municipios;
    }

    public void setMunicipios(Set<String> municipios) {
        this._municipios = municipios;
    }

    public Set<String> getMunicipiosGeolocalizados() {
        return _municipiosGeolocalizados;
    }

    public void setMunicipiosGeolocalizados(Set<String> municipiosGeolocalizados) {
        this._municipiosGeolocalizados = municipiosGeolocalizados;
    }

    public BeanAvisosApp getAvisosDetalle() {
        return this._avisosDetalle;
    }

    public void setAvisosDetalle(BeanAvisosApp avisosDetalle) {
        this._avisosDetalle = avisosDetalle;
    }

    public Set<String> getFenomenosUnicos() {
        return this._fenomenosUnicos;
    }

    public void setFenomenosUnicos(Set<String> fenomenosUnicos) {
        this._fenomenosUnicos = fenomenosUnicos;
    }

    public Set<String> getNivelesRiesgoUnicos() {
        return this._nivelesRiesgoUnicos;
    }

    public void setNivelesRiesgoUnicos(Set<String> nivelesRiesgoUnicos) {
        this._nivelesRiesgoUnicos = nivelesRiesgoUnicos;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getNombre() {
        return _nombre;
    }

    public void setNombre(String nombre) {
        _nombre = nombre;
    }

    public String getProvincia() {
        return _provincia;
    }

    public void setProvincia(String provincia) {
        _provincia = provincia;
    }

    public String getComunidad() {
        return _comunidad;
    }

    public void setComunidad(String comunidad) {
        _comunidad = comunidad;
    }

    public HashMap<String, List<String>> getDiaAvisos() {
        return _diasAvisos;
    }

    public void setDiasAvisos(HashMap<String, List<String>> diasAvisos) {
        this._diasAvisos = diasAvisos;
    }

    public Set<String> getAvisosUnicos() {
        return this._avisosUnicos;
    }

    public void setAvisosUnicos(Set<String> avisosUnicos) {
        this._avisosUnicos = avisosUnicos;
    }


    /**
     * Joins the municipalities with ", " and drops the trailing separator: {A, B} gives "A, B" in
     * set iteration order. A null or empty set returns "" before the substring call, which would
     * otherwise get a negative end index.
     */
    public String getMunicipiosString() {

        if (getMunicipios() == null || getMunicipios().isEmpty())
            return "";

        StringBuilder result = new StringBuilder();

        for (String municipio : getMunicipios()) {
            result.append(municipio).append(", ");
        }

        return result.substring(0, result.length() - 2);
    }
}
