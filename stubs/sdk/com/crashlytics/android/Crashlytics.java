/*
 * Stand-in for the Crashlytics SDK (crash log service, com.crashlytics.android), which no registry
 * here serves. Only the members the app calls; everything goes to android.util.Log, no set-up needed.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
