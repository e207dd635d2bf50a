/*
 * Turns a user's profile into the form parameters of an "update-account" request, with one
 * name/value pair per field in a fixed order. The list is created once in the constructor and only
 * appended to, so a second buildNameValuePairs call on the same instance adds a second full set.
 */
package com.galbenia.android.models;

import com.galbenia.android.util.StateAndCountryLookup;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateProfileParameters {
	
	protected ArrayList<NameValuePair> nameValuePairs;
	private static final String ACTION_KEY = "action";
	private static final String ACTION_VALUE = "update-account";
	private static final String EMAIL = "email";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String PARAM_GPP_NUM = "loyaltyNo";
	private static final String PHONE = "phoneNumber";
	private static final String COUNTRY_PREFIX = "countryPrefix";
	private static final String AREA_CODE = "areaCode";
	private static final String LANGUAGE = "preferredLanguage";
	private static final String ADDRESS_ONE = "address1";
	private static final String ADDRESS_TWO = "address2";
	private static final String ADDRESS_THREE = "address3";
	private static final String CITY = "city";
	private static final String STATE = "state";
	private static final String POSTAL = "postal";
	private static final String COUNTRY = "country";

	public UpdateProfileParameters () {
		nameValuePairs = new ArrayList<NameValuePair>();
	}

	/**
	 * Passes the User to buildGuestParameters, which takes a Guest, and returns the list this
	 * instance holds rather than a copy.
	 */
	public ArrayList<NameValuePair> buildNameValuePairs(User user) {
		buildGuestParameters(user);
		
		return nameValuePairs;
	}
	
	private void buildGuestParameters(Guest guest) {
		// A null guest is replaced by a new Guest so every key is still sent, carrying whatever
		// values a blank Guest returns.
		if (guest == null)
			guest = new Guest(); // we want an object to work with

		nameValuePairs.add(new BasicNameValuePair(ACTION_KEY, ACTION_VALUE));
		nameValuePairs.add(new BasicNameValuePair("title", guest.getTitle()));
		nameValuePairs.add(new BasicNameValuePair(FIRST_NAME, guest.getFirstName()));
		nameValuePairs.add(new BasicNameValuePair(LAST_NAME, guest.getLastName()));
		
		nameValuePairs.add(new BasicNameValuePair(ADDRESS_ONE, guest.getAddressOne()));
		nameValuePairs.add(new BasicNameValuePair(ADDRESS_TWO, guest.getAddressTwo()));
		nameValuePairs.add(new BasicNameValuePair(ADDRESS_THREE, guest.getAddressThree()));
		nameValuePairs.add(new BasicNameValuePair(CITY, guest.getCity()));
		// Spaces in the state are replaced with "+" before it is added.
		nameValuePairs.add(new BasicNameValuePair(STATE, guest.getState().replace(" ", "+")));
		nameValuePairs.add(new BasicNameValuePair(COUNTRY, guest.getCountry()));
		nameValuePairs.add(new BasicNameValuePair(POSTAL, guest.getZipcode()));
		
		nameValuePairs.add(new BasicNameValuePair(AREA_CODE, guest.getAreaCode()));
		nameValuePairs.add(new BasicNameValuePair(PHONE, guest.getPhone()));
		nameValuePairs.add(new BasicNameValuePair(EMAIL, guest.getEmailAddress()));
		nameValuePairs.add(new BasicNameValuePair(LANGUAGE, guest.getLanguage()));
		
		nameValuePairs.add(new BasicNameValuePair(PARAM_GPP_NUM, guest.getGppNumber()));

		// The country prefix goes last and is left out entirely when the lookup throws
		// IllegalArgumentException; every other parameter is already in the list by then.
		try {
			nameValuePairs.add(new BasicNameValuePair(COUNTRY_PREFIX, StateAndCountryLookup.getCountryPrefix(guest.getCountry())));
		} catch (IllegalArgumentException e) {}

	}
}
