package com.galbenia.android;

import android.webkit.WebViewClient;

/**
 * Generic WebView activity. Requires a URL to be passed in.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_REQUIRES_LOGIN = "requiresLogin";
    
    /**
     * Get the URL the user wants to load.
     * 
     * @return the URL passed in the intent
     */
    protected String getUrl() {
        // Null when the intent has no EXTRA_URL.
        return getIntent().getStringExtra(EXTRA_URL);
    }

    /**
     * Determine if this activity requires the user to be logged in
     * 
     * @return the intent's login flag, false if absent
     */
    @Override
    protected boolean requiresLogin() {
        return getIntent().getBooleanExtra(EXTRA_REQUIRES_LOGIN, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen reloads the URL and drops any
        // navigation inside the page.
        getWebView().loadUrl(getUrl());
    }
    
    @Override
    protected WebViewClient getWebViewClient() {
        // A new client is created on each call.
        return new BaseWebViewClient();
    }
}
