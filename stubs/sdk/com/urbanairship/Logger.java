/*
 * Stand-in for the Urban Airship SDK's logger (push service, com.urbanairship), which no registry
 * here serves. Writes to android.util.Log.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {

    private static final String TAG = "Airship";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
