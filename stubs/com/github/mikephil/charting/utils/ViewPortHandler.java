// Local replacement of MPAndroidChart 2.2.x's utils.ViewPortHandler as this app meets it (the value
// formatters receive it); not the library.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The chart's drawing area (content rect) and its horizontal zoom: the data is laid out over
 * scaleX times the content width and shifted left by -transX, so a zoomed chart is panned sideways.
 */
public class ViewPortHandler {

    private final RectF mContent = new RectF();
    private float mScaleX = 1f;
    private float mTransX = 0f;

    public RectF getContentRect() {
        return mContent;
    }

    public void setContentRect(float left, float top, float right, float bottom) {
        mContent.set(left, top, right, bottom);
        translateX(0f);
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getTransX() {
        return mTransX;
    }

    /** Multiplies the horizontal scale by factor (never below 1), keeping pixel x where it was. */
    public void zoomX(float factor, float x) {
        float newScale = Math.max(1f, mScaleX * factor);
        float pivot = x - mContent.left;
        mTransX = pivot - (pivot - mTransX) * newScale / mScaleX;
        mScaleX = newScale;
        translateX(0f);
    }

    /** Pans by dx pixels, kept so the data always covers the content width. */
    public void translateX(float dx) {
        float min = mContent.width() - mContent.width() * mScaleX;
        mTransX = Math.max(min, Math.min(0f, mTransX + dx));
    }
}
