/*
 * Turns a Guest into a list of name/value pairs for an HTTP request, one pair per profile field
 * under fixed parameter names. The guest sits in a protected field, and a new list is built on
 * each call. That lets a subclass call the base builder and then append its own pairs, which is
 * how JoinParameters adds the account-creation fields.
 */
package com.galbenia.android.models;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuestParameters {

	/**
	 * These strings are the wire names of the fields. Renaming one changes the key the receiving
	 * end gets, not just a local label.
	 */
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_FIRST_NAME = "firstName";
	private static final String PARAM_LAST_NAME = "lastName";
	private static final String PARAM_ADDRESS_ONE = "address1";
	private static final String PARAM_ADDRESS_TWO = "address2";
	private static final String PARAM_ADDRESS_THREE = "address3";
	private static final String PARAM_COUNTRY = "country";
	private static final String PARAM_STATE = "state";
	private static final String PARAM_CITY = "city";
	private static final String PARAM_POSTAL = "postal";
	private static final String PARAM_AREA_CODE = "areaCode";
	private static final String PARAM_PHONE = "phoneNumber";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_LANGUAGE = "preferredLanguage";
	private static final String PARAM_EARNING_PREF = "earningPreference";
	private static final String PARAM_FREQ_FLYER_NUM = "freqFlyerNumber";
	private static final String PARAM_AIRLINE_CODE = "airline";

	/**
	 * May be null, which buildNameValuePairs allows for. Subclasses read it directly.
	 */
	protected Guest guest;

	public GuestParameters(Guest guest) {
		this.guest = guest;
	}

	/**
	 * A null guest gives an empty list rather than an exception. Otherwise exactly seventeen pairs
	 * are added in this fixed order, each value taken directly from a Guest getter with no
	 * checking or trimming.
	 */
	public ArrayList<NameValuePair> buildNameValuePairs() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (guest != null) {
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_TITLE, guest.getTitle()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_FIRST_NAME, guest.getFirstName()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_LAST_NAME, guest.getLastName()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_CITY, guest.getCity()));
			// The guest's zipcode goes out under the postal key.
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_POSTAL, guest.getZipcode()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_STATE, guest.getState()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_ADDRESS_ONE, guest.getAddressOne()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_ADDRESS_TWO, guest.getAddressTwo()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_ADDRESS_THREE, guest.getAddressThree()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_COUNTRY, guest.getCountry()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_PHONE, guest.getPhone()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_AREA_CODE, guest.getAreaCode()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_EMAIL, guest.getEmailAddress()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_LANGUAGE, guest.getLanguage()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_EARNING_PREF, guest.getEarningPreference()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_AIRLINE_CODE, guest.getAirlineCode()));
			nameValuePairs.add(new BasicNameValuePair(GuestParameters.PARAM_FREQ_FLYER_NUM, guest.getFrequentFlyerNumber()));
		}

		return nameValuePairs;
	}
}
