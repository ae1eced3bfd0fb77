// Local replacement of MPAndroidChart 2.2.x's chart base (Chart/BarLineChartBase) as this app calls
// it; not the library. Lays out and draws the axes, grid, legend and description; LineChart and
// BarChart draw the data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.Locale;

/**
 * A chart view: entries are placed by x index over the xVals labels and by value on the left
 * axis. A zoomed chart (zoom) is panned sideways by dragging.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Animation phases (0-1): share of the entries drawn, and factor of their values. */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private float mYMin;
    private float mYMax = 1f;
    private float mLastTouchX;
    private float mLastTouchY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        Utils.init(context);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    /** Text drawn in the bottom right corner; "" draws none. */
    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
        invalidate();
    }

    /** Grey background behind the data area. */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** This replacement draws no border around the data area (nor does the app ask for one). */
    public void setBorderColor(int color) {
    }

    /** There is no pinch zoom here, so the y axis never scales, which is what callers ask. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /**
     * Multiplies the horizontal zoom by scaleX around view pixel x; the y axis is not zoomed
     * (callers pass scaleY 1).
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoomX(scaleX, x);
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Draws the entries in from left to right over millis. */
    public void animateX(int millis) {
        animatePhase(millis, true);
    }

    /** Grows the values from 0 over millis. */
    public void animateY(int millis) {
        animatePhase(millis, false);
    }

    private void animatePhase(int millis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(millis);
        animator.addUpdateListener(a -> {
            if (x) {
                mPhaseX = (float) a.getAnimatedValue();
            } else {
                mPhaseY = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        if (x) {
            mPhaseX = 0f;
        } else {
            mPhaseY = 0f;
        }
        animator.start();
    }

    /** Half the room left of the first and right of the last x index, in x index units. */
    protected abstract float xSpace();

    /** Draws the data sets inside mViewPortHandler's content rect. */
    protected abstract void drawData(Canvas canvas);

    /** Pixel x of an x index (fractions allowed). */
    protected float xToPixel(float xIndex) {
        int n = mData.getXVals().size();
        float space = xSpace();
        float span = n - 1 + 2 * space;
        if (span <= 0f) {
            space = 0.5f;
            span = 1f;
        }
        RectF c = mViewPortHandler.getContentRect();
        return c.left + mViewPortHandler.getTransX() + (xIndex + space) / span * c.width() * mViewPortHandler.getScaleX();
    }

    /** Pixel y of a value on the left axis. */
    protected float yToPixel(float val) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (val - mYMin) / (mYMax - mYMin) * c.height();
    }

    /** Draws an entry's value text (if its set draws values) centred at x with baseline y. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int dataSetIndex, Entry e, float x, float y) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        ValueFormatter f = set.getValueFormatter();
        String text = f != null ? f.getFormattedValue(e.getVal(), e, dataSetIndex, mViewPortHandler) : String.valueOf(e.getVal());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        mTextPaint.setTypeface(set.getValueTypeface());
        canvas.drawText(text, x, y, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(200f);
        setMeasuredDimension(resolveSize(Math.max(getSuggestedMinimumWidth(), size), widthMeasureSpec),
                resolveSize(Math.max(getSuggestedMinimumHeight(), size), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPortHandler.getScaleX() <= 1f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastTouchX;
                if (Math.abs(dx) > Math.abs(event.getY() - mLastTouchY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mViewPortHandler.translateX(dx);
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float dp = Utils.convertDpToPixel(1f);
        float pad = 5 * dp;
        mTextPaint.setTextSize(10 * dp);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineH = fm.descent - fm.ascent;

        // y ranges from the data
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        // every data set depends on the left axis; the right axis repeats its scale
        float[] left = mAxisLeft.range(dataMin, dataMax);
        mYMin = left[0];
        mYMax = left[1];
        float[] leftLabels = mAxisLeft.labels(mYMin, mYMax);
        float[] rightLabels = mAxisRight.labels(mYMin, mYMax);
        String[] leftTexts = texts(mAxisLeft, leftLabels);
        String[] rightTexts = texts(mAxisRight, rightLabels);

        // content rect
        float legendW = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pad;
        float legendH = drawLegend(canvas, 0f, 0f, legendW, false);
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float cLeft = getPaddingLeft() + pad + labelWidth(mAxisLeft, leftTexts);
        float cRight = getWidth() - getPaddingRight() - pad - labelWidth(mAxisRight, rightTexts);
        float cTop = getPaddingTop() + pad + (xBottom ? 0f : lineH + pad);
        float cBottom = getHeight() - getPaddingBottom() - pad - (legendH > 0 ? legendH + pad : 0f) - (xBottom ? lineH + pad : 0f);
        mViewPortHandler.setContentRect(cLeft, cTop, cRight, Math.max(cTop + 1f, cBottom));
        RectF c = mViewPortHandler.getContentRect();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp);

        // horizontal grid lines at the left axis labels
        if (mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            for (float v : leftLabels) {
                canvas.drawLine(c.left, yToPixel(v), c.right, yToPixel(v), mPaint);
            }
        }

        // x labels (skipping some when they would overlap) and their vertical grid lines
        List<String> xVals = mData.getXVals();
        float widest = 0f;
        mTextPaint.setTypeface(mXAxis.getTypeface());
        for (String s : xVals) {
            widest = Math.max(widest, mTextPaint.measureText(s == null ? "" : s));
        }
        float slot = xVals.size() > 1 ? xToPixel(1f) - xToPixel(0f) : c.width();
        int every = Math.max(1, (int) Math.ceil((widest + 4 * dp) / slot));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mXAxis.getTextColor());
        mPaint.setColor(mXAxis.getGridColor());
        float labelY = xBottom ? c.bottom + pad - fm.ascent : c.top - pad - fm.descent;
        for (int i = 0; i < xVals.size(); i += every) {
            float x = xToPixel(i);
            if (x < c.left - 1f || x > c.right + 1f) {
                continue;
            }
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            canvas.drawText(xVals.get(i) == null ? "" : xVals.get(i), x, labelY, mTextPaint);
        }

        // data, clipped to the data area when zoomed
        canvas.save();
        if (mViewPortHandler.getScaleX() > 1f) {
            canvas.clipRect(c.left, 0f, c.right, c.bottom);
        }
        drawData(canvas);
        canvas.restore();

        // axis lines
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp);
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = xBottom ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
        }

        // y labels: left axis right-aligned before the data area, right axis after it
        mTextPaint.setTextSize(10 * dp);
        float center = -(fm.ascent + fm.descent) / 2f;
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setColor(mAxisLeft.getTextColor());
        mTextPaint.setTypeface(mAxisLeft.getTypeface());
        for (int i = 0; i < leftLabels.length; i++) {
            canvas.drawText(leftTexts[i], c.left - mAxisLeft.getXOffset() * dp, yToPixel(leftLabels[i]) + center, mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(mAxisRight.getTextColor());
        mTextPaint.setTypeface(mAxisRight.getTypeface());
        for (int i = 0; i < rightLabels.length; i++) {
            canvas.drawText(rightTexts[i], c.right + mAxisRight.getXOffset() * dp, yToPixel(rightLabels[i]) + center, mTextPaint);
        }

        drawLegend(canvas, getPaddingLeft() + pad, getHeight() - getPaddingBottom() - pad - legendH, legendW, true);

        if (!mDescription.isEmpty()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(9 * dp);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTypeface(null);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad, mTextPaint);
        }
    }

    private static String[] texts(YAxis axis, float[] labels) {
        String format = "%." + axis.decimals(labels) + "f";
        String[] out = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            out[i] = String.format(Locale.getDefault(), format, labels[i] + 0f);
        }
        return out;
    }

    private float labelWidth(YAxis axis, String[] texts) {
        mTextPaint.setTypeface(axis.getTypeface());
        float w = 0f;
        for (String s : texts) {
            w = Math.max(w, mTextPaint.measureText(s));
        }
        return w + axis.getXOffset() * Utils.convertDpToPixel(1f);
    }

    /** Lays out (and if draw, draws) the legend rows from (left, top); returns their height. */
    private float drawLegend(Canvas canvas, float left, float top, float width, boolean draw) {
        float dp = Utils.convertDpToPixel(1f);
        mTextPaint.setTextSize(10 * dp);
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineH = fm.descent - fm.ascent;
        float form = 8 * dp;
        float x = left;
        float y = top;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        if (sets.isEmpty()) {
            return 0f;
        }
        for (IDataSet<? extends Entry> set : sets) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float w = form + 4 * dp + mTextPaint.measureText(label);
            if (x > left && x + w > left + width) {
                x = left;
                y += lineH;
            }
            if (draw) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                float formTop = y + (lineH - form) / 2f;
                canvas.drawRect(x, formTop, x + form, formTop + form, mPaint);
                mTextPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x + form + 4 * dp, y - fm.ascent, mTextPaint);
            }
            x += w + 10 * dp;
        }
        return y + lineH - top;
    }
}
