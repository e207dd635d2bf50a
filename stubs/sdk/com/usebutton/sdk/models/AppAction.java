/*
 * Stand-in for the Button SDK's partner action (partner-offers service, com.usebutton.sdk.models),
 * which no registry here serves. A plain class with plain fields, so a default Gson can reflect
 * over it. The stand-in has no partner content: the preview has no icon, and invoking it only logs.
 */
package com.usebutton.sdk.models;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;

public class AppAction implements Serializable {

    private static final String TAG = "Button";

    private String buttonId;
    private Preview preview;

    public AppAction(String buttonId) {
        this.buttonId = buttonId;
        this.preview = new Preview();
    }

    public Preview getPreview() {
        return preview;
    }

    public void invokePreview(Context context) {
        Log.i(TAG, "Preview invoked for button " + buttonId);
    }

    public static class Preview implements Serializable {

        private String iconUri;

        public Uri getIconUri() {
            return iconUri != null ? Uri.parse(iconUri) : null;
        }
    }
}
