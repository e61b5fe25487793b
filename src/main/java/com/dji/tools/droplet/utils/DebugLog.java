/*
 * Each public method only picks a log priority and hands the tag and parts to print, so every
 * level formats the same way; debug and log are identical DEBUG calls.
 */
package com.dji.tools.droplet.utils;

import android.util.Log;

/**
 * Logcat under the given tag; the message parts are joined, a Throwable among them is logged
 * with its stack.
 */
public class DebugLog {

    private static void print(int priority, String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined with no separator; String.valueOf turns a null part into "null",
            // and a Throwable is replaced in place by its stack trace text.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        Log.println(priority, tag, sb.toString());
    }

    public static void verbose(String tag, Object... parts) {
        print(Log.VERBOSE, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }
}
