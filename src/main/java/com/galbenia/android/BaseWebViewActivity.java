/*
 * Abstract base for screens that show content in one WebView with a progress bar; subclasses
 * decide whether login is required and supply the WebViewClient. If login is required and the
 * application is not logged in, onCreate calls requireLogin and builds no WebView, so getWebView
 * returns null. Otherwise it inflates the layout, links the progress bar to page progress,
 * installs the subclass client and enables JavaScript. Each resume checks login again and copies
 * the application's session cookies into the WebView's CookieManager. The back key walks the
 * WebView history before leaving the Activity.
 */
package com.galbenia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.apache.http.cookie.Cookie;

/**
 * Base class for Activities that use WebViews for content delivery
 *
 */
public abstract class BaseWebViewActivity extends CarlsonActivity {

	public static final String EXTRA_TITLE = "title";
	/**
	 * Stays null when onCreate took the login path, so getWebView callers and onBackPressed must
	 * allow for null.
	 */
	private WebView aWebView = null;
	private ProgressBar progressBar = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume as well as in onCreate, so a session that is not logged in on
		// return calls requireLogin again.
		if (requiresLogin() && !application.isLoggedIn()) {
			this.requireLogin();
		}
		
		// Runs on both paths; when not logged in, only JSESSIONID is copied, if the application
		// holds one.
		this.handleCookies();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (requiresLogin() && !application.isLoggedIn()) {
			this.requireLogin();
		} else {
			// Everything in this branch is skipped on the login path, so no progress bar, client
			// or JavaScript setting exists then.
			setContentView(R.layout.no_margin_web_view);
			this.dismissLoadingDialog();

			progressBar = (ProgressBar) this.findViewById(R.id.webProgressBar);
			progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_background));

			aWebView = (WebView) this.findViewById(R.id.webView);
			
			aWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Below 100 the bar is shown and advanced; at 100 the final value is set and
					// the bar is hidden.
					if (progress < 100) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					} else {
						progressBar.setProgress(progress);
						progressBar.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			// getWebViewClient is called once per onCreate, so subclasses may return a new
			// instance each time.
			aWebView.setWebViewClient(this.getWebViewClient());

			WebSettings webSettings = aWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
		}
		
		// Runs on both paths; a missing or empty extra hides the title instead of setting it.
		String title = this.getIntent().getStringExtra(EXTRA_TITLE);
		
		if (title != null && title.length() > 0) {
			this.setTitle(title);
		} else {
			this.hideTitle();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored Intent so later getIntent calls see the new extras; onCreate does
		// not run again, so the title is not read again here.
		this.setIntent(intent);
	}

	private void handleCookies() {
		/*
		 * Copies the application's session cookies into the WebView's
		 * cookie manager for the full site.
		 */
		CookieManager cookieManager = CookieManager.getInstance();
		
		if (application.isLoggedIn()) {
			Cookie ssuidCookie = this.application.getCookie("ssuid");
			Cookie rememberMeCookie = this.application.getCookie("rememberMe");
			
			// Both cookies must exist; if either is missing, neither is written.
			if (ssuidCookie != null && rememberMeCookie != null) {
				cookieManager.setAcceptCookie(true);
				// Each cookie is written as "name=value ; Domain=<full site domain>" against the
				// full site URL; rememberMe is always written as "true", not with the stored
				// cookie's value.
				String ssuidCookieString = "ssuid=" + ssuidCookie.getValue() + " ; Domain=" + this.application.getFullSiteDomain();
				cookieManager.setCookie(this.application.getFullSite(), ssuidCookieString);
				String rememberMeCookieString = "rememberMe=true ; Domain=" + this.application.getFullSiteDomain();
				cookieManager.setCookie(this.application.getFullSite(), rememberMeCookieString);
			}
		} 
		
		Cookie jsessionIdCookie = this.application.getCookie("JSESSIONID");
		
		if (jsessionIdCookie != null) {
			// Cookie acceptance is turned on here too, because this branch runs whether or not the
			// user is logged in.
			cookieManager.setAcceptCookie(true);
			String cookieString = "JSESSIONID=" + jsessionIdCookie.getValue() + " ; Domain=" + this.application.getFullSiteDomain();
			cookieManager.setCookie(this.application.getFullSite(), cookieString);
		}
	}
	
	protected WebView getWebView() {
		return aWebView;
	}
	
	/**
	 * Goes back in the WebView history if possible, otherwise leaves the Activity.
	 */
	@Override
	public void onBackPressed() {
		// A null WebView, from the login path, falls through to normal back handling.
		if (aWebView != null) {
			if (aWebView.canGoBack()) {
				aWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	protected abstract boolean requiresLogin();
	
	protected abstract WebViewClient getWebViewClient();
	
	protected class BaseWebViewClient extends WebViewClient {
		
		/**
		 * Each reported error builds and shows its own dialog, so several errors give several
		 * stacked dialogs.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			this.createLoadWebViewErrorDialog();
		}

		private void createLoadWebViewErrorDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this);
			builder.setMessage(R.string.DefaultError);

			builder.setPositiveButton(BaseWebViewActivity.this.getString(R.string.continue_label), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
		}
		
		/*
		 * Debug builds proceed despite SSL errors.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Only debug builds call proceed on the handler.
			if (application.isDebugBuild()) {
				handler.proceed();
			} 
		}
		
	}
}
