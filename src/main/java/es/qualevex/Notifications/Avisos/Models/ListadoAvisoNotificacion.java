/*
 * Result of filtrarAvisosDetalleZona that pairs the accepted notifications with their hashes; both
 * lists are filled together there, so position i in one matches position i in the other.
 */
package es.qualevex.Notifications.Avisos.Models;

import java.util.List;

public class ListadoAvisoNotificacion {

    private List<AvisoNotificacion> _listadoAvisoNotificacion;
    private List<Integer> _hashIntroducidos;

    public ListadoAvisoNotificacion(List<AvisoNotificacion> listadoAvisoNotificacion, List<Integer> hashIntroducidos) {
        this._listadoAvisoNotificacion = listadoAvisoNotificacion;
        this._hashIntroducidos = hashIntroducidos;
    }

    public List<AvisoNotificacion> getListadoAvisoNotificacion() {
        return this._listadoAvisoNotificacion;
    }

    public List<Integer> getHashIntroducidos() {
        return this._hashIntroducidos;
    }
}
