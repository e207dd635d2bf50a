package com.galbenia.android.booking;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps through the Book screen as a user does, and stands in for the web view's own page loads
 * (a WebView under Robolectric loads nothing): {@link #fetch} gets a page with the web view's
 * cookies, so that the links of the server's pages can be handed to the app's client.
 */
public abstract class BookingTestCase extends AppTestCase {

	/** The Book screen from the action bar's Book button, its window shown and focused. */
	protected static BookActivity openBook(Activity from) {
		from.findViewById(R.id.action_book).performClick();
		return showWindow(next(from, BookActivity.class));
	}

	/** What the system does for a window on screen: makes it visible and gives it focus. */
	protected static <T extends Activity> T showWindow(T activity) {
		View decor = activity.getWindow().getDecorView();
		decor.getViewRootImpl().dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** Types into the destination field and waits out the field's delay for the suggestions. */
	protected static AutoCompleteTextView type(BookActivity book, String text) {
		AutoCompleteTextView search = (AutoCompleteTextView) book.findViewById(R.id.searchTextView);
		search.requestFocus();
		search.setText(text);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		return search;
	}

	/** Types and taps the suggestion at this row of the drop-down. */
	protected static void pickSuggestion(BookActivity book, String typed, int row) {
		AutoCompleteTextView search = type(book, typed);
		waitUntil(() -> search.isPopupShowing());
		search.setListSelection(row);
		search.performCompletion();
	}

	/** Taps a view once the taps before it are done (ButterKnife's listeners ignore a tap until the
	 * looper has run after the last one). */
	protected static void tap(View view) {
		shadowOf(getMainLooper()).idle();
		view.performClick();
	}

	/** Taps the plus button of a room count stepper. */
	protected static void plus(ViewGroup stepper) {
		stepper.getChildAt(2).performClick();
	}

	/** Taps Search and waits for the result page in the web view. */
	protected static String search(BookActivity book) {
		WebView webView = (WebView) book.findViewById(R.id.webView);
		Object before = shadowOf(webView).getLastLoadDataWithBaseURL();
		tap(book.findViewById(R.id.searchButton));
		waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != before);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The first link of a page whose address contains the text, made absolute against the site. */
	protected String link(String html, String contains) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(contains) + "[^\"]*)\"").matcher(html);
		if (!m.find()) {
			throw new AssertionError("no link with " + contains + " in " + html);
		}
		String href = unescape(m.group(1));
		return href.startsWith("/") ? application.getFullSite() + href : href;
	}

	/** Submits the first form of a page as the web view would, with these fields filled in (name,
	 * value, ...); returns the page it leads to, and its address in {@code url[0]}. */
	protected String submit(String[] url, String html, String... fill) {
		Matcher form = Pattern.compile("<form[^>]*method=\"(\\w+)\"[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(html);
		if (!form.find()) {
			throw new AssertionError("no form in " + html);
		}
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher input = Pattern.compile("<input([^>]*)>").matcher(form.group(3));
		while (input.find()) {
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(input.group(1));
			Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(input.group(1));
			if (name.find()) {
				fields.put(unescape(name.group(1)), value.find() ? unescape(value.group(1)) : "");
			}
		}
		for (int i = 0; i < fill.length; i += 2) {
			fields.put(fill[i], fill[i + 1]);
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		url[0] = application.getFullSite() + form.group(2);
		if (form.group(1).equalsIgnoreCase("get")) {
			url[0] += "?" + query;
			return fetch(url, null);
		}
		return fetch(url, query.toString());
	}

	private static String unescape(String html) {
		return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** Gets (or, with a form body, posts) a page as the web view would, with its cookies and
	 * following redirects; returns the final URL in {@code url[0]} and the page. */
	protected static String fetch(String[] url, String form) {
		try {
			CookieManager cookies = CookieManager.getInstance();
			HttpURLConnection c = (HttpURLConnection) new URL(url[0]).openConnection();
			c.setInstanceFollowRedirects(false);
			if (cookies.getCookie(url[0]) != null) {
				c.setRequestProperty("Cookie", cookies.getCookie(url[0]));
			}
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (c.getHeaderFields().get("Set-Cookie") != null) {
				for (String cookie : c.getHeaderFields().get("Set-Cookie")) {
					cookies.setCookie(url[0], cookie);
				}
			}
			if (c.getResponseCode() == 303) {
				url[0] = new URL(new URL(url[0]), c.getHeaderField("Location")).toString();
				return fetch(url, null);
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString(StandardCharsets.UTF_8.name());
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
