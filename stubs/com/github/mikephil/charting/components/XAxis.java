// Local replacement of MPAndroidChart 2.2.x's components.XAxis as this app calls it; not the library.
package com.github.mikephil.charting.components;

/** The x axis: one label per xVals entry, above or below the data. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
