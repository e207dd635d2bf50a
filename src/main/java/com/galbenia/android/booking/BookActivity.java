/*
 * Runs the hotel booking search screen. It gathers a location, check-in and checkout dates, room
 * and guest counts, a rate option and a points-or-cash choice, then builds a booking URL with
 * BookingUtil. It fetches that URL on a background task and shows the returned HTML in an embedded
 * WebView, which replaces the search controls. The inWebView flag records which of the two views
 * is showing, and back handling depends on it. On each resume the stored session cookies are
 * copied into the WebView, and links inside the pages are caught by BookingWebViewClient to open
 * native screens or return to the form.
 */
package com.galbenia.android.booking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.hotel.HotelLandingActivity;
import com.galbenia.android.models.error.ServerErrorMessage;
import com.galbenia.android.util.OkHttpClientUtil;
import com.galbenia.android.views.SegmentedGroup;
import com.galbenia.android.widget.RoomSelectorWidget;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.cookie.Cookie;

public class BookActivity extends CarlsonActivity implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Intent extra read in onResume; when true the form is reset to defaults and the extra is
	 * removed, so the reset happens once per intent.
	 */
	public static final String EXTRA_SLOT_FORCE_RESTART = "SLOT_FORCE_RESTART";

	private static final String TAG = "carlson.android.booking";

	/**
	 * Stored in currentDatePicker before a picker is shown, because both pickers report through
	 * the single onDateSet callback.
	 */
	private static final int START_DATE_PICKER = 0;
	private static final int END_DATE_PICKER = 1;
	/**
	 * Pattern for android's DateFormat.format, giving a short day name, month name and two-digit
	 * day.
	 */
	private static final String DISPLAY_DATE_FORMAT = "EEE, MMM dd";
	/**
	 * Bundle keys for the DatePickerFragment arguments; each value is a time in epoch
	 * milliseconds.
	 */
	private static final String DATE_KEY = "DATE_KEY";
	private static final String MIN_DATE_KEY = "MIN_DATE_KEY";
	private static final String MAX_DATE_KEY = "MAX_DATE_KEY";

	@BindView(R.id.roomCountSelectorWidget)
	RoomSelectorWidget roomSelectorWidget;
	@BindView(R.id.checkinDateTextView)
	TextView checkinDateTextView;
	@BindView(R.id.checkoutDateTextView)
	TextView checkoutDateTextView;
	@BindView(R.id.locatorImageView)
	ImageView locatorImageView;
	@BindView(R.id.searchOptionsEditText)
	EditText searchOptionsEditText;
	@BindView(R.id.searchIconImageView)
	ImageView searchIconImageView;
	@BindView(R.id.webView)
	WebView webView;
	@BindView(R.id.searchTextView)
	AutoCompleteTextView searchTextView;
	@BindView(R.id.currencySelectorGroup)
	SegmentedGroup currencySelectorGroup;
	@BindView(R.id.moreSearchOptionsButton)
	Spinner moreSearchOptionsSpinner;
	@BindView(R.id.activity_book_home)
	RelativeLayout activity_book_home;
	@BindView(R.id.webProgressBar)
	ProgressBar webProgressBar;
	@BindView(R.id.webViewWrapper)
	ViewGroup webViewWrapper;

	/**
	 * Check-in starts at the current moment; onDateSet and the checkout picker's minimum keep
	 * checkoutDate at least one day after it.
	 */
	private Date checkinDate;
	private Date checkoutDate;
	/**
	 * Holds START_DATE_PICKER or END_DATE_PICKER for the picker that is currently open.
	 */
	private int currentDatePicker;
	/**
	 * Nearby mode, toggled by the locator icon; coordinates are sent with the search only while it
	 * is true.
	 */
	private boolean useLocation = false;
	/**
	 * True while the web content is showing; onBackPressed only navigates when it is set.
	 */
	private boolean inWebView = false;
	/**
	 * Last suggestion picked from the autocomplete list; a search uses its ids only while its
	 * decoded display still equals the typed text.
	 */
	private SearchLocation searchLocation;
	/**
	 * HTML of the last successful search result, loaded again when back is pressed on a
	 * cityRateSearch.do page.
	 */
	private String bookingResponseString;

	/**
	 * Taken once in onCreate; when it is null the locator icon is hidden and no coordinates are
	 * sent.
	 */
	Location currentLocation = null;

	/**
	 * Downloads the content for the Booking view
	 */
	private class DownloadBookingPageTask extends
			AsyncTask<String, Integer, BookingResponse> {

		@Override
		protected void onPreExecute() {
			// The loading dialog opened here is dismissed on every branch of onPostExecute.
			showLoadingDialog();
		}

		@Override
		protected BookingResponse doInBackground(final String... params) {

			// Returned on every path, including network failure; an empty response string makes
			// onPostExecute show the generic error.
			BookingResponse bookingResponse = new BookingResponse();
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			// header logging would expose the session cookies
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
			// A new client is built for each request; its cookie jar is scoped to the full site
			// domain, so the server session travels with the call. Connecting may take up to 20
			// seconds and reading up to 60.
			OkHttpClient client = new OkHttpClient.Builder()
					.cookieJar(OkHttpClientUtil.getCookieJar(
							application,
							application.getFullSiteDomain()))
					.addInterceptor(loggingInterceptor)
					.connectTimeout(20, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS).build();
			Request request = new Request.Builder()
					.headers(OkHttpClientUtil.getStandardHeaders()).url(params[0])
					.build();
			Response response = null;
			// make the request!
			try {
				// execute blocks, which is acceptable here because doInBackground runs off the
				// main thread; an IOException leaves response null.
				response = client.newCall(request).execute();
			} catch (IOException e) {
				Crashlytics.log(Log.ERROR, TAG, "Error getting booking web page");
				Crashlytics.logException(e);
			}

			// parse the result, if possible
			if (response != null) {
				// The Content-Type header is kept so the body can be sorted below into a JSON
				// error or HTML.
				bookingResponse.setContentType(response.header("Content-Type"));

				if (!response.isSuccessful()) {
					// error parsing the response, log it
					Crashlytics.log(Log.ERROR, TAG, "Error getting booking response - " + response.message());
					// A non-success status leaves the response string empty, which leads to the
					// generic error alert.
					response.close();
				} else {
					// parse the response body into a string
					try {
						// string() reads the whole body into memory; a read failure leaves the
						// string empty.
						bookingResponse.setResponseString(response.body().string());
					} catch (IOException e) {
						Crashlytics.log(Log.ERROR, TAG, "Error getting booking response");
						Crashlytics.logException(e);
					}

					// look for errors
					if (!TextUtils.isEmpty(bookingResponse.getResponseString())
							&& !TextUtils.isEmpty(bookingResponse.getContentType())
							&& bookingResponse.getContentType().contains("json")) {
						// A JSON body is taken as a server error payload, while any other
						// non-empty body is shown as HTML; for example a content type of
						// application/json with a charset suffix still matches.
						Gson gson = new Gson();
						ServerErrorMessage errorMessage = gson
								.fromJson(bookingResponse.getResponseString(), ServerErrorMessage.class);
						bookingResponse.setServerErrorMessage(errorMessage);
					}

					return bookingResponse;
				}
			}

			return bookingResponse;
		}

		/**
		 * Displays the booking web content when the task has finished.
		 * @param bookingResponse Booking web content.
		 */
		@Override
		protected void onPostExecute(BookingResponse bookingResponse) {
			// A non-empty body leads to either an error alert, when an error payload was parsed,
			// or to the web view.
			if (bookingResponse != null && !TextUtils.isEmpty(bookingResponse.getResponseString())) {

				if (bookingResponse.getServerErrorMessage() != null) {
					// show alert for known server error
					dismissLoadingDialog();
					showErrorMessage(bookingResponse.getServerErrorMessage().toScreenError());
				} else {
					// load web view content
					if (!TextUtils.isEmpty(bookingResponse.getResponseString())) {
						// Saved so that back navigation from a rate search page can show these
						// results again.
						bookingResponseString = bookingResponse.getResponseString();
						showHtmlInWebView(bookingResponseString);
					}

					// dismiss spinner
					dismissLoadingDialog();
				}
			}
			else {
				// unknown exception - dismiss spinner
				dismissLoadingDialog();

				// show generic alert
				showErrorMessage(R.string.DefaultError);
			}
		}
	}

	/**
	 * A WebViewClient that handles in-app links, page errors and SSL errors
	 * for the booking web content.
	 */
	protected class BookingWebViewClient extends WebViewClient {

		/**
		 * Returning true tells the WebView the app handled the URL and it must not load it;
		 * returning false lets the WebView load it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String callbackUrl) {

			Uri url = Uri.parse(callbackUrl);
			String path = url.getPath();
			String scheme = url.getScheme();
			String host = url.getHost();
			if ("mapp".equalsIgnoreCase(scheme) && "appRequest".equalsIgnoreCase(host)) {
				// call this first to check for specific actions
				return inAppRequest(url);
			} else if (path == null) {
				// opaque urls (e.g. mailto:, tel:) are loaded normally
				return false;
			} else if (path.contains("/inAppHotelDetails")) {
				// start hotel details page
				String[] urlPath = callbackUrl.split("/");
				// The hotel code is the last slash-separated segment of the whole URL, so a URL
				// ending in /inAppHotelDetails/ABC12 gives ABC12.
				String hotelCode = urlPath[urlPath.length - 1];
				Intent hotelIntent = new Intent(BookActivity.this, HotelLandingActivity.class);
				hotelIntent.putExtra("hotelId", hotelCode);
				BookActivity.this.startActivity(hotelIntent);

				return true;
			} else if (path.contains("/inAppResConfirmContinue")) {
				// return to app home from a confirmation
				handleActionBarClick(R.id.action_home);

				return true;
			} else if (path.contains("/itineraryEntrance.do")) {
				// return to booking start from itinerary entrance
				showControlsView();

				return true;
			} else if (path.contains("/displayConfirmation.do")
					|| path.contains("/rateConfirm.do")) {
				// make sure to set flag so we know a reservation has been completed
				if (application.isLoggedIn()) {
					// A completed reservation may change the member's points, so a logged-in
					// user's balance is marked for refresh.
					application.setPointsNeedRefresh(true);
				}
				// Clearing these flags makes the next onResume reset the search form, since it
				// resets whenever isInBookReservation is false.
				application.setInBookReservation(false);
				application.setInRedeemReservation(false);

				// Returns false so that the confirmation page still loads in the WebView after the
				// flags are updated.
				return false;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs script on the confirmation page that reveals the add-to-calendar button; this
			// depends on the page defining $ with a show method.
			if (url.contains("displayConfirmation.do")) {
				// enable the "add to calendar" button from the confirmation page
				view.loadUrl("javascript:$('#inAppAddToCalendarButton').show();");
			}
		}

		/**
		 * Checks for how to handle an in-app request
		 * @param uri Request to handle
		 * @return Whether the request was parsed and handled
		 */
		private boolean inAppRequest(Uri uri) {

			// For example, a path starting with /addToCal hands the full URI, including its query,
			// to BookingUtil.addToCalendar.
			String path = uri.getPath();

			if (path != null) {
				if (path.startsWith("/addToCal")) {
					// add itinerary to local calendar
					BookingUtil.addToCalendar(BookActivity.this, uri);

					return true;
				}
			}

			return false;
		}

		/*
		 * An error occurred loading the web page.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Each reported load error opens a new alert, so several failing loads produce several
			// dialogs.
			createLoadWebViewErrorDialog();
		}

		/**
		 * An error occurred loading the booking web content, display an alert
		 */
		private void createLoadWebViewErrorDialog() {
			// Uses the framework AlertDialog builder, unlike the support AlertDialog used for the
			// location help dialog.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BookActivity.this);
			builder.setMessage(R.string.DefaultError);
			builder.setPositiveButton(BookActivity.this.getString(R.string.continue_label), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// In debug builds the page load proceeds despite the certificate error.
			if (application.isDebugBuild()) {
				handler.proceed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		// Binding has to follow setContentView so that the @BindView fields and the @OnClick
		// handlers find their views.
		ButterKnife.bind(this);

		// The location is read once here; later location changes do not reach this screen until it
		// is created again.
		currentLocation = application.getCurrentLocation();
		if (currentLocation == null) {
			locatorImageView.setVisibility(View.GONE);
		}

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				webProgressBar.setProgress(newProgress);

				// The progress bar stays visible while a page is partly loaded and becomes
				// invisible at 100.
				if (newProgress < 100) {
					webProgressBar.setVisibility(View.VISIBLE);
					webProgressBar.setProgress(newProgress);
				} else {
					webProgressBar.setVisibility(View.INVISIBLE);
				}
			}

		});
		webView.setWebViewClient(new BookingWebViewClient());
		// JavaScript is needed for the booking pages' own scripts and for the script injected in
		// onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Bold.otf");
		// Setup location search
		searchTextView.setTypeface(tf);

		searchTextView.setDropDownVerticalOffset(10);

		// Set autocomplete
		String[] states = getResources().getStringArray(R.array.states);
		final List<String> statesList = Arrays.asList(states);
		new ArrayAdapter<>(BookActivity.this, android.R.layout.simple_dropdown_item_1line, statesList);

		// The adapter supplies SearchLocation items; picking one fills the text with its decoded
		// display so the equality check in searchButtonClicked succeeds.
		searchTextView.setAdapter(new LocationAutoCompleteAdapter(BookActivity.this));
		searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				searchLocation = (SearchLocation) adapterView.getItemAtPosition(position);
				setSearchText(searchLocation.getDecodedDisplay());
				hideSoftKeyboard();
			}
		});

		// Changing the room count shows or hides the rows where guests are entered for each room.
		roomSelectorWidget.setOnValueChangeListener(new RoomSelectorWidget.OnValueChangeListener() {
			@Override
			public void onValueChange(RoomSelectorWidget roomSelectorWidget, int oldValue, int newValue) {
				updateViewForNumberRooms();
			}
		});

		RelativeLayout locationSearch = (RelativeLayout) findViewById(R.id.locationSearch);

		locationSearch.setBackgroundColor(ContextCompat.getColor(this, R.color.carlson_tier_club));

		//set up for more search options
		final List<SearchOption> itemList = new ArrayList<>();
		// The first entry has a null type and acts as a placeholder; while it is selected, no rate
		// code is sent with the search.
		SearchOption defaultSO = new SearchOption(null, getString(R.string.MoreSearchOptions));
		itemList.add(defaultSO);
		SearchOption leastAvailableSO = new SearchOption(SearchOption.SearchOptionType.LOWESTWB, getString(R.string.LowestAvailable));
		itemList.add(leastAvailableSO);
		SearchOption aaaRateSO = new SearchOption(SearchOption.SearchOptionType.AAA, getString(R.string.AAARate));
		itemList.add(aaaRateSO);
		SearchOption govtRateSO = new SearchOption(SearchOption.SearchOptionType.GOVT, getString(R.string.GovtRate));
		itemList.add(govtRateSO);
		SearchOption srCitRateSO = new SearchOption(SearchOption.SearchOptionType.SR_CIT, getString(R.string.SrRate));
		itemList.add(srCitRateSO);
		SearchOption corpIdSO = new SearchOption(SearchOption.SearchOptionType.CORPID, getString(R.string.CorpId));
		itemList.add(corpIdSO);
		SearchOption pacSO = new SearchOption(SearchOption.SearchOptionType.PAC, getString(R.string.PromoCode));
		itemList.add(pacSO);
		// The closed spinner shows the bold font with a down-arrow check mark, and the open list
		// uses the regular font; both methods load the font asset again on each call.
		ArrayAdapter<SearchOption> searchOptionsDataAdapter = new ArrayAdapter<SearchOption>(this,
				android.R.layout.simple_spinner_dropdown_item, itemList) {
			@Override
			public View getView(int position,
					View convertView,
					ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				Typeface font = Typeface.createFromAsset(BookActivity.this.getAssets(), "fonts/Gotham-Bold.otf");
				view.setTypeface(font);
				view.setCheckMarkDrawable(R.drawable.ticker_down);
				return view;
			}

			@Override
			public View getDropDownView(int position,
					View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Typeface font = Typeface.createFromAsset(BookActivity.this.getAssets(), "fonts/Gotham-Book.otf");
				((TextView) v).setTypeface(font);
				return v;
			}
		};

		moreSearchOptionsSpinner.setAdapter(searchOptionsDataAdapter);
		moreSearchOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onNothingSelected(AdapterView<?> parent) {}

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				Crashlytics.log("moreSearchOptionsSpinner onItemSelected, view = " + view + " , postion = " + position);

				// A null view skips the update, so the check mark and the code field stay as they
				// were.
				if (view != null) {
					CheckedTextView tv = (CheckedTextView) view;
					SearchOption selectedOption = itemList.get(position);
					if (selectedOption.getSearchOptionType() == null) { //default option selected
						tv.setCheckMarkDrawable(R.drawable.ticker_down);
						searchOptionsEditText.setVisibility(View.GONE);
					} else {
						tv.setCheckMarkDrawable(null);
						// Options whose type has no fixed rmc code show the text field for a value
						// the user types, such as a corporate id; options with a fixed code hide
						// it.
						if (selectedOption.getSearchOptionType().getRmcCode() == null) {
							//option without a fixed code needs a typed value
							searchOptionsEditText.setVisibility(View.VISIBLE);
							searchOptionsEditText.requestFocusFromTouch();
						} else {
							searchOptionsEditText.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		// Default views
		setViewToDefaults();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read the extras of the newest launch rather
		// than those of the first one.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		if(intent != null) {
			if (intent.getBooleanExtra(EXTRA_SLOT_FORCE_RESTART, false)) {
				setViewToDefaults();
				// The extra is removed after use so later resumes do not reset the form again.
				intent.removeExtra(EXTRA_SLOT_FORCE_RESTART);
			}
		}

		// The form resets unless a booking is in progress; setting the flag right after keeps the
		// user's entries when they return from another screen until a confirmation clears the
		// flag.
		if (!application.isInBookReservation()) {
			setViewToDefaults();
		}

		application.setInBookReservation(true);

		// Cookies are copied on every resume because the user may have logged in or out while away
		// from this screen.
		handleCookies();
	}

	/**
	 * Resets the form to an empty search, check-in at the current moment, checkout at the same
	 * time one day later and one room, then shows the controls.
	 */
	private void setViewToDefaults() {

		setSearchText("");

		checkinDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(checkinDate);
		calendar.add(Calendar.DATE, 1);
		checkoutDate = calendar.getTime();

		updateDisplayDateStrings();
		// setNumberRooms also updates the per-room rows, so rows above room 1 are hidden.
		setNumberRooms(1);

		showControlsView();
	}


	/**
	 * Only the rows for rooms 2 to 9 change here. With 3 rooms, the first loop hides rows 4 to 9
	 * and the second shows rows 2 and 3, labelled with the upper-cased room label and the room
	 * number.
	 */
	private void updateViewForNumberRooms() {
		int numberRooms = getNumberRooms();
		for (int i = 9; i > 1; i--) {
			ViewGroup roomSelectorLayout = getRoomSelectorLayoutForRoom(i);
			if (i > numberRooms) {
				roomSelectorLayout.setVisibility(View.GONE);
			}
		}
		for (int i = 2; i <= 9; i++) {
			ViewGroup roomSelectorLayout = getRoomSelectorLayoutForRoom(i);
			if (i <= numberRooms) {
				TextView roomSelectorTextView = (TextView) roomSelectorLayout.findViewById(R.id.roomSelectorLabel);
				roomSelectorTextView.setText(getString(R.string.room_label).toUpperCase() + " " + i);
				roomSelectorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick(R.id.locationHelpButton)
	public void searchFieldHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.LocationSearchHelpText)
				.setTitle(R.string.LocationSearchHelpTitle).setPositiveButton(R.string.ok_cap, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Nothing
			}
		});
		builder.create().show();
	}

	private ViewGroup getRoomSelectorLayoutForRoom(int roomNumber) {
		// Finds the row by resource name, so room 3 resolves the id named roomSelectorsLayout3;
		// the layout must declare one such id for each room number used.
		return (ViewGroup) findViewById(getResources().getIdentifier("roomSelectorsLayout" + roomNumber, "id", getPackageName()));
	}

	@OnClick(R.id.locatorImageView)
	public void locatorClicked() {
		// Clears the text so an earlier suggestion no longer matches, and changes the hint to show
		// whether nearby mode is on.
		setSearchText("");
		useLocation = !useLocation;

		if (useLocation) {
			searchTextView.setHint(getText(R.string.CitySearchHintNearby));
		} else {
			searchTextView.setHint(getText(R.string.CitySearchHintDefault));
		}

	}

	@OnClick(R.id.searchIconImageView)
	public void searchIconClicked() {
		// Acts as a clear button, since updateSearchIcon shows a close icon whenever there is
		// text.
		setSearchText("");

		searchTextView.requestFocus();
	}

	@OnTextChanged(R.id.searchTextView)
	public void searchFieldChanged() {
		updateSearchIcon();
	}


	private void updateSearchIcon() {
		// Shows the search icon when the field is empty and the close icon otherwise.
		if (TextUtils.isEmpty(getSearchText())) {
			searchIconImageView.setImageResource(R.drawable.search_search);
		} else {
			searchIconImageView.setImageResource(R.drawable.menu_close);
		}
	}

	@OnClick(R.id.checkinDateTextView)
	public void checkinClicked() {
		DialogFragment newFragment = new DatePickerFragment();

		Bundle args = new Bundle();
		// The picker opens on the current check-in date and can range from now to three years
		// ahead.
		args.putLong(DATE_KEY, checkinDate.getTime()); //set the date here

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 3);
		args.putLong(MAX_DATE_KEY, cal.getTimeInMillis());

		Date now = new Date();
		args.putLong(MIN_DATE_KEY, now.getTime());

		// Set before the dialog is shown so that onDateSet assigns the chosen date to check-in.
		currentDatePicker = START_DATE_PICKER;

		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@OnClick(R.id.checkoutDateTextView)
	public void checkoutClicked() {
		DialogFragment newFragment = new DatePickerFragment();

		Bundle args = new Bundle();
		args.putLong(DATE_KEY, checkoutDate.getTime());

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 3);
		// The checkout range ends one day before the check-in limit and starts one day after
		// check-in; for example, a check-in on day D allows checkout from day D+1.
		cal.add(Calendar.DATE, -1);
		args.putLong(MAX_DATE_KEY, cal.getTimeInMillis());

		cal.setTime(checkinDate);
		cal.add(Calendar.DATE, 1);
		args.putLong(MIN_DATE_KEY, cal.getTimeInMillis());


		currentDatePicker = END_DATE_PICKER;

		newFragment.setArguments(args);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	@OnClick(R.id.searchButton)
	public void searchButtonClicked() {

		// The search is valid only when the chosen suggestion still matches the typed text;
		// otherwise the free text is sent with empty ids.
		boolean validSearch = false;
		String cityRefId = "";
		String hotelCode = "";
		String countryCode = "";
		String state = "";
		SearchLocation.LocationType searchType = null;

		if (searchLocation != null) {
			if (searchLocation.getDecodedDisplay().equals(getSearchText())) {
				cityRefId = searchLocation.getCityId();
				searchType = searchLocation.getSearchTypeAsEnum();
				state = searchLocation.getStateCode();
				countryCode = searchLocation.getCountryCode();
				// A hotel code is sent only for a suggestion of type PROPERTY.
				if (searchType == SearchLocation.LocationType.PROPERTY) {
					hotelCode = searchLocation.getHotelCode();
				}
				validSearch = true;
			}
		}

		// Both arrays hold one entry per room, in room order.
		int[] adultArray = getAdultArray();
		int[] childArray = getChildArray();

		String latitude = "";
		String longitude = "";

		// Coordinates are sent only in nearby mode with a known location; otherwise they stay as
		// empty strings.
		if (useLocation) {
			if(currentLocation != null) {
				latitude = Double.toString(currentLocation.getLatitude());
				longitude = Double.toString(currentLocation.getLongitude());
			}
		}

		SearchOption.SearchOptionType searchCode = null;
		String searchCodeVal = "";
		SearchOption selectedOption;
		// The placeholder leaves searchCode null; an option with an empty rmc code sends the typed
		// value, and one with a fixed code sends an empty value.
		if(moreSearchOptionsSpinner.getSelectedItem() != null) {
			selectedOption = (SearchOption) moreSearchOptionsSpinner.getSelectedItem();
			searchCode = selectedOption.getSearchOptionType();
			if (searchCode != null) {
				if (TextUtils.isEmpty(searchCode.getRmcCode())){
					searchCodeVal = searchOptionsEditText.getText().toString();
				} else {
					searchCodeVal = "";
				}
			}
		}


		// Points pricing is chosen when the points radio button is checked; any other state means
		// cash.
		boolean isPointsSelected = (currencySelectorGroup.getCheckedRadioButtonId() == R.id.currencySelectorPoints);
		// All of the collected values go into one URL, which DownloadBookingPageTask fetches and
		// then shows in the web view.
		String bookMobileUrl = BookingUtil.createBookUrl(application, cityRefId, getSearchText(), state,
				countryCode, validSearch, searchType, checkinDate, checkoutDate, getNumberRooms(),
				adultArray, childArray, hotelCode, latitude, longitude, searchCode,
				searchCodeVal, isPointsSelected);

		(new DownloadBookingPageTask()).execute(new String[] { bookMobileUrl });
	}

	/**
	 * Copies the app's stored session cookies into the WebView's CookieManager for the full site
	 * URL, so pages opened in the web view share the session used by the native HTTP client.
	 */
	private void handleCookies() {
		CookieManager cookieManager = CookieManager.getInstance();

		//handle SSUID and rememberMe cookies if logged in
		if (application.isLoggedIn()) {
			Cookie ssuid = application.getCookie("ssuid");
			Cookie rememberMe = application.getCookie("rememberMe");
			// ssuid and rememberMe are set only when the user is logged in and both cookies exist;
			// rememberMe is always written as true.
			if(ssuid != null && rememberMe != null) {
				cookieManager.setAcceptCookie(true);

				// set the cookie with the full site domain
				String ssuidVal = "ssuid=" + ssuid.getValue()
						+ " ; Domain=" + application.getFullSiteDomain();
				cookieManager.setCookie(application.getFullSite(), ssuidVal);

				String rememberMeVal = "rememberMe=true"
						+ " ; Domain=" + application.getFullSiteDomain();
				cookieManager.setCookie(application.getFullSite(), rememberMeVal);
			}
		}

		//handle the JSESSIONID cookie
		Cookie jsessionId = application.getCookie("JSESSIONID");
		// JSESSIONID is copied whether or not the user is logged in.
		if(jsessionId != null) {
			cookieManager.setAcceptCookie(true);

			String val = "JSESSIONID=" + jsessionId.getValue()
					+ " ; Domain=" + application.getFullSiteDomain();
			cookieManager.setCookie(application.getFullSite(), val);
		}
	}

	private void updateDisplayDateStrings() {
		// Each date label changes only when its date is set, so a null date leaves the old text in
		// place.
		if (checkinDate != null) {
			checkinDateTextView.setText(
					DateFormat.format(DISPLAY_DATE_FORMAT, checkinDate));
		}
		if (checkoutDate != null) {
			checkoutDateTextView.setText(
					DateFormat.format(DISPLAY_DATE_FORMAT, checkoutDate));
		}
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the year, month and day are replaced, so the chosen date keeps the current time of
		// day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		if (currentDatePicker == START_DATE_PICKER) {
			checkinDate = cal.getTime();
			// When the new check-in falls on or after checkout, checkout moves to the day after
			// check-in; for example, a checkout on day D+2 with a new check-in on D+3 becomes D+4.
			if (checkinDate.after(checkoutDate) || checkinDate.equals(checkoutDate)) {
				cal.setTime(checkinDate);
				cal.add(Calendar.DATE, 1);
				checkoutDate = cal.getTime();
			}
		}
		else {
			// The checkout picker's minimum already keeps this date after check-in.
			checkoutDate = cal.getTime();
		}

		updateDisplayDateStrings();
	}

	/**
	 * A date picker
	 */
	public static class DatePickerFragment extends DialogFragment {

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();

			// Without arguments both limits stay 0, and the picker opens on today.
			long minDate = 0;
			long maxDate = 0;
			Bundle args = getArguments();
			if (args != null) {
				long keyDate = args.getLong(DATE_KEY);
				c.setTime(new Date(keyDate));
				minDate = args.getLong(MIN_DATE_KEY);
				maxDate = args.getLong(MAX_DATE_KEY);
			}

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), (BookActivity) getActivity(), year, month,
					day);
			// The limits are the epoch millisecond values that checkinClicked or checkoutClicked
			// put in the arguments.
			dialog.getDatePicker().setMinDate(minDate);
			dialog.getDatePicker().setMaxDate(maxDate);
			return dialog;
		}
	}

	@Override
	/**
	 * A custom implementation of the back button so that the web view
	 * can go back before going back to the application.
	 */
	public void onBackPressed() {
		// Inside a rate search page the saved results HTML is loaded again, about:blank returns to
		// the controls, and any other page steps back through history; with no history left the
		// controls are shown.
		if (webView != null && inWebView) {
			if (webView.canGoBack()) {
				if (webView.getUrl().contains("cityRateSearch.do")) {
					showHtmlInWebView(bookingResponseString);
				}
				else if (webView.getUrl().contains("about:blank")) {
					showControlsView();
				}
				else {
					webView.goBack();
				}
			} else {
				showControlsView();
			}
		}
	}

	/**
	 * Display the search information on the view and hide web content.
	 */
	private void showControlsView() {
		// Stopping the load keeps a hidden page from going on loading after the controls return.
		activity_book_home.setVisibility(View.VISIBLE);
		inWebView = false;
		webView.stopLoading();
		webViewWrapper.setVisibility(View.GONE);
	}

	/**
	 * Hide the search information and show the web content.
	 */
	private void showHtmlInWebView(String responseString) {
		// The full site URL is the base, so relative links in the HTML resolve against it and the
		// cookies set in handleCookies apply; the content is decoded as ISO-8859-1.
		webView.loadDataWithBaseURL(application.getFullSite(), responseString, null, "ISO-8859-1", null);
		activity_book_home.setVisibility(View.GONE);
		inWebView = true;
		webViewWrapper.setVisibility(View.VISIBLE);
	}

	private int getNumberRooms() {
		return roomSelectorWidget.getValue();
	}

	private void setNumberRooms(int rooms) {
		this.roomSelectorWidget.setValue(rooms);
		this.updateViewForNumberRooms();
	}

	private String getSearchText() {
		return searchTextView.getText().toString();
	}

	private void setSearchText(String searchText) {
		searchTextView.setText(searchText);
	}

	/**
	 * Get the adult counts for all rooms.
	 * @return A list of adult counts.
	 */
	private int[] getAdultArray() {
		// Index 0 holds room 1, read from roomSelectorsLayout1; for 2 rooms the result is the
		// adult counts from the rows of rooms 1 and 2.
		int[] adults = new int[getNumberRooms()];
		for (int i = 0; i < getNumberRooms(); i++) {
			RoomSelectorWidget adultsWidget = (RoomSelectorWidget) getRoomSelectorLayoutForRoom(i + 1).findViewById(R.id.roomSelectorAdults);
			adults[i] = adultsWidget.getValue();
		}

		return adults;
	}

	/**
	 * Get the child count for all rooms.
	 * @return A list of child counts.
	 */
	private int[] getChildArray() {
		// Built the same way as getAdultArray, but from each row's roomSelectorChildren widget.
		int[] children = new int[getNumberRooms()];
		for (int i = 0; i < getNumberRooms(); i++) {
			RoomSelectorWidget childrenWidget = (RoomSelectorWidget) getRoomSelectorLayoutForRoom(i + 1).findViewById(R.id.roomSelectorChildren);
			children[i] = childrenWidget.getValue();
		}

		return children;
	}

	/**
	 * Get the book activity id for resetting action bar icon selection.
	 * @return The book action bar button id.
	 */
	@Override
	protected int getActionBarButtonForPressedState() {
		// This id is the one that gets the pressed state in the action bar while this screen is
		// showing.
		return R.id.action_book_container;
	}

}
