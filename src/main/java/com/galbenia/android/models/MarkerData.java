/*
 * Describes one map marker: id, title, description, address, position and an icon resource id. It
 * is filled key by key through setValue from parsed text, or all at once from a JSON string
 * through populateFromJson. toJson writes the matching JSON, so an instance can be saved as a
 * string and rebuilt. Equality and hashing use only the id, latitude and longitude, so two markers
 * with the same id and position are equal even when their titles differ.
 */
package com.galbenia.android.models;

import android.util.Log;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MarkerData {

	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "desc";
	public static final String KEY_LATITUDE = "lat";
	public static final String KEY_LONGITUDE = "lng";
	public static final String KEY_ADDRESS = "address";

	protected String id;
	protected String title;
	protected String description;
	protected Double latitude;
	protected Double longitude;
	protected String address;
	/**
	 * Starts at -1. populateFromJson sets it to 0 when the key is missing.
	 */
	protected int markerIcon;

	/**
	 * Latitude and longitude stay null until set, unlike the text fields.
	 */
	public MarkerData() {
		id = "";
		title = "";
		description = "";
		address = "";
		markerIcon = -1;
	}

	/**
	 * Combines the same three fields that equals compares, so equal markers get the same hash. A
	 * null field counts as 0.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (id == null ? 0 : id.hashCode());
		result = 31 * result + (latitude == null ? 0 : latitude.hashCode());
		result = 31 * result + (longitude == null ? 0 : longitude.hashCode());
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

		// Requires the exact class, so a HotelMarkerData never equals a plain MarkerData with the
		// same fields.
		if (getClass() != obj.getClass()) {
			return false;
		}

		MarkerData other = (MarkerData) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		}
		else if (!id.equals(other.id)) {
			return false;
		}

		// Double.equals compares bit patterns, so 0.0 and -0.0 are unequal while two NaN values
		// are equal.
		if (latitude == null) {
			if (other.latitude != null) {
				return false;
			}
		}
		else if (!latitude.equals(other.latitude)) {
			return false;
		}

		if (longitude == null) {
			if (other.longitude != null) {
				return false;
			}
		}
		else if (!longitude.equals(other.longitude)) {
			return false;
		}

		return true;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getMarkerIconResource() {
		return markerIcon;
	}

	public void setMarkerIconResource(int markerIcon) {
		this.markerIcon = markerIcon;
	}

	/**
	 * A null value is dropped and the field is left as it was. Other values are trimmed first, so
	 * " 12.5 " parses as 12.5. Both title and name set the title. An unparseable coordinate is
	 * logged and stored as 0.0, so "abc" puts the marker at latitude 0. Unknown keys are ignored,
	 * which leaves them for subclasses to handle after calling this.
	 */
	public void setValue(String key, String value) {
		if (value == null) {
			return;
		}
		else {
			value = value.trim();
		}

		if (key.equals(KEY_ADDRESS)) {
			setAddress(value);
		}
		else if (key.equals(KEY_DESCRIPTION)) {
			setDescription(value);
		}
		else if (key.equals(KEY_ID)) {
			setId(value);
		}
		else if (key.equals(KEY_LATITUDE)) {
			double d = 0;
			try {
				d = Double.parseDouble(value);
			}
			catch (NumberFormatException e) {
				Log.e("MarkerData", "Error parsing latitude", e);
			}
			setLatitude(d);
		}
		else if (key.equals(KEY_LONGITUDE)) {
			double d = 0;
			try {
				d = Double.parseDouble(value);
			}
			catch (NumberFormatException e) {
				Log.e("MarkerData", "Error parsing longitude", e);
			}
			setLongitude(d);
		}
		else if (key.equals(KEY_TITLE) || key.equals(KEY_NAME)) {
			setTitle(value);
		}
	}

	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// Null or NaN coordinates are left out, because JSONObject.put throws on NaN.
		if (latitude != null && !latitude.isNaN()) {
			jsonObject.put("latitude", latitude.doubleValue());
		}
		if (longitude != null && !longitude.isNaN()) {
			jsonObject.put("longitude", longitude.doubleValue());
		}
		jsonObject.put("id", id);
		jsonObject.put("title", title);
		jsonObject.put("description", description);
		jsonObject.put("address", address);
		jsonObject.put("markerIcon", markerIcon);

		return jsonObject.toString();
	}

	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString != null && jsonString.length() > 0) {
			JSONTokener tokener = new JSONTokener(jsonString);
			// The cast throws ClassCastException if the text holds a JSON array or a plain value
			// instead of an object.
			JSONObject jsonObject = (JSONObject) tokener.nextValue();

			// optDouble returns NaN for a missing key, so a coordinate that toJson left out comes
			// back as NaN, not null. optString returns empty strings for missing text fields.
			this.latitude = jsonObject.optDouble("latitude");
			this.longitude = jsonObject.optDouble("longitude");
			this.id = jsonObject.optString("id");
			this.title = jsonObject.optString("title");
			this.description = jsonObject.optString("description");
			this.address = jsonObject.optString("address");
			this.markerIcon = jsonObject.optInt("markerIcon");
		}
	}
}
