// Local replacement of MPAndroidChart 2.2.x's data.BarEntry as this app calls it; not the library.
package com.github.mikephil.charting.data;

/** One bar: its height and x index. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
