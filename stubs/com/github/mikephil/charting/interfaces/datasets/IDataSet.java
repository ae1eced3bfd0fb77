// Local replacement of MPAndroidChart 2.2.x's interfaces.datasets.IDataSet, the part the charts of
// this replacement read; not the library.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** A labelled series of entries with its colour and value-text style. */
public interface IDataSet<E extends Entry> {

    List<E> getEntries();

    String getLabel();

    int getColor();

    boolean isDrawValuesEnabled();

    /** In dp. */
    float getValueTextSize();

    int getValueTextColor();

    ValueFormatter getValueFormatter();

    Typeface getValueTypeface();

    void setValueTypeface(Typeface tf);
}
