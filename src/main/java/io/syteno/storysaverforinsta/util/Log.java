package io.syteno.storysaverforinsta.util;

/**
 * Debug logging under one tag. d and debug are the same; both names are used by the callers.
 */
public class Log {

    private static final String TAG = "StorySaver";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String message) {
        d(message);
    }
}
