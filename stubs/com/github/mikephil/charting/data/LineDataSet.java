// Stands in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data.LineDataSet): keeps the
// entries and the look it is given; LineChart draws from these fields.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public final List<Entry> entries;
    public final String label;
    public float lineWidth;
    public int color;
    public float valueTextSize;
    public int valueTextColor = Color.BLACK;
    public float circleSize;
    public boolean drawValues = true;
    public ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        // A null list stays null here; the library uses an empty one instead.
        this.entries = yVals;
        this.label = label;
    }

    /** Not kept: only the left axis is drawn. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    public void setLineWidth(float width) {
        // Kept unclamped; the library limits line widths to 0.2–10.
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    /** Not kept: nothing is highlighted. */
    public void setHighLightColor(int color) {
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Not kept: the area below the line is not filled. */
    public void setDrawFilled(boolean filled) {
    }

    /** Not kept: the area below the line is not filled. */
    public void setFillAlpha(int alpha) {
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }
}
