package com.galbenia.android.models;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InterestsParameters {

	private static final String ACTION_KEY = "submitAction";
	private static final String ACTION_VALUE = "update";

	/**
	 * The user and both favorite lists must be non-null. The action pair always comes first; only
	 * selected items add a pair, keyed by id, and unselected ones add nothing.
	 */
	public ArrayList<NameValuePair> buildNameValuePairs(User user) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair(ACTION_KEY, ACTION_VALUE));
		// Assign persisted value for each selected item of the user's favorite activities and destinations.
		for (SimpleFavorite activity : user.getFavoriteActivities()) {
			if (activity.isSelected()) {
				// set on to persist the value
				nameValuePairs.add(new BasicNameValuePair(activity.getId(), "on"));
			}
		}
		for (SimpleFavorite destination : user.getFavoriteDestinations()) {
			if (destination.isSelected()) {
				// set on to persist the value
				nameValuePairs.add(new BasicNameValuePair(destination.getId(), "on"));
			}
		}
		return nameValuePairs;
	}
}
