package es.qualevex.callbacks;

/**
 * Marca las pantallas de versiones anteriores que muestran las listas de predicción
 * (NewPrediccionActivity, PrediccionPlayasActivity).
 */
public interface PrediccionCallback {
}
