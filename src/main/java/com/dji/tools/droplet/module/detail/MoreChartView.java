/*
 * Lays out five ChartItemViews, one per work space, and fills each with the sum of the same input
 * curve and copies of it shifted by one and two work spaces. setOriginData stores the curve,
 * limit, max and step, clears every chart and refills all five. setWorkSpaceArray chooses the five
 * work spaces; a placeholder set is installed at construction outside edit mode. setValuesVisible
 * toggles value labels on charts that already hold data.
 */
package com.dji.tools.droplet.module.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;

public class MoreChartView extends LinearLayout {
    private static final String TAG = MoreChartView.class.getSimpleName();
    private final int chartCount = 5;
    private ChartItemView[] chartItems = new ChartItemView[chartCount];
    private float workSpaceArray[];
    private int limitValue;
    private int maxValue;
    private int step;
    private ArrayList<String> xValues;
    private ArrayList<Entry> dataPoints;
    private boolean valuesVisible;

    public MoreChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChartItems();
        if (!isInEditMode()) {
            // dummy workSpace data.
            setWorkSpaceArray(new float[]{200, 300, 400, 500, 600});
        }
    }

    /**
     * Labels run from -maxValue/2 to maxValue/2 by step, divided by 100 with one decimal; e.g.
     * 1400 and 50 give -7.0 through 7.0, 29 labels. When the steps jump over zero an extra "0" is
     * inserted: 100 and 30 give -0.5, -0.2, 0, 0.1, 0.4.
     */
    private ArrayList<String> buildXLabels(int maxValue, int step) {
        ArrayList<String> buildXValues = new ArrayList<String>();
        int previous = 0;
        for (int i = -maxValue / 2; i <= maxValue / 2; i += step) {
            if ((i > 0) && (previous < 0)) {
                buildXValues.add("0");
            }
            buildXValues.add(FormatUtils.format(i / 100f, 1));
            previous = i;
        }
        return buildXValues;
    }

    private void initChartItems() {
        LayoutInflater.from(getContext()).inflate(R.layout.more_chart_layout, this);
        chartItems[0] = (ChartItemView) findViewById(R.id.workSpace0);
        chartItems[1] = (ChartItemView) findViewById(R.id.workSpace1);
        chartItems[2] = (ChartItemView) findViewById(R.id.workSpace2);
        chartItems[3] = (ChartItemView) findViewById(R.id.workSpace3);
        chartItems[4] = (ChartItemView) findViewById(R.id.workSpace4);
    }

    /**
     * step must be positive; workSpace 200 with step 50 gives index 4, so the summed curve is 8
     * points longer than the input.
     */
    private void fillChart(ChartItemView chartItem, float workSpace) {
        int index = (int) (workSpace / step);//作业间距是步长的index倍，例如步长是50，作业间距是200，则index是4

        int doubleIndex = index * 2;
        // Labels span maxValue widened by the two shifts, e.g. 1000 + 2 * 200 = 1400.
        ArrayList<String> xValues = buildXLabels((int) (maxValue + workSpace * 2), step);
        int allIndex = dataPoints.size() + doubleIndex;
        float valuesOrigin[] = new float[allIndex];//原始数据
        float valuesShiftedOnce[] = new float[allIndex];//原始数据向右偏移index个点
        float valuesShiftedTwice[] = new float[allIndex];//原始数据向右偏移两倍index个点
        float values[] = new float[allIndex];
        for (int i = 0; i < dataPoints.size(); i++) {//原始数据不动，在数组最左边
            valuesOrigin[i] = dataPoints.get(i).getVal();
        }
        for (int i = 0; i < dataPoints.size(); i++) {//原始点右移index个点
            valuesShiftedOnce[i + index] = valuesOrigin[i];
        }
        for (int i = 0; i < dataPoints.size(); i++) {//原始点右移两个间距个点
            valuesShiftedTwice[i + doubleIndex] = valuesOrigin[i];
        }
        // Zero-filled tails mean a point gets one, two or three contributions; e.g. with index 4,
        // point 5 sums original[5] and original[1] but nothing from the twice-shifted copy.
        for (int i = 0; i < allIndex; i++) {
            values[i] = valuesOrigin[i] + valuesShiftedOnce[i] + valuesShiftedTwice[i];
        }
        DebugLog2.log("arr0=" + Arrays.toString(valuesOrigin));
        DebugLog2.log("arr1=" + Arrays.toString(valuesShiftedOnce));
        DebugLog2.log("arr2=" + Arrays.toString(valuesShiftedTwice));
        DebugLog2.log("arrTotal=" + Arrays.toString(values));
        ArrayList<Entry> summedPoints = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Each sum is rounded through FormatUtils.round and its array index becomes the x
            // index.
            summedPoints.add(new Entry(FormatUtils.round(values[i]), i));
        }
        chartItem.setData(workSpace, limitValue, maxValue, step, values, xValues, summedPoints);
    }

    private void clearCharts() {
        if (chartItems != null) {
            for (int i = 0; i < chartItems.length; i++) {
                chartItems[i].clearChart();
            }
        }
    }

    /**
     * Needs workSpaceArray and dataPoints to be set; in edit mode the constructor sets no work
     * spaces.
     */
    private void refreshCharts() {
        for (int i = 0; i < chartItems.length; i++) {
            fillChart(chartItems[i], workSpaceArray[i]);
        }
    }

    /**
     * Stops at the first chart with no line chart or no data yet, leaving later charts unchanged;
     * only data sets whose state differs are switched.
     */
    public void setValuesVisible(boolean valuesVisible) {
        this.valuesVisible = valuesVisible;
        // 更新每一张表格的valuesVisible
        if (chartItems != null) {
            for (int i = 0; i < chartItems.length; i++) {
                if (chartItems[i].lineChart != null) {
                    LineChart lineChart = chartItems[i].lineChart;
                    if (lineChart.getData() != null && lineChart.getData().getDataSets() != null) {
                        for (ILineDataSet set : lineChart.getData().getDataSets()) {
                            if (set.isDrawValuesEnabled() != valuesVisible) {
                                set.setDrawValues(valuesVisible);
                            }
                        }
                        lineChart.invalidate();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * limitValue is truncated to int; all charts are cleared before being refilled so old data and
     * limit lines are dropped.
     */
    public void setOriginData(float limitValue, int maxValue, int step, ArrayList<Entry> dataPoints) {
        this.limitValue = (int) limitValue;
        this.maxValue = maxValue;
        this.step = step;
        this.xValues = buildXLabels(maxValue, step);
        this.dataPoints = dataPoints;
        DebugLog2.logWithTag(TAG, "xValues=" + xValues
                + "\n,yValues=" + dataPoints);
        clearCharts();
        refreshCharts();
    }

    /**
     * An array that is null or not exactly five long is ignored and the previous work spaces stay.
     */
    public void setWorkSpaceArray(float[] workSpaceArr) {
        if (workSpaceArr != null && workSpaceArr.length == chartCount) {
            this.workSpaceArray = workSpaceArr;
        }
    }
}
