package com.galbenia.android.util;

import android.content.res.Resources;
import android.util.Log;

import com.galbenia.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static, process-wide cache of country and state lookups shared by every caller. Country data
 * arrives through the setters. State and province arrays load lazily from resources the first time
 * they are read.
 */
public class StateAndCountryLookup {

    /**
     * Country and State/Province codes are handled differently in different parts of the backend.
     * ISO country code for US is US, Canada is CA and Mexico is MX
     * Different API calls support and return different values
     */
    public static final String US_CODE = "US";
    public static final String CANADA_CODE = "CA";
    public static final String MEXICO_CODE = "MX";

    /**
     * Null until the first call to addCountryPrefix, so getCountryPrefix returns null for every id
     * before then.
     */
    private static HashMap<String, Integer> countryPrefixMap;

    /**
     * Country arrays start empty rather than null, so the getters and findCountryIndex work before
     * the setters run.
     */
    private static String[] countries = {};
    private static String[] states;
    private static String[] mexicanStates;
    private static String[] canadianProvinces;

    private static String[] countryCodes = {};
    private static String [] stateCodes;
    private static String [] mexicanStateCodes;
    private static String [] canadianProvinceCodes;
    
    private static String[] gppRestrictedCountries = {};
    private static String[] gppRestrictedCountryCodes = {};
    
    // Map of abbreviations to names
    private static Map<String, String> restrictedCountryMap = new HashMap<String, String>();
    private static Map<String, String> countryMap = new HashMap<String, String>();
    
    private static Resources resources;

    public StateAndCountryLookup() {
    }


    /**
     * Must be called before the first call to any state or province getter, because those getters
     * read from this on first use.
     */
    public static void setResoucres( Resources resources ) {
        StateAndCountryLookup.resources = resources;
    }

    /**
     * Attempts to find the index for the given country id
     * in our country id array.
     * 
     * @param countryId
     * @return index of found countryId, -1 index not found
     */
    public static int findCountryIndex(String countryId) {    	

        // Linear scan where the first match wins. A null countryId never matches and gives -1.
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equals(countryId)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Performs a lookup on our country prefix map and returns
     * the matching prefix for the given countryId.
     * 
     * 
     * @param countryId
     * @return prefix, or null if no match was found
     */
    public static String getCountryPrefix(String countryId) {

        if (countryPrefixMap == null || countryId == null || countryId.length() == 0) {
            return null;
        }

        // Prefixes are stored as integers, so a prefix added as "044" comes back as "44".
        if (countryPrefixMap.get(countryId) == null) {
            return null;
        }

        return countryPrefixMap.get(countryId).toString();
    }


    /**
     * @return Our cached array of country names.
     */
    public static String[] getCountries() {
        return countries;
    }
    
    
    /**
     * @return Our cached array of country ids.
     */
    public static String[] getCountryCodes() {
        return countryCodes;
    }
    
    
    /**
     * @param countryCodes The array of country ids to cache.
     */
    public static void setCountryCodes(String[] countryCodes) {
    	StateAndCountryLookup.countryCodes = countryCodes;
    }
    
    
    /**
     * @param countryNames The array of country names to cache.
     */
    public static void setCountryNames(String[] countryNames) {
    	// The index from findCountryIndex refers to countryCodes. It matches an entry here only
    	// when both arrays are set in the same order.
    	StateAndCountryLookup.countries = countryNames;
    }
    
    
    /**
     * @return Our cached array of US state names.
     */
    public static String[] getStates() {
        // Loaded once and then kept. Passing a different Resources to setResoucres later does not
        // reload an array that is already cached.
        if( states == null ) {
            states = resources.getStringArray( R.array.states );
        }
        return states;
    }

    /**
     * @return Our cached array of US state codes.
     */
    public static String[] getStateCodes() {
        if( stateCodes == null ) {
            stateCodes = resources.getStringArray( R.array.state_codes );
        }
        return stateCodes;
    }


    /**
     * @return Our cached array of Mexican state names.
     */
    public static String[] getMexicanStates() {
        if( mexicanStates == null ) {
            mexicanStates = resources.getStringArray( R.array.mexican_states );
        }
        return mexicanStates;
    }

    /**
     * @return Our cached array of Mexican state codes.
     */
    public static String[] getMexicanStateCodes() {
        if( mexicanStateCodes == null ) {
            mexicanStateCodes = resources.getStringArray( R.array.mexican_state_codes );
        }
        return mexicanStateCodes;
    }

    /**
     * @return Our cached array of Canadian province names.
     */
    public static String[] getCanadianProvinces() {
        if( canadianProvinces == null ) {
            canadianProvinces = resources.getStringArray( R.array.canadian_provinces );
        }
        return canadianProvinces;
    }

    /**
     * @return Our cached array of Canadian province codes.
     */
    public static String[] getCanadianProvinceCodes() {
        if( canadianProvinceCodes == null ) {
            canadianProvinceCodes = resources.getStringArray( R.array.canadian_province_codes );
        }
        return canadianProvinceCodes;
    }


    /**
     * Adds a country prefix to our prefix map, if both {@code countryId} and {@code prefix}
     * are not {@code null};
     *
     * @param countryId
     * @param prefix
     */
    public static void addCountryPrefix(String countryId, String prefix) {

        if (countryId == null || prefix == null) {
            return;
        }

        if (countryPrefixMap == null) {
            countryPrefixMap = new HashMap<String, Integer>();
        }

        // Trimmed before parsing, so " 44 " is stored as 44. An empty id or a blank prefix is
        // ignored without any change to the map.
        prefix = prefix.trim();
        if (countryId.length() > 0 && prefix.length() > 0) {
            try {
                countryPrefixMap.put(countryId, Integer.parseInt(prefix));
            } catch (NumberFormatException e) {
                Log.e("StayAndCountryLookup", "Error parsing prefix value", e);
                // An unparseable prefix is stored as 0, so getCountryPrefix returns "0" for that
                // id rather than null.
                countryPrefixMap.put(countryId, 0);
            }
        }
    }
   
    
    public static void setGppRestrictedCountryCodes(String[] codes) {
    	gppRestrictedCountryCodes = codes;
    }
    
    
    public static String[] getGppRestrictedCountryCodes() {
    	return gppRestrictedCountryCodes;
    }
    
    public static void setGppRestrictedCountryNames(String[] names) {
    	gppRestrictedCountries = names;
    }
    
    
    public static String[] getGppRestrictedCountries() {
    	return gppRestrictedCountries;
    }
    
    /**
     * Replaces the map reference itself. The initial empty map is discarded.
     */
    public static void setGppRestrictedCountryMap(Map<String, String> restrictedCountryMap) {
    	StateAndCountryLookup.restrictedCountryMap = restrictedCountryMap;
    }
    
    public static Map<String, String> getRestrictedCountryMap() {
    	return restrictedCountryMap;
    }
    
    
    public static void setCountryMap(Map<String, String> countryMap) {
    	StateAndCountryLookup.countryMap = countryMap;
    }
    
    public static Map<String, String> getCountryMap() {
    	return countryMap;
    }
}
