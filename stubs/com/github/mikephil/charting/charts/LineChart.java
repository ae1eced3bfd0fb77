// Local replacement of MPAndroidChart 2.2.x's charts.LineChart as this app calls it; not the library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** Each data set as a line through its entries, a circle and the value text on each entry. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xSpace() {
        return 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float dp = Utils.convertDpToPixel(1f);
        RectF c = mViewPortHandler.getContentRect();
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            List<Entry> entries = set.getEntries();
            int count = (int) Math.ceil(entries.size() * mPhaseX);
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                float x = xToPixel(e.getXIndex());
                float y = yToPixel(e.getVal() * mPhaseY);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xToPixel(entries.get(count - 1).getXIndex()), c.bottom);
                fill.lineTo(xToPixel(entries.get(0).getXIndex()), c.bottom);
                fill.close();
                Drawable d = set.getFillDrawable();
                if (d != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    d.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    d.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor());
                    mPaint.setAlpha(85);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            float r = set.getCircleRadius() * dp;
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                float x = xToPixel(e.getXIndex());
                float y = yToPixel(e.getVal() * mPhaseY);
                mPaint.setColor(set.getCircleColor());
                // Each circle is drawn solid, with no inner hole, unlike MPAndroidChart, whose
                // line data sets by default draw a hole inside every circle.
                canvas.drawCircle(x, y, r, mPaint);
                drawValue(canvas, set, s, e, x, y - r - 3 * dp);
            }
        }
    }
}
