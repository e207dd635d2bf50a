/*
 * Plain holder for a city search hit whose state and country codes are cut out of a single text
 * field on demand.
 */
package com.galbenia.android.models;

public class CitySearchResult {

    private String id = "";
    private String name = "";
    private String stateAndCountryCodes = "";

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getStateAndCountryCodes() {
        return stateAndCountryCodes;
    }

    public void setStateAndCountryCodes(final String stateAndCountryCodes) {
        this.stateAndCountryCodes = stateAndCountryCodes;
    }

    @Override
    public String toString() {
        return name + stateAndCountryCodes;
    }

    private String parseCountry() {
        // Takes the text between the last "(" and the last ")": ", IL (US)" gives "US"; with no
        // ")" the end index is -1 and substring throws.
        return stateAndCountryCodes.substring(stateAndCountryCodes.lastIndexOf("(") + 1, stateAndCountryCodes.lastIndexOf(")")).trim();
    }

    private String parseState() {
        // The +1 skips only the comma and trim drops the space, so ", IL (US)" gives "IL".
        return stateAndCountryCodes.substring(stateAndCountryCodes.lastIndexOf(", ") + 1, stateAndCountryCodes.lastIndexOf("(")).trim();
    }

    public String getStateCode() {
        return parseState();
    }

    public String getCountryCode() {
        return parseCountry();
    }
}
