// Stand-in for the Crashlytics SDK (com.crashlytics.android), which no registry here serves and whose
// reports need a crash service: everything goes to the platform log instead.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, TAG, tag + " " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
