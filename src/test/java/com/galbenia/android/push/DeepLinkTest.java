/*
 * Opens app links the way the system does, as VIEW intents that resolve to ParseDeepLinkActivity,
 * which starts the matching screen and finishes. Rates, offer and book links lead to the stay
 * BookActivity, whose loaded URL carries the link's parameters in the site's names, and the page
 * at that URL is then fetched over HTTP and checked. A blog link opens the blog view with the path
 * put under the blog's base address.
 */
package com.galbenia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.CarlsonBlogViewActivity;
import com.galbenia.android.ParseDeepLinkActivity;
import com.galbenia.android.R;
import com.galbenia.android.stay.BookActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Links of pushes and web pages, opened by the system with a VIEW intent. */
public class DeepLinkTest extends AppTestCase {

	@Test
	public void ratesLinkOpensTheHotelsBookingPageWithTheMappedParameters() throws Exception {
		// Check-in is ten days ahead and check-out two days after it, so the dates are always in
		// the future.
		LocalDate in = LocalDate.now().plusDays(10);
		// The link takes dates as yyyyMMdd (BASIC_ISO_DATE).
		String link = "galbenia://app/rates?hotel=SESTO01&startDate=" + in.format(DateTimeFormatter.BASIC_ISO_DATE)
				+ "&endDate=" + in.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);

		BookActivity book = next(openLink(link), BookActivity.class);

		String url = shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl();
		// The site takes MM/dd/yyyy with each slash URL-encoded as %2F.
		DateTimeFormatter site = DateTimeFormatter.ofPattern("MM'%2F'dd'%2F'yyyy");
		// Only the start and the end are fixed; the parameters between them are not checked.
		assertTrue(url, url.startsWith(application.getFullSite() + "/mweb/reservation/rateSearch.do?inMobileApp=true&"));
		// The hotel and both dates are mapped to their rateSearchForm names, after the language
		// and urbanairship_extras parameters.
		assertTrue(url, url.endsWith("&language=en&urbanairship_extras=true&rateSearchForm.hotelCode=SESTO01"
				+ "&rateSearchForm.checkinDate=" + in.format(site) + "&rateSearchForm.checkoutDate=" + in.plusDays(2).format(site)));
		String page = get(url);
		// Two nights follow from the two days between the dates.
		assertTrue(page, page.contains("<h1>Galbenia Harbour Hotel Stockholm</h1>") && page.contains(": 2 nights, 1 room"));
	}

	@Test
	public void offerLinkOpensTheOfferPageOnTheSite() throws Exception {
		// The offer id is sent as is and opens the offer detail page on the secure path.
		BookActivity book = next(openLink("galbenia://app/offer?offerId=GBLON01-THEATRE"), BookActivity.class);

		String url = shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(application.getFullSite() + "/mweb/secure/offers/displayDetail.do?inMobileApp=true&"));
		String page = get(url);
		assertTrue(page, page.contains("<h1>Theatre Break</h1>") && page.contains("Promotional code: THEATRE20"));
	}

	@Test
	public void bookLinkCarriesItsPromotionalCodeToTheSearchForm() throws Exception {
		BookActivity book = next(openLink("galbenia://app/book?hotel=CHZRH01&promo=LAKE25"), BookActivity.class);

		String page = get(shadowOf((WebView) book.findViewById(R.id.webView)).getLastLoadedUrl());
		// The promo parameter shows up as the prefilled value of the search form's promotional
		// code field.
		assertTrue(page, page.contains("name=\"rateSearchForm.promotionalCode\" value=\"LAKE25\""));
	}

	@Test
	public void blogLinkOpensTheBlogPage() {
		CarlsonBlogViewActivity blog = next(openLink("galbenia://app/ccblog?urlPath=travel/stockholm"), CarlsonBlogViewActivity.class);

		// The urlPath is placed under the blog base address, with a trailing slash.
		assertEquals("https://blog.rewards.example/travel/stockholm/", shadowOf((WebView) blog.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Opens a link as the system does: the VIEW intent goes to the activity the manifest's filter names. */
	private ParseDeepLinkActivity openLink(String link) {
		// The BROWSABLE category matches what a browser adds, so only filters that accept it
		// resolve the link.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = application.getPackageManager().resolveActivity(view, 0);
		// The link must resolve, through the manifest's filter, to ParseDeepLinkActivity.
		assertEquals(ParseDeepLinkActivity.class.getName(), target.activityInfo.name);
		ParseDeepLinkActivity activity = Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
		// The parsing activity finishes itself once it has started the target screen.
		assertTrue(activity.isFinishing());
		return activity;
	}

	private static String get(String url) throws Exception {
		// The stream is closed by try-with-resources, and the body is decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
