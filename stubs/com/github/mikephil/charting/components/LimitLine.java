// Stands in for MPAndroidChart's LimitLine (com.github.mikephil.charting.components.LimitLine): a line
// across the chart at one axis value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    public final float limit;
    public int lineColor = Color.rgb(237, 91, 91);
    public float lineWidth = 2f;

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
