package es.qualevex.Notifications.Avisos;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import es.qualevex.Models.ListadoMunicipiosFavoritos;
import es.qualevex.Notifications.Ajustes.AjustesNotificaciones;
import es.qualevex.Notifications.Avisos.Models.AvisoNotificacion;
import es.qualevex.Notifications.Avisos.Models.ListadoAvisoNotificacion;
import es.qualevex.Notifications.Avisos.Models.ListadoZonaAvisos;
import es.qualevex.Notifications.Avisos.Models.ZonaAvisos;
import es.qualevex.beans.BeanMunicipio;
import es.qualevex.comunes.GeolocalizationHelper;
import es.qualevex.comunes.LlamarWebservice;
import es.qualevex.comunes.PermissionHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orchestrates the aviso notification cycle: clean stale records, fetch and filter zone avisos,
 * then create notifications or alarms for favourite and geolocated municipios.
 */
public class ControladorAvisosNotificaciones extends NotificationsLocation {

    private final static String TAG = "ControladorANotificacio";
    private Context _context = null;

    public ControladorAvisosNotificaciones(Context context) {
        _context = context;
    }

    /**
     * Returns true only when the favourites branch produced at least one notification record. Any
     * exception is logged and yields false.
     */
    public boolean arrancarProcesoAvisosNotificaciones(){

        try {
            if (LlamarWebservice.checkInternet(_context)) {

                AjustesNotificaciones ajustesUsuario = AjustesNotificaciones.obtenerConfiguracionNotificacionesUsuarioSiActivadas(_context);

                if (ajustesUsuario != null) {

                    // Cleanup errors are swallowed so a failed purge does not stop the fetch of
                    // new avisos.
                    try {
                        // SOLICITUD DEL PROCESO DE BORRADO ANTES DE NADA
                        procesoBorradoInicio(ajustesUsuario);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    ListadoZonaAvisos listadoZonaAvisos = new ListadoZonaAvisos(_context, ajustesUsuario);

                    if (listadoZonaAvisos.obtenerZonasAvisosActuales()) {

                        if (!listadoZonaAvisos.getListadoZonaAvisos().isEmpty()) {

                            // Filtrado de los avisos por Fenomenos, Niveles y Tiempo de antelacion (Dias/Horas)
                            if (listadoZonaAvisos.filtrarZonasAvisosByFenomenoNivelTiempoAntelacion()) {

                                if (!listadoZonaAvisos.getListadoZonaAvisos().isEmpty()) {

                                    // The geolocation flow runs asynchronously through
                                    // onLocationChanged and does not affect this method's return
                                    // value.
                                    if (GeolocalizationHelper.comprobarGeolocalizacionPreferenciasUsuario(_context) &&
                                            PermissionHelper.isLocalizationBackgroundPermissionGranted(_context, true)) {

                                        // Una vez verificadas las condiciones para recibir las notificaciones por geolocalizacion se procede a su configuracion
                                        startLocationUpdates(_context, listadoZonaAvisos, true);
                                    }

                                    ListadoMunicipiosFavoritos listadoMunicipiosFavoritos = new ListadoMunicipiosFavoritos(_context);
                                    // Obtenemos los municipios favoritos
                                    if (listadoMunicipiosFavoritos.obtenerMunicipiosFavoritos()) {

                                        // obtenemos las zonas correspondientes a los municipios favoritos
                                        listadoMunicipiosFavoritos.obtenerZonasUnicas();

                                        if (fase2ProcesoAvisosNotificaciones(listadoZonaAvisos, listadoMunicipiosFavoritos.getZonasUnicas().keySet(), "")) {
                                            return true;
                                        }
                                        else {
                                            return false;
                                        }
                                    }
                                    else {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error en proceso aviso notificaciones");
        }

        return false;
    }

    /**
     * An empty municipioGeolocalizado means favourites mode; a non-empty one means single-zone
     * geolocation mode, using the Geo filtered lists instead of the Fav ones.
     */
    private boolean fase2ProcesoAvisosNotificaciones(ListadoZonaAvisos listadoZonaAvisos, Set<String> zonasUnicas, String municipioGeolocalizado) {

        // SI NO HAY ZONAS, LA EJECUCION NO PUEDE CONTINUAR
        if ((zonasUnicas != null) && (!zonasUnicas.isEmpty())) {

            boolean unaSolaZona = !municipioGeolocalizado.isEmpty();

            // Filtrado de Zonas de Avisos obtenidas del WS
            if (listadoZonaAvisos.filtrarZonasAvisosByZona(zonasUnicas, unaSolaZona)) {

                // Continues only when the list for the active mode is non-empty.
                if ( !(unaSolaZona && listadoZonaAvisos.getListadoZonaAvisosFiltradosGeo().isEmpty())
                        && !(!unaSolaZona && listadoZonaAvisos.getListadoZonaAvisosFiltradosFav().isEmpty()) ) {
                    // Se consulta el detalle de cada una de las zonas retornadas
                    if (listadoZonaAvisos.obtenerDetallesAvisosZona(unaSolaZona)) {

                        // Se filtra el resultado
                        ListadoAvisoNotificacion listadoAvisoNotificacion = listadoZonaAvisos.filtrarAvisosDetalleZona(unaSolaZona);

                        if ((listadoAvisoNotificacion != null) && (!listadoAvisoNotificacion.getListadoAvisoNotificacion().isEmpty())) {

                            for (AvisoNotificacion avisoNotificacion : listadoAvisoNotificacion.getListadoAvisoNotificacion()) {
                                procesoPreCrearNotificacion(avisoNotificacion, municipioGeolocalizado);
                            }

                            String zonaAEnviar = "";
                            if (unaSolaZona) {
                                // In single-zone mode the set holds exactly the one geolocated
                                // zone id.
                                zonaAEnviar = zonasUnicas.iterator().next();
                            }

                            // Una vez finalizado el proceso con los avisos y notificaciones validos, se lanza
                            // el proceso de borrado sobre las que quedaron descartadas por una u otra razon.
                            arrancarProcesoBorradoNotificaciones(listadoAvisoNotificacion.getHashIntroducidos(), zonaAEnviar);

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Stores or updates the record for one aviso, then either notifies now or schedules an alarm.
     * Already notified and ended avisos are skipped.
     */
    private void procesoPreCrearNotificacion(AvisoNotificacion avisoNotificacion, String municipioGeo) {

        PCAN pcan = new PCAN(_context);
        boolean registroPrevio = false;
        boolean guardadoRegistro = false;
        boolean actualizadoRegistro = false;

        // si el aviso esta dentro del periodo valido
        if (!comprobarSiFinalizada(avisoNotificacion)) {

            AvisoNotificacion registroAN = pcan.obtenerRegistroByHash(avisoNotificacion.getHash());
            if (registroAN == null) {
                // puede que no exista el registro porque se haya creado una nueva alarma y
                // se borro por el proceso de borrado de inicio, en ese caso se vuelve a guardar con
                // los datos actualizados

                if (!municipioGeo.isEmpty()) {
                    Set<String> listaMunicipiosGeo = new HashSet<>();
                    listaMunicipiosGeo.add(municipioGeo);

                    avisoNotificacion.getZona().setMunicipiosGeolocalizados(listaMunicipiosGeo);
                    avisoNotificacion.setAvisoGeolocalizable(true);
                }

                //guardado del registro
                if (pcan.guardarNuevoRegistro(avisoNotificacion)) {
                    // From here on the in-memory aviso stands for the stored record.
                    registroAN = avisoNotificacion;
                }
                else {
                    return;
                }
            }
            else {
                registroPrevio = true;

                // An aviso already notified is never notified or rescheduled again.
                if (registroAN.getNotificado()) {
                    return;
                }

                if (!municipioGeo.isEmpty()) {

                    if (registroAN.getZona().getMunicipiosGeolocalizados() == null) {
                        registroAN.getZona().setMunicipiosGeolocalizados(new HashSet<>());
                    }
                    registroAN.getZona().getMunicipiosGeolocalizados().add(municipioGeo);

                    guardadoRegistro = true;
                }

                // actualizadoRegistro marks a changed launch time so gestionAlarma reschedules an
                // existing alarm.
                if (registroAN.getFechaLanzarNotificacion() != avisoNotificacion.getFechaLanzarNotificacion()) {
                    // actualizamos el registro existente con la nueva fecha
                    registroAN.setFechaLanzarNotificacion(avisoNotificacion.getFechaLanzarNotificacion());
                    guardadoRegistro = true;

                    actualizadoRegistro = true;
                }

                // actualizado de registro
                if (guardadoRegistro) {
                    if (!pcan.actualizarRegistro(registroAN)) {
                        return;
                    }
                }
            }

            // tiempo presente del sistema en segundos
            long ahora = System.currentTimeMillis() / 1000;

            // si ya es hora de enviar la notificacion, se procede a notificar
            if (!registroAN.getAvisoFinalizar() &&
                    (ahora >= registroAN.getFechaLanzarNotificacion())) {

                // A pending alarm for this hash would fire a duplicate later, so it is cancelled
                // before notifying now.
                if (registroPrevio) {
                    // se borra posible alarma creada previamente
                    if (AvisoNotificationAlarm.existAlarmByPIntentCode(_context, registroAN.getHash())) {
                        AvisoNotificationAlarm.cancelarAlarmaByPIntentCode(_context, registroAN.getHash());
                    }
                }

                procesoCrearNotificacion(_context, registroAN.getHash());
            }
            else {
                gestionAlarma(registroAN, actualizadoRegistro);
            }
        }

    }

    /**
     * Creates the alarm when none exists; an existing one is replaced only if the launch time
     * changed, otherwise it is left as is.
     */
    private void gestionAlarma(AvisoNotificacion registroAN, boolean actualizadoRegistro) {
        // creamos la alarma en el sistema con la fecha correspondiente
        AvisoNotificationAlarm avisoNotificationAlarm = new AvisoNotificationAlarm(_context, registroAN);

        if (AvisoNotificationAlarm.existAlarmByPIntentCode(_context, registroAN.getHash())) {
            if (actualizadoRegistro) {
                // se borra posible alarma creada previamente y se crea de nuevo
                AvisoNotificationAlarm.cancelarAlarmaByPIntentCode(_context, registroAN.getHash());
                avisoNotificationAlarm.crearNuevaAlarmaNotificacion();
            }
        }
        else {
            avisoNotificationAlarm.crearNuevaAlarmaNotificacion();
        }
    }

    /**
     * Shared by the receiver and the immediate path. Reloads the record by hash so it works from
     * the stored state, and marks it notified only after a successful send.
     */
    public static void procesoCrearNotificacion(Context context, int hash) {

        PCAN pcan = new PCAN(context);

        AvisoNotificacion avisoNotificacion = pcan.obtenerRegistroByHash(hash);

        if (avisoNotificacion != null) {

            if (!avisoNotificacion.getNotificado()) {

                // End-of-aviso records are sent even once the end time has passed; regular ones
                // only before it.
                if ((avisoNotificacion.getAvisoFinalizar()) ||
                        (!comprobarSiFinalizada(avisoNotificacion))) {

                    if (!avisoNotificacion.getAvisoFinalizar() || AjustesNotificaciones.avisarFinalizarActivado(context)) {

                        GeneradorAvisoNotification generadorNotificacionAviso;

                        ZonaAvisos zonaAvisos = avisoNotificacion.getZona();
                        // montar municipios
                        crearListadoMunicipiosUnico(context, zonaAvisos);

                        // With no favourite or geolocated municipio left in the zone, nothing can
                        // be shown, so the record is removed.
                        if ((zonaAvisos.getMunicipios() != null) &&
                            (!zonaAvisos.getMunicipios().isEmpty())) {

                            generadorNotificacionAviso = new GeneradorAvisoNotification(context, avisoNotificacion);

                            if (generadorNotificacionAviso.enviarNotificacion()) {

                                // se actualiza el registro indicando que esta notificada
                                avisoNotificacion.setNotificado(true);
                                pcan.actualizarRegistro(avisoNotificacion);
                            }

                        } else {
                            // Se borra el registro porque no hay municipios en la zona del aviso
                            pcan.borrarRegistro(avisoNotificacion, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges current favourites of the zone with the stored geolocated municipios into the set
     * shown in the notification.
     */
    private static void crearListadoMunicipiosUnico(Context context, ZonaAvisos zonaAvisos) {

        // se obtiene la lista de municipios favoritos pertenecientes a la zona
        Set<String> listaMunicipiosZonaAvisosUnico = ListadoMunicipiosFavoritos.obtenerMunicipiosFavoritosByIdZona(context, zonaAvisos.getId());

        if (zonaAvisos.getMunicipiosGeolocalizados() != null && !zonaAvisos.getMunicipiosGeolocalizados().isEmpty()) {
            listaMunicipiosZonaAvisosUnico.addAll(zonaAvisos.getMunicipiosGeolocalizados());
        }
        // se guarda en la nueva lista creada para las notificaciones
        zonaAvisos.setMunicipios(listaMunicipiosZonaAvisosUnico);
    }

    /**
     * Deletes expired records and unnotified records not produced in this run. Geolocated records
     * survive a favourites run, and records of other zones survive a geolocation run unless they
     * are geolocatable with no favourites in their zone.
     */
    private void arrancarProcesoBorradoNotificaciones(List<Integer> hashIntroducidos, String zonaGeolocalizada) {

        try {

            boolean ejecutarUnaSolaZona = !zonaGeolocalizada.isEmpty();

            // se borran los registros no notificados que no esten en la lista de hashIntroducidos
            PCAN pcan = new PCAN(_context);
            List<AvisoNotificacion> listaRegistros = pcan.obtenerRegistros();
            if ((listaRegistros != null) && (!listaRegistros.isEmpty())) {

                for (AvisoNotificacion avisoNotificacion : listaRegistros) {

                    // si ya ha finalizado el aviso asociado al registro, se borra dicho registro
                    if (comprobarSiFinalizada(avisoNotificacion)) {
                        pcan.borrarRegistro(avisoNotificacion, true);

                    } else if (!avisoNotificacion.getNotificado()) {
                        // si se ejecuta para una unica zona
                        if (ejecutarUnaSolaZona) {
                            // si el registro no pertenece a la zona pasada por parametro
                            if (!avisoNotificacion.getZona().getId().equals(zonaGeolocalizada)) {

                                // si el registro no es geolocalizable o su zona tiene municipios favoritos del usuario
                                if ((!avisoNotificacion.getAvisoGeolocalizable()) ||
                                    (!ListadoMunicipiosFavoritos.obtenerMunicipiosFavoritosByIdZona(_context, avisoNotificacion.getZona().getId()).isEmpty())) {

                                    continue; // no borrar
                                }
                            }
                        }
                        else {
                            // No se ejecuta para una unica zona
                            // si el registro es de una zona geolocalizada
                            if (avisoNotificacion.getAvisoGeolocalizable()) {
                                continue;
                            }
                        }

                        // si no se encuentra el registro en la lista de hashIntroducidos
                        if (!hashIntroducidos.contains(avisoNotificacion.getHash())) {
                            pcan.borrarRegistro(avisoNotificacion, true);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error en proceso de borrado de avisos notificaciones");
        }
    }

    /**
     * Runs before fetching: removes expired records and unnotified ones whose zone, level,
     * phenomenon or end notification no longer matches the user settings.
     */
    private void procesoBorradoInicio(AjustesNotificaciones ajustesUsuario) {

        // se inicializa la lista vacia
        Set<String> zonasMunicipios = new HashSet<>();

        // obtenemos la lista de municipios favoritos de la configuracion de usuario
        ListadoMunicipiosFavoritos listadoMunicipiosFavoritos = new ListadoMunicipiosFavoritos(_context);

        listadoMunicipiosFavoritos.obtenerMunicipiosFavoritos();
        // obtenemos las zonas correspondientes a los municipios favoritos que se obtuvieron previamente
        listadoMunicipiosFavoritos.obtenerZonasUnicas();

        // With no zones, zonasMunicipios stays empty, so every unnotified non-geolocated record is
        // deleted.
        if (listadoMunicipiosFavoritos.getZonasUnicas() != null) {
            zonasMunicipios = listadoMunicipiosFavoritos.getZonasUnicas().keySet();
        }

        PCAN pcan = new PCAN(_context);
        List<AvisoNotificacion> listaRegistros = pcan.obtenerRegistros();
        if ((listaRegistros != null) && (!listaRegistros.isEmpty())) {

            for (AvisoNotificacion avisoNotificacion : listaRegistros) {

                // si ya ha finalizado el aviso asociado al registro, se borra dicho registro
                if (comprobarSiFinalizada(avisoNotificacion)) {
                    pcan.borrarRegistro(avisoNotificacion, true);
                }
                else if (!avisoNotificacion.getNotificado()) {
                    // si el registro es de una zona geolocalizada o esta en la lista de zonas de municipios
                    if ((avisoNotificacion.getAvisoGeolocalizable()) ||
                        (zonasMunicipios.contains(avisoNotificacion.getZona().getId()))) {

                        if (!ajustesUsuario.getNivelesRiesgo().contains(avisoNotificacion.getNivelRiesgo())) {
                            // borrado de nivel no emitido
                            pcan.borrarRegistro(avisoNotificacion, true);
                        }
                        else if (!ajustesUsuario.getFenomenosActivosIds().contains(avisoNotificacion.getFenomeno())) {
                            // borrado de fenomeno no emitido
                            pcan.borrarRegistro(avisoNotificacion, true);
                        }
                        else if (avisoNotificacion.getAvisoFinalizar() && !ajustesUsuario.getNotificarTerminarAviso()) {
                            // borrado de finalizacion no emitido
                            pcan.borrarRegistro(avisoNotificacion, true);
                        }
                    }
                    else {
                        // borrado de registro de aviso cuya zona no pertenezca a los municipios favoritos del usuario
                        pcan.borrarRegistro(avisoNotificacion, true);
                    }
                }
            }
        }
    }

    /**
     * getFechaFinUT is a string of epoch seconds; a non-numeric value throws
     * NumberFormatException. An aviso is finished only strictly after that second.
     */
    private static boolean comprobarSiFinalizada(AvisoNotificacion avisoNotificacion) {
        boolean avisoFinalizado = false;

        // tiempo presente del sistema en segundos
        long ahora = System.currentTimeMillis() / 1000;

        // si ha finalizado el aviso se retornara true, en otro caso false
        if (ahora > Long.parseLong(avisoNotificacion.getFechaFinUT())) {
            avisoFinalizado = true;
        }

        return avisoFinalizado;
    }

    @Override
    public void onLocationChanged(Location location, Context context, ListadoZonaAvisos listadoZonaAvisos) {
        if (location != null) {
            // Stored in a static field, so the last known location is shared across instances.
            ControladorAvisosNotificaciones.mLocation = location;

            String idZonaMunicipioGeo = "";
            String municipioCercano = "";
            BeanMunicipio bMunCerca = GeolocalizationHelper.recuperaMunicipioMasCercano(context, location);
            if (bMunCerca != null) {
                idZonaMunicipioGeo = bMunCerca.get_idAvisos();
                municipioCercano = bMunCerca.get_nombre();

                // procedemos al proceso de avisos notificaciones con la zona identificada
                Log.i(TAG, "idZona = " + idZonaMunicipioGeo + "; Municipio = " + bMunCerca.get_nombre());
                // Runs phase 2 for the nearest municipio's zone only, which switches it into
                // single-zone geolocation mode.
                fase2ProcesoAvisosNotificaciones(listadoZonaAvisos, new HashSet<>(Arrays.asList(idZonaMunicipioGeo)), municipioCercano);
            }
        }
    }
}
