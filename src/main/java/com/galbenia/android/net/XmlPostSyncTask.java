package com.galbenia.android.net;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.session.SessionData;
import com.galbenia.android.util.LoadingState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Post Sync Task - Synchronous Base Class. A single static HttpClient is shared by all
 * instances, so data including Cookies and thus JSESSIONID carries across requests.
 * 
 * Because of this, be wary of using the static instance from more than one Task at a time.
 * 
 */
public class XmlPostSyncTask {
	protected String url;
	protected static HttpClient httpclient;

	public XmlPostSyncTask(String url) {
		this.url = url;
	}

	/**
	 * Posts the pairs, then copies any JSESSIONID from the shared cookie store into SessionData.
	 * It returns null when the post is skipped or fails, so callers must check for null.
	 */
	public HttpResponse execute(ArrayList<NameValuePair> nameValuePairs) {
		
		HttpResponse response = postData(nameValuePairs);

		// pick up the session id from the shared cookie store
		for (Cookie cookie : CarlsonApplication.cookieStore.getCookies()) {
			if (cookie.getName().equals("JSESSIONID")) {
				SessionData.getInstance().setSessionId(cookie.getValue());
			}
		}
		
		return response;
	}

	private HttpResponse postData(List<NameValuePair> nameValuePairs) {
		// The time is stamped before the request is sent, so it records the attempt even when the
		// post fails.
		CarlsonApplication.lastNetworkInteraction = System.currentTimeMillis();
		// The client is created lazily and bound to the application cookie store, so every
		// instance sends the same cookies.
		if(httpclient==null){
			httpclient = new DefaultHttpClient();
			((AbstractHttpClient)httpclient).setCookieStore(CarlsonApplication.cookieStore);
		}
		HttpPost httppost = new HttpPost(this.url);
		HttpResponse response;

		try {
			if (LoadingState.getState() != LoadingState.STATE_PENDING) {
				httppost.addHeader("User-Agent", SessionData.getInstance().getUserAgent().toString());
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// The state is marked pending before execute, so other callers can see a request
				// in flight.
				LoadingState.setState(LoadingState.STATE_PENDING);
				response = httpclient.execute(httppost);
				LoadingState.setState(LoadingState.STATE_RESPONSE_RECEIVED);
				return response;
			}

		} catch (ClientProtocolException e) {
			// Every failure path sets "stateException" and falls through to return null.
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
		} catch (ConnectTimeoutException e) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
		} catch (IOException e) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
		} catch (Exception e) {
			LoadingState.setState(LoadingState.STATE_EXCEPTION);
		}
		return null;
	}
}
