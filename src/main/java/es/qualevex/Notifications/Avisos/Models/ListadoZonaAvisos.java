/*
 * Turns the warnings web service into notifications in steps run in order on one instance.
 * obtenerZonasAvisosActuales fetches today's and tomorrow's warnings grouped by zone.
 * filtrarZonasAvisosByFenomenoNivelTiempoAntelacion keeps zones with an enabled phenomenon and
 * level. filtrarZonasAvisosByZona copies the user's zones into the geolocated or favourite list.
 * obtenerDetallesAvisosZona fetches those zones' detail. filtrarAvisosDetalleZona builds the
 * deduplicated AvisoNotificacion list. _listadoZonaAvisos is shared by the first three steps, and
 * the geo and fav lists by the last three. Each step catches exceptions, logs them and returns
 * false or null.
 */
package es.qualevex.Notifications.Avisos.Models;

import android.content.Context;
import android.util.Log;

import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.beans.BeanAvisosApp;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.ParcelableArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListadoZonaAvisos {

    private static final String TAG = "ListadoZonaAvisos";
    private Context _context;
    private AjustesNotificaciones _ajustesUsuario;
    /**
     * Null until obtenerZonasAvisosActuales succeeds; the later filters iterate it, so calling
     * them first throws NullPointerException, which they catch and turn into false.
     */
    private List<ZonaAvisos> _listadoZonaAvisos = null;
    /**
     * Filled only by filtrarZonasAvisosByZona and never cleared, so these two lists accumulate
     * across calls.
     */
    private List<ZonaAvisos> _listadoZonaAvisosFiltradosGeo = null;
    private List<ZonaAvisos> _listadoZonaAvisosFiltradosFav = null;

    public ListadoZonaAvisos(Context context, AjustesNotificaciones ajustesUsuario) {
        this._context = context;
        this._ajustesUsuario = ajustesUsuario;
        this._listadoZonaAvisosFiltradosFav = new ArrayList<>();
        this._listadoZonaAvisosFiltradosGeo = new ArrayList<>();
    }


    public List<ZonaAvisos> getListadoZonaAvisos() {
        return _listadoZonaAvisos;
    }

    public List<ZonaAvisos> getListadoZonaAvisosFiltradosFav() {
        return this._listadoZonaAvisosFiltradosFav;
    }

    public List<ZonaAvisos> getListadoZonaAvisosFiltradosGeo() {
        return this._listadoZonaAvisosFiltradosGeo;
    }


    /**
     * Obtiene un listado con las zonas que tienen aviso para el día actual y para el mañana
     * los avisos obtenidos no estarán filtrados por los ajustes de usuario :
     *     - Niveles de riesgo aviso
     *     - Fenomenos activos
     *     - Zonas Id
     *
     */
    public boolean obtenerZonasAvisosActuales() {

        try {

            // Same call that later takes a zone id, here with the fixed "avisos" key; a null
            // response aborts with false.
            BeanAvisosApp zonasAvisosHoy = LlamarWebservice.getDataAvisosByZona(_context, "avisos", false);

            if (zonasAvisosHoy == null) return false;

            List<ParcelableArrayList> listadoAvisosActuales = new ArrayList<>();
            List<ParcelableArrayList> avisosHoy = zonasAvisosHoy.getArrAvisosHoy();
            List<ParcelableArrayList> avisosMnana = zonasAvisosHoy.getArrAvisosMna();

            // Comprobamos los avisos de HOY
            if (avisosHoy != null) {
                // A day whose only row has "ND" or "NA" in the zone id column is treated as having
                // no warnings and is skipped.
                if (!(avisosHoy.size() == 1 && ("ND".equals(avisosHoy.get(0).get(2)) || "NA".equals(avisosHoy.get(0).get(2))))) {
                    listadoAvisosActuales.addAll(avisosHoy);
                }
            }

            // Comprobamos los avisos de MAÑANA
            if (avisosMnana != null) {
                if (!(avisosMnana.size() == 1 && ("ND".equals(avisosMnana.get(0).get(2)) || "NA".equals(avisosMnana.get(0).get(2))))) {
                    listadoAvisosActuales.addAll(avisosMnana);
                }
            }

            // When nothing was collected the method returns false and leaves _listadoZonaAvisos as
            // it was, null on the first run.
            if (listadoAvisosActuales.size() > 0) {

                _listadoZonaAvisos = new ArrayList<>();
                Map<String, ZonaAvisos> map = new HashMap<>();

                // recorre los resultados ya que pueden repetirse zona y fenomeno nos quedamos con 1
                for (ParcelableArrayList item : listadoAvisosActuales) {

                    // Row layout: 0 and 1 form the day key joined by "-", 2 zone id, 3 name, 4
                    // province, 5 community, 6 the warning codes separated by ";", each written as
                    // phenomenon-level.
                    String zonaId = item.get(2);
                    String zonaNombre = item.get(3);
                    String dia = item.get(0) + "-" + item.get(1);
                    String zonaProvincia = item.get(4);
                    String zonaComunidad = item.get(5);
                    String codigosAvisos = item.get(6);
                    List<String> listAvisos = new ArrayList<>();
                    Set<String> fenomenos = new HashSet<>();
                    Set<String> niveles = new HashSet<>();

                    // Codes "A-1;B-2;A-1" give listAvisos [A-1, B-2, A-1], phenomena {A, B} and
                    // levels {1, 2}; a null or empty code string leaves all three empty.
                    if (codigosAvisos != null && !codigosAvisos.equals("")) {
                        for (String aviso : codigosAvisos.split(";")) {

                            listAvisos.add(aviso);
                            // Each pair must contain '-'; otherwise partes[1] throws and the whole
                            // fetch returns false.
                            String[] partes = aviso.split("-");
                            fenomenos.add(partes[0].toUpperCase());
                            niveles.add(partes[1].toUpperCase());
                        }
                    }

                    // Deduplicated codes; these, not listAvisos, drive the phenomenon and level
                    // filter.
                    Set<String> unicos = new HashSet<>(listAvisos);

                    // The first row for a zone fixes its name, province and community; later rows
                    // with the same id, such as tomorrow's, only add their day entry and merge
                    // into the unique sets, and a repeated day key replaces the earlier list.
                    if (!map.containsKey(zonaId)) {

                        ZonaAvisos nuevaZona = new ZonaAvisos();
                        nuevaZona.setId(zonaId);
                        nuevaZona.setNombre(zonaNombre);
                        nuevaZona.setProvincia(zonaProvincia);
                        nuevaZona.setComunidad(zonaComunidad);
                        HashMap<String, List<String>> diasA = new HashMap<>();
                        diasA.put(dia, listAvisos);
                        nuevaZona.setDiasAvisos(diasA);
                        nuevaZona.setAvisosUnicos(unicos);
                        nuevaZona.setFenomenosUnicos(fenomenos);
                        nuevaZona.setNivelesRiesgoUnicos(niveles);
                        map.put(nuevaZona.getId(), nuevaZona);

                    } else {
                        ZonaAvisos existente = map.get(zonaId);
                        existente.getDiaAvisos().put(dia, listAvisos);
                        existente.getAvisosUnicos().addAll(unicos);
                        existente.getFenomenosUnicos().addAll(fenomenos);
                        existente.getNivelesRiesgoUnicos().addAll(niveles);
                    }
                }

                // Order follows HashMap iteration, not the order the service returned.
                _listadoZonaAvisos.addAll(map.values());

                return true;
            }

            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Error al obtener las zonas");
        }

        return false;

    }


    /**
     * Filtra las zonas actuales en _listadoZonaAvisos por Fenomeno y NivelRiesgo
     * en base a los datos de ajustesUsuario
     *
     */
    public boolean filtrarZonasAvisosByFenomenoNivelTiempoAntelacion() {

        List<ZonaAvisos> listadoZonaAvisosFiltrados = new ArrayList<>();
        try {

            // Label lets the inner loops jump to the next zone as soon as one code matches, so
            // each zone is added at most once.
            next:
            for (ZonaAvisos zonaAviso : _listadoZonaAvisos) {

                for (String aviso : zonaAviso.getAvisosUnicos()) {

                    // The level is not upper-cased and must parse as an integer; a non-numeric
                    // level throws, the method returns false, and _listadoZonaAvisos keeps its
                    // unfiltered value because it is replaced only after the loop.
                    String[] partes = aviso.split("-");
                    String fenomeno = partes[0].toUpperCase();
                    String level = partes[1];

                    List<String> avisosNivelRiesgo = new ArrayList<>();
                    int nAlerta = Integer.parseInt(level);

                    // Expands a code's level to itself and every level above it up to 3: level 1
                    // gives [1, 2, 3], level 3 gives [3], and anything above 3 gives an empty
                    // list, so that code never matches. A zone thus passes if the user enabled its
                    // warning's level or any higher one.
                    while (nAlerta <= 3) {
                        avisosNivelRiesgo.add(String.valueOf(nAlerta));
                        nAlerta++;
                    }

                    // Phenomenon compared in upper case against the user's active phenomenon ids.
                    if (_ajustesUsuario.getFenomenosActivosIds().contains(fenomeno)) {

                        for (String riesgoNivel : avisosNivelRiesgo) {

                            if (_ajustesUsuario.getNivelesRiesgo().contains(riesgoNivel)) {
                                listadoZonaAvisosFiltrados.add(zonaAviso);
                                continue next;
                            }
                        }
                    }
                }
            }

            _listadoZonaAvisos = listadoZonaAvisosFiltrados;

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al filtrar las zonas de avisos");
        }

        return false;
    }

    /**
     * Filtra las zonas actuales en _listadoZonaAvisos por ids de zonas de avisos
     * en base a los datos de ajustesUsuario
     *
     * @param activasZonasId       Set<String>| Not null
     * @param geolocalizado        boolean
     */
    public boolean filtrarZonasAvisosByZona(Set<String> activasZonasId, boolean geolocalizado) {

        try {

            // Appends to the geo or favourite list without clearing it, so a second call with
            // overlapping ids adds the same zone again.
            for (ZonaAvisos zonaAviso : _listadoZonaAvisos) {

                if (activasZonasId.contains(zonaAviso.getId())) {
                    if (geolocalizado)
                        _listadoZonaAvisosFiltradosGeo.add(zonaAviso);
                    else
                        _listadoZonaAvisosFiltradosFav.add(zonaAviso);
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al filtrar las zonas de avisos por id zona ajustes usuario");
        }

        return false;
    }


    /**
     * Obtiene los detalles de las zonas de avisos ya filtradas
     * @param geolocalizado  boolean
     */
    public boolean obtenerDetallesAvisosZona(boolean geolocalizado) {

        try {

            // Works only on the list the flag selects; the other list is untouched.
            List<ZonaAvisos> listadoAFiltrar = geolocalizado ? _listadoZonaAvisosFiltradosGeo : _listadoZonaAvisosFiltradosFav;

            for (ZonaAvisos zonaAviso : listadoAFiltrar) {

                // Detail already fetched stays on the zone, so a retry after a failure calls the
                // service only for the zones still missing it.
                if (zonaAviso.getAvisosDetalle() == null) {

                    BeanAvisosApp zonaAvisoDetalle = LlamarWebservice.getDataAvisosByZona(_context, zonaAviso.getId(), false);

                    // The first null response stops the loop with false; zones processed before it
                    // keep their detail.
                    if (zonaAvisoDetalle == null) return false;

                    zonaAviso.setAvisosDetalle(zonaAvisoDetalle);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al obtener los detalles de avisos de las zonas");
        }

        return false;

    }


    /**
     * Filtra las zonas de aviso en base al detalle de avisos para ir montando el listado de avisos notificación
     *
     * @param geolocalizados boolean
     *
     * @return ListadoAvisoNotificacion | null
     */
    public ListadoAvisoNotificacion filtrarAvisosDetalleZona(boolean geolocalizados) {

        List<AvisoNotificacion> listaAvisosNotificacion = new ArrayList<>();
        List<Integer> hashsIntroducidos = new ArrayList<>();

        try {

            List<ZonaAvisos> listaZonas = geolocalizados ? _listadoZonaAvisosFiltradosGeo : _listadoZonaAvisosFiltradosFav;

            for (ZonaAvisos zonaAviso : listaZonas) {

                BeanAvisosApp zonaAvisoDetalle = zonaAviso.getAvisosDetalle();

                // Zones whose detail was never fetched are skipped instead of failing the whole
                // build.
                if (zonaAvisoDetalle == null) continue;

                // The two flag combinations give the rows read by the yellow and by the orange/red
                // factories respectively, each with its own column layout.
                List<ParcelableArrayList> listAmarillo = zonaAvisoDetalle.obtenerAvisos(true, false, false);
                List<ParcelableArrayList> listNaranjaRojo = zonaAvisoDetalle.obtenerAvisos(false, true, false);

                if (listAmarillo.isEmpty() && listNaranjaRojo.isEmpty()) continue;

                // Si existen avisos amarillos
                if (!listAmarillo.isEmpty()) {

                    for (ParcelableArrayList avisoDetalle : listAmarillo) {

                        // AVISO NORMAL
                        AvisoNotificacion avisoNotificacion = AvisoNotificacion.obtenerAvisoNotificacionAmarillo(this._context, zonaAviso, avisoDetalle, false);

                        // The end-of-warning variant is built only when the normal warning passes
                        // the filters and the user asked for end notifications; it is added
                        // without being filtered again.
                        if (AvisoNotificacion.filtroAvisoNotificacion(this._context, this._ajustesUsuario, avisoNotificacion)) {

                            this.accionesAvisoPassFiltros(avisoNotificacion, listaAvisosNotificacion, hashsIntroducidos);

                            if (_ajustesUsuario.getNotificarTerminarAviso()) {

                                // FIN DE AVISO
                                avisoNotificacion = AvisoNotificacion.obtenerAvisoNotificacionAmarillo(this._context, zonaAviso, avisoDetalle, true);
                                this.accionesAvisoPassFiltros(avisoNotificacion, listaAvisosNotificacion, hashsIntroducidos);
                            }
                        }
                    }
                }

                // Si existen avisos naranjas o rojos
                if (!listNaranjaRojo.isEmpty()) {

                    for (ParcelableArrayList avisoDetalle : listNaranjaRojo) {

                        // AVISO NORMAL
                        AvisoNotificacion avisoNotificacion = AvisoNotificacion.obtenerAvisoNotificacionNaranRojo(this._context, zonaAviso, avisoDetalle, false);

                        if (AvisoNotificacion.filtroAvisoNotificacion(this._context, this._ajustesUsuario, avisoNotificacion)) {

                            this.accionesAvisoPassFiltros(avisoNotificacion, listaAvisosNotificacion, hashsIntroducidos);

                            if (_ajustesUsuario.getNotificarTerminarAviso()) {

                                // FIN DE AVISO
                                avisoNotificacion = AvisoNotificacion.obtenerAvisoNotificacionNaranRojo(this._context, zonaAviso, avisoDetalle, true);
                                this.accionesAvisoPassFiltros(avisoNotificacion, listaAvisosNotificacion, hashsIntroducidos);
                            }
                        }
                    }
                }
            }

            // Any exception above, for instance a warning without UT dates reaching
            // filtroTiempoAntelacion, discards the whole partial list and yields null.
            return new ListadoAvisoNotificacion(listaAvisosNotificacion, hashsIntroducidos);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error al filtrar los avisos de las zonas");
        }

        return null;
    }


    /**
     * Keeps the first warning for each hash, so duplicates from repeated rows or zones are dropped
     * before their launch time is computed; the notification and its hash are added together,
     * which keeps the two lists aligned.
     */
    private void accionesAvisoPassFiltros(AvisoNotificacion avisoNotificacion, List<AvisoNotificacion> listaAvisosNotificacion, List<Integer> hashsIntroducidos) {

        if (!hashsIntroducidos.contains(avisoNotificacion.getHash())) {

            avisoNotificacion.establecerFechaLanzado(_ajustesUsuario.getTiempoAntelacion());
            listaAvisosNotificacion.add(avisoNotificacion);
            hashsIntroducidos.add(avisoNotificacion.getHash());
        }
    }
}
