package es.qualevex.comunes.gestion_imagenes;

import android.widget.ImageView;

import es.qualevex.comunes.GestionImagenes;
import es.qualevex.tareas.BitmapWorkerTask;

/**
 * Background image loading: the callback of a finished load and the cancelling of a pending one.
 */
public class ImageWorker {

    /**
     * Cancels the load still pending for the view, if any; an image already set is left alone.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = GestionImagenes.getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Called when a load ends; success is false when no image could be loaded.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(boolean success);
    }
}
