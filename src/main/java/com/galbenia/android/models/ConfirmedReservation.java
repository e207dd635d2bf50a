/*
 * Models a confirmed hotel reservation that is filled field by field through setValue by name, and
 * can be saved to and restored from a JSON string. Dates, totals and points stay as the strings
 * they arrived as, and getNights parses the dates only when asked. Cancel and adjust permissions
 * combine with every ConfirmedRoom in rooms, so rooms must be added before those checks mean
 * anything. toJson and populateFromJson use matching keys, with the hotel and each room handled
 * through their own toJson and populateFromJson.
 */
package com.galbenia.android.models;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfirmedReservation {
    private Hotel hotel;
    private String totalCost = "";
    private String totalPoints = "";
    private String startDate = "";
    private String endDate = "";
    private String confirmationNumber = "";
    private String summary = "";
    private String cancelMessage = "";
    private String policyDescription = "";
    private String currencySymbol = "";
    private String currencyType = "";
    private boolean cancelAllowed = false;
    /**
     * Neither written by toJson nor read by populateFromJson, so after a round trip it is false.
     */
    private boolean confirmed;
    private ArrayList<ConfirmedRoom> rooms = new ArrayList<ConfirmedRoom>();
    private boolean hideCost;
    private boolean readOnly;
    private boolean editable;

    public Hotel getHotel() {
        // Created lazily so callers always get a Hotel to fill, even before setHotel or
        // populateFromJson.
        if (hotel == null) {
            hotel = new Hotel();
        }
        return hotel;
    }

    public void setHotel(final Hotel hotel) {
        this.hotel = hotel;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(final String totalCost) {
        this.totalCost = totalCost;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(final String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    public Integer getNights() {
        // If either date fails to parse, distance stays at this 1 ms and the division below yields
        // 0 nights.
        long distance = 1;

        try {
            // DateFormat.getInstance() uses the default locale's short date-and-time pattern, so
            // the stored strings must match that pattern to parse.
            Date end = DateFormat.getInstance().parse(getEndDate());
            Date start = DateFormat.getInstance().parse(getStartDate());

            distance = end.getTime() - start.getTime();
        } catch (Exception ex) {
            Log.e("confirmedReservation", getClass().getName() + " getNights()", ex);
        }
        // Whole days by truncation: dates 172,800,000 ms apart give 2, while a gap one hour short
        // of that, as across a clock change, gives 1.
        return (int) (distance / (1000 * 60 * 60 * 24));
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(final String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public boolean isCancelAllowed() {
        // With no rooms the loop never runs, so the result is just the cancelAllowed flag.
        boolean roomsAllowCancel = true;
        for (ConfirmedRoom cr : rooms) {
            if (!cr.isCancelAllowed()) {
                roomsAllowCancel = false;
                break;
            }
        }
        /** The cancelAllowed variable comes from the property*/
        return roomsAllowCancel && cancelAllowed;
    }

    public boolean isAdjustAllowed() {
        boolean roomsAllowAdjust = true;
        for (ConfirmedRoom cr : rooms) {
            if (!cr.isAdjustAllowed()) {
                roomsAllowAdjust = false;
                break;
            }
        }
        // True when rooms is empty, otherwise false as soon as one room refuses adjustment; unlike
        // isCancelAllowed there is no reservation-level flag.
        return roomsAllowAdjust;
    }

    public ArrayList<ConfirmedRoom> getRooms() {
        return rooms;
    }

    public void setRooms(final ArrayList<ConfirmedRoom> rooms) {
        this.rooms = rooms;
    }

    public void addRoom(final ConfirmedRoom room) {
        this.rooms.add(room);
    }

    public void setValue(final String fieldName, String value) {
        if (value == null) {
            return;
        }
        // Only null is ignored; a blank value is trimmed to an empty string and still stored, and
        // an unknown fieldName is dropped.
        value = value.trim();
        if ("checkInDate".equals(fieldName)) {
            setStartDate(value);
        } else if ("checkOutDate".equals(fieldName)) {
            setEndDate(value);
        } else if ("reservationNumber".equals(fieldName)) {
            setConfirmationNumber(value);
        } else if ("totalCost".equals(fieldName)) {
            setTotalCost(value);
        } else if ("totalPoints".equals(fieldName) || "pointsUsed".equals(fieldName)) {
            // Both names feed the same field, so whichever arrives later wins.
            setTotalPoints(value);
        } else if ("cancelAllowed".equals(fieldName)) {
            // Boolean.valueOf is true only for "true" in any letter case; any other text, such as
            // "yes" or "1", gives false.
            setCancelAllowed(Boolean.valueOf(value));
        } else if ("reservationSummary".equals(fieldName)) {
            setSummary(value);
        } else if ("cancelMessage".equals(fieldName)) {
            setCancelMessage(value);
        } else if ("policyDescription".equals(fieldName)) {
            setPolicyDescription(value);
        } else if ("currencySymbol".equals(fieldName)) {
            if (value != null) {
                // Turns an escaped "&amp;" into "&" before storing the symbol.
                value = value.replace("amp;", "");
            }
            setCurrencySymbol(value);
        } else if ("currencyType".equals(fieldName)) {
            setCurrencyType(value);
        } else if ("readOnly".equals(fieldName)) {
            setReadOnly(Boolean.valueOf(value));
        } else if ("hideCost".equals(fieldName)) {
            setHideCost(Boolean.valueOf(value));
        } else if ("editable".equals(fieldName)) {
            setEditable(Boolean.valueOf(value));
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(final String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public void setPolicyDescription(final String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public void setCurrencySymbol(final String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbol() {
        return this.currencySymbol;
    }

    public void setCurrencyType(final String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCancelAllowed(boolean cancelAllowed) {
        this.cancelAllowed = cancelAllowed;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHideCost() {
        return hideCost;
    }

    public void setHideCost(boolean hideCost) {
        this.hideCost = hideCost;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(final boolean confirmed) {
        this.confirmed = confirmed;
    }

    // ------------------------------
// ----- Serialization -----
// ------------------------------

    public String toJson() throws JSONException {
        // Writes every field except confirmed under keys that populateFromJson reads back; hotel
        // is left out when null, and rooms becomes an array of each room's toJson output.
        JSONObject json = new JSONObject();

        json.put("totalCost", totalCost);
        json.put("totalPoints", totalPoints);
        json.put("startDate", startDate);
        json.put("endDate", endDate);
        json.put("confirmationNumber", confirmationNumber);
        json.put("summary", summary);
        json.put("cancelMessage", cancelMessage);
        json.put("policyDescription", policyDescription);

        if (hotel != null) {
            json.put("hotel", hotel.toJson());
        }

        if (rooms != null) {
            JSONArray roomArray = new JSONArray();

            for (ConfirmedRoom cr : rooms) {
                roomArray.put(cr.toJson());
            }

            json.put("rooms", roomArray);
        }

        json.put("currencySymbol", currencySymbol);
        json.put("currencyType", currencyType);
        json.put("cancelAllowed", cancelAllowed);
        json.put("hideCost", hideCost);
        json.put("readOnly", readOnly);
        json.put("editable", editable);
        return json.toString();
    }

    public void populateFromJson(final String confirmedReservation) throws JSONException, ParseException {
        if ((confirmedReservation != null) && (confirmedReservation.length() > 0)) {
            final JSONTokener tokener = new JSONTokener(confirmedReservation);
            // The top-level JSON value must be an object, or this cast throws ClassCastException;
            // a null or empty input leaves every field as it was.
            final JSONObject json = (JSONObject) tokener.nextValue();

            // optString and optBoolean give an empty string and false for absent keys, so missing
            // keys reset these fields rather than keeping old values.
            totalCost = json.optString("totalCost");
            totalPoints = json.optString("totalPoints");
            startDate = json.optString("startDate");
            endDate = json.optString("endDate");
            confirmationNumber = json.optString("confirmationNumber");
            summary = json.optString("summary");
            cancelMessage = json.optString("cancelMessage");
            policyDescription = json.optString("policyDescription");

            // optString returns an empty string, not null, for an absent key, so a new Hotel
            // replaces any existing one each time and receives that string.
            String hotelInfo = json.optString("hotel");

            if (hotelInfo != null) {
                hotel = new Hotel();
                hotel.populateFromJson(hotelInfo);
            }

            JSONArray roomArray = json.optJSONArray("rooms");

            // Rooms are replaced only when the array is present; without it the existing list,
            // including rooms added earlier, is kept.
            if (roomArray != null) {
                rooms = new ArrayList<ConfirmedRoom>();

                for (int i = 0; i < roomArray.length(); i++) {
                    ConfirmedRoom room = new ConfirmedRoom();
                    // Each element is read back as a string and handed to
                    // ConfirmedRoom.populateFromJson.
                    room.populateFromJson(roomArray.optString(i));
                    rooms.add(room);
                }
            }

            currencySymbol = json.optString("currencySymbol");
            currencyType = json.optString("currencyType");
            cancelAllowed = json.optBoolean("cancelAllowed");
            readOnly = json.optBoolean("readOnly");
            hideCost = json.optBoolean("hideCost");
            editable = json.optBoolean("editable");
        }
    }
}
