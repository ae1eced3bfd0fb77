// Local replacement of MPAndroidChart 2.2.x's components.ComponentBase as this app calls it; not the library.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Text colour and typeface of a chart part (axis labels, legend). */
public abstract class ComponentBase {

    private int mTextColor = Color.BLACK;
    private Typeface mTypeface;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTypeface(Typeface tf) {
        mTypeface = tf;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
