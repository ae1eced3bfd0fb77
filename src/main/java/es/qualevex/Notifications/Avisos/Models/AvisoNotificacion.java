/*
 * Holds one warning ready to become a notification. The two static factories read a positional
 * detail list, either the yellow layout or the orange/red layout shifted by one, and resolve
 * display names from Android resources. Each factory then calls establecerHash, so every instance
 * it returns carries an identity hash. filtroAvisoNotificacion checks the warning against the
 * user's levels, phenomena and advance-time window. establecerFechaLanzado then fixes the moment
 * to fire, in seconds since the epoch, from the start time for a normal warning or from the end
 * time when _avisoFinalizar is set. The Gson keys let instances be written and read as JSON.
 */
package es.qualevex.Notifications.Avisos.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.R;
import es.qualevex.comunes.ParcelableArrayList;
import es.qualevex.comunes.PrediccionServices;

import java.io.Serializable;

public class AvisoNotificacion implements Serializable {

    private static final long serialVersionUID = 1;
    private static final String TAG = "AvisoNotificacion";

    /**
     * Identity computed by establecerHash from zone, level, phenomenon, detail and start time;
     * ListadoZonaAvisos uses it to drop duplicates, so changing any of those fields through a
     * setter needs another establecerHash call to keep it in step.
     */
    @SerializedName("hash")
    private int _hash;

    /**
     * Level id as received; it is compared verbatim, never upper-cased, against the user's enabled
     * levels and against the id_nivel_* resources.
     */
    @SerializedName("nivelRiesgo")
    private String _nivelRiesgo;

    @SerializedName("nivelRiesgoNombre")
    private String _nivelRiesgoNombre;

    /**
     * Upper-cased by the factories so it matches the upper-cased ids in the user's active
     * phenomena.
     */
    @SerializedName("fenomeno")
    private String _fenomeno;

    @SerializedName("fenomenoNombre")
    private String _fenomenoNombre;

    @SerializedName("ambitoGeografico")
    private String _ambitoGeografico;

    @SerializedName("fechaInicio")
    private String _fechaInicio;

    @SerializedName("fechaFin")
    private String _fechaFin;

    /**
     * Start time as a decimal string of seconds since the epoch, or an empty string when the
     * detail list did not carry it; filtroTiempoAntelacion and establecerFechaLanzado parse it
     * with Long.parseLong, which throws NumberFormatException on an empty string.
     */
    @SerializedName("fechaInicioUT")
    private String _fechaInicioUT;

    /**
     * End time in the same seconds format; read only when _avisoFinalizar is true, both for the
     * hash and for the launch time.
     */
    @SerializedName("fechaFinUT")
    private String _fechaFinUT;

    @SerializedName("probabilidad")
    private String _probabilidad;

    @SerializedName("comentario")
    private String _comentario;

    @SerializedName("detalleFenomeno")
    private String _detalleFenomeno;

    /**
     * Only the orange/red factory fills this; yellow warnings leave it null.
     */
    @SerializedName("tipoFenomeno")
    private String _tipoFenomeno;

    @SerializedName("zona")
    private ZonaAvisos _zona;

    /**
     * Always the last element of the detail list, whatever its length.
     */
    @SerializedName("dia")
    private String _dia;

    /**
     * Both factories start it as false; only setNotificado changes it.
     */
    @SerializedName("notificado")
    private boolean _notificado;

    /**
     * Seconds since the epoch at which to fire, set by establecerFechaLanzado; zero until that is
     * called.
     */
    @SerializedName("fechaLanzarNotificacion")
    private long _fechaLanzarNotificacionUT;

    /**
     * Marks the end-of-warning variant of a warning, which changes both the hash text and the
     * launch time.
     */
    @SerializedName("avisoFinalizar")
    private boolean _avisoFinalizar;

    /**
     * The constructor always sets this to false; only setAvisoGeolocalizable changes it.
     */
    @SerializedName("avisoGeolocalizable")
    private boolean _avisoGeolocalizable;


