/*
 * Holds the price and points text shown for a reservation, with an optional list of rooms. It is
 * filled one value at a time through setValue, using the key constants below, or all at once from
 * its own JSON through populateFromJson, which reads the same keys that toJson writes. Three
 * setValue keys differ from their JSON names: totalCostLabel, totalPointsRedeemed and
 * extend1PointsRedeemed map to totalLabel, totalPoints and totalPointsAfterExtendOneDiscount.
 */
package com.galbenia.android.models;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReservationDisplayValues {
	private String totalCost = "";
	private String currencyType = "";
	private String currencySymbol = "";
	private String estimatedTaxes = "";
	private String estimatedFees = "";
	private String totalLabel = "";
	private String estimatedTaxesLabel = "";
	private String estimatedFeesLabel = "";
	private String totalPoints = "";
	private String totalPointsAfterExtendOneDiscount = "";
	
	/**
	 * Null until set or restored, unlike the string fields; Reservation.setDisplayValues loops
	 * over this list without a null check.
	 */
	private ArrayList<Room> rooms = null;

	/**
	 * Used only by setValue; toJson and populateFromJson use their own literal key names.
	 */
	private static final String TOTAL_COST = "totalCost";
	private static final String CURRENCY_TYPE = "currencyType";
	private static final String CURRENCY_SYMBOL = "currencySymbol";
	private static final String ESTIMATED_TAXES = "estimatedTaxes";
	private static final String ESTIMATED_FEES = "estimatedFees";
	private static final String TOTAL_LABEL = "totalCostLabel";
	private static final String ESTIMATED_TAXES_LABEL = "estimatedTaxesLabel";
	private static final String ESTIMATED_FEES_LABEL = "estimatedFeesLabel";
	private static final String TOTAL_POINTS = "totalPointsRedeemed";
	private static final String EXTEND_ONE_POINTS = "extend1PointsRedeemed";
	
	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getEstimatedTaxes() {
		return estimatedTaxes;
	}

	public void setEstimatedTaxes(String estimatedTaxes) {
		this.estimatedTaxes = estimatedTaxes;
	}

	public String getEstimatedFees() {
		return estimatedFees;
	}

	public void setEstimatedFees(String estimatedFees) {
		this.estimatedFees = estimatedFees;
	}

	public String getTotalLabel() {
		return totalLabel;
	}

	public void setTotalLabel(String totalLabel) {
		// Removes every "<br />", so "Total<br />Cost" is stored as "TotalCost"; a null label
		// throws NullPointerException.
		this.totalLabel = totalLabel.replace("<br />", "");
	}

	public String getEstimatedTaxesLabel() {
		return estimatedTaxesLabel;
	}

	public void setEstimatedTaxesLabel(String estimatedTaxesLabel) {
		this.estimatedTaxesLabel = estimatedTaxesLabel;
	}

	public String getEstimatedFeesLabel() {
		return estimatedFeesLabel;
	}

	public void setEstimatedFeesLabel(String estimatedFeesLabel) {
		this.estimatedFeesLabel = estimatedFeesLabel;
	}
	
	public String getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(String totalPoints) {
		this.totalPoints = totalPoints;
	}
	
	/**
	 * A null value keeps the previous one. The value is trimmed, so "  " becomes "" and counts as
	 * not eligible.
	 */
	public void setTotalPointsAfterExtendOneDiscount(String totalPoints) {
		if (totalPoints != null)
			totalPointsAfterExtendOneDiscount = totalPoints.trim();
	}
	
	public String getTotalPointsAfterExtendOneDiscount() {
		return totalPointsAfterExtendOneDiscount;
	}
	
	/**
	 * Eligibility is derived only from whether discounted points text is present.
	 */
	public boolean isExtendOneEligable() {
		return (totalPointsAfterExtendOneDiscount != null && totalPointsAfterExtendOneDiscount.length() > 0);
	}
	
	
	/**
	 * Keys are matched exactly and case-sensitively; an unknown key is ignored, and a null key
	 * throws NullPointerException.
	 */
	public void setValue(String attr, String value) {
		if (attr.equals(CURRENCY_SYMBOL)) setCurrencySymbol(value);
		else if (attr.equals(CURRENCY_TYPE)) setCurrencyType(value);
		else if (attr.equals(ESTIMATED_FEES)) setEstimatedFees(value);
		else if (attr.equals(ESTIMATED_FEES_LABEL)) setEstimatedFeesLabel(value);
		else if (attr.equals(ESTIMATED_TAXES)) setEstimatedTaxes(value);
		else if (attr.equals(ESTIMATED_TAXES_LABEL)) setEstimatedTaxesLabel(value);
		else if (attr.equals(TOTAL_COST)) setTotalCost(value);
		else if (attr.equals(TOTAL_LABEL)) setTotalLabel(value);
		else if (attr.equals(TOTAL_POINTS)) setTotalPoints(value);
		else if (attr.equals(EXTEND_ONE_POINTS)) setTotalPointsAfterExtendOneDiscount(value);
	}
	
	/**
	 * The rooms key is written only when rooms is not null; each room is added as its own toJson
	 * output.
	 */
	public String toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		
		jo.put("totalCost", totalCost);
		jo.put("estimatedTaxes", estimatedTaxes);
		jo.put("estimatedFees", estimatedFees);
		jo.put("totalLabel", totalLabel);
		jo.put("estimatedTaxesLabel", estimatedTaxesLabel);
		jo.put("estimatedFeesLabel", estimatedFeesLabel);
		jo.put("totalPoints", totalPoints);
		jo.put("totalPointsAfterExtendOneDiscount", totalPointsAfterExtendOneDiscount);
		
		if (rooms != null) {
			JSONArray jarray = new JSONArray();
			
			for (Room r : rooms) {
				jarray.put(r.toJson());
			}
			
			jo.put("rooms", jarray);
		}
		
		jo.put("currencySymbol", currencySymbol);
		jo.put("currencyType", currencyType);
		
		return jo.toString();
	}
	
	/**
	 * Assigns the fields directly, so the trimming and "<br />" removal done by the setters are
	 * not applied here. A missing string key becomes "", while a missing rooms array keeps the
	 * current list.
	 */
	public void populateFromJson(String json) throws JSONException, ParseException {
		if (json == null || json.length() == 0) return;
		
		JSONObject jo = (JSONObject)new JSONTokener(json).nextValue();
		
		totalCost = jo.optString("totalCost");
		estimatedTaxes = jo.optString("estimatedTaxes");
		estimatedFees = jo.optString("estimatedFees");
		totalLabel = jo.optString("totalLabel");
		estimatedTaxesLabel = jo.optString("estimatedTaxesLabel");
		estimatedFeesLabel = jo.optString("estimatedFeesLabel");
		totalPoints = jo.optString("totalPoints");
		totalPointsAfterExtendOneDiscount = jo.optString("totalPointsAfterExtendOneDiscount");
		
		JSONArray jarray = jo.optJSONArray("rooms");
		if (jarray != null) {
			rooms = new ArrayList<Room>();
			for (int i = 0; i < jarray.length(); i++) {
				Room r = new Room();
				r.populateFromJson(jarray.getString(i));
				rooms.add(r);
			}
		}
		
		currencySymbol = jo.optString("currencySymbol");
		currencyType = jo.optString("currencyType");
	}
}
