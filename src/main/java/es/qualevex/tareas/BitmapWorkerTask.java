/*
 * Decodes a scaled bitmap from a resource off the main thread, then sets it on an ImageView if
 * that view still exists when decoding ends.
 */
package es.qualevex.tareas;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.qualevex.comunes.GestionImagenes;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

    /**
     * Weak, so a pending task does not keep the view alive; a collected view makes onPostExecute
     * drop the result.
     */
    private final WeakReference<ImageView> imageViewReference;
    public int data = 0;
    private int alto = 0;
    private int ancho = 0;
    private Resources res = null;

    public BitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        // Arguments must come in this order: resource id, two ints forwarded in order to
        // decodeSampledBitmapFromResource, then Resources; each cast throws on another type.
        data = (int) params[0];
        ancho = (int) params[1];
        alto = (int) params[2];
        res = (Resources) params[3];

        return GestionImagenes.decodeSampledBitmapFromResource(res, data, ancho, alto);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
