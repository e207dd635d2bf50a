/*
 * Builds the form parameters for a booking request from a Reservation and can save them to and
 * restore them from a JSON string. buildNameValuePairs first takes the rate search parameters from
 * the superclass, then appends guest details, per-room occupant fields, the terms flag and the
 * selected rate, hotel and guarantee method. All of these go into the nameValuePairs field, which
 * toJson writes out and populateFromJson replaces. The userIsGuest flag is sent with the guest
 * fields and saved alongside the pairs.
 */
package com.galbenia.android.models;

import com.galbenia.android.util.StateAndCountryLookup;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances are stateful: the list built by the last buildNameValuePairs or populateFromJson call
 * is what toJson saves.
 */
public class BookingParameters extends RateSearchParameters {
    /**
     * Room fields are named by joining this prefix, a bracketed room index and one of the suffixes
     * below, as in "stayForm[0].guestInfoForm.firstName".
     */
    private static final String STAY_FORM = "stayForm";
    private static final String GUEST_INFO_FORM = ".guestInfoForm";
    private static final String PARAM_LANGUAGE = "activeGuestInfoForm.preferredLanguage";
    private static final String PARAM_GPP_NUM = "rateSearchForm.goldRewardsNumber";
    private static final String AGREE_TERMS = "agreesWithTerms";
    private static final String FIRST_NAME = "activeGuestInfoForm.firstName";
    private static final String LAST_NAME = "activeGuestInfoForm.lastName";
    private static final String ADDRESS_ONE = "activeGuestInfoForm.addressForm.line1";
    private static final String ADDRESS_TWO = "activeGuestInfoForm.addressForm.line2";
    private static final String ADDRESS_THREE = "activeGuestInfoForm.addressForm.line3";
    private static final String CITY = "activeGuestInfoForm.addressForm.city";
    private static final String STATE = "activeGuestInfoForm.addressForm.countryAndState";
    private static final String COUNTRY = "activeGuestInfoForm.addressForm.country";
    private static final String POSTAL = "activeGuestInfoForm.addressForm.postalCode";
    private static final String AREA_CODE = "activeGuestInfoForm.phoneNumberForm.areaCode";
    private static final String PHONE = "activeGuestInfoForm.phoneNumberForm.number";
    private static final String COUNTRY_PREFIX = "activeGuestInfoForm.phoneNumberForm.countryPrefix";
    private static final String EMAIL = "activeGuestInfoForm.emailAddress";
    private static final String EMAIL_CONFIRM = "activeGuestInfoForm.confirmEmailAddress";
    private static final String GPP_NUM = "activeGuestInfoForm.accountNumber";
    private static final String RATE_UNI = "rateSelectForm.rateUni";
    private static final String RATE_SELECT_HOTEL_CODE = "rateSelectForm.hotelCode";
    private static final String GUARANTEE_TYPE = "activeStayForm.guaranteeTypeForm.gtdMethodCode";
    private static final String USER_IS_GUEST = "usingProfileForGuestInfo";

    /**
     * Suffixes appended to the per-room prefix; ROOM_TYPE and SPEC_REQUESTS go straight after the
     * bracket, the names after GUEST_INFO_FORM.
     */
    private static final String OCCUPANT_FIRST = ".firstName";
    private static final String OCCUPANT_LAST = ".lastName";
    private static final String ROOM_TYPE = ".roomTypeForm.grtPrtCode";
    private static final String SPEC_REQUESTS = ".specialRequests";
    private static final String OPEN_BRACKET = "[";
    private static final String CLOSING_BRACKET = "]";
    
    /**
     * Shared by buildNameValuePairs, both private helpers and the JSON methods; the helpers append
     * to whatever list this currently holds.
     */
    private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    /**
     * Sent to the form as the text "true" or "false" and kept across toJson and populateFromJson.
     */
    private boolean userIsGuest = false;
    
