// Stands in for MPAndroidChart's LimitLine (com.github.mikephil.charting.components.LimitLine): a line
// across the chart at one axis value.
package com.github.mikephil.charting.components;

public class LimitLine {
    public final float limit;
    public int lineColor;
    public float lineWidth;

    /**
     * Colour and width stay 0 here; the library gives both nonzero defaults.
     */
    public LimitLine(float limit) {
        this.limit = limit;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
