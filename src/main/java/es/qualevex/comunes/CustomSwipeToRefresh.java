package es.qualevex.comunes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Clase CustomSwipeToRefresh con el objetivo de mejorar el comportamiento del SwipeRefresh
 *
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mPrevX;

    /**
     * Costructor con parametros de la clase CustomSwipeToRefresh
     * @param context   Contexto
     * @param attrs     Atributos de configuracion
     */
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Gives up the gesture once horizontal travel since the last down exceeds the touch slop, so
     * children can take sideways swipes instead of it starting a refresh.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the X coordinate is kept; the starting point for the horizontal distance
                // check.
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // Vertical movement alone never reaches this return and falls through to the
                // normal refresh handling.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
