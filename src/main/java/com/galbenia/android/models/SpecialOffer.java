/*
 * Extends HotelDetail with a promotional code. Its JSON nests the parent's own JSON string under
 * "hotelDetailJson", so the parent's parser reads that part back unchanged.
 */
package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpecialOffer extends HotelDetail {

	private String promotionalCode;

	/**
	 * Copies only description, id, image and name from the given detail, which must be non-null.
	 */
	public SpecialOffer(HotelDetail hotelDetail) {
		promotionalCode = "";
		super.setDescription(hotelDetail.getDescription());
		super.setId(hotelDetail.getId());
		super.setImage(hotelDetail.getImage());
		super.setName(hotelDetail.getName());
	}

	public String getPromotionalCode() {
		return promotionalCode;
	}

	public void setPromotionalCode(String promotionalCode) {
		this.promotionalCode = promotionalCode;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("hotelDetailJson", super.toJson());
		json.put("promotionalCode", promotionalCode);

		return json.toString();
	}

	@Override
	public void populateFromJson(String json) throws JSONException, ParseException {
		if (json == null || json.length() <= 0) {
			return;
		}

		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		// An absent or empty nested string leaves the inherited fields as they are, while
		// promotionalCode is still read.
		String superJson = jsonObject.optString("hotelDetailJson");
		if (superJson != null && superJson.length() > 0) {
			super.populateFromJson(superJson);
		}
		promotionalCode = jsonObject.optString("promotionalCode");
	}
}
