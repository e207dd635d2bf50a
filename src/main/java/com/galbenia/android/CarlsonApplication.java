package com.galbenia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.account.IRefreshUserCallback;
import com.galbenia.android.models.Airline;
import com.galbenia.android.models.BootstrapData;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.HotelListItem;
import com.galbenia.android.models.Reservation;
import com.galbenia.android.models.User;
import com.galbenia.android.net.ObservableRemoteService;
import com.galbenia.android.net.RemoteService;
import com.galbenia.android.session.SessionData;
import com.galbenia.android.util.StateAndCountryLookup;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.UserParser;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.w3c.dom.Document;

/**
 * The application object: server settings, the signed-in user and the app model (reservations,
 * pending booking, selected hotel), and the start-up work no screen does (bootstrap load, user
 * agent, push). It is observable through addObserver/deleteObserver; observers hear the end of
 * each user refresh.
 */
public class CarlsonApplication extends Application {

	/**
	 * The one cookie jar of every Apache client the app creates, so the session and remember-me
	 * cookies the server sets are sent back on every post.
	 */
	public static CookieStore cookieStore = new BasicCookieStore();

	/**
	 * Stamped by every XML post; a session counts as active for SESSION_TIMEOUT_INTERVAL after it.
	 */
	public static long lastNetworkInteraction = 0;

	public static final String COOKIE_SSUID = "ssuid";
	public static final String COOKIE_REMEMBER_ME = "rememberMe";
	public static final String COOKIE_SESSIONID = "JSESSIONID";

	private static ArrayList<NameValuePair> currencyOptions = new ArrayList<NameValuePair>();

	private static final String TAG = "CarlsonApplication";
	private static final String GLOBAL_PROPERTIES_FILE = "global.properties";
	private static final String APP_STATE_KEY = "appCreated";
	private static final String GPP_NUMBER_KEY = "gppNumber";
	private static final String UA_TAG_VERSION_PREFIX = "version_";

	/**
	 * Filled by the bootstrap load; empty until it arrives.
	 */
	public ArrayList<Airline> airlineList = new ArrayList<Airline>();

	private Properties globalProperties;
	private long createdTime;
	private BootstrapData bootstrapData;

	private User user;
	private User temporaryUser;
	private boolean loggedIn = false;
	private boolean manuallyLoggedIn = false;
	private boolean pointsNeedRefresh = false;
	private boolean loading = false;
	private boolean inBookReservation = false;
	private boolean inRedeemReservation = false;

	private ArrayList<ConfirmedReservation> reservations = new ArrayList<ConfirmedReservation>();
	private ConfirmedReservation confirmedReservation;
	private Reservation pendingReservation;
	private HotelListItem selectedHotel;

	private RemoteService.RemoteServiceResponder serviceResponder;
	private Context context;
	private Activity currentActivity;
	private HomeActivity homeActivityRegisteredForUpdate;

