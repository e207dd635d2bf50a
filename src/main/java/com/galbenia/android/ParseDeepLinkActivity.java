/*
 * Has no layout of its own. It reads the deep link URI from the launching intent, chooses a screen
 * by the URI's path, starts it and finishes. The book, search, rates and offer paths build a
 * full-site URL from an entry path, the language and the link's query keys renamed through
 * paramMap, and pass it to BookActivity. The blog path opens the blog screen with an optional
 * urlPath. Any other path opens the rich push screen at its home item. An intent with no URI falls
 * back to HomeActivity.
 */
package com.galbenia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.stay.BookActivity;
import com.urbanairship.util.UriUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Invisible" activity that handle Airship/URBANAIRSHIP (UA) deep link
 * It's a transition / bridge activity that redirect to the correct screen depending on the Link
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String TAG = "ParseDeepLinkActivity";


    // Intent extra keys
    public static final String EXTRA_DEEPLINK_URL = "com.galbenia.android.EXTRA_DEEPLINK_URL";
    public static final String EXTRA_DEEPLINK_BLOGPATH = "com.galbenia.android.EXTRA_DEEPLINK_BLOGPATH";

    public static final String PARAM_LANGUAGE = "language";
    public static final String DEEPLINK_FROM_UA = "urbanairship_extras";

    /**
     * formatDate parses link dates with DATEFORMAT_UA and writes them out with DATEFORMAT_API.
     */
    public static final String DATEFORMAT_API = "mm/dd/yyy";
    public static final String DATEFORMAT_UA = "yyyymmdd";

    /**
     * openDeepLink compares these with equals, so only an exact path match is routed; anything
     * else goes to the fallback.
     */
    public static final String DEEPLINK_BOOK = "/book";
    public static final String DEEPLINK_SEARCH = "/search";
    public static final String DEEPLINK_RATE = "/rates";
    public static final String DEEPLINK_OFFERS = "/offer";
    public static final String DEEPLINK_BLOG = "/ccblog";


    /**
     * Query keys accepted from a link. Keys missing from paramMap are dropped, except
     * goldRewardsNumber, which is handled separately.
     */
    public static final String DEEPLINK_PARAM_HOTEL = "hotel";
    public static final String DEEPLINK_PARAM_RMC = "rmc";
    public static final String DEEPLINK_PARAM_CORP = "corp";
    public static final String DEEPLINK_PARAM_PROMO = "promo";
    public static final String DEEPLINK_PARAM_ENDDATE = "endDate";
    public static final String DEEPLINK_PARAM_STARTDATE = "startDate";
    public static final String DEEPLINK_PARAM_STATE = "state";
    public static final String DEEPLINK_PARAM_COUNTRY = "country";
    public static final String DEEPLINK_PARAM_CITY = "city";
    public static final String DEEPLINK_PARAM_CITY_ID = "cityId";
    public static final String DEEPLINK_PARAM_OFFER_ID = "offerId";
    public static final String DEEPLINK_PARAM_BRAND_CODE = "brandCode";
    public static final String DEEPLINK_PARAM_BLOG_PATH = "urlPath";
    public static final String PARAM_GOLD_REWARD_NUMBER = "goldRewardsNumber";

    /**
     * Every entry URL already contains '?', so openDeepLink appends the language and the link
     * parameters after '&'.
     */
    public static final String DEEPLINK_BOOK_ENTRY_URL =
            "/mweb/home.do" +
                    "?inMobileApp=true" +
                    "&newSearch=true";

    public static final String DEEPLINK_SEARCH_ENTRY_URL =
            "/mweb/reservation/cityRateSearch.do" +
                    "?inMobileApp=true" +
                    "&newSearch=true" +
                    "&citySearchForm.usedAutocomplete=false" +
                    "&citySearchForm.singleTermSearch=false" +
                    "&citySearchForm.singleSearchDisabled=true" +
                    "&newSearch=true" +
                    "&rateSearchForm.promotionalCode=" +
                    "&rateSearchForm.crossBrandSearch=searchCrossBrand" +
                    "&rateSearchForm.destinationSearchType=CITY_STATE_COUNTRY";

    public static final String DEEPLINK_HOTEL_RATES_ENTRY_URL =
            "/mweb/reservation/rateSearch.do" +
                    "?inMobileApp=true" +
                    "&newSearch=true" +
                    "&citySearchForm.singleTermSearch=true" +
                    "&citySearchForm.singleSearchDisabled=false" +
                    "&rateSearchForm.redemptionSearch=false" +
                    "&rateSearchForm.numberRooms=1" +
                    "&rateSearchForm.occupancyForm[0].numberAdults=1" +
                    "&rateSearchForm.occupancyForm[0].numberChildren=0";

    public static final String DEEPLINK_OFFERS_ENTRY_URL =
            "/mweb/secure/offers/displayDetail.do" +
                    "?inMobileApp=true";

    /**
     * The params from UA don't match up with the mweb params
     * The following paramMap maps the UA param (the left) with a mweb param (the right)
     */
    public static final HashMap<String, String> paramMap = new HashMap<>();

    static {
        // For example, hotel=X in the link becomes rateSearchForm.hotelCode=X in the site query.
        paramMap.put(DEEPLINK_PARAM_HOTEL, "rateSearchForm.hotelCode");
        paramMap.put(DEEPLINK_PARAM_RMC, "rateSearchForm.rmcCode");
        paramMap.put(DEEPLINK_PARAM_CORP, "rateSearchForm.corporateAccountID");
        paramMap.put(DEEPLINK_PARAM_PROMO, "rateSearchForm.promotionalCode");
        paramMap.put(DEEPLINK_PARAM_ENDDATE, "rateSearchForm.checkoutDate");
        paramMap.put(DEEPLINK_PARAM_STARTDATE, "rateSearchForm.checkinDate");
        paramMap.put(DEEPLINK_PARAM_STATE, "citySearchForm.state");
        paramMap.put(DEEPLINK_PARAM_COUNTRY, "citySearchForm.country");
        paramMap.put(DEEPLINK_PARAM_CITY, "city");
        paramMap.put(DEEPLINK_PARAM_CITY_ID, "rateSearchForm.cityId");
        paramMap.put(DEEPLINK_PARAM_OFFER_ID, "offerId");
        paramMap.put(DEEPLINK_PARAM_BRAND_CODE, "hotelBrandCode");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Without a URI there is no path to route, so the user is sent to the home screen and this
        // activity finishes.
        if (intent == null || intent.getData() == null) {
            // something went terribly wrong, fall back to the home screen
            Log.e(TAG, "Unable to deep link with an empty intent");
            Intent homeIntent = new Intent(ParseDeepLinkActivity.this, HomeActivity.class);
            startActivity(homeIntent);
            finish();
            return;
        }

        Uri deepLinkUri = intent.getData();
        openDeepLink(deepLinkUri);
    }

    private void openDeepLink(Uri uri) {
        Intent intent;

        String path = uri.getPath();
        if (DEEPLINK_BOOK.equals(path) || DEEPLINK_SEARCH.equals(path) || DEEPLINK_RATE.equals(path) || DEEPLINK_OFFERS.equals(path)) {
            intent = new Intent(getApplicationContext(), BookActivity.class);
            CarlsonApplication application = (CarlsonApplication) getApplication();
            application.setInBookReservation(false); // let the webview decide which screen to navigate to

            StringBuilder urlWithParams = new StringBuilder();
            urlWithParams.append(application.getFullSite());

            if (DEEPLINK_BOOK.equals(path)) {
                urlWithParams.append(DEEPLINK_BOOK_ENTRY_URL);
            } else if (DEEPLINK_SEARCH.equals(path)) {
                urlWithParams.append(DEEPLINK_SEARCH_ENTRY_URL);
            } else if (DEEPLINK_RATE.equals(path)) {
                urlWithParams.append(DEEPLINK_HOTEL_RATES_ENTRY_URL);
            } else if (DEEPLINK_OFFERS.equals(path)) {
                urlWithParams.append(DEEPLINK_OFFERS_ENTRY_URL);
            }

            // For /book, the result is the full-site address, then
            // /mweb/home.do?inMobileApp=true&newSearch=true&language=<code>&, then the query
            // string built by getDeepLinkMwebQueryString.
            urlWithParams.append('&');
            urlWithParams.append(PARAM_LANGUAGE);
            urlWithParams.append('=');
            urlWithParams.append(application.getLangCode());
            urlWithParams.append('&');
            String params = getDeepLinkMwebQueryString(uri);
            urlWithParams.append(params);

            Log.d(TAG, "Deeplink  URL = " + urlWithParams.toString());

            intent.putExtra(EXTRA_DEEPLINK_URL, urlWithParams.toString());
        } else if (DEEPLINK_BLOG.equals(path)) {
            intent = new Intent(getApplicationContext(), CarlsonBlogViewActivity.class);
            // The blog screen receives a title and a no-login flag. urlPath is added only when the
            // link carries one.
            intent.putExtra("title", getApplicationContext().getString(R.string.ClubCarlsonBlog));
            intent.putExtra("requiresLogin", false);
            String urlPath = this.getBlogPath(uri);
            if (urlPath != null) {
                intent.putExtra(DEEPLINK_PARAM_BLOG_PATH, urlPath);
            }
        } else {
            Log.e(TAG, "Unknown deep link:  " + path + ". Falling back to home activity.");
            // Unknown paths are logged and sent to the rich push screen with its home navigation
            // item.
            intent = new Intent(getApplicationContext(), RichPushActivity.class);
            intent.putExtra("com.galbenia.android.EXTRA_NAVIGATE_ITEM", RichPushActivity.HOME_ITEM);
        }

        // Every target started from here is marked as opened from a deep link.
        intent.putExtra(DEEPLINK_FROM_UA, true);
        startActivity(intent);

        // Finishing removes this bridge activity, so back from the target screen does not return
        // to it.
        finish();
    }

    /**
     * Calculate the param to send to Mweb's querystring
     *
     * @param uri the deeplink uri
     * @return the string
     */
    private String getDeepLinkMwebQueryString(Uri uri) {

        // Builds only the query part; getEncodedQuery returns the parameters percent-encoded,
        // without a leading '?'.
        Uri.Builder builder = new Uri.Builder();

        Map<String, List<String>> params = UriUtils.getQueryParameters(uri);
        // With no parsed parameters the result is empty, and the caller's URL then ends with the
        // '&' it added.
        if (params == null) {
            return "";
        }
        String goldPointsParam = null;
        // The urbanairship_extras=true flag is always the first parameter.
        builder.appendQueryParameter(DEEPLINK_FROM_UA, Boolean.TRUE.toString());
        for (String key : params.keySet()) {
            if (paramMap.containsKey(key) || key.equals(PARAM_GOLD_REWARD_NUMBER)) {
                List<String> values = params.get(key);
                // Keys that appear more than once are skipped entirely; only single-valued keys
                // are forwarded.
                if (values.size() == 1) {
                    String value = values.get(0);
                    if (DEEPLINK_PARAM_STARTDATE.equals(key) || DEEPLINK_PARAM_ENDDATE.equals(key)) {
                        // Start and end dates are reformatted; a date that fails to parse becomes
                        // an empty value.
                        value = formatDate(value);
                    }
                    // goldRewardsNumber is held back here and sent only for the offers path, under
                    // its own name.
                    if (key.equals(PARAM_GOLD_REWARD_NUMBER)) {
                        goldPointsParam = value;
                    } else {
                        builder.appendQueryParameter(paramMap.get(key), value);
                    }
                }
            }
        }

        // For offers, the number comes from the link, or else the signed-in user, or else
        // preferences; an empty result is not sent.
        if (DEEPLINK_OFFERS.equals(uri.getPath())) {
            String goldPointsToSend = getGoldPointsNumberForOneClick(goldPointsParam);
            if (!TextUtils.isEmpty(goldPointsToSend)) {
                builder.appendQueryParameter(PARAM_GOLD_REWARD_NUMBER, goldPointsToSend);
            }
        }

        String queryString = builder.build().getEncodedQuery();

        Log.d(TAG, "Deeplink query string = " + queryString);

        return queryString;
    }

    private String getBlogPath(Uri uri) {
        String paramBlogPath = null;
        Map<String, List<String>> params = UriUtils.getQueryParameters(uri);
        if (params == null) {
            return null;
        }

        if (params.containsKey(DEEPLINK_PARAM_BLOG_PATH)) {
            // Only the first value is used when urlPath repeats.
            paramBlogPath = params.get(DEEPLINK_PARAM_BLOG_PATH).get(0);
        }

        return paramBlogPath;
    }

    /**
     * Order of sources: the link's value, then the signed-in user's GPP number when it is
     * non-empty, then the number saved in preferences.
     */
    private String getGoldPointsNumberForOneClick(String pointsNumberFromParams) {
        String pointsNumber = pointsNumberFromParams;
        if (TextUtils.isEmpty(pointsNumberFromParams)) {
            CarlsonApplication application = (CarlsonApplication) getApplication();
            if (application.getSignedInUser() == null || TextUtils.isEmpty(application.getSignedInUser().getGppNumber())) {
                pointsNumber = application.getGppNumberFromPrefs();
            } else {
                pointsNumber = application.getSignedInUser().getGppNumber();
            }
        }

        return pointsNumber;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(String date) {

        // Both formatters are created on each call. Any parse failure is caught and turns the
        // result into an empty string.
        SimpleDateFormat adf = new SimpleDateFormat(DATEFORMAT_UA);
        SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT_API);
        String newDate;
        try {
            newDate = df.format(adf.parse(date));
        } catch (Exception e) {
            Log.e(TAG, "Problem formatting date, sending original format");
            newDate = "";
        }


        return newDate;
    }

}
