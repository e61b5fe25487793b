package com.dji.tools.droplet.module.detail;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The look shared by the coverage charts: typeface, colours, text sizes (dp) and line widths (dp).
 */
public class ChartStyle {

    private static ChartStyle instance;

    public Typeface typeface = Typeface.DEFAULT;
    public int axisTextColor = Color.DKGRAY;
    public int axisLineColor = Color.GRAY;
    public float axisLineWidth = 1f;
    public float gridLineWidth = 0.5f;
    public float textSize = 10f;
    public float xTextSize = 10f;
    public int xGridColor = Color.LTGRAY;
    public int yGridColor = Color.LTGRAY;
    /** Room above and below the data, in percent of the range. */
    public float yAxisSpace = 10f;
    public float lineWidth = 2f;
    /**
     * Fields are public and mutable; charts read them when they style themselves.
     */
    public int lineColor = Color.rgb(30, 136, 229);
    public int valueTextColor = Color.DKGRAY;
    public float circleSize = 4f;

    /**
     * There is one shared instance, so changing a field affects every chart that reads it
     * afterwards.
     */
    public static synchronized ChartStyle getInstance() {
        if (instance == null) {
            instance = new ChartStyle();
        }
        return instance;
    }
}
