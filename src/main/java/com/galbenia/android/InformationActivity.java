/*
 * Shows a menu of information pages and swaps in a web view to display whichever one is chosen.
 * Each row's click handler sets the shared title field, then calls loadPage, which registers an
 * observer with the remote service and posts to a page path. When the page arrives, the observer
 * passes it to showWebView on the UI thread and then unregisters itself. The showingWebView flag
 * lets the back button return to the menu instead of leaving the activity. The terms page uses its
 * own observer, which rewrites the TC anchor and adds a script before display.
 */
package com.galbenia.android;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.session.SessionData;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.LogUtil;
import com.galbenia.android.util.PageContentParser;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.UserAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;

/**
 * JavaScript is turned on in showWebView so that the script appended to the terms page can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InformationActivity extends CarlsonActivity implements Observer {
    private final static String TAG = InformationActivity.class.getSimpleName();

    /**
     * Added to the end of the terms page. Every link whose href contains #TC has its default
     * navigation cancelled. The script then clears the hash and sets the location to the page URL
     * plus #TC, so a tap jumps to the target even when the hash already holds #TC.
     */
    private static final String TERMS_JS =
            "<script>" +
                    "var links=document.getElementsByTagName(\"a\");" +
                    "for(var i=0;i<links.length;i++){" +
                    "links[i].onclick=function(evt){" +
                    "if(this.href.indexOf(\"#TC\")>-1){" +
                    "evt.preventDefault();" +
                    "var orig=location.href;" +
                    "window.location.hash=\"\";" +
                    "location.href=orig.split(\"#\")[0]+\"#TC\";" +
                    "}" +
                    "}" +
                    "}" +
                    "</script>";

    /**
     * Set by showWebView and cleared by onBackPressed; it decides whether back shows the menu
     * again or leaves the activity.
     */
    private boolean showingWebView = false;

    /**
     * This many taps on the version button, each within VERSION_CLICK_TIMEOUT milliseconds of the
     * previous one, copy the push channel id to the clipboard.
     */
    private static long VERSION_CLICK_COUNT_NEEDED = 7;
    private static long VERSION_CLICK_TIMEOUT = 2 * 1000; // 2secs

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showWebView replaces the whole content view, so the menu is built here and built again
        // by onBackPressed.
        this.showDefaultView();
    }

    private void loadPage(String path) {
        this.loadPage(path, this);
    }

    /**
     * The observer is added before doPost so that it receives the result. Its update method
     * dismisses the loading dialog and removes the observer, so each click registers exactly one.
     */
    private void loadPage(String path, Observer observer) {
        ObservableRemoteService service = ObservableRemoteService.getInstance();
        service.addObserver(observer);
        service.doPost(path,
                new ArrayList<NameValuePair>(),
                new PageContentParser(),
                this);
        showLoadingDialog();
    }

    private void showWebView(String content) {
        setContentView(R.layout.standalone_web_view);

        // The click handlers set title before fetching a page; if it is empty, the app name is
        // used instead.
        if (title.length() == 0) {
            this.title = getString(R.string.app_name);
        }

        setTitle(title);

        ADMSTracker.trackNavigationEvent(title);

        // html code replacement
        content = content.replace("%", "&#0037;");
        // Non-breaking spaces become plain spaces. Percent signs were already replaced with the
        // &#0037; entity, because loadData can read a raw % as a URL escape.
        content = content.replace('\u00a0', ' ');

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);
        // The transparent colour and zero-alpha background let the layout behind show through the
        // page.
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0);
        }
        // The locale string, such as en_US, is passed to StringUtil.replaceAccentCharacters
        // together with the content.
        String lang = getResources().getConfiguration().locale.toString();
        String newContent = StringUtil.replaceAccentCharacters(lang, content);

        webView.loadData(newContent, "text/html", "ISO-8859-1");
        showingWebView = true;
    }

    @Override
    public void update(Observable observable, final Object data) {
        // When data is null nothing is displayed, but the dialog is still dismissed and the
        // observer still unregisters.
        if (data != null) {
            Runnable webViewRunner = new Runnable() {
                @Override
                public void run() {
                    String content = data.toString();
                    showWebView(content);
                }
            };
            // The notification can arrive off the main thread, so view changes go through
            // runOnUiThread.
            runOnUiThread(webViewRunner);
        }
        dismissLoadingDialog();

        // remove this observer from the service's list of observers
        observable.deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // While a page is showing, back rebuilds the menu instead of finishing the activity.
        if (showingWebView) {
            ADMSTracker.startActivity(this);
            showDefaultView();
            showingWebView = false;
        } else {
            super.onBackPressed();
        }
    }

    private void showDefaultView() {
        setContentView(R.layout.app_info_list_activity);
        setTitle(R.string.InfoViewTitle);
        ViewGroup privacyPolicyLayout = (ViewGroup) findViewById(R.id.privacyPolicyLayout);
        ViewGroup contactLayout = (ViewGroup) findViewById(R.id.contactLayout);
        ViewGroup termsOfUseLayout = (ViewGroup) findViewById(R.id.termsOfUseLayout);
        ViewGroup clubCarlsonInfoLayout = (ViewGroup) findViewById(R.id.clubCarlsonInfoLayout);
        ViewGroup adCookiePolicyLayout = (ViewGroup) findViewById(R.id.adCookiePolicyLayout);

        UserAgent userAgent = SessionData.getInstance().getUserAgent();
        String appName = getString(R.string.app_name);
        String appVersionNumber = userAgent.getAppVersion();
        String buildVersion = userAgent.getBuildVersion();
        // Shown on the button as app name, app version, a vertical bar, then "Android" and the
        // build version.
        String versionInfo = appName + " " + appVersionNumber + "  |  " + "Android " + buildVersion;

        Button versionInfoButton = (Button) findViewById(R.id.versionInfoButton);
        TextUtil.insertText(versionInfoButton, versionInfo, Typeface.NORMAL);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // title must be set before loadPage, because showWebView reads it when the
                // response arrives.
                title = getString(R.string.PrivacyPolicyTitle);
                loadPage(getApplicationReference().getDomain() + "/mapp/sectiontemplate.do?section=privacy.home");
            }
        });

        termsOfUseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                title = getString(R.string.TermsAndConditions);
                // Uses TermsObserver instead of this activity, so the TC anchor rewrite and the
                // script are applied to this page only.
                loadPage(getApplicationReference().getDomain() + "/mapp/sectiontemplate.do?section=terms.home", new TermsObserver());
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                title = getString(R.string.ContactUsTitle);
                loadPage(getApplicationReference().getDomain() + "/mapp/customerservice/contactus.do");
            }
        });

        adCookiePolicyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                title = getString(R.string.AdCookiePolicy);
                loadPage(getApplicationReference().getDomain() + "/mapp/sectiontemplate.do?section=privacy.cookies");
            }
        });

        clubCarlsonInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Displays a string resource without a network call. showWebView sets the same
                // layout again and repeats the background setup.
                setContentView(R.layout.standalone_web_view);

                WebView webView = (WebView) findViewById(R.id.webView);

                title = getString(R.string.AboutThisApplication);

                webView.setBackgroundColor(0);
                if (webView.getBackground() != null) {
                    webView.getBackground().setAlpha(0);
                }
                showWebView(getString(R.string.AboutApplication));

            }
        });

        /*
          «Easter Egg» : 7 quick taps on the version number copy the UA device id to the clipboard
         */
        versionInfoButton.setOnClickListener(new View.OnClickListener() {

            // Kept per listener instance. The last-click time starts at 0, so the first tap always
            // starts a new count of 1.
            private int numberOfTimeVersionClicked = 0;
            private long lastTimeVersionClicked = 0;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A gap of more than 2000 ms restarts the count at 1. For example, with taps 1 s
                // apart, the seventh tap reaches 7, copies the id and resets the count to 0, so
                // the next quick tap counts as 1.
                if (now - lastTimeVersionClicked > VERSION_CLICK_TIMEOUT) {
                    numberOfTimeVersionClicked = 1;
                } else {
                    numberOfTimeVersionClicked++;
                    if (numberOfTimeVersionClicked >= VERSION_CLICK_COUNT_NEEDED) {
                        Log.d(TAG, "Copying UA device id to clipboard");
                        numberOfTimeVersionClicked = 0;

                        String label = "CC Data";
                        String text = "Not registered";
                        // Users who have not opted in to notifications get "Not registered"
                        // instead of a channel id.
                        if (getApplicationReference().isOptedInToNotifications()) {
                            text = "UA Device Channel ID: " + UAirship.shared().getPushManager().getChannelId();
                        }
                        ClipData clip = ClipData.newPlainText(label, text);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                }
                lastTimeVersionClicked = now;
                Log.d(TAG, "Version text has been clicked " + numberOfTimeVersionClicked + " times.");
            }
        });
    }

    /**
     * Does the same as the activity's update method, but first prepares the terms markup.
     */
    private class TermsObserver implements Observer {
        @SuppressWarnings("deprecation")
        @Override
        public void update(Observable observable, final Object data) {
            LogUtil.warn("TermsObserver.update");
            if (data != null) {

                Runnable webViewRunner = new Runnable() {
                    @Override
                    public void run() {
                        String content = data.toString();
                        // Turns the named anchor into a div with id TC so that the #TC fragment in
                        // TERMS_JS targets an element id, then appends the script.
                        content = content.replace("a name=\"TC\"", "div id=\"TC\"");
                        content += TERMS_JS;
                        showWebView(content);
                    }
                };
                runOnUiThread(webViewRunner);
            }
            dismissLoadingDialog();

            // remove this observer from the service's list of observers
            observable.deleteObserver(this);
        }
    }
}
