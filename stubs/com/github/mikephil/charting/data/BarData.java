// Local replacement of MPAndroidChart 2.2.x's data.BarData as this app calls it; not the library.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/** Data of a BarChart: one bar data set over the x labels. */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
