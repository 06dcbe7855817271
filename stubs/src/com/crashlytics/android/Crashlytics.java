// Stand-in for the crash reporting library (not served by any registry): writes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
