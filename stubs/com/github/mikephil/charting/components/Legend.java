// Local replacement of MPAndroidChart 2.2.x's components.Legend as this app calls it; not the library.
package com.github.mikephil.charting.components;

/** The legend under the chart: a square in each data set's colour and its label. */
public class Legend extends ComponentBase {
}
