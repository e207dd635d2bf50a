package com.galbenia.android.models;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A hotel with its full details: the summary fields shown on cards and lists, the gallery image
 * URLs, the information sections and the special offers. It is filled key by key through
 * setValue from the hotel reply, a favorite hotel or a reservation's hotel fields, and saved and
 * restored with toJson/populateFromJson. The strings start as "", so a hotel never shows null.
 */
public class Hotel implements HotelListItem {

	public static final String KEY_ID = "id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_BRAND = "brand";
	public static final String KEY_BRAND_CODE = "brandCode";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_DISTANCE_FROM_DOWNTOWN = "distanceFromDowntown";

	private String id = "";
	private String title = "";
	private String description = "";
	private String brand = "";
	private String brandCode = "";
	private String thumbnail = "";
	private String address = "";
	private String phone = "";
	private Double latitude;
	private Double longitude;
	private Float distanceFromDowntown;
	private double distanceFromCurrentLocation;

	private List<String> images = new ArrayList<String>();
	private List<HotelDetail> details = new ArrayList<HotelDetail>();
	private List<SpecialOffer> specialOffers = new ArrayList<SpecialOffer>();
	private SpecialOffer selectedSpecialOffer;

	public Hotel() {
	}

	/**
	 * Values are trimmed; null values and unknown keys, such as "#text", "images", "subSections"
	 * or "hotel", are ignored. Besides its own key names each field also takes the names the
	 * other hotel records use: "name" (MarkerData) and "hotelName" for the title, "hotelCode" for
	 * the id, "desc", "imageThumb", "variant", "lat" and "lng" (MarkerData/HotelMarkerData), and
	 * "brandid", which is what a reservation's hotelBrandCode becomes. An unparseable coordinate
	 * or distance leaves the field as it was.
	 */
	public void setValue(String key, String value) {
		if (key == null || value == null)
			return;
		value = value.trim();

		if (key.equals(KEY_ID) || key.equals("hotelCode")) {
			setId(value);
		} else if (key.equals(KEY_TITLE) || key.equals("name") || key.equals("hotelName")) {
			setTitle(value);
		} else if (key.equals(KEY_DESCRIPTION) || key.equals("desc")) {
			setDescription(value);
		} else if (key.equals(KEY_BRAND)) {
			setBrand(value);
		} else if (key.equals(KEY_BRAND_CODE) || key.equals("brandid") || key.equals("variant")) {
			setBrandCode(value);
		} else if (key.equals(KEY_THUMBNAIL) || key.equals("imageThumb")) {
			setThumbnail(value);
		} else if (key.equals(KEY_ADDRESS)) {
			setAddress(value);
		} else if (key.equals(KEY_PHONE)) {
			setPhone(value);
		} else if (key.equals(KEY_LATITUDE) || key.equals("lat")) {
			try {
				setLatitude(Double.valueOf(value));
			} catch (NumberFormatException e) {
				Log.e("Hotel", "Error parsing latitude", e);
			}
		} else if (key.equals(KEY_LONGITUDE) || key.equals("lng")) {
			try {
				setLongitude(Double.valueOf(value));
			} catch (NumberFormatException e) {
				Log.e("Hotel", "Error parsing longitude", e);
			}
		} else if (key.equals(KEY_DISTANCE_FROM_DOWNTOWN)) {
			try {
				setDistanceFromDowntown(Float.valueOf(value));
			} catch (NumberFormatException e) {
				Log.e("Hotel", "Error parsing distance from downtown", e);
			}
		}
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
	public Float getDistanceFromDowntown() {
		return distanceFromDowntown;
	}

	@Override
	public void setDistanceFromDowntown(Float distanceFromDowntown) {
		this.distanceFromDowntown = distanceFromDowntown;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getBrand() {
		return brand;
	}

	@Override
	public void setBrand(String brand) {
		this.brand = brand;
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
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The address as the server formats it for display.
	 */
	public String getFormattedAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Gallery image URLs in reply order; never null.
	 */
	public List<String> getImages() {
		return images;
	}

	public void addImage(String url) {
		images.add(url);
	}

	/**
	 * Information sections in reply order; never null, and callers add to it directly.
	 */
	public List<HotelDetail> getDetails() {
		return details;
	}

	public List<SpecialOffer> getSpecialOffers() {
		return specialOffers;
	}

	public void addSpecialOffer(SpecialOffer specialOffer) {
		specialOffers.add(specialOffer);
	}

	public SpecialOffer getSelectedSpecialOffer() {
		return selectedSpecialOffer;
	}

	public void setSelectedSpecialOffer(SpecialOffer selectedSpecialOffer) {
		this.selectedSpecialOffer = selectedSpecialOffer;
	}

	/**
	 * Details and special offers are stored as arrays of their own JSON strings. Null coordinates
	 * and a null distance from downtown are left out. The selected offer is not written.
	 */
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_ID, id);
		json.put(KEY_TITLE, title);
		json.put(KEY_DESCRIPTION, description);
		json.put(KEY_BRAND, brand);
		json.put(KEY_BRAND_CODE, brandCode);
		json.put(KEY_THUMBNAIL, thumbnail);
		json.put(KEY_ADDRESS, address);
		json.put(KEY_PHONE, phone);
		if (latitude != null && !latitude.isNaN())
			json.put(KEY_LATITUDE, latitude.doubleValue());
		if (longitude != null && !longitude.isNaN())
			json.put(KEY_LONGITUDE, longitude.doubleValue());
		if (distanceFromDowntown != null && !distanceFromDowntown.isNaN())
			json.put(KEY_DISTANCE_FROM_DOWNTOWN, distanceFromDowntown.doubleValue());
		json.put("distanceFromCurrentLocation", distanceFromCurrentLocation);

		json.put("images", new JSONArray(images));

		JSONArray detailArray = new JSONArray();
		for (HotelDetail detail : details)
			detailArray.put(detail.toJson());
		json.put("details", detailArray);

		JSONArray offerArray = new JSONArray();
		for (SpecialOffer offer : specialOffers)
			offerArray.put(offer.toJson());
		json.put("specialOffers", offerArray);

		return json.toString();
	}

	/**
	 * Reads what toJson wrote. A null or empty string changes nothing, because a reservation
	 * without a saved hotel passes "".
	 */
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString == null || jsonString.length() == 0)
			return;

		JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
		id = json.optString(KEY_ID);
		title = json.optString(KEY_TITLE);
		description = json.optString(KEY_DESCRIPTION);
		brand = json.optString(KEY_BRAND);
		brandCode = json.optString(KEY_BRAND_CODE);
		thumbnail = json.optString(KEY_THUMBNAIL);
		address = json.optString(KEY_ADDRESS);
		phone = json.optString(KEY_PHONE);
		latitude = json.has(KEY_LATITUDE) ? json.getDouble(KEY_LATITUDE) : null;
		longitude = json.has(KEY_LONGITUDE) ? json.getDouble(KEY_LONGITUDE) : null;
		distanceFromDowntown = json.has(KEY_DISTANCE_FROM_DOWNTOWN)
				? (float) json.getDouble(KEY_DISTANCE_FROM_DOWNTOWN) : null;
		distanceFromCurrentLocation = json.optDouble("distanceFromCurrentLocation", 0);

		images = new ArrayList<String>();
		JSONArray array = json.optJSONArray("images");
		if (array != null)
			for (int i = 0; i < array.length(); i++)
				images.add(array.getString(i));

		details = new ArrayList<HotelDetail>();
		array = json.optJSONArray("details");
		if (array != null)
			for (int i = 0; i < array.length(); i++) {
				HotelDetail detail = new HotelDetail();
				detail.populateFromJson(array.getString(i));
				details.add(detail);
			}

		specialOffers = new ArrayList<SpecialOffer>();
		array = json.optJSONArray("specialOffers");
		if (array != null)
			for (int i = 0; i < array.length(); i++) {
				SpecialOffer offer = new SpecialOffer(new HotelDetail());
				offer.populateFromJson(array.getString(i));
				specialOffers.add(offer);
			}
	}
}
