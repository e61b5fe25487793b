/*
 * Utility methods for MPAndroidChart line charts. One toggles value labels on every data set of a
 * chart; the other two set a y-axis range whose margin depends on a magnitude value. autoScaleAxis
 * finds the data extremes and passes them to applyAxisRange, which widens them by a factor chosen
 * from magnitude and writes the bounds to the axis.
 */
package com.dji.tools.droplet.module.detail;

import com.dji.tools.droplet.utils.DebugLog2;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Helpers that adjust a LineChart's data sets and y-axis range from its values and a magnitude
 * value.
 */
public class LineChartHelper {

    public static void setDataSetsVisible(LineChart chart, boolean visible) {
        if (chart != null) {
            List<ILineDataSet> dataSets = chart.getData().getDataSets();

            for (ILineDataSet iLineDataSet : dataSets) {
                // Only data sets whose setting differs are changed, and the chart is redrawn once
                // after the loop; for a non-null chart, getData() must be non-null.
                if (iLineDataSet.isDrawValuesEnabled() != visible)
                    iLineDataSet.setDrawValues(visible);
            }
            chart.invalidate();
        }
    }

    public static void applyAxisRange(YAxis yAxis, double magnitude, float minData, float maxData) {
        // magnitude与y轴范围关系
        float u;
        // Larger magnitude gives a smaller margin. Example: magnitude 12 gives u=2, so values 0..10
        // span 0..30.
        if (magnitude > 25) {
            u = 0.1f;
        } else if (magnitude > 20) {
            u = 0.2f;
        } else if (magnitude > 15) {
            u = 0.3f;
        } else if (magnitude > 10) {
            u = 2f;
        } else if (magnitude > 5) {
            u = 2.5f;
        } else {
            u = 3f;
        }
        float maxValue = maxData * (1 + u);
        float minValue = minData * (1 - u);
        // The lower bound is floored at 0: for magnitude 3, u is 3, so minData 4 gives 4*(1-3) =
        // -8, which becomes 0.
        if (minValue < 0) minValue = 0;

        DebugLog2.logTagged("ContentValues", "maxValue=" + maxValue + ",minValue=" + minValue);
        yAxis.setAxisMaxValue(maxValue);
        yAxis.setAxisMinValue(minValue);
    }

    public static void autoScaleAxis(YAxis yAxis, double magnitude, float[] values) {
        // Starting both at 0 keeps 0 inside the range: values 5, 7 and 9 give min 0 and max 9, and
        // a null array gives 0 and 0.
        float min = 0f, max = 0f;
        for (int i = 0; values != null && i < values.length; i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        DebugLog2.log("minValue=" + min + ",maxValue=" + max);
        applyAxisRange(yAxis, magnitude, min, max);
    }
}