	/**
	 * Application extends no Observable, so it keeps one. Every notification sets changed first.
	 */
	private final Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object data) {
			setChanged();
			super.notifyObservers(data);
		}
	};

	/**
	 * Runs before the first screen: country resources, the user agent sent with every request,
	 * push, then the bootstrap load (countries, airlines, credit cards) in the background.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		createdTime = System.currentTimeMillis();
		StateAndCountryLookup.setResoucres(getResources());
		TextUtil.setLocale(getLangCode());
		TextUtil.loadFonts(getAssets());

		SessionData.getInstance().init(this);

		UAirship.shared();

		bootstrapData = new BootstrapData(this);
		bootstrapData.addObserver(new BootstrapObserver());
		bootstrapData.ping();
	}

	/**
	 * Bootstrap replies arrive on the UI thread; the body is read and parsed on a new thread, as the
	 * remote services do. A failed load leaves the lists empty.
	 */
	private class BootstrapObserver implements Observer {

		public void update(Observable observable, final Object data) {
			if (data instanceof HttpResponse) {
				observable.deleteObserver(this);
				new Thread(new Runnable() {
					public void run() {
						loadBootstrap((HttpResponse) data);
					}
				}).start();
			} else if (data instanceof Exception) {
				observable.deleteObserver(this);
				Log.w(TAG, "Bootstrap load failed", (Exception) data);
			}
		}
	}

	private void loadBootstrap(HttpResponse response) {
		HashMap<String, ArrayList<Object>> dataMap;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.getEntity().getContent());
			dataMap = BootstrapUtils.processBootstrapDoc(this, doc);
		} catch (Exception e) {
			Log.w(TAG, "Bootstrap reply not readable", e);
			return;
		}

		ArrayList<Object> countries = dataMap.get("countries");
		if (countries != null) {
			String[] codes = new String[countries.size()];
			String[] names = new String[countries.size()];
			Map<String, String> countryMap = splitPairs(countries, codes, names);
			StateAndCountryLookup.setCountryCodes(codes);
			StateAndCountryLookup.setCountryNames(names);
			StateAndCountryLookup.setCountryMap(countryMap);
		}

		ArrayList<Object> restricted = dataMap.get("gppRestrictedCountries");
		if (restricted != null) {
			String[] codes = new String[restricted.size()];
			String[] names = new String[restricted.size()];
			Map<String, String> restrictedMap = splitPairs(restricted, codes, names);
			StateAndCountryLookup.setGppRestrictedCountryCodes(codes);
			StateAndCountryLookup.setGppRestrictedCountryNames(names);
			StateAndCountryLookup.setGppRestrictedCountryMap(restrictedMap);
		}

		ArrayList<Object> airlines = dataMap.get("airlines");
		if (airlines != null) {
			ArrayList<Airline> list = new ArrayList<Airline>();
			for (Object airline : airlines) {
				list.add((Airline) airline);
			}
			airlineList = list;
		}
	}

	/**
	 * Fills codes and names (sized by the caller) from code/name pairs, in order, and returns the
	 * code-to-name map.
	 */
	private static Map<String, String> splitPairs(ArrayList<Object> pairs, String[] codes, String[] names) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.size(); i++) {
			NameValuePair pair = (NameValuePair) pairs.get(i);
			codes[i] = pair.getName();
			names[i] = pair.getValue();
			map.put(codes[i], names[i]);
		}
		return map;
	}

	// ----- settings

	/**
	 * The app's settings, loaded once from the global.properties asset.
	 */
	public Properties getGlobalProperties() {
		if (globalProperties == null) {
			Properties props = new Properties();
			try {
				InputStream in = getAssets().open(GLOBAL_PROPERTIES_FILE);
				props.load(in);
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Unable to load properties from assets/" + GLOBAL_PROPERTIES_FILE, e);
			}
			globalProperties = props;
		}
		return globalProperties;
	}

	/**
	 * Base of the plain /mapp posts, without a trailing slash.
	 */
	public String getDomain() {
		return getGlobalProperties().getProperty("domain");
	}

	/**
	 * Base of the secure /mapp posts and of the JSON client, without a trailing slash or path.
	 */
	public String getSecureDomain() {
		return getGlobalProperties().getProperty("secureDomain");
	}

	/**
	 * Root of the /mweb pages shown in web views.
	 */
	public String getFullSite() {
		return getGlobalProperties().getProperty("fullSite");
	}

	/**
	 * Bare host name the web-view and OkHttp cookies are set for.
	 */
	public String getFullSiteDomain() {
		return getGlobalProperties().getProperty("fullSiteDomain");
	}

	// ----- user and session

	/**
	 * The signed-in user, or null. Named so because Context already has a getUser().
	 */
	public User getSignedInUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		loggedIn = user != null;
		// Remembered for deep links opened while nobody is signed in.
		if (user != null && user.getGppNumber() != null && user.getGppNumber().length() > 0) {
			getSharedPreferences("loginId", MODE_PRIVATE).edit().putString(GPP_NUMBER_KEY, user.getGppNumber()).commit();
		}
	}

	public void unsetUser() {
		user = null;
		loggedIn = false;
		manuallyLoggedIn = false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * True when the user typed the credentials, false after a remember-me login.
	 */
	public boolean isManuallyLoggedIn() {
		return manuallyLoggedIn;
	}

	public void setManuallyLoggedIn(boolean manuallyLoggedIn) {
		this.manuallyLoggedIn = manuallyLoggedIn;
	}

	/**
	 * The server session is taken as alive for SESSION_TIMEOUT_INTERVAL after the last post.
	 */
	public boolean isSessionActive() {
		return System.currentTimeMillis() - lastNetworkInteraction < Constants.SESSION_TIMEOUT_INTERVAL;
	}

	public String getGppNumberFromPrefs() {
		return getSharedPreferences("loginId", MODE_PRIVATE).getString(GPP_NUMBER_KEY, "");
	}

	/**
	 * Looks a cookie up by name in the shared cookie store; null when absent.
	 */
	public Cookie getCookie(String name) {
		for (Cookie cookie : cookieStore.getCookies()) {
			if (cookie.getName().equals(name)) {
				return cookie;
			}
		}
		return null;
	}

	public boolean hasRememberMeCookies() {
		return getCookie(COOKIE_SSUID) != null && getCookie(COOKIE_REMEMBER_ME) != null;
	}

	/**
	 * BasicCookieStore cannot remove one cookie, so the store is refilled without the two.
	 */
	public void deleteRememberMeCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>(cookieStore.getCookies());
		cookieStore.clear();
		for (Cookie cookie : cookies) {
			if (!cookie.getName().equals(COOKIE_SSUID) && !cookie.getName().equals(COOKIE_REMEMBER_ME)) {
				cookieStore.addCookie(cookie);
			}
		}
	}

	/**
	 * Signs the user in again with the remember-me cookies after the session expired. If the
	 * server refuses them they are dropped and the user counts as logged out.
	 */
	public void forceRefreshUser(IRefreshUserCallback callback) {
		requestUser(callback, true);
	}

	/**
	 * Reloads the signed-in user, e.g. its points after a booking.
	 */
	public void forceRefreshUserProfile(IRefreshUserCallback callback) {
		requestUser(callback, false);
	}

	/**
	 * Reloads the signed-in user; the observers hear when it is done.
	 */
	public void refreshUser() {
		requestUser(null, false);
	}

	/**
	 * Posts HOME_URL_FORCE_REFRESH with the stored cookies and reads the user document. On the
	 * service's thread: stores the user, ends the loading state, calls back with the user (null on
	 * failure), then hands the reply (User, String, Integer or Exception) to the observers.
	 */
	private void requestUser(final IRefreshUserCallback callback, final boolean relogin) {
		setLoading(true);
		ObservableRemoteService request = ObservableRemoteService.getInstance();
		request.addObserver(new Observer() {
			public void update(Observable service, Object data) {
				service.deleteObserver(this);
				User refreshed = null;
				if (data instanceof User) {
					refreshed = (User) data;
					setUser(refreshed);
				} else if (relogin) {
					loggedIn = false;
					if (data instanceof String) {
						deleteRememberMeCookies();
					}
				}
				setLoading(false);
				if (callback != null) {
					callback.result(refreshed);
				}
				observable.notifyObservers(data);
			}
		});
		request.doPost(getSecureDomain() + Constants.HOME_URL_FORCE_REFRESH, new ArrayList<NameValuePair>(), new UserParser(), null);
	}

	public boolean isPointsNeedRefresh() {
		return pointsNeedRefresh;
	}

	public void setPointsNeedRefresh(boolean pointsNeedRefresh) {
		this.pointsNeedRefresh = pointsNeedRefresh;
	}

	/**
	 * The registration draft, created on first use and kept until destroyed.
	 */
	public User getTemporaryUser() {
		if (temporaryUser == null) {
			temporaryUser = new User();
		}
		return temporaryUser;
	}

	public void destroyTemporaryUser() {
		temporaryUser = null;
	}

	// ----- push

	public boolean isOptedInToNotifications() {
		return getSharedPreferences("notification", MODE_PRIVATE).getBoolean("OptedIn", false);
	}

	/**
	 * Replaces any earlier version tag with the one of this build.
	 */
	public void updateUaVersionTags() {
		PushManager pm = UAirship.shared().getPushManager();
		Set<String> tags = pm.getTags();
		Iterator<String> it = tags.iterator();
		while (it.hasNext()) {
			if (it.next().startsWith(UA_TAG_VERSION_PREFIX)) {
				it.remove();
			}
		}
		tags.add(UA_TAG_VERSION_PREFIX + SessionData.getInstance().getUserAgent().getAppVersion());
		pm.setTags(tags);
	}

	/**
	 * The message inbox is filled by push, so it counts only for users who opted in.
	 */
	public boolean isInboxEnabled() {
		return isOptedInToNotifications();
	}

	// ----- observers

	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		observable.deleteObserver(observer);
	}

	// ----- screens

	public void setServiceResponder(RemoteService.RemoteServiceResponder serviceResponder) {
		this.serviceResponder = serviceResponder;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public HomeActivity getHomeActivityRegisteredForUpdate() {
		return homeActivityRegisteredForUpdate;
	}

	/**
	 * The registered home screen also observes this application, so a user refresh updates it.
	 */
	public void setHomeActivityRegisteredForUpdate(HomeActivity homeActivity) {
		if (homeActivityRegisteredForUpdate != null) {
			observable.deleteObserver(homeActivityRegisteredForUpdate);
		}
		homeActivityRegisteredForUpdate = homeActivity;
		if (homeActivity != null) {
			observable.addObserver(homeActivity);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void onSentToBackground() {
		currentActivity = null;
		loading = false;
	}

	/**
	 * The app model lives only in memory. A bundle saved by another run of the process means it
	 * is gone, so the screen is sent home.
	 */
	public void saveAppState(Bundle outState, CarlsonActivity activity) {
		outState.putLong(APP_STATE_KEY, createdTime);
	}

	public void restoreAppState(Bundle savedInstanceState, CarlsonActivity activity) {
		if (savedInstanceState == null) {
			return;
		}
		if (savedInstanceState.getLong(APP_STATE_KEY) == createdTime) {
			activity.setSessionRestored(true);
		} else {
			activity.setQuitToHome(true);
		}
	}

	// ----- device

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isDebugBuild() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Last known location, GPS first; null without a fix or without the location permission.
	 */
	public Location getCurrentLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getLangCode() {
		return Locale.getDefault().getLanguage();
	}

	// ----- app model

	public ArrayList<ConfirmedReservation> getReservations() {
		return reservations;
	}

	public ConfirmedReservation getConfirmedReservation() {
		return confirmedReservation;
	}

	public void setConfirmedReservation(int position) {
		confirmedReservation = reservations.get(position);
	}

	public void setConfirmedReservation(ConfirmedReservation confirmedReservation) {
		this.confirmedReservation = confirmedReservation;
	}

	public void removeConfirmedReservation(String confirmationNumber) {
		Iterator<ConfirmedReservation> it = reservations.iterator();
		while (it.hasNext()) {
			if (confirmationNumber.equals(it.next().getConfirmationNumber())) {
				it.remove();
			}
		}
		if (confirmedReservation != null && confirmationNumber.equals(confirmedReservation.getConfirmationNumber())) {
			confirmedReservation = null;
		}
	}

	public Reservation getPendingReservation() {
		return pendingReservation;
	}

	public void startPendingReservation() {
		pendingReservation = new Reservation();
	}

	public void clearPendingReservation() {
		pendingReservation = null;
	}

	public HotelListItem getSelectedHotel() {
		return selectedHotel;
	}

	public void setSelectedHotel(HotelListItem selectedHotel) {
		this.selectedHotel = selectedHotel;
	}

	public boolean isInBookReservation() {
		return inBookReservation;
	}

	public void setInBookReservation(boolean inBookReservation) {
		this.inBookReservation = inBookReservation;
	}

	public boolean isInRedeemReservation() {
		return inRedeemReservation;
	}

	public void setInRedeemReservation(boolean inRedeemReservation) {
		this.inRedeemReservation = inRedeemReservation;
	}

	public static void addCurrencyOption(NameValuePair currencyOption) {
		currencyOptions.add(currencyOption);
	}

	public static ArrayList<NameValuePair> getCurrencyOptions() {
		return currencyOptions;
	}
}