    @Override
    public ArrayList<NameValuePair> buildNameValuePairs(Reservation reservation) {
        //get the rate search params into the array list here
        nameValuePairs = super.buildNameValuePairs(reservation);
        
        Guest guest = reservation.getGuest();
        // Guest fields are added even when the reservation has no guest, through the default Guest
        // in addGuestInfo.
        addGuestInfo(guest);
        
        ArrayList<Room> rooms = reservation.getRooms();
        // Occupant fields are skipped entirely for a null or empty room list.
        if (rooms != null && rooms.size() > 0) addOccupantInfo(rooms);
        
        String agreesWithTerms = "";
        // The terms key is always sent, with "on" when agreed and an empty string otherwise.
        if (reservation.hasUserAgreedToTerms()) agreesWithTerms = "on";
        nameValuePairs.add(new BasicNameValuePair(AGREE_TERMS, agreesWithTerms));

        // Requires a selected rate and hotel on the reservation, since their getters are called
        // directly.
        nameValuePairs.add(new BasicNameValuePair(RATE_UNI, reservation.getSelectedRate().getRateCode()));
        nameValuePairs.add(new BasicNameValuePair(RATE_SELECT_HOTEL_CODE, reservation.getSelectedHotel().getId()));
        nameValuePairs.add(new BasicNameValuePair(GUARANTEE_TYPE, reservation.getGuaranteeMethod()));
        
        // Returns the field itself, so later changes to the returned list also change what toJson
        // saves.
        return nameValuePairs;
    }

    private void addGuestInfo(Guest guest) {
        // A missing guest is replaced by a new Guest so every guest key is still sent, carrying
        // whatever values a fresh Guest reports.
        if (guest == null) guest = new Guest();
        
        nameValuePairs.add(new BasicNameValuePair(FIRST_NAME, guest.getFirstName()));
        nameValuePairs.add(new BasicNameValuePair(LAST_NAME, guest.getLastName()));
        
        nameValuePairs.add(new BasicNameValuePair(ADDRESS_ONE, guest.getAddressOne()));
        nameValuePairs.add(new BasicNameValuePair(ADDRESS_TWO, guest.getAddressTwo()));
        nameValuePairs.add(new BasicNameValuePair(ADDRESS_THREE, guest.getAddressThree()));
        nameValuePairs.add(new BasicNameValuePair(CITY, guest.getCity()));
        nameValuePairs.add(new BasicNameValuePair(STATE, guest.getState()));
        nameValuePairs.add(new BasicNameValuePair(COUNTRY, guest.getCountry()));
        nameValuePairs.add(new BasicNameValuePair(POSTAL, guest.getZipcode()));
        nameValuePairs.add(new BasicNameValuePair(AREA_CODE, guest.getAreaCode()));
        nameValuePairs.add(new BasicNameValuePair(PHONE, guest.getPhone()));
        nameValuePairs.add(new BasicNameValuePair(EMAIL, guest.getEmailAddress()));
        nameValuePairs.add(new BasicNameValuePair(PARAM_LANGUAGE, guest.getLanguage()));
        // The GPP number is sent under two keys, this one and PARAM_GPP_NUM below.
        nameValuePairs.add(new BasicNameValuePair(GPP_NUM, guest.getGppNumber()));
        nameValuePairs.add(new BasicNameValuePair(EMAIL_CONFIRM, guest.getConfirmEmail()));
        nameValuePairs.add(new BasicNameValuePair(USER_IS_GUEST, "" + userIsGuest));

        // The phone country prefix is only looked up and sent for a two-character country value;
        // any other length omits the key.
        if (guest.getCountry() != null && guest.getCountry().length() == 2) {
            nameValuePairs.add(new BasicNameValuePair(COUNTRY_PREFIX, StateAndCountryLookup.getCountryPrefix(guest.getCountry())));
        }

        nameValuePairs.add(new BasicNameValuePair(PARAM_GPP_NUM, guest.getGppNumber()));

    }


