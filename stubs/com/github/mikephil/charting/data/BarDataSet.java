// Local replacement of MPAndroidChart 2.2.x's data.BarDataSet as this app calls it; not the library.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars, one per entry, in one colour. */
public class BarDataSet extends DataSet<BarEntry> {

    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Part of each x slot left empty between bars, in percent (0-100). */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    /** The empty part of a slot as a fraction (0-1). */
    public float getBarSpace() {
        return mBarSpace;
    }

    /** No highlight is drawn (see setHighlightEnabled), so the alpha is not kept. */
    public void setHighLightAlpha(int alpha) {
    }
}
