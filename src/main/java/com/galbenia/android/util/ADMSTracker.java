/*
 * Static wrapper around the ADMS measurement library. init or configureAppMeasurement must run
 * first: they store the application and load the class-name-to-page-name table that getPageName
 * and trackNavigationEvent depend on. configureAppMeasurement also seeds persistent context data
 * (language, v75, user status) and configures the report suite and server from the application's
 * global properties. Most tracking calls merge new keys into the library's persistent context data
 * through setPersistantContextData, so those values stay attached to every later track call.
 */
package com.galbenia.android.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class ADMSTracker {
	/**
	 * Set by init and by configureAppMeasurement. It is needed for user status and for resolving
	 * page-name string resources.
	 */
	protected static CarlsonApplication application;
	/**
	 * Maps an activity's canonical class name to a tracking page name. It stays null until
	 * loadPageNameConfig succeeds.
	 */
	protected static Properties pageNames;
	
	private static final String TRACKING_RSID_KEY = "trackingRSID";
	private static final String TRACKING_SERVER_KEY = "trackingServer";
	
	
	public static void init(CarlsonApplication application) {
		ADMSTracker.application = application;
		ADMSTracker.loadPageNameConfig(ADMSTracker.application);
	}
	
    public static boolean isInitialized() {
    	return application != null && pageNames != null;
    }
	
	

	public static void startActivity(Activity activity) {
		ADMS_Measurement.sharedInstance(activity).startActivity(activity);
		
	}
	
	/**
	 * Overload resolution on the static type picks this version for a CarlsonActivity. The cast
	 * sends it to the plain Activity version, so the library session starts before any automatic
	 * page view is tracked.
	 */
	public static void startActivity(CarlsonActivity activity) {
		startActivity((Activity)activity);
		if(activity.isAutoTrackingEnabled()){
			trackNavigationEvent(activity);
		}
	}

	public static void stopActivity() {
		// sharedInstance() without an activity can throw NullPointerException here. The exception
		// is logged rather than propagated.
		try{
			ADMS_Measurement.sharedInstance().stopActivity();
		} catch (NullPointerException e){
			Log.e("ADMS", "ADMS_Measurment", e);
		}
		
	}
	
	public static void configureAppMeasurement(Activity activity) {
		application = ((CarlsonApplication)activity.getApplication());
		
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);

		TrackingContextData data = new TrackingContextData();
		data.put("language", Locale.getDefault().getLanguage());
		data.put("v75", "android app");
		// These values are merged into the persistent data, so the language and v75 values go with
		// every later hit.
		setPersistantContextData(data, measurement);


		setUserStatus();
		
		// The report suite and server are read from the global properties under the keys defined
		// above.
		measurement.configureMeasurement(((String)application.getGlobalProperties().get(TRACKING_RSID_KEY)), ((String)application.getGlobalProperties().get(TRACKING_SERVER_KEY)));
		measurement.setDebugLogging(true);

		loadPageNameConfig(activity.getApplication());
	}
	
	public static void trackNavigationEvent(String pageName) {
		ADMS_Measurement.sharedInstance().trackAppState(pageName);
	}
	
	public static void trackNavigationEvent(Activity activity) {
		trackNavigationEvent(getPageName(activity));
	}
	
	/**
	 * Resolves the string resource through the stored application, so init or
	 * configureAppMeasurement must have run.
	 */
	public static void trackNavigationEvent(Integer pageNameResourceId) {
		trackNavigationEvent(application.getString(pageNameResourceId));
	}
	
	public static void trackEventHotelListing() {
		
	}

	public static void trackEventHotelView(String hotelId) {
		TrackingContextData data = new TrackingContextData();
		data.put("hotelid", hotelId);
		// hotelid becomes persistent context data. It stays attached to later hits until another
		// hotel view replaces it.
		setPersistantContextData(data);
		
		ADMS_Measurement.sharedInstance().trackEvents("prodView");
	}

	/**
	 * Builds the product string. For example, "123", 2 and 99.5 give ";123;2;99.5", and null
	 * arguments appear as "null".
	 */
	public static String buildProductString(String productId, Integer quantity, Double amount) {
		return ";"+productId+";"+quantity+";"+amount;
	}
	
	public static void trackEventSelectHotel() {
		
	}
	
	public static void trackEventViewRates() {
		
	}

	public static void trackEventRegistrationStart() {
		
	}

	public static void trackEventRegistrationComplete() {
		ADMS_Measurement.sharedInstance().trackEvents("event5");
	}
	
	public static void trackLaunchedFromNotification() {
		ADMS_Measurement.sharedInstance().trackEvents("event34");
	}

	public static void trackMessagesOpened() {
		ADMS_Measurement.sharedInstance().trackEvents("event90");
		
	}

	public static void trackEventError(String errorMessage) {
		TrackingContextData data = new TrackingContextData();
		// Unlike the hotel and offer IDs, the message goes only with this one error event and is
		// not made persistent.
		data.put("message", errorMessage);
		
		ADMS_Measurement.sharedInstance().trackEvents("error", data);
	}

	public static void trackEventReservationConfirm(String confirmationNumber, Integer nights, String rateCode, Double total, Integer rooms, String hotelId) {

	}
	
	/**
	 * Track the viewing of an offer element
	 */
	public static void trackViewOffer(String offerId) {
		TrackingContextData data = new TrackingContextData();
		data.put("offerid", offerId);
		setPersistantContextData(data);

		ADMS_Measurement.sharedInstance().track();
	}

	/**
	 * Create an event similar to a page load to track changes in user status
	 */
	public static void trackUserStatusChange() {
		setUserStatus();

		ADMS_Measurement.sharedInstance().track();
	}

	/**
	 * Set the userstatus based on the login state
	 */
	public static void setUserStatus() {
		setUserStatus(application.isLoggedIn());
	}

	/**
	 * Set the userstatus based on the passed argument.
	 * @param loggedInOrOut true sets the "in" user status, false sets the "out" user status
	 */
	public static void setUserStatus(Boolean loggedInOrOut) {

		// A null argument would throw on unboxing.
		String status = loggedInOrOut ? "in" : "out";
		TrackingContextData data = new TrackingContextData();
		data.put("userstatus", status);
		
		setPersistantContextData(data);
	}

	public static void setChannel(String channel) {
		ADMS_Measurement.sharedInstance().setChannel(channel);
	}

	public static void trackCitySearch(String city, String checkInDate, String checkOutDate) {

	}
	
	public static void trackDaysTillCheckin(Calendar checkInDate) {

	}

	public static String getPageName(Activity activity) {
		String pageName = activity.getClass().getCanonicalName();
		
		// If there is no mapping, the class name itself is returned. Getting the class name back
		// means no page name has been defined, and that is logged.
		pageName = pageNames.getProperty(pageName, pageName);
		
		if(pageName.equals(activity.getClass().getCanonicalName())) {
			LogUtil.debug("define pageName for " + activity.getClass().getCanonicalName());
		}
		
		return pageName;
	}
	
	public static void loadPageNameConfig(Application app) {
		try {
			Properties props = new Properties();
			InputStream in = app.getResources().openRawResource(R.raw.tracking_pagenames);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			// pageNames is replaced only after a full load. Any failure is rethrown as a
			// RuntimeException, and the previous table is left in place.
			pageNames = props;
		} catch (Exception ex) {
			throw new RuntimeException("Unable to load properties from R.raw.tracking_pagenames.properties", ex);
		}
	}
	
	/**
	 * Helper method to merge new data values into the persistent context data.
	 * If a key value paring already exists, the new value will replace the old.
	 */
	public static void setPersistantContextData(TrackingContextData data) {
		setPersistantContextData(data, ADMS_Measurement.sharedInstance());
	}
	
	/**
	 * Helper method to merge new data values into the persistent context data.
	 * If a key value paring already exists, the new value will replace the old.
	 */
	public static void setPersistantContextData(TrackingContextData data, ADMS_Measurement measurement) {
		// Existing persistent values are copied first and the new ones are applied on top, so a
		// repeated key ends up with the newer value.
		TrackingContextData cd = new TrackingContextData();
		cd.putAll(measurement.getPersistentContextData());
		cd.putAll(data);
		measurement.setPersistentContextData(cd);
	}
	
	public static Integer daysBetween(Date a, Date b) {
		// Integer division by the milliseconds in a day rounds toward zero. For example, 36 hours
		// gives 1, and b earlier than a gives a negative count.
		return (int)((b.getTime() - a.getTime())/(24*60*60*1000));
	}
	
	public static Integer daysBetween(String a, String b) {
		try {
			// Both strings must match the default locale's short date-and-time format. A parse
			// failure is logged and returns 0 days.
			return daysBetween(DateFormat.getInstance().parse(a), DateFormat.getInstance().parse(b));
		} catch (ParseException e) {
			e.printStackTrace();
			LogUtil.error(e, true);
			return 0;
		}
	}
}
