/*
 * Shows one coverage curve in a line chart, together with a work-space caption and a coverage
 * value text. setData takes values and labels prepared by its caller and derives the data-point
 * indices of up to three vertical limit lines from work space, limit value, max value and step. It
 * cuts the values between the work lines into a window, computes the CV shown in the text, styles
 * the chart through initChart and installs a single filled line data set. clearChart drops the
 * data and limit lines so the view can be filled again.
 */
package com.dji.tools.droplet.module.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dji.tools.droplet.R;
import com.dji.tools.droplet.app.MyApplication;
import com.dji.tools.droplet.coverage.DropletUtils;
import com.dji.tools.droplet.utils.SettingsManager;
import com.dji.tools.droplet.utils.CommonUtils;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.FormatUtils;
import com.dji.tools.droplet.utils.UnitUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;

public class ChartItemView extends LinearLayout {

    private static final String TAG = ChartItemView.class.getSimpleName();
    public LineChart lineChart;
    private TextView workSpaceText;
    private TextView coverageValueText;
    private ChartStyle chartStyle;

    public ChartItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Indices outside 0..totalIndex are dropped without a line; the index is an x position on the
     * chart's X axis.
     */
    private void addLimitLine(float limitIndex, int totalIndex) {
        DebugLog2.logWithTag(TAG, "limitIndex=" + limitIndex + ",totalIndex=" + totalIndex);
        if (limitIndex < 0 || limitIndex > totalIndex) {
            return;
        }
        LimitLine limitLine = new LimitLine(limitIndex);
        limitLine.setLineColor(MyApplication.instance.getResources().getColor(R.color.coverage_value));
        limitLine.setLineWidth(2f);
        lineChart.getXAxis().addLimitLine(limitLine);
    }

