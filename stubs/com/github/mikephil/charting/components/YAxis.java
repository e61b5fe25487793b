// Stands in for MPAndroidChart's YAxis (com.github.mikephil.charting.components.YAxis). Without a set
// maximum/minimum the range is the data's, widened by spaceTop/spaceBottom percent.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    public float spaceTop = 10f;
    public float spaceBottom = 10f;
    public float axisMaxValue = Float.NaN;
    public float axisMinValue = Float.NaN;
    public ValueFormatter valueFormatter;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }
}
