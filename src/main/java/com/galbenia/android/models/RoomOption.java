/*
 * Describes one selectable room configuration that a Room carries: bed type, smoking code,
 * accessibility, sleep-number flag, id and descriptions. It can be filled from key/value pairs
 * through setValue or round-tripped through a JSON string. Identity in equals and hashCode rests
 * only on bedType, isAccessible and optionId.
 */
package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RoomOption {

	/**
	 * String codes the smoking field may hold; nothing in this class checks smoking against them.
	 */
	public static String MIXED = "M";
	public static String NON_SMOKING = "N";
	public static String SMOKING = "S";

	private String optionId;
	private String optionDescription;
	private boolean isAccessible;
	private String accessibleDescription;

	private String bedType;

	private String smoking;

	private boolean sleepNumberBed;

	private int roomIndex;

	public int getRoomIndex() {
		return roomIndex;
	}

	public void setRoomIndex(int roomIndex) {
		this.roomIndex = roomIndex;
	}

	/**
	 * roomIndex starts at -1, and the strings start empty so toJson and Room.getDelimited never
	 * write null.
	 */
	public RoomOption() {
		optionId = "";
		optionDescription = "";
		accessibleDescription = "";
		bedType = "";
		smoking = "";
		sleepNumberBed = false;
		isAccessible = false;

		roomIndex = -1;
	}

	public String getBedType() {
		return bedType;
	}

	public void setBedType(String bedType) {
		this.bedType = bedType;
	}

	public String getSmoking() {
		return smoking;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public boolean isSleepNumberBed() {
		return sleepNumberBed;
	}

	public void setSleepNumberBed(boolean sleepNumberBed) {
		this.sleepNumberBed = sleepNumberBed;
	}

	public boolean isAccessible() {
		return isAccessible;
	}

	public void setAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getOptionDescription() {
		return optionDescription;
	}

	public void setOptionDescription(String optionDescription) {
		this.optionDescription = optionDescription;
	}

	public void setAccessibleDescription(String accessibleDescription) {
		this.accessibleDescription = accessibleDescription;
	}

	public String getAccessibleDescription() {
		return accessibleDescription;
	}

	/**
	 * The value is trimmed first, so it must be non-null. A flag becomes true only for "true" in
	 * any letter case; anything else gives false. Unknown keys are ignored.
	 */
	public void setValue(String key, String value) {
		value = value.trim();
		if (key.equals("optionId")) {
			setOptionId(value);
		} else if (key.equals("optionDescription")) {
			setOptionDescription(value);
		} else if (key.equals("smoking")) {
			setSmoking(value);
		} else if (key.equals("bedType")) {
			setBedType(value);
		} else if (key.equals("isAccessible")) {
			setAccessible(Boolean.parseBoolean(value.trim()));
		} else if (key.equals("sleepNumberBed")) {
			setSleepNumberBed(Boolean.parseBoolean(value.trim()));
		} else if (key.equals("accessibleDescription")) {
			setAccessibleDescription(value);
		}
	}

	/**
	 * String conversion shows only the description, which is empty for a new option.
	 */
	@Override
	public String toString() {
		return optionDescription;
	}

	//we consider two objects to be equal if the bedType, isAccessible and optionId are the same
	@Override
	public int hashCode() {
		// Uses 1231 and 1237 for true and false, as Boolean.hashCode does, and hashes only the
		// fields equals compares, so equal options share a hash.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((bedType == null) ? 0 : bedType.hashCode());
		result = (prime * result) + (isAccessible ? 1231 : 1237);
		result = (prime * result) + ((optionId != null) ? optionId.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain RoomOption.
		if (getClass() != obj.getClass()) {
			return false;
		}
		RoomOption other = (RoomOption) obj;
		if (bedType == null) {
			if (other.bedType != null) {
				return false;
			}
		} else if (!bedType.equals(other.bedType)) {
			return false;
		}
		if (isAccessible != other.isAccessible) {
			return false;
		}
		if (optionId == null) {
			if (other.optionId != null) {
				return false;
			}
		} else if (!optionId.equals(other.optionId)) {
			return false;
		}
		if (isAccessible != other.isAccessible) {
			return false;
		}
		return true;
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("optionId", optionId);
		json.put("optionDescription", optionDescription);
		json.put("accessibleDescription", accessibleDescription);
		json.put("bedType", bedType);
		json.put("smoking", smoking);
		json.put("sleepNumberBed", sleepNumberBed);
		json.put("isAccessible", isAccessible);
		json.put("roomIndex", roomIndex);

		return json.toString();
	}

	/**
	 * Null or empty input changes nothing. Missing keys become "", false or 0, so a missing
	 * roomIndex reads back as 0 rather than the constructor's -1.
	 */
	public void populateFromJson(String json) throws JSONException, ParseException {
		if (json == null || json.length() <= 0) {
			return;
		}

		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		optionId = jsonObject.optString("optionId");
		optionDescription = jsonObject.optString("optionDescription");
		accessibleDescription = jsonObject.optString("accessibleDescription");
		bedType = jsonObject.optString("bedType");
		smoking = jsonObject.optString("smoking");
		sleepNumberBed = jsonObject.optBoolean("sleepNumberBed");
		isAccessible = jsonObject.optBoolean("isAccessible");
		roomIndex = jsonObject.optInt("roomIndex");
	}
}
