/*
 * Stand-in for the Urban Airship SDK's Google Play services helper (push service,
 * com.urbanairship.google), which no registry here serves. The stand-in needs no Play services, so
 * there is never an error to handle.
 */
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
