package com.galbenia.android.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galbenia.android.util.UserAgent;

import java.util.Locale;

/**
 * Process-wide session state: the UserAgent every request sends, and the id of the server
 * session (the JSESSIONID cookie value, copied in after each post).
 */
public class SessionData {

    private static SessionData instance;

    private final UserAgent userAgent;
    private String sessionId;

    /**
     * The device fields of the user agent are filled here; the app's name and version need a
     * Context and are filled by init.
     */
    private SessionData() {
        userAgent = new UserAgent()
                .setBuildVersion(Build.VERSION.RELEASE)
                .setLocale(Locale.getDefault().toString())
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL);
    }

    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    /**
     * Fills the app's name (its label) and version name into the user agent. The application calls
     * it once at start-up; until then both stay "".
     */
    public void init(Context context) {
        userAgent.setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            userAgent.setAppVersion(versionName != null ? versionName : "");
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always known; the version stays "".
        }
        userAgent.setLocale(Locale.getDefault().toString());
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
