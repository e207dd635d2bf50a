package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One information section of a hotel (a subsection of the hotel reply): an id, a name for the list,
 * an HTML description and an optional image URL. SpecialOffer extends it. Id, name and
 * description start as "", so they are never null.
 */
public class HotelDetail {

	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";

	private String id = "";
	private String name = "";
	private String description = "";
	private String image;

	public HotelDetail() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Reads "id", "name" and "description"; values are trimmed. Other names, such as "#text",
	 * "specials" and "promoCode", and null values are ignored. The image is set by the caller.
	 */
	public void setValue(String name, String value) {
		if (name == null || value == null)
			return;
		value = value.trim();

		if (name.equals(KEY_ID)) {
			setId(value);
		} else if (name.equals(KEY_NAME)) {
			setName(value);
		} else if (name.equals(KEY_DESCRIPTION)) {
			setDescription(value);
		}
	}

	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		json.put("description", description);
		// A null image is left out, and comes back as null.
		json.put("image", image);
		return json.toString();
	}

	/**
	 * Reads what toJson wrote. A null or empty string changes nothing.
	 */
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString == null || jsonString.length() == 0)
			return;

		JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		image = json.has("image") ? json.optString("image") : null;
	}
}