    /**
     * Copies each argument as is; it sets neither the hash nor tipoFenomeno, so the factories set
     * them afterwards.
     */
    public AvisoNotificacion(String nivelRiesgo, String nivelRiesgoNombre, String fenomeno, String fenomenoNombre,
                             String ambitoGeografico, String fechaInicio, String fechaFin, String fechaInicioUT,
                             String fechaFinUT, String probabilidad, String comentario, String detalleFenomeno,
                             ZonaAvisos zona, String dia, boolean notificado, boolean avisoFinalizar) {

        _nivelRiesgo = nivelRiesgo;
        _nivelRiesgoNombre = nivelRiesgoNombre;
        _fenomeno = fenomeno;
        _fenomenoNombre = fenomenoNombre;
        _ambitoGeografico = ambitoGeografico;
        _fechaInicio = fechaInicio;
        _fechaFin = fechaFin;
        _fechaInicioUT = fechaInicioUT;
        _fechaFinUT = fechaFinUT;
        _probabilidad = probabilidad;
        _comentario = comentario;
        _detalleFenomeno = detalleFenomeno;
        _zona = zona;
        _dia = dia;
        _notificado = notificado;
        _avisoFinalizar = avisoFinalizar;
        _avisoGeolocalizable = false;
    }


    /**
     * Obtenemos un AvisoNotificacón a partir de un listado en caso de tener un aviso amarillo
     *
     * @param zona            Not Null | ZonaAvisos
     * @param avisoDetalle    Not Null | ParcelableArrayList (listado avisos detalle -> por avisos amarillos)
     * @param avisoFinalizar  -> indica si hay que montar el aviso para cuando finalice
     *
     * @return AvisoNotificacion
     */
    public static AvisoNotificacion obtenerAvisoNotificacionAmarillo(Context context, ZonaAvisos zona,
                                                                     ParcelableArrayList avisoDetalle, boolean avisoFinalizar) {

        // Yellow layout: 0 level, 1 phenomenon, 2 geographic scope, 3 start, 4 end, 5 probability,
        // 6 comment, 7 detail, optional 8 and 9 UT start and end, and the last element the day; a
        // list shorter than eight elements throws IndexOutOfBoundsException.
        String nivelRiesgo = avisoDetalle.get(0);
        String nivelRiesgoNombre = getNombreNivelRiesgoById(context, nivelRiesgo);
        String fenomeno = avisoDetalle.get(1).toUpperCase();
        // The display name is looked up as a string resource named by the lower-cased code, while
        // the stored code is upper-cased.
        String fenomenoNombre = PrediccionServices.getStringResourceByName(avisoDetalle.get(1).toLowerCase(), context);
        String ambitoGeografico = avisoDetalle.get(2);
        String fechaInicio = avisoDetalle.get(3);
        String fechaFin = avisoDetalle.get(4);
        String probabilidad = avisoDetalle.get(5);
        String comentario = avisoDetalle.get(6);
        String detalleFenomeno = avisoDetalle.get(7);
        String dia = avisoDetalle.get(avisoDetalle.size() - 1);

        String fechaInicioUT = "";
        String fechaFinUT = "";

        // The UT dates are read only when the list is long enough to hold them; otherwise they
        // stay empty strings.
        if (avisoDetalle.size() >= 10) {
            fechaInicioUT = avisoDetalle.get(8);
            fechaFinUT = avisoDetalle.get(9);
        }

        AvisoNotificacion result = new AvisoNotificacion(nivelRiesgo, nivelRiesgoNombre, fenomeno, fenomenoNombre,
                ambitoGeografico, fechaInicio, fechaFin, fechaInicioUT, fechaFinUT, probabilidad, comentario,
                detalleFenomeno, zona, dia, false, avisoFinalizar);

        // Computed last, once the zone and all key fields are in place.
        result.establecerHash();

        return result;
    }

