// Local replacement of MPAndroidChart 2.2.x's data.Entry as this app calls it; not the library.
package com.github.mikephil.charting.data;

/** One value at an x index (the position of its label in the chart data's xVals). */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
