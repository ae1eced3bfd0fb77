package es.qualevex.comunes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import es.qualevex.tareas.BitmapWorkerTask;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that links an ImageView to the task loading its bitmap, so a new load can
 * find and cancel the previous one (GestionImagenes.getBitmapWorkerTask).
 */
public class AsyncDrawable extends BitmapDrawable {

    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    /**
     * Null once the task has been collected.
     */
    public BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
