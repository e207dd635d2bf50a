package com.galbenia.android.models;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Rate data for one booking option. setValue fills it from named input fields, and
 * toJson/populateFromJson round-trip it under a separate set of key names.
 */
public class BookingRate {

    private String rateTitle = "";
    private String rateCode = "";
    private String currencyCode = "";
    private String currencySymbol = "";
    private String nightlyCost = "";
    private int points = 0;
    private String roomDescription = "";

    private int quotedTotalPoints = 0;
    private int quotedTotalPointsAfterExtendOneDiscount = 0;

    /**
     * Per-room option lists. Lookups return the first collection whose roomIndex matches, so a
     * duplicate index is never reached.
     */
    private ArrayList<RoomOptionsCollection> roomOptionsCollections = new ArrayList<RoomOptionsCollection>();

    private boolean extendOneEligable = false;
    private boolean fullStayDepositRequired = false;
    private String fullStayDepositRequiredText = null;

    /**
     * Default Constructor.
     */
    public BookingRate() {

    }

    /**
     * Constructor.
     *
     * @param upsellOption the UpsellOption to use to seed the object.
     */
    public BookingRate(final UpsellOption upsellOption) {
        rateTitle = upsellOption.getUpsellName();
        rateCode = upsellOption.getUpsellRateUni();
        currencyCode = upsellOption.getUpsellRateCurrency();
        currencySymbol = upsellOption.getUpsellRateCurrencySymbol();
        nightlyCost = upsellOption.getUpsellAverageNightlyRateRaw();

        // A null or non-numeric raw value throws NumberFormatException and leaves points at 0.
        try {
            points = Integer.valueOf(upsellOption.getUpsellAverageNightlyPointsRaw());
        } catch (NumberFormatException ex) {
            // eat the exception
        }

        roomDescription = upsellOption.getRateOverviewRoomDescription();

        // Same rule as for points: an unparseable total leaves quotedTotalPoints at 0.
        try {
            quotedTotalPoints = Integer.valueOf(upsellOption.getUpsellTotalPointsRaw());
        } catch (NumberFormatException ex) {
            // eat the exception
        }

        fullStayDepositRequiredText = upsellOption.getFullStayDepositRequiredText();
        // The flag is true only when the text is non-null and non-empty.
        fullStayDepositRequired = (fullStayDepositRequiredText != null
                && fullStayDepositRequiredText.length() > 0) ? true : false;
    }

    /**
     * Truth check for whether or not the room specified by the given index has
     * an entry in this object's room options collection.
     *
     * @param roomIndex - the int index of the room for which options should be checked
     * @return TRUE if the room at the given index has available room options.
     */
    public boolean hasOptionsForRoom(final int roomIndex) {
        // Stops at the first match. A collection added without an index has -1 and matches only a
        // query for -1.
        for (RoomOptionsCollection rpc : roomOptionsCollections) {
            if (rpc.getRoomIndex() == roomIndex) {
                return true;
            }
        }

        return false;
    }

    /**
     * Add the given RoomOptionsCollection to this rate's room options collection list.
     *
     * @param roomOptionsCollection - the RoomOptionsCollection to add.
     */
    public void addRoomOptionsCollection(final RoomOptionsCollection roomOptionsCollection) {
        roomOptionsCollections.add(roomOptionsCollection);
    }

    /**
     * Add the given ArrayList<RoomOption> to this rate's room options collection list.
     *
     * @param roomOptions the ArrayList<RoomOption> to add.
     */
    public void addRoomOptionList(final ArrayList<RoomOption> roomOptions) {
        // The new collection holds the caller's list itself, not a copy, and keeps roomIndex -1
        // until setRoomIndex is called.
        roomOptionsCollections.add(new RoomOptionsCollection(roomOptions));
    }

    /**
     * Get all available room options for the specified room.
     *
     * @param roomIndex - the int index of the room for which options should be returned.
     * @return an ArrayList<RoomOption> of all available room options.
     */
    public ArrayList<RoomOption> getAvailableRoomOptions(final int roomIndex) {
        // Callers check hasOptionsForRoom first, because a missing room makes
        // findCollectionForRoom return null and this dereferences it.
        return findCollectionForRoom(roomIndex).getRoomOptions();
    }