    /**
     * Obtenemos un AvisoNotificacón a partir de un listado en caso de tener un aviso naranja o rojo
     *
     * @param zona            Not Null | ZonaAvisos
     * @param avisoDetalle    Not Null | ParcelableArrayList (listado avisos detalle -> por avisos naranjas o rojos)
     * @param avisoFinalizar  -> indica si hay que montar el aviso para cuando finalice
     *
     * @return AvisoNotificacion
     */
    public static AvisoNotificacion obtenerAvisoNotificacionNaranRojo(Context context, ZonaAvisos zona,
                                                                      ParcelableArrayList avisoDetalle, boolean avisoFinalizar) {

        // Orange/red layout is the yellow one shifted right by one, with the phenomenon type at
        // index 0, so at least nine elements are needed and the UT dates sit at 9 and 10.
        String tipoFenomeno = avisoDetalle.get(0);
        String nivelRiesgo = avisoDetalle.get(1);
        String nivelRiesgoNombre = getNombreNivelRiesgoById(context, nivelRiesgo);
        String fenomeno = avisoDetalle.get(2).toUpperCase();
        String fenomenoNombre = PrediccionServices.getStringResourceByName(avisoDetalle.get(2).toLowerCase(), context);
        String ambitoGeografico = avisoDetalle.get(3);
        String fechaInicio = avisoDetalle.get(4);
        String fechaFin = avisoDetalle.get(5);
        String probabilidad = avisoDetalle.get(6);
        String comentario = avisoDetalle.get(7);
        String detalleFenomeno = avisoDetalle.get(8);
        String dia = avisoDetalle.get(avisoDetalle.size() - 1);

        String fechaInicioUT = "";
        String fechaFinUT = "";
        if (avisoDetalle.size() >= 11) {
            fechaInicioUT = avisoDetalle.get(9);
            fechaFinUT = avisoDetalle.get(10);
        }

        AvisoNotificacion result = new AvisoNotificacion(nivelRiesgo, nivelRiesgoNombre, fenomeno, fenomenoNombre,
                ambitoGeografico, fechaInicio, fechaFin, fechaInicioUT, fechaFinUT, probabilidad, comentario,
                detalleFenomeno, zona, dia, false, avisoFinalizar);

        // Set directly because the constructor has no parameter for it; the hash does not include
        // it.
        result._tipoFenomeno = tipoFenomeno;

        result.establecerHash();

        return result;
    }

    /**
     * Maps a level id to its label by comparing it with three id resources in turn; any other id,
     * including null, falls through to the txt_nivel_4 label.
     */
    private static String getNombreNivelRiesgoById(Context context, String nivelRiesgoId) {

        if (context.getString(R.string.id_nivel_riesgo).equals(nivelRiesgoId))
            return context.getString(R.string.riesgo);

        if (context.getString(R.string.id_nivel_importante).equals(nivelRiesgoId))
            return "Riesgo " + context.getString(R.string.importante);

        if (context.getString(R.string.id_nivel_extremo).equals(nivelRiesgoId))
            return "Riesgo " + context.getString(R.string.extremo);

        return context.getString(R.string.txt_nivel_4);
    }

    /**
     * Indica si el aviso cumple los filtros para mostrar una notificacion
     * * Fenomeno
     * * NivelRiesgo
     * * FechaInicio
     *
     * @param ajustesUsuario         AjustesNotificaciones | not Null
     * @param avisoNotificacion      AvisoNotificacion | not Null
     *
     * @return boolean
     */
    public static boolean filtroAvisoNotificacion(Context context, AjustesNotificaciones ajustesUsuario,
                                                  AvisoNotificacion avisoNotificacion) {

        // The checks run in order and stop at the first failure; the level is matched exactly and
        // the phenomenon in its upper-cased form.
        if (!ajustesUsuario.getNivelesRiesgo().contains(avisoNotificacion.getNivelRiesgo()))
            return false;

        if (!ajustesUsuario.getFenomenosActivosIds().contains(avisoNotificacion.getFenomeno()))
            return false;

        // This check parses fechaInicioUT, so a warning that has no UT dates throws here instead
        // of returning false.
        if (!filtroTiempoAntelacion(context, avisoNotificacion.getFechaInicioUT(), ajustesUsuario.getTiempoAntelacion()))
            return false;

        return true;
    }

    /**
     * Indica si ha se cumple o supera el periodo de tiempo de antelación
     * para el lanzamiento de una notificación
     *
     * @param fechaInicioUT         String
     * @param tiempoAntelacion      Tiempo antelación para lanzar una notificación
     *
     * @return boolean
     */
    public static boolean filtroTiempoAntelacion(Context context, String fechaInicioUT, double tiempoAntelacion) {

        long fecha = Long.parseLong(fechaInicioUT);
        // Window in hours: the user's tiempoAntelacion plus an extra offset parsed as an integer
        // from a resource string; a non-numeric resource throws NumberFormatException.
        double tiempoOffsetMax = tiempoAntelacion + Integer.parseInt(context.getString(R.string.tiempooOffsetFiltroAvisos));

        long seconds = System.currentTimeMillis() / 1000L;

        // Passes when the start is at most the window ahead. For a 3.5-hour total the limit is
        // 12600 s, so a start 10000 s away passes and one 20000 s away fails. A start already in
        // the past always passes, because the difference is negative.
        return (fecha - seconds) <= (long) (tiempoOffsetMax * 60 * 60);
    }

    public int getHash() {
        return this._hash;
    }

