/*
 * Stand-in for the Adobe ADMS measurement SDK (analytics service, com.adobe.adms.measurement),
 * which no registry here serves. Only the members the app calls. Configuration, channel, tracked
 * state and events and the persistent context data are kept in memory; nothing is sent anywhere.
 * With debug logging on, each tracked call is written to android.util.Log.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ADMS_Measurement {

    private static final String TAG = "ADMS";

    private static ADMS_Measurement instance;

    private String reportSuiteId;
    private String trackingServer;
    private boolean debugLogging;
    private String channel;
    private String appState;
    private final List<String> trackedEvents = new ArrayList<String>();
    private Hashtable<String, Object> persistentContextData = new Hashtable<String, Object>();

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public void startActivity(Activity activity) {
        debug("startActivity " + activity.getClass().getName());
    }

    public void stopActivity() {
        debug("stopActivity");
    }

    public void configureMeasurement(String reportSuiteId, String trackingServer) {
        this.reportSuiteId = reportSuiteId;
        this.trackingServer = trackingServer;
        debug("configureMeasurement " + reportSuiteId + " " + trackingServer);
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void setChannel(String channel) {
        this.channel = channel;
        debug("setChannel " + channel);
    }

    public void trackAppState(String pageName) {
        appState = pageName;
        debug("trackAppState " + pageName + " " + persistentContextData);
    }

    public void trackEvents(String events) {
        trackedEvents.add(events);
        debug("trackEvents " + events + " " + persistentContextData);
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        trackedEvents.add(events);
        debug("trackEvents " + events + " " + contextData + " " + persistentContextData);
    }

    public void track() {
        debug("track " + persistentContextData);
    }

    public Hashtable<String, Object> getPersistentContextData() {
        return persistentContextData;
    }

    public void setPersistentContextData(Hashtable<String, Object> data) {
        persistentContextData = new Hashtable<String, Object>(data);
    }

    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
