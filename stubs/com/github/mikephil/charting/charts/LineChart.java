// Stands in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts.LineChart): keeps the data
// and settings it is given and draws grid, lines, limit lines, axis labels, values and legend plainly.
// No touch, zoom, highlight or animation; the right axis is not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    /**
     * Y labels are always six values evenly spaced from min to max, whereas MPAndroidChart rounds
     * its y-axis label steps to tidy intervals.
     */
    private static final int Y_LABEL_COUNT = 6;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    /**
     * An empty string, so with no data and no setNoDataText call this stub draws nothing.
     * MPAndroidChart shows its own default no-data message instead.
     */
    private String noDataText = "";
    private Typeface descriptionTypeface;
    private boolean drawGridBackground = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescriptionTypeface(Typeface t) {
        descriptionTypeface = t;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Nothing to do: this stand-in takes no touches. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Nothing to do: this stand-in takes no touches. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Nothing to do: this stand-in highlights nothing. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    private static String format(ValueFormatter f, float v) {
        return f == null ? String.valueOf(v) : f.getFormattedValue(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Y range: the axis' own bounds, else the data's widened by the space percentages.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : ((LineDataSet) set).entries) {
                min = Math.min(min, e.val);
                max = Math.max(max, e.val);
            }
        }
        if (min > max) min = max = 0;
        float range = max - min;
        if (Float.isNaN(axisLeft.axisMinValue)) min -= range * axisLeft.spaceBottom / 100f;
        else min = axisLeft.axisMinValue;
        if (Float.isNaN(axisLeft.axisMaxValue)) max += range * axisLeft.spaceTop / 100f;
        else max = axisLeft.axisMaxValue;
        if (max <= min) max = min + 1;

        // Content area: room on the left for y labels, below for x labels and legend.
        paint.setTypeface(axisLeft.typeface);
        paint.setTextSize(axisLeft.textSize * dp);
        float yTextH = paint.getTextSize();
        float left = 10 * dp + (axisLeft.drawLabels
                ? Math.max(paint.measureText(format(axisLeft.valueFormatter, max)),
                paint.measureText(format(axisLeft.valueFormatter, min))) + 5 * dp : 0);
        float top = 10 * dp;
        float right = getWidth() - 10 * dp;
        float xTextH = xAxis.textSize * dp;
        float legendH = legend.enabled ? legend.textSize * dp + 5 * dp : 0;
        float bottom = getHeight() - 10 * dp - legendH - (xAxis.drawLabels ? xTextH + 5 * dp : 0);
        int xCount = data.xVals.size();
        float xStep = (right - left) / Math.max(1, xCount - 1);
        float yScale = (bottom - top) / (max - min);

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Y grid and labels.
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float v = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            float y = bottom - (v - min) * yScale;
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                paint.setStrokeWidth(axisLeft.gridLineWidth * dp);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.drawLabels) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(format(axisLeft.valueFormatter, v), left - 5 * dp, y + yTextH / 3, paint);
            }
        }
        // X grid and labels: one label drawn, then labelsToSkip left out.
        paint.setTypeface(xAxis.typeface);
        paint.setTextSize(xTextH);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xCount; i += xAxis.labelsToSkip + 1) {
            float x = left + i * xStep;
            if (xAxis.drawGridLines) {
                paint.setColor(xAxis.gridColor);
                paint.setStrokeWidth(xAxis.gridLineWidth * dp);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (xAxis.drawLabels) {
                paint.setColor(xAxis.textColor);
                canvas.drawText(data.xVals.get(i), x, bottom + 5 * dp + xTextH * 0.8f, paint);
            }
        }
        if (axisLeft.drawAxisLine) {
            paint.setColor(axisLeft.axisLineColor);
            paint.setStrokeWidth(axisLeft.axisLineWidth * dp);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(xAxis.axisLineWidth * dp);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }

        // Lines with their points, clipped to the content area.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet i : data.getDataSets()) {
            LineDataSet set = (LineDataSet) i;
            Path path = new Path();
            paint.setColor(set.color);
            for (Entry e : set.entries) {
                float x = left + e.xIndex * xStep, y = bottom - (e.val - min) * yScale;
                if (path.isEmpty()) path.moveTo(x, y);
                else path.lineTo(x, y);
                canvas.drawCircle(x, y, set.circleSize * dp / 2, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.lineWidth * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();
        for (LimitLine l : xAxis.limitLines) {
            float x = left + l.limit * xStep;
            paint.setColor(l.lineColor);
            paint.setStrokeWidth(l.lineWidth * dp);
            canvas.drawLine(x, top, x, bottom, paint);
        }

        // Values above the points.
        for (ILineDataSet i : data.getDataSets()) {
            LineDataSet set = (LineDataSet) i;
            if (!set.drawValues) continue;
            paint.setTypeface(null);
            paint.setColor(set.valueTextColor);
            paint.setTextSize(set.valueTextSize * dp);
            for (Entry e : set.entries) {
                canvas.drawText(format(set.valueFormatter, e.val), left + e.xIndex * xStep,
                        bottom - (e.val - min) * yScale - 5 * dp, paint);
            }
        }

        // Legend: a colour square and the label of each data set, bottom left.
        if (legend.enabled) {
            paint.setTypeface(legend.typeface);
            paint.setTextSize(legend.textSize * dp);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = 10 * dp, y = getHeight() - 10 * dp;
            for (ILineDataSet i : data.getDataSets()) {
                LineDataSet set = (LineDataSet) i;
                float size = paint.getTextSize();
                paint.setColor(set.color);
                canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
                paint.setColor(legend.textColor);
                canvas.drawText(set.label, x + size, y, paint);
                x += size * 2 + paint.measureText(set.label);
            }
        }
        if (!description.isEmpty()) {
            paint.setTypeface(descriptionTypeface);
            paint.setTextSize(9 * dp);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 10 * dp, getHeight() - 10 * dp, paint);
        }
    }
}
