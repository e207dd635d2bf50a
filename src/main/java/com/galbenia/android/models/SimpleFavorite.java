package com.galbenia.android.models;

import org.apache.http.message.BasicNameValuePair;

/**
 * One favorite activity or destination of a user, as listed in the user reply: an id, which is
 * also the form field name the interests update sends, and whether the user has chosen it.
 */
public class SimpleFavorite {

	public static final String KEY_ID = "id";
	public static final String KEY_SELECTED = "selected";

	private String id = "";
	private boolean selected = false;

	public SimpleFavorite() {
	}

	/**
	 * Every child node of the favorite's element arrives here, so names such as "#text" and null
	 * values are ignored. "selected" is true only for "true", in any letter case.
	 */
	public void setValue(String name, String value) {
		if (name == null || value == null)
			return;

		if (name.equals(KEY_ID)) {
			id = value.trim();
		} else if (name.equals(KEY_SELECTED)) {
			selected = Boolean.parseBoolean(value.trim());
		}
	}

	/**
	 * Gives the pair that keeps this favorite when the interests are sent ("id=on"), or null when
	 * it is not selected, so the caller skips it.
	 */
	public BasicNameValuePair generateNameValuePair() {
		if (!selected)
			return null;
		return new BasicNameValuePair(id, "on");
	}

	public boolean isSelected() {
		return selected;
	}

	public String getId() {
		return id;
	}
}