    public void establecerHash() {

        // Plain concatenation with no separators, hashed with String.hashCode; requires _zona to
        // be set or it throws NullPointerException.
        String textHash = this._zona.getId() + this._nivelRiesgo + this._fenomeno + this._detalleFenomeno + this._fechaInicioUT;

        // The end variant also appends fechaFinUT, so its hash text differs from the normal
        // warning's whenever fechaFinUT is not empty.
        if (this._avisoFinalizar)
            textHash = textHash + this._fechaFinUT;

        this._hash = textHash.hashCode();
    }

    /**
     * Normal warnings fire tiempoAntelacion hours before the start: a start of 1000000 with 1.5
     * hours gives 1000000 - 5400 = 994600, and the double product is truncated to whole seconds.
     * End variants fire exactly at fechaFinUT.
     */
    public void establecerFechaLanzado(double tiempoAntelacion) {
        if (!this._avisoFinalizar)
            this._fechaLanzarNotificacionUT = Long.parseLong(this._fechaInicioUT) - (long) (tiempoAntelacion * 60 * 60);
        else
            this._fechaLanzarNotificacionUT = Long.parseLong(this._fechaFinUT);
    }

    public void setNivelRiesgo(String nivelRiesgo) {
        _nivelRiesgo = nivelRiesgo;
    }

    public String getNivelRiesgo() {
        return _nivelRiesgo;
    }

    public void setNivelRiesgoNombre(String nivelRiesgoNombre) {
        _nivelRiesgoNombre = nivelRiesgoNombre;
    }

    public String getNivelRiesgoNombre() {
        return _nivelRiesgoNombre;
    }

    public void setFenomeno(String fenomeno) {
        _fenomeno = fenomeno;
    }

    public String getFenomeno() {
        return _fenomeno;
    }

    public void setFenomenoNombre(String fenomenoNombre) {
        _fenomenoNombre = fenomenoNombre;
    }

    public String getFenomenoNombre() {
        return _fenomenoNombre;
    }

    public void setAmbitoGeografico(String ambitoGeografico) {
        _ambitoGeografico = ambitoGeografico;
    }

    public String getAmbitoGeografico() {
        return _ambitoGeografico;
    }

    public void setFechaInicio(String fechaInicio) {
        _fechaInicio = fechaInicio;
    }

    public String getFechaInicio() {
        return _fechaInicio;
    }

    public void setFechaInicioUT(String fechaInicioUT) {
        _fechaInicioUT = fechaInicioUT;
    }

    public String getFechaInicioUT() {
        return _fechaInicioUT;
    }

    public void setFechaFin(String fechaFin) {
        _fechaFin = fechaFin;
    }

    public String getFechaFin() {
        return _fechaFin;
    }

    public void setFechaFinUT(String fechaFinUT) {
        _fechaFinUT = fechaFinUT;
    }

    public String getFechaFinUT() {
        return _fechaFinUT;
    }

    public void setProbabilidad(String probabilidad) {
        _probabilidad = probabilidad;
    }

    public String getProbabilidad() {
        return _probabilidad;
    }

    public void setComentario(String comentario) {
        _comentario = comentario;
    }

    public String getComentario() {
        return _comentario;
    }

    public void setDetalleFenomeno(String detalleFenomeno) {
        _detalleFenomeno = detalleFenomeno;
    }

    public String getDetalleFenomeno() {
        return _detalleFenomeno;
    }

    public void setTipoFenomeno(String tipoFenomeno) {
        _tipoFenomeno = tipoFenomeno;
    }

    public String getTipoFenomeno() {
        return _tipoFenomeno;
    }

    public void setZona(ZonaAvisos zona) {
        _zona = zona;
    }

    public ZonaAvisos getZona() {
        return _zona;
    }

    public void setDia(String dia) {
        _dia = dia;
    }

    public String getDia() {
        return _dia;
    }

    public void setNotificado(boolean notificado) {
        this._notificado = notificado;
    }

    public boolean getNotificado() {
        return this._notificado;
    }

    public long getFechaLanzarNotificacion() {
        return this._fechaLanzarNotificacionUT;
    }

    public void setFechaLanzarNotificacion(long fechaLanzarNotificacion) {
        this._fechaLanzarNotificacionUT = fechaLanzarNotificacion;
    }

    public boolean getAvisoFinalizar() {
        return this._avisoFinalizar;
    }

    public void setAvisoGeolocalizable(boolean avisoGeolocalizable) {
        this._avisoGeolocalizable = avisoGeolocalizable;
    }

    public boolean getAvisoGeolocalizable() {
        return this._avisoGeolocalizable;
    }
}
