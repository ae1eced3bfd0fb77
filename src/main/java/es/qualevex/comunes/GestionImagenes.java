package es.qualevex.comunes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import es.qualevex.tareas.BitmapWorkerTask;

/* Carga de imagenes de recursos en segundo plano y escaladas al tama\u00f1o solicitado.
*/
public class GestionImagenes {

    /**
     * A new task starts only if the view has no task already loading the same resource.
     */
    public void loadBitmap( int resId, ImageView imageView, Resources res, int reqWidth, int reqHeight ) {
        if ( cancelPotentialWork( resId, imageView ) ) {
            final BitmapWorkerTask task = new BitmapWorkerTask( imageView);
            task.execute( resId, reqWidth, reqHeight, res );
        }
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the request. For
     * example, 2000×1000 with a request of 500×250 gives halves of 1000×500. The factor doubles
     * once to 2 and stops, because 1000/2 is not greater than 500. Result: 2.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
        // Dimensiones de la imagen sin procesar.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size on both sides are not subsampled.
        if ( height > reqHeight || width > reqWidth ) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calcular la inSampleSize más grande que es una potencia de 2 y mantiene
            // tanto la altura como el ancho mayores que los solicitados
            while ( ( halfHeight / inSampleSize ) > reqHeight && ( halfWidth / inSampleSize ) > reqWidth ) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource( Resources res, int resId, int reqWidth, int reqHeight ) {

        // Primero, decodifique con inJustDecodeBounds=true para verificar las dimensiones.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth/outHeight. No pixel memory is allocated and the returned
        // bitmap is null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource( res, resId, options );

        // Calcule un inSampleSize que sea una potencia de 2 basada en un ancho y
        // Altura solicitados
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );

        // Decodifique el mapa de bits con inSampleSize establecido
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource( res, resId, options );
    }

    public static boolean cancelPotentialWork( int data, ImageView imageView ) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask( imageView );

        if ( bitmapWorkerTask != null ) {
            final int bitmapData = bitmapWorkerTask.data;
            // Si bitmapData aún es 0 o corresponde a otro recurso,
            // se cancela la tarea previa.
            if ( bitmapData == 0 || bitmapData != data ) {
                bitmapWorkerTask.cancel( true );
            } else
                // La misma tarea de trabajo ya está en proceso.
                return false;
        }
        // No se encontró ninguna tarea asincrónica en la ImageView especificada o la existente
        // fue cancelada.
        return true;
    }


    public static BitmapWorkerTask getBitmapWorkerTask( ImageView imageView ) {
        if ( imageView != null ) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable links a view to its loading task. Any other drawable means no
            // pending work.
            if ( drawable instanceof AsyncDrawable ) {
                final AsyncDrawable asyncDrawable = ( AsyncDrawable ) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
