package com.dji.tools.droplet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number and date texts. Numbers use '.' whatever the locale, so form fields parse back.
 * Times are epoch milliseconds, stored as text in a test's drop-path field.
 */
public class FormatUtils {
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    /**
     * The value rounded half up to the given number of decimals.
     */
    public static String format(double value, int decimals) {
        // Locale.US keeps '.' as the separator. Example: format(3.14159, 2) is "3.14"; format(2.5,
        // 0) is "3".
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static String floatFormat(float value, int decimals) {
        return format(value, decimals);
    }

    public static String formatDecimal(double value, int decimals) {
        return format(value, decimals);
    }

    public static String formatFloat(float value, int decimals) {
        return format(value, decimals);
    }

    /**
     * Two decimals, as a chart value.
     */
    public static float round(float value) {
        // Example: 1.234f gives 1.23. Math.round(float) saturates at the int range, so values
        // above about 21 million come out clamped.
        return Math.round(value * 100) / 100f;
    }

    public static String formatTime(String pattern, long time) {
        // Uses the default time zone. SimpleDateFormat keeps mutable state, so each call builds
        // its own.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The millis text in the pattern; "" when the text holds no time.
     */
    public static String formatDate(String pattern, String millis) {
        try {
            // Long.parseLong(null) throws NumberFormatException, so null text also gives "".
            return formatTime(pattern, Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The millis text as a date for the list of tests.
     */
    public static String formatText(String millis) {
        return formatDate(DATE_PATTERN, millis);
    }

    /**
     * Millis of the text in the pattern; the current time when it does not parse.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
