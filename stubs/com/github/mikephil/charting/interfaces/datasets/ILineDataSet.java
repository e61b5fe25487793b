// Stands in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets.ILineDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);
}
