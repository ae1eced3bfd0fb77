// Local replacement of MPAndroidChart 2.2.x's interfaces.datasets.ILineDataSet as this app calls it;
// not the library.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

/** A series drawn by LineChart. Sizes are in dp. */
public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawFilledEnabled();

    /** Fills the area under the line; null fills with the line colour, partly transparent. */
    Drawable getFillDrawable();
}
