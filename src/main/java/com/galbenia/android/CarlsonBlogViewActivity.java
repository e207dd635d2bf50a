/*
 * Shows the public blog without login, building the page URL from a fixed base plus an optional
 * "urlPath" extra. Its client hides the WebView while each page loads, then runs jQuery to hide
 * the header, footer and sidebar before showing the view again.
 */
package com.galbenia.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CarlsonBlogViewActivity extends GenericWebViewActivity {
	
	private static final String LOG_TAG = "CarlsonBlogViewActivity";
	
	private static final String BLOG_URL = "https://blog.rewards.example/";
	
	private String blogPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Null when the extra is missing; getUrl then returns the bare base URL.
		blogPath = intent.getStringExtra("urlPath");

		Log.d(LOG_TAG, "Resuming with blogpath of: " + blogPath);
	}

	@Override
	protected String getUrl() {

		StringBuilder blogUrl = new StringBuilder();
		blogUrl.append(BLOG_URL);
		
		if(!TextUtils.isEmpty(blogPath)) {
			blogUrl.append(blogPath);
			
			// Ensures a trailing slash: "travel/tips" gives BLOG_URL + "travel/tips/", while
			// "travel/" is appended unchanged.
			if(!blogPath.endsWith("/")) {
				blogUrl.append('/');
			}
		}
		
		return blogUrl.toString();
	}
	
	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected WebViewClient getWebViewClient() {
		return new BlogWebViewClient();
	}
	
	protected class BlogWebViewClient extends BaseWebViewClient {
		
		protected BlogWebViewClient() {
			super();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);	
			// Hidden at the start of every page, including links followed inside the blog.
			view.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The hide script is sent before the view is made visible again.
			view.loadUrl("javascript:$('#required-header').hide();$('#footer').hide();$('#sidebar').hide();");
			view.setVisibility(View.VISIBLE);
		}		
	}
}
