/*
 * Displays a server-provided HTML page in a WebView. onCreate builds the service URL from intent
 * extras, and loadPageContent posts to the shared ObservableRemoteService with a
 * PageContentParser. The result arrives through update, which unregisters this activity, hides the
 * loading dialog and either renders the markup on the UI thread or shows the default error. The
 * optional title extra sets the activity title and names the navigation event tracked on each
 * resume.
 */
package com.galbenia.android;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.webkit.WebView;

import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.PageContentParser;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;

public class WebViewActivity extends CarlsonActivity implements Observer
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standalone_web_view);

        String dataUrl = getIntent().getStringExtra("dataUrl");
        if ((dataUrl != null) && (dataUrl.length() > 0))
        {
            // isSecure defaults to true, so a dataUrl of "/page" without the flag is appended to
            // the secure domain; an absent or empty dataUrl loads nothing.
            boolean isSecure = getIntent().getBooleanExtra("isSecure", true);
            String serviceUrl = isSecure ?
                    application.getSecureDomain() + dataUrl : application.getDomain() + dataUrl;

            loadPageContent(serviceUrl);
        }

        String title = getIntent().getStringExtra("title");
        if ((title != null) && (title.length() > 0))
            setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ADMSTracker.trackNavigationEvent(getIntent().getStringExtra("title"));
    }

    public void loadPageContent(String serviceUrl)
    {
        ObservableRemoteService remoteService = ObservableRemoteService.getInstance();
        // The service is a shared singleton, so update removes this observer after its first
        // notification.
        remoteService.addObserver(this);
        remoteService.doPost(
                serviceUrl,
                new ArrayList<NameValuePair>(), new PageContentParser(), this);

        showLoadingDialog();
    }

    public void showMarkup(final String message)
    {
        final Spannable WithLinks = new SpannableString(message);
        Linkify.addLinks(WithLinks, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(0x00000000);
        if (webView.getBackground() != null)
            webView.getBackground().setAlpha(0);
        // loadData reads its data as URL-encoded, so each % becomes its HTML character reference,
        // and non-breaking spaces become plain spaces.
        String escapedMessage = message.replace("%", "&#0037;").replace('\u00A0', ' ');
        webView.loadData(escapedMessage, "text/html", "ISO8859-1");
    }

    @Override
    public void update(final Observable observable, final Object data)
    {
        dismissLoadingDialog();
        observable.deleteObserver(this);

        if (data != null)
        {
            // Show the markup on the UI thread.
            runOnUiThread(
                    new Runnable() {
                        public void run() { showMarkup(data.toString()); }
                    }
            );
        }
        else
        {
            // A null result means no content arrived; the flag is set before the error message is
            // shown.
            finishAfterError = true;
            showErrorMessage(R.string.DefaultError);
        }
    }
    
    @Override
    public Boolean isAutoTrackingEnabled() {
        return false;
    }
}
