/*
 * Shows the splash screen for a fixed delay, after configuring tracking and clearing all WebView
 * cookies, then opens HomeActivity and finishes itself. The timer, a click, or a notification from
 * an observed Observable each lead into the same startNextActivity path.
 */
package com.galbenia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.TimerMonitor;

import java.util.Observable;
import java.util.Observer;

public class StartupActivity extends CarlsonActivity implements View.OnClickListener, Observer {

    private static final long StartupDelay = 1200; // Number of milliseconds to display the splash screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Tracking
        ADMSTracker.configureAppMeasurement(this);

        // Remove all cookies on startup
        CookieManager.getInstance().removeAllCookie();

        startNextActivitySoon();
    }

    /**
     * Detaches from the application's observers, and finishes after starting HomeActivity so Back
     * from home does not return to the splash.
     */
    protected void startNextActivity() {
        application.deleteObserver(this);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    
    @Override
    public Boolean isAutoTrackingEnabled() {
        // Overridden to disable auto-tracking.
        return false;
    }

    @Override
    public void onClick(View view) {
        startNextActivity();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Unregisters from the notifying observable first, then closes any loading dialog before
        // moving on.
        observable.deleteObserver(this);
        dismissLoadingDialog();
        startNextActivity();
    }

    /**
     * Uses the 1200 ms StartupDelay as the timer interval, with startNextActivity run from the
     * interval listener.
     */
    private void startNextActivitySoon() {
        new TimerMonitor().setInterval(StartupDelay).setOnIntervalListener(
                new TimerMonitor.OnIntervalListener() {
                    @Override
                    public void onInterval() {
                        startNextActivity();
                    }
                }
        ).repeatUntil(1).start();
    }
}
