package com.dji.tools.droplet.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.dji.tools.droplet.app.MyApplication;

import java.util.Collection;

/**
 * Small helpers on the application context: strings, colours, toasts, parsing, bitmaps.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static long lastClickTime;

    public static String getString(int resId) {
        // Throws NullPointerException while MyApplication.instance is null.
        return MyApplication.instance.getString(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Resources.getColor(int) is deprecated in favour of the theme-aware overload; this one
     * ignores the theme.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return MyApplication.instance.getResources().getColor(resId);
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Shows a short toast from any thread.
     */
    public static void showToast(final String text) {
        // A toast needs a Looper thread, so it is posted to the main looper. The toast appears
        // after the main thread's current work, not before this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.instance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null, an empty text and an empty collection are empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        // Any other object, including arrays and maps, is never empty.
        return value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    /**
     * 0 when the text is empty or no number.
     */
    public static float parseFloat(String text) {
        // Catching Exception also covers null text, which throws in trim(). "1e3" parses as 1000,
        // and "NaN" and "Infinity" are accepted.
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        try {
            // Text out of int range, such as "3000000000", or with decimals, such as "1.5", gives
            // 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toMillis(String text) {
        try {
            // Text out of long range or with decimals gives 0.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The test-paper location spinner position kept as text in a test; 0 when none.
     */
    public static int locationIndex(String text) {
        return toInt(text);
    }

    /**
     * True when called again within half a second of the last call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not jump when the wall clock is changed. The time is shared by
        // every caller, so taps on two different buttons within 500 ms also count as fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static String getVersionName() {
        try {
            Context context = MyApplication.instance;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The name of the process with this pid, or null when it is not found.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: for a 4000×3000 photo and 500×500 requested, the halves are 2000×1500. Sizes 1
        // and 2 pass, and 4 fails on height (375 < 500), so 4 is returned and the image decodes at
        // 1000×750.
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The image decoded at about size×size pixels, or null when it cannot be read.
     */
    public static Bitmap loadBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight; no pixels are allocated and
        // decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
