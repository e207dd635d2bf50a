/*
 * Sets what a hotel entry shown in a list must expose: id, title, description, brand name and
 * code, position, thumbnail, and two distances. The distance from the current location is a
 * primitive double, so it is never absent. The distance from downtown is a Float that may be null.
 * HotelMarkerData is one implementation.
 */
package com.galbenia.android.models;

public interface HotelListItem {

	/**
	 * Fields in an interface are always public, static and final, so the constants written without
	 * public are just as visible as the rest.
	 */
	static final String BRAND_CODE_PARK_PLAZA = "PKP";
	static final String BRAND_CODE_PARK_INN = "PII";
	static public final String BRAND_CODE_QUORVUS = "QCN";
	static public final String BRAND_CODE_RADISSON = "RAD";
	static public final String BRAND_CODE_RADISSON_BLU = "RAD_B";
	static public final String BRAND_CODE_RADISSON_RED = "RAD_R";
	static public final String BRAND_CODE_RADISSON_GREEN = "RAD_G";
	static public final String BRAND_CODE_RADISSON_EDW = "RAD_E";
	static public final String BRAND_CODE_ARTOTELS = "PKP_A";
	static public final String BRAND_CODE_COUNTRY_INN = "CHI";

	double getDistanceFromCurrentLocation();

	void setDistanceFromCurrentLocation(double distanceFromCurrentLocation);

	Float getDistanceFromDowntown();

	void setDistanceFromDowntown(Float distanceFromDowntown);

	String getTitle();

	void setTitle(String title);

	String getDescription();

	void setDescription(String description);

	String getBrand();

	void setBrand(String brand);

	String getBrandCode();

	void setBrandCode(String brandCode);

	Double getLatitude();

	void setLatitude(Double latitude);

	Double getLongitude();

	void setLongitude(Double longitude);

	String getId();

	void setId(String id);

	String getThumbnail();

	void setThumbnail(String thumbnail);
}
