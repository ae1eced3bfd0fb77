package es.qualevex.comunes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView with pinch zoom (1x to 4x) and drag. The image is first fitted and centred in the
 * view; the zoom and the offset are kept when the image changes, so an animation of frames of the
 * same size stays on the zoomed area.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float ZOOM_MAX = 4f;

    /**
     * Zoom and offset chosen by the user, applied after the fit of the image into the view.
     */
    private final Matrix zoom = new Matrix();
    private final Matrix matriz = new Matrix();
    private final PointF ultimo = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float escala = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float nueva = Math.max(1f, Math.min(ZOOM_MAX, escala * detector.getScaleFactor()));
                float factor = nueva / escala;
                escala = nueva;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                aplicarMatriz();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set the XML image before the fields exist.
        if (scaleDetector != null) {
            aplicarMatriz();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        aplicarMatriz();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF foco = foco(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Drags by the movement of the fingers' centre, also while pinching.
                zoom.postTranslate(foco.x - ultimo.x, foco.y - ultimo.y);
                aplicarMatriz();
                break;
            default:
                break;
        }
        ultimo.set(foco);
        return true;
    }

    /**
     * Centre of the fingers still down; a finger going up is left out, so the image does not jump.
     */
    private static PointF foco(MotionEvent event) {
        int fuera = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != fuera) {
                x += event.getX(i);
                y += event.getY(i);
                n++;
            }
        }
        return n == 0 ? new PointF(event.getX(), event.getY()) : new PointF(x / n, y / n);
    }

    /**
     * Fits the image into the view, adds the user's zoom and keeps the image over the view: an
     * image narrower (or lower) than the view stays centred, a larger one shows no gap at its
     * edges.
     */
    private void aplicarMatriz() {
        Drawable d = getDrawable();
        int ancho = getWidth();
        int alto = getHeight();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || ancho == 0 || alto == 0) {
            return;
        }
        RectF imagen = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matriz.setRectToRect(imagen, new RectF(0, 0, ancho, alto), Matrix.ScaleToFit.CENTER);
        matriz.postConcat(zoom);
        matriz.mapRect(imagen);

        float dx = imagen.width() <= ancho ? (ancho - imagen.width()) / 2 - imagen.left
                : Math.min(0, -imagen.left) + Math.max(0, ancho - imagen.right);
        float dy = imagen.height() <= alto ? (alto - imagen.height()) / 2 - imagen.top
                : Math.min(0, -imagen.top) + Math.max(0, alto - imagen.bottom);
        zoom.postTranslate(dx, dy);
        matriz.postTranslate(dx, dy);
        setImageMatrix(matriz);
    }
}
