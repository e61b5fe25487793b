// Stands in for MPAndroidChart's LineData (com.github.mikephil.charting.data.LineData): the x labels and
// the data sets of one LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    public final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<? extends ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = new ArrayList<ILineDataSet>(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
