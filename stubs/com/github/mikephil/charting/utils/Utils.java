// Local replacement of MPAndroidChart 2.2.x's utils.Utils, only the part this app calls; not the library.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Holds the display metrics the charts use to turn dp sizes into pixels. */
public final class Utils {

    private static DisplayMetrics sMetrics;

    private Utils() {
    }

    public static void init(Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    /** dp to pixels; 1:1 until init has run. */
    public static float convertDpToPixel(float dp) {
        return sMetrics == null ? dp : dp * sMetrics.density;
    }
}
