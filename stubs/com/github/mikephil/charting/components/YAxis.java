// Local replacement of MPAndroidChart 2.2.x's components.YAxis as this app calls it; not the library.
package com.github.mikephil.charting.components;

/** A value axis: its range (from the data unless fixed) and its labels. */
public class YAxis extends AxisBase {

    private int mLabelCount = 6;
    private boolean mForceLabels;
    private Float mAxisMin;
    private Float mAxisMax;
    private float mXOffset = 5f;

    /** About count labels at round values; exactly count, evenly spread, if force. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setAxisMinValue(float min) {
        mAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMax = max;
    }

    /** Gap between the labels and the data area, in dp. */
    public void setXOffset(float dp) {
        mXOffset = dp;
    }

    public float getXOffset() {
        return mXOffset;
    }

    /** {min, max} of the axis for data in [dataMin, dataMax]: 10% room at a free end. */
    public float[] range(float dataMin, float dataMax) {
        if (dataMax <= dataMin) {
            dataMin -= 1f;
            dataMax += 1f;
        }
        float space = (dataMax - dataMin) * 0.1f;
        float min = mAxisMin != null ? mAxisMin : dataMin - space;
        float max = mAxisMax != null ? mAxisMax : dataMax + space;
        return new float[]{min, max <= min ? min + 1f : max};
    }

    /** Label values within [min, max]. */
    public float[] labels(float min, float max) {
        float[] out;
        if (mForceLabels) {
            out = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                out[i] = min + (max - min) * i / (mLabelCount - 1);
            }
            return out;
        }
        double raw = (max - min) / mLabelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double step = (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag;
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        out = new float[Math.max(n, 0)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (float) (first + i * step);
        }
        return out;
    }

    /** Decimals that show the label step: 0 for steps of 1 or more. */
    public int decimals(float[] labels) {
        if (labels.length < 2) {
            return 0;
        }
        float step = Math.abs(labels[1] - labels[0]);
        return step >= 1f || step == 0f ? 0 : (int) Math.ceil(-Math.log10(step));
    }
}
