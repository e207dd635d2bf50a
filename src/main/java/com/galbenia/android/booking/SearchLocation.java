/*
 * Holds one destination suggestion for a hotel search, filled from JSON by Gson through the
 * @SerializedName and @Expose fields, with plain getters and setters for each. Two accessors
 * derive values: getDecodedDisplay URL-decodes display once and caches the result until setDisplay
 * replaces the text, and getSearchTypeAsEnum turns the searchType string into a LocationType or
 * null.
 */
package com.galbenia.android.booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * A {@link SearchLocation} represents a search string for getting a list of hotels for a given
 * destination.
 */
public class SearchLocation {

    /**
     * Target of getSearchTypeAsEnum; a searchType string matches a constant only when its
     * upper-cased form equals the constant name exactly, such as "city_state_country".
     */
    public enum LocationType {CITY_STATE_COUNTRY, PROPERTY, AIRPORT, ATTRACTION, ADDRESS}

    @SerializedName("cityId")
    @Expose
    private String cityId;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("stateCode")
    @Expose
    private String stateCode;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    @SerializedName("attractionId")
    @Expose
    private String attractionId;
    @SerializedName("hotelCode")
    @Expose
    private String hotelCode;
    @SerializedName("defaultToBrandSearch")
    @Expose
    private boolean defaultToBrandSearch;
    @SerializedName("display")
    @Expose
    private String display;
    private String decodedDisplay;
    @SerializedName("searchType")
    @Expose
    private String searchType;
    @SerializedName("isCategoryLabel")
    @Expose
    private boolean isCategoryLabel;
    @SerializedName("categoryLabel")
    @Expose
    private String categoryLabel;

    public boolean isCategoryLabel() {
        return isCategoryLabel;
    }

    public void setIsCategoryLabel(boolean isCategoryLabel) {
        this.isCategoryLabel = isCategoryLabel;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
        // Clearing the cache makes the next getDecodedDisplay decode the new text instead of
        // returning the old decoded value.
        decodedDisplay = null;
    }

    /**
     * Decodes on the first call and reuses the result afterwards; for example "New+York%2C+NY"
     * becomes "New York, NY", since "+" turns into a space and "%2C" into a comma.
     */
    public String getDecodedDisplay() {
        if (decodedDisplay == null) {
            decodedDisplay = URLDecoder.decode(display);
        }
        return decodedDisplay;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Upper-cases with Locale.ROOT so "airport" maps to AIRPORT whatever the device language; a
     * null searchType or an unknown name such as "hotel" throws inside the try, and the empty
     * catch leaves the result null.
     */
    public LocationType getSearchTypeAsEnum() {
        LocationType type = null;
        try {
            type = LocationType.valueOf(searchType.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
        }
        return type;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(String attractionId) {
        this.attractionId = attractionId;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public boolean isDefaultToBrandSearch() {
        return defaultToBrandSearch;
    }

    public void setDefaultToBrandSearch(boolean defaultToBrandSearch) {
        this.defaultToBrandSearch = defaultToBrandSearch;
    }

}
