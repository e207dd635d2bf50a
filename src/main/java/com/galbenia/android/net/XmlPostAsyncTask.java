/*
 * Sends one form-encoded POST in the background with a client that shares the application's cookie
 * store, records the session cookie, and moves the global LoadingState through PENDING,
 * RESPONSE_RECEIVED, IDLE or EXCEPTION. The response, or null when the post was skipped or failed,
 * goes to the OnCompleteListener on the main thread unless the task was cancelled. Failures also
 * reach the listener's onException from the background thread.
 */
package com.galbenia.android.net;

import android.os.AsyncTask;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.session.SessionData;
import com.galbenia.android.util.LoadingState;
import com.galbenia.android.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class XmlPostAsyncTask extends AsyncTask<ArrayList<NameValuePair>, Integer, Object> {

	protected String url = "";
	protected OnCompleteListener listener = null;

	public XmlPostAsyncTask(String urlString) {
		url = urlString;
	}

	@Override
	protected Object doInBackground(ArrayList<NameValuePair>... body) {
		HttpResponse postResponse = postData(body[0]);
		for (Cookie cookie : CarlsonApplication.cookieStore.getCookies()) {
			if (cookie.getName().equals("JSESSIONID")) {
				SessionData.getInstance().setSessionId(cookie.getValue());
			}
		}

		return postResponse;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The state is set even when the result is null.
		LoadingState.setState(LoadingState.STATE_RESPONSE_RECEIVED);
		super.onPostExecute(result);
		if (listener != null && !isCancelled()) {
			listener.onComplete(result);
		}
	}

	/**
	 * Each post gets a new client, and only the cookie store is shared between them.
	 */
	protected AbstractHttpClient createHttpClient() {
		AbstractHttpClient httpClient = new DefaultHttpClient();

		// Share the application's cookie store with each new client.
		httpClient.setCookieStore(CarlsonApplication.cookieStore);
		return httpClient;
	}

	public HttpResponse postData(List<NameValuePair> nameValuePairs) {
		// Create a new HttpClient and Post Header
		CarlsonApplication.lastNetworkInteraction = System.currentTimeMillis();
		HttpResponse postResponse = null;
		HttpPost httppost = new HttpPost(this.url);
		try {
			// A post is sent only when the global state isn't PENDING, so a post started while
			// another is waiting returns null without sending and without changing the state.
			if (LoadingState.getState() != LoadingState.STATE_PENDING) {
				httppost.addHeader("User-Agent", SessionData.getInstance().getUserAgent().toString());
				LogUtil.debug("User-Agent: " + SessionData.getInstance().getUserAgent().toString());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				LoadingState.setState(LoadingState.STATE_PENDING);

				if (!this.isCancelled()) {
					// Execute HTTP Post Request
					postResponse = createHttpClient().execute(httppost);
					LoadingState.setState(LoadingState.STATE_RESPONSE_RECEIVED);
				} else {
					// Cancelled before sending: the pending state is released for later posts.
					LoadingState.setState(LoadingState.STATE_IDLE);
				}
			}
		} catch (ClientProtocolException e) {
			// Each failure sets EXCEPTION and is handed to the listener's onException on this
			// background thread, and null is returned.
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
			this.listener.onException(e);
		} catch (ConnectTimeoutException cte) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
			this.listener.onException(cte);
		} catch (IOException e) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
			this.listener.onException(e);
		} catch (Exception e) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
			this.listener.onException(e);
		}
		return postResponse;
	}

	public XmlPostAsyncTask setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
		return this;
	}

	public interface OnCompleteListener {
		void onComplete(Object result);

		void onException(Exception arg0);
	}

}
