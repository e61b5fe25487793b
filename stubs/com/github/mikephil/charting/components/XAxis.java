// Stands in for MPAndroidChart's XAxis (com.github.mikephil.charting.components.XAxis). Labels are drawn
// below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public int labelsToSkip;

    /** Not kept: labels are always drawn below the chart. */
    public void setPosition(XAxisPosition pos) {
    }

    /** Not kept: labelsToSkip alone spaces the labels. */
    public void setSpaceBetweenLabels(int characters) {
    }

    /** Draws one label, then skips count labels. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
