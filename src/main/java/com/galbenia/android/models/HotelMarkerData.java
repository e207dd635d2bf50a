/*
 * Extends the basic map marker with a thumbnail URL, a brand code and two distances, so a marker
 * can also serve as a HotelListItem. setValue lets MarkerData handle the shared keys first and
 * then checks the hotel keys. toJson nests the parent's JSON string under "markerData", and
 * populateFromJson unpacks it the same way, so any change to one must be mirrored in the other.
 */
package com.galbenia.android.models;

import android.util.Log;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HotelMarkerData extends MarkerData implements HotelListItem {

	public static final String KEY_THUMBNAIL = "imageThumb";
	public static final String KEY_BRAND_CODE = "brandCode";
	public static final String KEY_BRAND_VARIANT = "variant";

	private String thumbnail;
	private String brandCode;
	private Float distanceFromDowntown;
	private double distanceFromCurrentLocation;

	/**
	 * The thumbnail and brand code start empty rather than null. distanceFromDowntown stays null
	 * until it is set, and distanceFromCurrentLocation starts at 0.
	 */
	public HotelMarkerData() {
		thumbnail = "";
		brandCode = "";
	}

	@Override
	public String getBrand() {
		//no brand name to display, so return null
		return null;
	}

	@Override
	public void setBrand(String brand) {
		//no brand name to display, so ignore
	}

	@Override
	public String getBrandCode() {
		return brandCode;
	}

	@Override
	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public void setThumbnail(String imageUrl) {
		this.thumbnail = imageUrl;
	}

	/**
	 * Every key goes to MarkerData first, so id, lat, lng and the other shared keys still work
	 * here. brandCode and variant write the same field, so whichever arrives last wins. A downtown
	 * distance that fails to parse is stored as 0, not left null.
	 */
	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		if (key.equals(KEY_THUMBNAIL)) {
			setThumbnail(value);
		}
		else if (key.equals(KEY_BRAND_CODE) || key.equals(KEY_BRAND_VARIANT)) {
			setBrandCode(value.trim());
		}
		else if ("distanceFromDowntown".equals(key)) {
			float f = 0;
			try {
				f = Float.parseFloat(value);
			}
			catch (NumberFormatException e) {
				Log.e("HotelMarkerData", "Error parsing distance from downtown", e);
			}
			setDistanceFromDowntown(f);
		}
	}

	@Override
	public Float getDistanceFromDowntown() {
		return distanceFromDowntown;
	}

	@Override
	public void setDistanceFromDowntown(Float distanceFromDowntown) {
		this.distanceFromDowntown = distanceFromDowntown;
	}

	@Override
	public double getDistanceFromCurrentLocation() {
		return distanceFromCurrentLocation;
	}

	@Override
	public void setDistanceFromCurrentLocation(double distanceFromCurrentLocation) {
		this.distanceFromCurrentLocation = distanceFromCurrentLocation;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("markerData", super.toJson());
		jsonObject.put("thumbnail", thumbnail);
		jsonObject.put("brandCode", brandCode);
		// A null or NaN distance is left out, because JSONObject.put throws on NaN.
		if (distanceFromDowntown != null && !distanceFromDowntown.isNaN()) {
			jsonObject.put("distanceFromDowntown", distanceFromDowntown.floatValue());
		}
		jsonObject.put("distanceFromCurrentLocation", distanceFromCurrentLocation);

		return jsonObject.toString();
	}

	@Override
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString != null && jsonString.length() > 0) {
			JSONTokener tokener = new JSONTokener(jsonString);
			JSONObject jsonObject = (JSONObject) tokener.nextValue();

			// A missing markerData key gives an empty string from optString, and
			// MarkerData.populateFromJson reads nothing from an empty string.
			String markerDataJsonString = jsonObject.optString("markerData");
			if (markerDataJsonString != null) {
				super.populateFromJson(markerDataJsonString);
			}
			this.thumbnail = jsonObject.optString("thumbnail");
			this.brandCode = jsonObject.optString("brandCode");
			// optDouble returns NaN for a missing key, so a downtown distance that toJson left out
			// comes back as NaN, not null. The current-location distance passes through float, so
			// 1.1 comes back as 1.100000023841858.
			this.distanceFromDowntown = Double.valueOf(jsonObject.optDouble("distanceFromDowntown")).floatValue();
			this.distanceFromCurrentLocation = Double.valueOf(jsonObject.optDouble("distanceFromCurrentLocation")).floatValue();
		}
	}
}