    // -----------------------
    // ----- UTILITIES -----
    /**
     * This is a scope reducer utility to help narrow through the flicking back and forth from the
     * array to the roomOptionsCollection just to get to the roomOptions to add options to.
     *
     * @param roomIndex the index of the room for which to return the RoomOptionsCollection
     * @return the RoomOptionsCollection for the given index, or null if there is none
     */
    public RoomOptionsCollection findCollectionForRoom(final int roomIndex) {
        for (RoomOptionsCollection rpc : roomOptionsCollections) {
            if (rpc.getRoomIndex() == roomIndex) {
                return rpc;
            }
        }
        return null;
    }

    // ------------------------------
    // ----- Getters / Setters -----
    public String getRateTitle() {
        return rateTitle;
    }

    public void setRateTitle(final String rateTitle) {
        this.rateTitle = rateTitle;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(final String rateCode) {
        this.rateCode = rateCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(final String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getNightlyCost() {
        return nightlyCost;
    }

    public void setNightlyCost(final String nightlyCost) {
        this.nightlyCost = nightlyCost;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(final int points) {
        this.points = points;
    }

    public String getRoomDescription() {
        return roomDescription;
    }

    public void setRoomDescription(final String description) {
        this.roomDescription = description;
    }

    /**
     * Maps an input field name to its setter. Null or blank values return early, so a field
     * already set is never cleared through here.
     */
    public void setValue(final String fieldName, String value) {
        if (value == null) {
            return;
        }

        value = value.trim();

        if (value.length() == 0) {
            return;
        }

        // These keys are the input names ("currencyType", "rateRoomDescription"), not the keys
        // toJson writes.
        if (fieldName.equals(CURRENCY_CODE)) {
            setCurrencyCode(value);
        } else if (fieldName.equals(NIGHTLY_COST)) {
            setNightlyCost(value);
        } else if (fieldName.equals(POINTS)) {
            if (value.length() > 0) {
                /** Strip every non-digit character from the points value. */
                final Pattern pricePattern = Pattern.compile("\\D");
                final Matcher matcher = pricePattern.matcher(value);
                value = matcher.replaceAll("");

                // An all-letter value strips to "" and fails to parse, as does one longer than an
                // int holds. Either way points is logged and reset to 0.
                try {
                    setPoints(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    Log.e("BookingRate", "Error parsing points", ex);
                    setPoints(0);
                }
            }
        } else if (fieldName.equals(RATE_CODE)) {
            setRateCode(value);
        } else if (fieldName.equals(RATE_TITLE)) {
            setRateTitle(value);
        } else if (fieldName.equals(ROOM_DESCRIPTION)) {
            setRoomDescription(value);
        } else if (fieldName.equals(CURRENCY_SYMBOL)) {
            setCurrencySymbol(value);
        } else if (fieldName.equals(FULL_STAY_DEPOSIT_REQUIRED_TEXT)) {
            // Any non-blank text sets the deposit flag. Blank text never gets here because of the
            // early return above.
            setFullStayDepositRequired(true);
            setFullStayDepositRequiredText(value);
        }
    }

    /**
     * Quoted total points for all possible stays of this rate (all rooms/nights).
     *
     * @return The quoted total points for all possible stays of this rate (all rooms/nights).
     */
    public int getQuotedTotalPoints() {
        return quotedTotalPoints;
    }

    /**
     * Quoted total points for all possible stays of this rate (all rooms/nights).
     *
     * @param quotedTotalPoints The quoted total points for all possible stays of this rate (all rooms/nights).
     */
    public void setQuotedTotalPoints(final int quotedTotalPoints) {
        this.quotedTotalPoints = quotedTotalPoints;
    }

    /**
     * Quoted total points, after Extend One discounts, for all possible stays of this rate (all rooms/nights).
     *
     * @return The quoted total points, after Extend One discounts, for all possible stays of this rate (all rooms/nights).
     */
    public int getQuotedTotalPointsAfterExtendOneDiscount() {
        return quotedTotalPointsAfterExtendOneDiscount;
    }

    public void setQuotedTotalPointsAfterExtendOneDiscount(final int quotedTotalPointsAfterExtendOneDiscount) {
        this.quotedTotalPointsAfterExtendOneDiscount = quotedTotalPointsAfterExtendOneDiscount;
    }

    // Extend One eligibility
    public void setExtendOneEligable(final boolean extendOneEligible) {
        this.extendOneEligable = extendOneEligible;
    }

    public boolean isExtendOneEligable() {
        return extendOneEligable;
    }

    /**
     * Quoted amount of points lopped off of this rate's total because of the
     * Extend One discount.
     *
     * @return Quoted amount of points lopped off of this rate's total because of the Extend One discount.
     */
    public int getQuotedExtendOneDiscount() {
        // Example: 30000 quoted and 25000 after the discount gives 5000. If the discounted total
        // was never set, it stays 0 and the whole total is returned.
        return quotedTotalPoints - quotedTotalPointsAfterExtendOneDiscount;
    }

    /**
     * This function takes the member's available points to determine whether there are enough for
     * the booking (of this specific rate). If the isForPostExtendOneComparison is a "yes", then
     * we are checking to see if those points will be sufficient if the total amount was lopped
     * down by the Extend One discount.
     *
     * @param pointsAvailable              The number of points the member has available to use for the booking.
     * @param isForPostExtendOneComparison True if only post-ExtendOne points need to be compared against.
     * @return true if the member's available points are enough for this booking, otherwise false.
     */
    public boolean checkSufficientPoints(final int pointsAvailable, final boolean isForPostExtendOneComparison) {
        // Equality counts as enough: 25000 available against 25000 quoted returns true.
        if (isForPostExtendOneComparison) {
            return (pointsAvailable >= getQuotedTotalPointsAfterExtendOneDiscount());
        }

        return (pointsAvailable >= getQuotedTotalPoints());
    }

    /**
     * @return Truth test for whether or not this rate (hotel) requires a deposit check for the full stay.
     */
    public boolean isFullStayDepositRequired() {
        return fullStayDepositRequired;
    }
    public void setFullStayDepositRequired(final boolean fullStayDepositRequired) {
        this.fullStayDepositRequired = fullStayDepositRequired;
    }

    /**
     * @return The full stay deposit required text that would be seen in the booking flow.
     */
    public String getFullStayDepositRequiredText() {
        return fullStayDepositRequiredText;
    }
    public void setFullStayDepositRequiredText(final String fullStayDepositRequiredText) {
        this.fullStayDepositRequiredText = fullStayDepositRequiredText;
    }

    // ------------------------------
    // ----- Serialization -----
    private static final String POINTS = "points";
    private static final String NIGHTLY_COST = "nightlyCost";
    private static final String ROOM_DESCRIPTION = "rateRoomDescription";
    private static final String CURRENCY_CODE = "currencyType";
    private static final String CURRENCY_SYMBOL = "currencySymbol";
    private static final String RATE_TITLE = "rateTitle";
    private static final String RATE_CODE = "rateCode";

    private static final String FULL_STAY_DEPOSIT_REQUIRED_TEXT = "fullStayDepositRequiredText";

    /**
     * Quoted totals, Extend One eligibility and the deposit fields are not written, so they come
     * back as defaults after a round trip.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("rateTitle", rateTitle);
        json.put("rateCode", rateCode);
        json.put("currencyCode", currencyCode);
        json.put("currencySymbol", currencySymbol);
        json.put("nightlyCost", nightlyCost);
        json.put("points", points);
        json.put("roomDescription", roomDescription);

        if (roomOptionsCollections != null) {
            JSONArray rpcArray = new JSONArray();

            for (RoomOptionsCollection rpc : roomOptionsCollections) {
                // Each collection is stored as a JSON string, not a nested object.
                // populateFromJson reads the elements back with getString to match.
                rpcArray.put(rpc.toJson());
            }

            json.put("roomOptionsCollections", rpcArray);
        }

        return json.toString();
    }

    /**
     * Throws ClassCastException if the top-level value is not an object. Absent keys become "" or
     * 0, and the existing collection list is kept when "roomOptionsCollections" is absent.
     */
    public void populateFromJson(final String bookingRatesAsJson) throws JSONException, ParseException {
        if ((bookingRatesAsJson != null) && (bookingRatesAsJson.length() > 0)) {
            final JSONTokener tokener = new JSONTokener(bookingRatesAsJson);
            final JSONObject json = (JSONObject) tokener.nextValue();

            rateTitle = json.optString("rateTitle");
            rateCode = json.optString("rateCode");
            currencyCode = json.optString("currencyCode");
            currencySymbol = json.optString("currencySymbol");
            nightlyCost = json.optString("nightlyCost");
            points = json.optInt("points");
            roomDescription = json.optString("roomDescription");

            final JSONArray rpcArray = json.optJSONArray("roomOptionsCollections");

            if (rpcArray != null) {
                roomOptionsCollections = new ArrayList<RoomOptionsCollection>();

                for (int i = 0; i < rpcArray.length(); i++) {
                    RoomOptionsCollection rpc = new RoomOptionsCollection();
                    rpc.populateFromJson(rpcArray.getString(i));
                    roomOptionsCollections.add(rpc);
                }
            }
        }
    }

// ---------------------------------------------------------
// ----- COLLECTION OF AVAILABLE OPTIONS PER ROOM -----
// ---------------------------------------------------------

    /**
     * Builder for a loose collection of room options.
     */
    public static class RoomOptionsCollection {
        /**
         * Stays -1 until setRoomIndex is called. populateFromJson sets it to 0 when "roomIndex" is
         * absent.
         */
        int roomIndex = -1;

        ArrayList<RoomOption> roomOptions = new ArrayList<RoomOption>();

        // The default constructor.
        public RoomOptionsCollection() {

        }

        // Constructor using an ArrayList<RoomOption>
        public RoomOptionsCollection(final ArrayList<RoomOption> options) {
            roomOptions = options;
        }

        public void addRoomOption(final RoomOption roomOption) {
            roomOptions.add(roomOption);
        }

        public int getRoomIndex() {
            return roomIndex;
        }

        public void setRoomIndex(final int roomIndex) {
            this.roomIndex = roomIndex;
        }

        public ArrayList<RoomOption> getRoomOptions() {
            return roomOptions;
        }

// ------------------------------
// ----- Serialization -----
// ------------------------------

        public String toJson() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("roomIndex", roomIndex);

            if (roomOptions != null) {
                JSONArray roArray = new JSONArray();

                for (RoomOption ro : roomOptions) {
                    // Options are stored as JSON strings, and populateFromJson reads them with
                    // getString.
                    roArray.put(ro.toJson());
                }

                json.put("roomOptions", roArray);
            }

            return json.toString();
        }

        /**
         * The RoomOptionsCollection() object, from its JSON String.
         *
         * @param roomOptionsCollectionAsJson The RoomOptionsCollection JSON string to be parsed and turned into a RoomOptionsCollection() object
         */
        public void populateFromJson(final String roomOptionsCollectionAsJson) throws JSONException, ParseException {
            if ((roomOptionsCollectionAsJson != null) && (roomOptionsCollectionAsJson.length() > 0)) {
                final JSONTokener tokener = new JSONTokener(roomOptionsCollectionAsJson);
                final JSONObject json = (JSONObject) tokener.nextValue();

                roomIndex = json.optInt("roomIndex");

                final JSONArray roArray = json.optJSONArray("roomOptions");

                if (roArray != null) {
                    // The list is replaced only when "roomOptions" is present. Otherwise the
                    // current list is kept.
                    roomOptions = new ArrayList<RoomOption>();

                    for (int i = 0; i < roArray.length(); i++) {
                        RoomOption ro = new RoomOption();
                        ro.populateFromJson(roArray.getString(i));
                        roomOptions.add(ro);
                    }
                }
            }
        }
    }
}
