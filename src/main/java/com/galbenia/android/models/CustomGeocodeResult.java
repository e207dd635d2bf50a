/*
 * Holds one geocode hit as a description, a latitude/longitude pair and an integer zoom, which
 * start as an empty string and zeros. Values arrive as string key/value pairs through setValue,
 * which parses the numeric keys. toString returns only the description, so anything that renders
 * the object by toString shows that text.
 */
package com.galbenia.android.models;

import android.util.Log;

/**
 * Lowest common denominator for geocode results: a description, a position and an optional zoom level.
 */
public class CustomGeocodeResult {

	private String description;
	private double latitude;
	private double longitude;
	private int customZoom;

	public CustomGeocodeResult() {
		description = "";
		latitude = 0;
		longitude = 0;
		customZoom = 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Keys other than desc, lat, lng and zoom are ignored. If a value fails to parse, the failure
	 * is logged and 0 is stored rather than the old value being kept, so a "lat" of "abc" moves
	 * the result to latitude 0.
	 */
	public void setValue(String key, String value) {
		if (key.equals("desc")) {
			setDescription(value);
		}
		else if (key.equals("lat")) {
			double d = 0;
			try {
				d = Double.parseDouble(value);
			}
			catch (NumberFormatException e) {
				Log.e("CustomGeocodeResult", "Error parsing latitude", e);
			}
			setLatitude(d);
		}
		else if (key.equals("lng")) {
			double d = 0;
			try {
				d = Double.parseDouble(value);
			}
			catch (NumberFormatException e) {
				Log.e("CustomGeocodeResult", "Error parsing longitude", e);
			}
			setLongitude(d);
		}
		else if (key.equals("zoom")) {
			int i = 0;
			try {
				i = Integer.parseInt(value);
			}
			catch (NumberFormatException e) {
				Log.e("CustomGeocodeResult", "Error parsing zoom", e);
			}
			setCustomZoom(i);
		}
	}

	public int getCustomZoom() {
		return customZoom;
	}

	public void setCustomZoom(int customZoom) {
		this.customZoom = customZoom;
	}

	@Override
	public String toString() {
		return description;
	}
}
