package com.dji.tools.droplet.utils;

import android.app.Activity;

import com.dji.tools.droplet.app.MyApplication;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Keeps the activity that came up last and the app's main activity class, and tells the
 * app's language.
 */
public class ActivityUtils {
    /**
     * A weak reference keeps this static field from holding a destroyed activity in memory; get()
     * may return null.
     */
    private static WeakReference<Activity> currentActivity;
    private static Class<? extends Activity> mainActivityClass;

    public static void init(Activity activity, Class<? extends Activity> mainClass) {
        currentActivity = new WeakReference<>(activity);
        mainActivityClass = mainClass;
    }

    /**
     * True when the app's configured language is Chinese.
     */
    public static boolean isChinese() {
        // Before MyApplication.instance is set, the JVM default locale is used.
        Locale locale = MyApplication.instance != null
                ? MyApplication.instance.getResources().getConfiguration().locale : Locale.getDefault();
        // Only the language is compared, so both zh-CN and zh-TW count as Chinese.
        return "zh".equals(locale.getLanguage());
    }
}
