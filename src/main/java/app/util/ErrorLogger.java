package app.util;

import android.util.Log;

/**
 * Writes the app's diagnostics to the Android log under one tag.
 */
public final class ErrorLogger {

    private static final String TAG = "dogmob";

    public static void logDebug(String prefix, String message) {
        Log.d(TAG, prefix + message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
