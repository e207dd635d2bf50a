package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One room of a confirmed reservation, read from the children of a room element of the
 * reservation reply. The texts start as "" so the room view can use them without null checks.
 */
public class ConfirmedRoom {

	public static final String KEY_LABEL = "label";
	public static final String KEY_OCCUPANTS = "occupants";
	public static final String KEY_BED_TYPE = "bedType";
	public static final String KEY_ROOM_TYPE = "roomType";
	public static final String KEY_GUEST_NAME = "guestName";
	public static final String KEY_CHECK_IN_DATE = "checkInDate";
	public static final String KEY_CHECK_OUT_DATE = "checkOutDate";
	public static final String KEY_CANCEL_ALLOWED = "cancelAllowed";
	public static final String KEY_ADJUST_ALLOWED = "adjustAllowed";

	private String label = "";
	private String occupants = "";
	private String bedType = "";
	private String roomType = "";
	private String guestName = "";
	private String checkInDate = "";
	private String checkOutDate = "";
	/**
	 * A room allows cancel and adjust until the reply says otherwise, so the reservation's own
	 * flag decides when rooms carry none.
	 */
	private boolean cancelAllowed = true;
	private boolean adjustAllowed = true;

	public ConfirmedRoom() {
	}

	/**
	 * Values are trimmed; null values and unknown names are ignored. The two flags are true only
	 * for "true", in any letter case.
	 */
	public void setValue(String name, String value) {
		if (name == null || value == null)
			return;
		value = value.trim();

		if (name.equals(KEY_LABEL)) {
			label = value;
		} else if (name.equals(KEY_OCCUPANTS)) {
			occupants = value;
		} else if (name.equals(KEY_BED_TYPE)) {
			bedType = value;
		} else if (name.equals(KEY_ROOM_TYPE)) {
			roomType = value;
		} else if (name.equals(KEY_GUEST_NAME)) {
			guestName = value;
		} else if (name.equals(KEY_CHECK_IN_DATE)) {
			checkInDate = value;
		} else if (name.equals(KEY_CHECK_OUT_DATE)) {
			checkOutDate = value;
		} else if (name.equals(KEY_CANCEL_ALLOWED)) {
			cancelAllowed = Boolean.parseBoolean(value);
		} else if (name.equals(KEY_ADJUST_ALLOWED)) {
			adjustAllowed = Boolean.parseBoolean(value);
		}
	}

	public boolean isCancelAllowed() {
		return cancelAllowed;
	}

	public boolean isAdjustAllowed() {
		return adjustAllowed;
	}

	public String getLabel() {
		return label;
	}

	public String getOccupants() {
		return occupants;
	}

	public String getBedType() {
		return bedType;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getGuestName() {
		return guestName;
	}

	public String getCheckInDate() {
		return checkInDate;
	}

	public String getCheckOutDate() {
		return checkOutDate;
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_LABEL, label);
		json.put(KEY_OCCUPANTS, occupants);
		json.put(KEY_BED_TYPE, bedType);
		json.put(KEY_ROOM_TYPE, roomType);
		json.put(KEY_GUEST_NAME, guestName);
		json.put(KEY_CHECK_IN_DATE, checkInDate);
		json.put(KEY_CHECK_OUT_DATE, checkOutDate);
		json.put(KEY_CANCEL_ALLOWED, cancelAllowed);
		json.put(KEY_ADJUST_ALLOWED, adjustAllowed);
		return json.toString();
	}

	/**
	 * Reads what toJson wrote. A null or empty string changes nothing.
	 */
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString == null || jsonString.length() == 0)
			return;

		JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
		label = json.optString(KEY_LABEL);
		occupants = json.optString(KEY_OCCUPANTS);
		bedType = json.optString(KEY_BED_TYPE);
		roomType = json.optString(KEY_ROOM_TYPE);
		guestName = json.optString(KEY_GUEST_NAME);
		checkInDate = json.optString(KEY_CHECK_IN_DATE);
		checkOutDate = json.optString(KEY_CHECK_OUT_DATE);
		cancelAllowed = json.optBoolean(KEY_CANCEL_ALLOWED, true);
		adjustAllowed = json.optBoolean(KEY_ADJUST_ALLOWED, true);
	}
}