    /**
     * Shared styling for the X and left Y axes; grid and axis lines are always drawn, and each
     * caller sets its own grid color afterwards.
     */
    private void applyAxisStyle(com.github.mikephil.charting.components.AxisBase axis,
                                ChartStyle style) {
        axis.setTypeface(style.typeface);
        axis.setTextColor(style.axisTextColor);
        axis.setAxisLineWidth(style.axisLineWidth);
        axis.setDrawGridLines(true);
        axis.setDrawAxisLine(true);
        axis.setGridLineWidth(style.gridLineWidth);
        axis.setAxisLineColor(style.axisLineColor);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.chart_item_view, this);
        lineChart = (LineChart) findViewById(R.id.chartItem);
        workSpaceText = (TextView) findViewById(R.id.workSpace);
        coverageValueText = (TextView) findViewById(R.id.cv_value);

    }

    /**
     * This is where chartStyle is first assigned, so it must run before the data set is styled in
     * setData; it also fixes chart behavior: drag and scale on, highlight off, legend on, right
     * axis hidden.
     */
    private void initChart() {
        chartStyle = ChartStyle.getInstance();
        lineChart.setDescription("");
        lineChart.setNoDataText(CommonUtils.getString(R.string.chart_nodata_tips));
        lineChart.setDescriptionTypeface(chartStyle.typeface);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.getLegend().setEnabled(true);
        lineChart.setHighlightEnabled(false);

        // X.
        XAxis xAxis = lineChart.getXAxis();
        applyAxisStyle(xAxis, chartStyle);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(chartStyle.xTextSize); // X轴值字体大小
        xAxis.setGridColor(chartStyle.xGridColor); // X轴网格线颜色
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setDrawLabels(true);
        xAxis.setLabelsToSkip(1);

        // Y.
        YAxis axisLeft = lineChart.getAxisLeft();
        applyAxisStyle(axisLeft, chartStyle);
        axisLeft.setSpaceTop(chartStyle.yAxisSpace);
        axisLeft.setSpaceBottom(chartStyle.yAxisSpace);
        axisLeft.setTextSize(chartStyle.textSize); // Y坐标字体大小
        axisLeft.setGridColor(chartStyle.yGridColor); // Y坐标网格线颜色
        axisLeft.setDrawLabels(true);//Y轴多余尾数是否截取
        // Y labels keep one decimal, e.g. 12.345 shows as 12.3.
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return String.format("%.1f", v);
            }
        }
        );

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setEnabled(false);
    }

    /**
     * Only acts when data is present; it also removes every X limit line, so repeated fills do not
     * stack old lines.
     */
    public void clearChart(){
        if(lineChart.getData() != null){
            lineChart.clear();
            lineChart.getXAxis().removeAllLimitLines();
        }
    }

    /**
     * originValues carries the same curve as dataPoints in plain floats; a null or empty array
     * leaves the view untouched.
     */
    public void setData(float workSpace, int limitValue, float maxValue, float step,
                        float[] originValues, ArrayList<String> xValues, ArrayList<Entry> dataPoints) {
        DebugLog2.log("xValues=" + xValues);
        DebugLog2.log("workSpace=" + workSpace);
        if (originValues == null || originValues.length == 0) {
            return;
        }

        // workSpace is divided by 100 before unit conversion and shown with one decimal plus the
        // length unit.
        workSpaceText.setText(getContext().getString(R.string.work_space_title)
                + FormatUtils.format(UnitUtils.convertLength(workSpace / 100f), 1)
                + UnitUtils.lengthUnit(getContext()));

        // Worked example: workSpace 200, step 50, maxValue 1000 and limitValue 100 give index 4
        // and limitIndex 10 + 2 = 12.
        int index = (int) (workSpace / step);
        int totalCount = originValues.length;
        // 限界线位于第几个数据点
        int limitIndex = (int) (maxValue / step / 2f + 0.5f) + (int) (limitValue / step + 0.5f);
        addLimitLine(limitIndex, totalCount);

        // 作业间距宽度是几个数据点，把这个区域取出来重新填充成一个新数组
        //e.g. [1,2,3,4,5,6,7,8,|9,10,11,12|,13,14,15,16,17,18,19,20]
        int workStartIndex = limitIndex + index;
        // The window starts half a work space before workStartIndex: in the example workStartIndex
        // is 16 and startIndex 14, so the window holds originValues[14..17]; slots past the array
        // end stay 0.
        int startIndex = workStartIndex - index / 2;//起始位置
        float centerDataArr[] = new float[index];
        for (int i = 0; i < centerDataArr.length; i++) {
            if (startIndex < originValues.length) {
                centerDataArr[i] = originValues[startIndex++];
            }
        }
        DebugLog2.logWithTag(TAG, "centerDataArr\uff5blength=" + centerDataArr.length + ",data=" + Arrays.toString(centerDataArr));
        // The CV of this window is the value shown in the text and the one handed to autoScaleAxis
        // with the full values.
        double coverCv = DropletUtils.calculateCoverCv(centerDataArr);
        String cvStr = FormatUtils.format(coverCv, 2) + UnitUtils.percentUnit();
        coverageValueText.setText(cvStr);
        LineChartHelper.autoScaleAxis(lineChart.getAxisLeft(), coverCv, originValues);
        // Runs on every setData, after the axis scaling above and before the data set below reads
        // chartStyle.
        initChart();
        LineDataSet dataSet = new LineDataSet(dataPoints,
                getResources().getString(R.string.coverage_legend_text));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setLineWidth(chartStyle.lineWidth);//线宽
        dataSet.setColor(chartStyle.lineColor);//线颜色

        dataSet.setValueTextSize(chartStyle.textSize);//值的字体大小
        dataSet.setValueTextColor(chartStyle.valueTextColor);//值的字体颜色

        dataSet.setCircleSize(chartStyle.circleSize);
        dataSet.setHighLightColor(R.attr.highlightColor);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(255); // 透明度 (android:fillAlpha's default 1, opaque, on the 0-255 scale)
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return FormatUtils.format(v, 1);
            }
        });
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(dataSet); // add the datasets
        LineData data = new LineData(xValues, dataSets);
        lineChart.setData(data);
        // The two work boundaries; in the example they fall at 16 and 20.
        addLimitLine(workStartIndex, totalCount);
        addLimitLine(index * 2 + limitIndex, totalCount);
        // Value-label visibility is then taken from SettingsManager through LineChartHelper.
        LineChartHelper.setDataSetsVisible(lineChart, SettingsManager.isShowValues());
    }
}
