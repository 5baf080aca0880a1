/*
 * Static helpers that wrap android.util.Log and single-value SharedPreferences edits. Several take
 * a caller's StringBuilder, often made with builder(), append to it, and then log or return the
 * result, so the caller's builder is changed. The private constructor keeps the class from being
 * instantiated.
 */
package app.util;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * The project's logging and small text helpers, one static member per behaviour its callers use.
 */
public final class Logger {

    private Logger() {
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends getMessage() to the caller's builder; a throwable without a message appends the text
     * "null". Logged at error level.
     */
    public static void logError(Throwable throwable, StringBuilder message, String tag) {
        Log.e(tag, message.append(throwable.getMessage()).toString());
    }

    /**
     * Also logs at error level, not debug or info.
     */
    public static void logValue(StringBuilder message, int value, String tag) {
        Log.e(tag, message.append(value).toString());
    }

    /** Logs logMessage under tag and returns the unchecked exception the caller throws. */
    public static RuntimeException createException(String tag, String logMessage, String exceptionMessage) {
        // Throws nothing itself: it logs, then hands back a NullPointerException whatever the
        // message, which the caller must throw.
        Log.e(tag, logMessage);
        return new NullPointerException(exceptionMessage);
    }

    /**
     * String.format uses the default locale, so number formatting can differ between devices.
     */
    public static String appendFormatted(String format, Object[] args, StringBuilder builder) {
        return builder.append(String.format(format, args)).toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Each helper opens its own editor and applies it, so the write to disk is asynchronous and
     * several calls are not batched into one commit.
     */
    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void removeKey(SharedPreferences preferences, String key) {
        preferences.edit().remove(key).apply();
    }
}
