// Local replacement of MPAndroidChart 2.2.x's charts.BarChart as this app calls it; not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** A bar from 0 to each entry's value in its x slot, with the value text above or inside it. */
public class BarChart extends Chart<BarData> {

    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A grey bar the full height of the data area behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Value text above the bar end (true) or just inside it (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float xSpace() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float dp = Utils.convertDpToPixel(1f);
        RectF c = mViewPortHandler.getContentRect();
        float base = Math.max(c.top, Math.min(c.bottom, yToPixel(0f)));
        mPaint.setStyle(Paint.Style.FILL);
        List<BarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float half = (1f - set.getBarSpace()) / 2f;
            for (BarEntry e : set.getEntries()) {
                float left = xToPixel(e.getXIndex() - half);
                float right = xToPixel(e.getXIndex() + half);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, c.top, right, c.bottom, mPaint);
                }
                float end = Math.max(c.top, Math.min(c.bottom, yToPixel(e.getVal() * mPhaseY)));
                mPaint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(end, base), right, Math.max(end, base), mPaint);

                float textH = Utils.convertDpToPixel(set.getValueTextSize());
                boolean up = e.getVal() >= 0 == mDrawValueAboveBar;
                drawValue(canvas, set, s, e, (left + right) / 2f, up ? end - 3 * dp : end + 3 * dp + textH);
            }
        }
    }
}
