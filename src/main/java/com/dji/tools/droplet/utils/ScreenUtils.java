package com.dji.tools.droplet.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density in pixels. After init(activity) the metrics of that activity's display
 * are used; before, those of the given context.
 */
public class ScreenUtils {
    /**
     * Metrics are taken once in init and not refreshed on rotation, so width and height stay those
     * of the orientation at that time.
     */
    private static DisplayMetrics metrics;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        metrics = dm;
    }

    private static DisplayMetrics metrics(Context context) {
        // Before init, the context's resource metrics are used.
        return metrics != null ? metrics : context.getResources().getDisplayMetrics();
    }

    public static float getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Pixels per dp.
     */
    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    /**
     * The factor from dp sizes to pixels.
     */
    public static float getScaleFactor(Context context) {
        // The same value as getDensity.
        return metrics(context).density;
    }

    /**
     * Height over width.
     */
    public static float getScreenRatio(Context context) {
        // Example: 1920 / 1080 ≈ 1.78 in portrait; in landscape the ratio is below 1.
        return getScreenHeight(context) / getScreenWidth(context);
    }
}