    /**
     * Adds fields for each room in iteration order, naming them by each room's own index, not its
     * position in the list.
     */
    private void addOccupantInfo(ArrayList<Room> rooms) {
        StringBuilder prefixBuilder = new StringBuilder();
        Iterator<Room> roomIter = rooms.iterator();
        while (roomIter.hasNext()) {
            Room nextRoom = roomIter.next();
            prefixBuilder.append(STAY_FORM);
            prefixBuilder.append(OPEN_BRACKET);
            prefixBuilder.append(nextRoom.getIndex());
            prefixBuilder.append(CLOSING_BRACKET);
            String namePrefix = prefixBuilder.toString();
            // Names and special requests are sent only when both names still have characters after
            // removing hyphens; a first name of "-" becomes "" and skips all three.
            if (nextRoom.getOccupantFirstName().replace("-", "").length() > 0 && nextRoom.getOccupantLastName().replace("-", "").length() > 0) {
                nameValuePairs.add(new BasicNameValuePair(namePrefix + GUEST_INFO_FORM + OCCUPANT_FIRST, nextRoom.getOccupantFirstName().replace("-", "")));
                nameValuePairs.add(new BasicNameValuePair(namePrefix + GUEST_INFO_FORM + OCCUPANT_LAST, nextRoom.getOccupantLastName().replace("-","")));
                // Special requests use the prefix directly, e.g. "stayForm[1].specialRequests",
                // without the guest info part.
                nameValuePairs.add(new BasicNameValuePair(namePrefix + SPEC_REQUESTS, nextRoom.getSpecialRequests()));
            }
            // The room type is sent for every room, whether or not the names passed the check
            // above.
            nameValuePairs.add(new BasicNameValuePair(namePrefix + ROOM_TYPE, nextRoom.getRoomOptionId()));
            // Clearing the builder keeps the next room's prefix from being appended onto this one.
            prefixBuilder.setLength(0);
        }
        
    }

    public boolean isUserIsGuest() {
        return userIsGuest;
    }

    public void setUserIsGuest(boolean userIsGuest) {
        this.userIsGuest = userIsGuest;
    }
    
    /**
     * Writes {"nameValuePairs":[[name,value],...],"userIsGuest":...}, the shape populateFromJson
     * reads back.
     */
    public String toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        
        // When the list is null the key is left out and populateFromJson then keeps its current
        // list.
        if(nameValuePairs != null)
        {
            JSONArray nvps = new JSONArray();

            for(NameValuePair nvp : nameValuePairs)
            {
                JSONArray nvpJson = new JSONArray();
                
                nvpJson.put(nvp.getName());
                nvpJson.put(nvp.getValue());
                
                nvps.put(nvpJson);
            }        
            
            json.put("nameValuePairs", nvps);
        }        
        
        json.put("userIsGuest", userIsGuest);

        return json.toString();
    }

    /**
     * Restores the pairs and flag saved by toJson, replacing the current values.
     */
    public void populateFromJson(String data) throws JSONException, ParseException
    {
        // Null or empty input changes nothing, leaving the current list and flag as they were.
        if(data != null && data.length() > 0)
        {
            // The top-level value must be a JSON object for this cast to succeed.
            JSONObject json = (JSONObject) new JSONTokener(data).nextValue();
            
            // Get the stored form params array
            JSONArray nvps = json.optJSONArray("nameValuePairs");
            if(nvps != null)
            {
                // A fresh list replaces the old one only when the saved array is present.
                nameValuePairs = new ArrayList<NameValuePair>();
                
                for(int i = 0; i < nvps.length(); i++)
                {
                    // getJSONArray throws JSONException when an entry is not itself an array.
                    JSONArray nvp = nvps.getJSONArray(i);
                    
                    if(nvp != null)
                    {
                        // optString gives an empty string for a missing name or value instead of
                        // throwing. A value written as JSON null is read back as null, not "null".
                        BasicNameValuePair pair = new BasicNameValuePair(nvp.optString(0),
                                nvp.opt(1) == JSONObject.NULL ? null : nvp.optString(1));
                        
                        nameValuePairs.add(pair);                        
                    }
                }
            }

            // A missing flag reads as false.
            userIsGuest = json.optBoolean("userIsGuest");
        }
    }

}
