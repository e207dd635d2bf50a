package com.galbenia.android.util;

import android.util.Log;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.session.SessionData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public class OkHttpClientUtil {

    /**
     * Returns a Headers object containing the standard request headers.
     */
    public static Headers getStandardHeaders(){
        return new Headers.Builder()
                .add("User-Agent", SessionData.getInstance().getUserAgent().toString())
                .build();
    }

    /**
     * Returns a CookieJar seeded lazily from the cookies stored in the application
     *  (the login cookies when logged in, and the session id cookie).
     */
	public static CookieJar getCookieJar(final CarlsonApplication application, String fullSiteDomain){
		// The cookie list is built on the first load and then kept for the life of this jar. Later
		// changes to the application's stored cookies are not picked up.
		return new CookieJar() {

			List<Cookie> cookieList;

			private List<Cookie> getCookieList(){
				if(cookieList == null){
					cookieList = new ArrayList<Cookie>();
					if(application.isLoggedIn()){
						Cookie ssuid, rememberMe;
						org.apache.http.cookie.Cookie c = application.getCookie(application.COOKIE_SSUID);
						if (c != null)
							ssuid = new Cookie.Builder().domain(application.getFullSiteDomain()).name(application.COOKIE_SSUID).value(c.getValue()).build();
						else
							ssuid = null;
						c = application.getCookie(application.COOKIE_REMEMBER_ME);
						if (c != null)
							rememberMe = new Cookie.Builder().domain(application.getFullSiteDomain()).name(application.COOKIE_REMEMBER_ME).value(c.getValue()).build();
						else
							rememberMe = null;
						// The login cookies are sent only as a pair. If either one is missing,
						// neither is sent.
						if (ssuid != null && rememberMe != null) {
							cookieList.add(ssuid);
							cookieList.add(rememberMe);
						}
					}
					Cookie jSessionIdCookie;
					// The session id cookie is added whether or not the user is logged in.
					org.apache.http.cookie.Cookie c = application.getCookie(application.COOKIE_SESSIONID);
					if (c != null) {
						jSessionIdCookie = new Cookie.Builder().domain(application.getFullSiteDomain()).name(application.COOKIE_SESSIONID).value(c.getValue()).build();
						cookieList.add(jSessionIdCookie);
						Log.d("OkHttpClientUtil", "jSessionID cookie is " + jSessionIdCookie.name());
					}
				}
				return cookieList;
			}

			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
				// Expects getCookieList to have built the list already. OkHttp loads cookies for a
				// request before it saves cookies from the response.
				for(Cookie cookie : cookies){
					// Removing first keeps a single cookie per name for this URL, with the newest
					// value; another host's cookie leaves the site's cookies alone.
					this.removeCookies(cookie.name(), url);
					cookieList.add(cookie);
				}
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				// Only the cookies whose domain and path match the URL are sent, so the site's
				// cookies go to the site alone; expiry is not checked.
				List<Cookie> matching = new ArrayList<Cookie>();
				for (Cookie cookie : getCookieList()){
					if(cookie.matches(url)){
						matching.add(cookie);
					}
				}
				return matching;
			}

			private boolean removeCookies(String name, HttpUrl url){
				List<Cookie> cookiesToRemove = new LinkedList<Cookie>();
				for (Cookie cookie : cookieList){
					// Names match ignoring case, so "SID" replaces "sid".
					if(cookie.name().equalsIgnoreCase(name) && cookie.matches(url)){
						cookiesToRemove.add(cookie);
					}
				}
				cookieList.removeAll(cookiesToRemove);
				return (cookiesToRemove.size() > 0);
			}
		};
	}

}
