/*
 * Every public method funnels into print with a fixed priority: the one-argument forms use the
 * shared "Droplet" tag, the two-argument forms the caller's tag. The names are aliases: d, debug,
 * log, logFormat, logTagged and logWithTag all write at DEBUG, i and info at INFO, w at WARN, e
 * and error at ERROR, and logFormat writes its message as is.
 */
package com.dji.tools.droplet.utils;

import android.util.Log;

/**
 * Logcat under one app tag, or under the tag given; a Throwable is logged with its stack.
 */
public class DebugLog2 {
    private static final String TAG = "Droplet";

    /**
     * Unlike DebugLog, one message per call: a Throwable becomes its stack trace text, anything
     * else goes through String.valueOf, so null prints as "null".
     */
    private static void print(int priority, String tag, Object message) {
        if (message instanceof Throwable) {
            Log.println(priority, tag, Log.getStackTraceString((Throwable) message));
        } else {
            Log.println(priority, tag, String.valueOf(message));
        }
    }

    public static void d(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void debug(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void debug(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void log(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void log(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logFormat(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logTagged(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logWithTag(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void i(Object message) {
        print(Log.INFO, TAG, message);
    }

    public static void i(String tag, Object message) {
        print(Log.INFO, tag, message);
    }

    public static void info(Object message) {
        print(Log.INFO, TAG, message);
    }

    public static void info(String tag, Object message) {
        print(Log.INFO, tag, message);
    }

    public static void w(Object message) {
        print(Log.WARN, TAG, message);
    }

    public static void e(Object message) {
        print(Log.ERROR, TAG, message);
    }

    public static void error(Object message) {
        print(Log.ERROR, TAG, message);
    }
}
