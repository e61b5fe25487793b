// Stands in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis). Labels are drawn
// below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public XAxisPosition position = XAxisPosition.BOTTOM;
    public int spaceBetweenLabels = 4;
    public int labelsToSkip;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    /** Draws one label, then skips count labels. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
