/*
 * Holds the text fields of one upsell rate choice plus a redemption flag, and moves them between
 * three forms: key/value pairs fed one at a time through setValue, a JSON string built by toJson,
 * and a JSON string read back by populateFromJson. The same key constants drive all three paths,
 * so renaming one changes the feed key, the written JSON and the reader together. Getters and
 * setters give plain access without checks. Only the flag is converted: setValue parses it from
 * text, while populateFromJson reads it as a JSON boolean.
 */
package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Model object representing a selected upsell rate option.
 *
 */
public class UpsellOption {

	//Feed constants
	private static final String RateCode = "upsellRateCode";
	/**
	 * Each key constant is used by setValue for matching, by toJson as the output name and by
	 * populateFromJson as the lookup name, so a feed and a saved JSON string share one set of
	 * names.
	 */
	private static final String HotelCode = "upsellHotelCode";
	private static final String RateUni = "upsellRateUni";
	private static final String AverageNightlyPoints = "upsellAverageNightlyPoints";
	private static final String AverageNightlyPointsRaw = "upsellAverageNightlyPointsRaw";
	private static final String AverageNightlyRate = "upsellAverageNightlyRate";
	private static final String AverageNightlyRateRaw = "upsellAverageNightlyRateRaw";
	private static final String TotalPoints = "upsellTotalPoints";
	private static final String TotalPointsRaw = "upsellTotalPointsRaw";
	private static final String RateDiff = "upsellRateDifference";
	private static final String RateDiffRaw = "upsellRateDifferenceRaw";
	private static final String CurrencySymbol = "upsellRateCurrencySymbol";
	private static final String CurrencyCode = "upsellRateCurrency";
	private static final String RateDescription = "upsellRateDescription";
	private static final String RoomDescription = "upsellRoomDescription";
	private static final String CancelPolicy = "upsellCancelPolicy";
	/**
	 * These three keys do not carry the upsell prefix that the other keys use, so a feed or stored
	 * JSON must send them exactly as spelled here, apart from case in setValue.
	 */
	private static final String EcertCode = "ecertCode";
	private static final String FullDepositText = "fullStayDepositRequiredText";
	private static final String RateOverviewRoomDescription = "rateOverviewRoomDescription";
	private static final String Name = "upsellName";
	private static final String IsRedemption = "upsellIsRedemptionRate";

	/**
	 * Every String field stays null until a setter, setValue or populateFromJson assigns it.
	 * Values are kept exactly as received, with no trimming or number parsing.
	 */
	private String upsellRateCode;
	private String upsellHotelCode;
	private String upsellRateUni;
	private String upsellAverageNightlyPoints;
	/**
	 * Each Raw field is stored on its own beside its formatted partner. Nothing in this class
	 * derives one from the other, so callers must fill both if they need both.
	 */
	private String upsellAverageNightlyPointsRaw;
	private String upsellAverageNightlyRate;
	private String upsellAverageNightlyRateRaw;
	private String upsellTotalPoints;
	private String upsellTotalPointsRaw;
	private String upsellRateDifference;
	private String upsellRateDifferenceRaw;
	private String upsellRateCurrencySymbol;
	private String upsellRateCurrency;
	private String upsellRateDescription;
	private String upsellRoomDescription;
	private String upsellCancelPolicy;
	private String ecertCode;
	private String fullStayDepositRequiredText;
	private String rateOverviewRoomDescription;
	private String upsellName;
	/**
	 * As a primitive, the flag starts false and can never be null, unlike the text fields.
	 */
	private boolean upsellIsRedemptionRate;

	/**
	 * Leaves all text fields null and the flag false. An instance is meant to be filled afterwards
	 * by setters, by repeated setValue calls or by one populateFromJson call.
	 */
	public UpsellOption() {
	}

	/**
	 * @return the upsellRateCode
	 */
	public String getUpsellRateCode() {
		return upsellRateCode;
	}

	/**
	 * @param upsellRateCode the upsellRateCode to set
	 */
	public void setUpsellRateCode(String upsellRateCode) {
		this.upsellRateCode = upsellRateCode;
	}

	/**
	 * @return the upsellHotelCode
	 */
	public String getUpsellHotelCode() {
		return upsellHotelCode;
	}

	/**
	 * @param upsellHotelCode the upsellHotelCode to set
	 */
	public void setUpsellHotelCode(String upsellHotelCode) {
		this.upsellHotelCode = upsellHotelCode;
	}

	/**
	 * @return the upsellRateUni
	 */
	public String getUpsellRateUni() {
		return upsellRateUni;
	}

	/**
	 * @param upsellRateUni the upsellRateUni to set
	 */
	public void setUpsellRateUni(String upsellRateUni) {
		this.upsellRateUni = upsellRateUni;
	}

	/**
	 * @return the upsellAverageNightlyPoints
	 */
	public String getUpsellAverageNightlyPoints() {
		return upsellAverageNightlyPoints;
	}

	/**
	 * @param upsellAverageNightlyPoints the upsellAverageNightlyPoints to set
	 */
	public void setUpsellAverageNightlyPoints(String upsellAverageNightlyPoints) {
		this.upsellAverageNightlyPoints = upsellAverageNightlyPoints;
	}

	/**
	 * @return the upsellAverageNightlyPointsRaw
	 */
	public String getUpsellAverageNightlyPointsRaw() {
		return upsellAverageNightlyPointsRaw;
	}

	/**
	 * @param upsellAverageNightlyPointsRaw
	 *            the upsellAverageNightlyPointsRaw to set
	 */
	public void setUpsellAverageNightlyPointsRaw(String upsellAverageNightlyPointsRaw) {
		this.upsellAverageNightlyPointsRaw = upsellAverageNightlyPointsRaw;
	}

	/**
	 * @return the upsellAverageNightlyRate
	 */
	public String getUpsellAverageNightlyRate() {
		return upsellAverageNightlyRate;
	}

	/**
	 * @param upsellAverageNightlyRate the upsellAverageNightlyRate to set
	 */
	public void setUpsellAverageNightlyRate(String upsellAverageNightlyRate) {
		this.upsellAverageNightlyRate = upsellAverageNightlyRate;
	}

	/**
	 * @return the upsellAverageNightlyRateRaw
	 */
	public String getUpsellAverageNightlyRateRaw() {
		return upsellAverageNightlyRateRaw;
	}

	/**
	 * @param upsellAverageNightlyRateRaw the upsellAverageNightlyRateRaw to set
	 */
	public void setUpsellAverageNightlyRateRaw(String upsellAverageNightlyRateRaw) {
		this.upsellAverageNightlyRateRaw = upsellAverageNightlyRateRaw;
	}

	/**
	 * @return the upsellTotalPoints
	 */
	public String getUpsellTotalPoints() {
		return upsellTotalPoints;
	}

	/**
	 * @param upsellTotalPoints the upsellTotalPoints to set
	 */
	public void setUpsellTotalPoints(String upsellTotalPoints) {
		this.upsellTotalPoints = upsellTotalPoints;
	}

	/**
	 * @return the upsellTotalPointsRaw
	 */
	public String getUpsellTotalPointsRaw() {
		return upsellTotalPointsRaw;
	}

	/**
	 * @param upsellTotalPointsRaw the upsellTotalPointsRaw to set
	 */
	public void setUpsellTotalPointsRaw(String upsellTotalPointsRaw) {
		this.upsellTotalPointsRaw = upsellTotalPointsRaw;
	}

	/**
	 * @return the upsellRateDifference
	 */
	public String getUpsellRateDifference() {
		return upsellRateDifference;
	}

	/**
	 * @param upsellRateDifference the upsellRateDifference to set
	 */
	public void setUpsellRateDifference(String upsellRateDifference) {
		this.upsellRateDifference = upsellRateDifference;
	}

	/**
	 * @return the upsellRateDifferenceRaw
	 */
	public String getUpsellRateDifferenceRaw() {
		return upsellRateDifferenceRaw;
	}

	/**
	 * @param upsellRateDifferenceRaw the upsellRateDifferenceRaw to set
	 */
	public void setUpsellRateDifferenceRaw(String upsellRateDifferenceRaw) {
		this.upsellRateDifferenceRaw = upsellRateDifferenceRaw;
	}

	/**
	 * @return the upsellRateCurrencySymbol
	 */
	public String getUpsellRateCurrencySymbol() {
		return upsellRateCurrencySymbol;
	}

	/**
	 * @param upsellRateCurrencySymbol the upsellRateCurrencySymbol to set
	 */
	public void setUpsellRateCurrencySymbol(String upsellRateCurrencySymbol) {
		this.upsellRateCurrencySymbol = upsellRateCurrencySymbol;
	}

	/**
	 * @return the upsellRateCurrency
	 */
	public String getUpsellRateCurrency() {
		return upsellRateCurrency;
	}

	/**
	 * @param upsellRateCurrency the upsellRateCurrency to set
	 */
	public void setUpsellRateCurrency(String upsellRateCurrency) {
		this.upsellRateCurrency = upsellRateCurrency;
	}

	/**
	 * @return the upsellRateDescription
	 */
	public String getUpsellRateDescription() {
		return upsellRateDescription;
	}

	/**
	 * @param upsellRateDescription the upsellRateDescription to set
	 */
	public void setUpsellRateDescription(String upsellRateDescription) {
		this.upsellRateDescription = upsellRateDescription;
	}

	/**
	 * @return the upsellRoomDescription
	 */
	public String getUpsellRoomDescription() {
		return upsellRoomDescription;
	}

	/**
	 * @param upsellRoomDescription the upsellRoomDescription to set
	 */
	public void setUpsellRoomDescription(String upsellRoomDescription) {
		this.upsellRoomDescription = upsellRoomDescription;
	}

	/**
	 * @return the upsellCancelPolicy
	 */
	public String getUpsellCancelPolicy() {
		return upsellCancelPolicy;
	}

	/**
	 * @param upsellCancelPolicy the upsellCancelPolicy to set
	 */
	public void setUpsellCancelPolicy(String upsellCancelPolicy) {
		this.upsellCancelPolicy = upsellCancelPolicy;
	}

	/**
	 * @return ecertCode
	 */
	public String getEcertCode() {
		return this.ecertCode;
	}

	/**
	 * @param ecertCode
	 *            the ecertCode to set
	 */
	public void setEcertCode(String ecertCode) {
		this.ecertCode = ecertCode;
	}

	public String getFullStayDepositRequiredText() {
		return fullStayDepositRequiredText;
	}

	public void setFullStayDepositRequiredText(String fullStayDepositRequiredText) {
		this.fullStayDepositRequiredText = fullStayDepositRequiredText;
	}

	public String getRateOverviewRoomDescription() {
		return this.rateOverviewRoomDescription;
	}

	public void setRateOverviewRoomDescription(String rateOverviewRoomDescription) {
		this.rateOverviewRoomDescription = rateOverviewRoomDescription;
	}

	public String getUpsellName() {
		return upsellName;
	}

	public void setUpsellName(String upsellName) {
		this.upsellName = upsellName;
	}

	public boolean isUpsellIsRedemptionRate() {
		return upsellIsRedemptionRate;
	}

	/**
	 * Takes a ready boolean. Converting text such as "True" happens in setValue, not here.
	 */
	public void setUpsellIsRedemptionRate(boolean upsellIsRedemptionRate) {
		this.upsellIsRedemptionRate = upsellIsRedemptionRate;
	}

	/**
	 * Routes one feed key/value pair to its setter. Keys match regardless of case, so both
	 * "UPSELLRATECODE" and "upsellratecode" set the rate code. A key that matches no constant is
	 * ignored without error, and a null key matches nothing. Values are stored as given, null
	 * included. For the redemption key, only the text "true" in any case sets the flag: "TRUE"
	 * gives true, while "yes", "1" or null give false.
	 */
	public void setValue(String key, String value) {
		// No two constants are equal ignoring case, so only one branch can match and the order of
		// tests does not matter. Adding a field means adding a constant, a branch here, a put in
		// toJson and a read in populateFromJson.
		if (RateCode.equalsIgnoreCase(key))
			setUpsellRateCode(value);
		else if (HotelCode.equalsIgnoreCase(key))
			setUpsellHotelCode(value);
		else if (RateUni.equalsIgnoreCase(key))
			setUpsellRateUni(value);
		else if (AverageNightlyPoints.equalsIgnoreCase(key))
			setUpsellAverageNightlyPoints(value);
		else if (AverageNightlyPointsRaw.equalsIgnoreCase(key))
			setUpsellAverageNightlyPointsRaw(value);
		else if (AverageNightlyRate.equalsIgnoreCase(key))
			setUpsellAverageNightlyRate(value);
		else if (AverageNightlyRateRaw.equalsIgnoreCase(key))
			setUpsellAverageNightlyRateRaw(value);
		else if (TotalPoints.equalsIgnoreCase(key))
			setUpsellTotalPoints(value);
		else if (TotalPointsRaw.equalsIgnoreCase(key))
			setUpsellTotalPointsRaw(value);
		else if (RateDiff.equalsIgnoreCase(key))
			setUpsellRateDifference(value);
		else if (RateDiffRaw.equalsIgnoreCase(key))
			setUpsellRateDifferenceRaw(value);
		else if (CurrencySymbol.equalsIgnoreCase(key))
			setUpsellRateCurrencySymbol(value);
		else if (CurrencyCode.equalsIgnoreCase(key))
			setUpsellRateCurrency(value);
		else if (RateDescription.equalsIgnoreCase(key))
			setUpsellRateDescription(value);
		else if (RoomDescription.equalsIgnoreCase(key))
			setUpsellRoomDescription(value);
		else if (CancelPolicy.equalsIgnoreCase(key))
			setUpsellCancelPolicy(value);
		else if (EcertCode.equalsIgnoreCase(key))
			setEcertCode(value);
		else if (FullDepositText.equalsIgnoreCase(key))
			setFullStayDepositRequiredText(value);
		else if (RateOverviewRoomDescription.equalsIgnoreCase(key))
			setRateOverviewRoomDescription(value);
		else if (Name.equalsIgnoreCase(key))
			setUpsellName(value);
		else if (IsRedemption.equalsIgnoreCase(key))
			setUpsellIsRedemptionRate(value != null && value.equalsIgnoreCase("true"));
	}

	/** @return the JSON representation */
	public String toJson() throws JSONException {
		// A new object is built on each call, so the result reflects the field values at the
		// moment of the call and nothing is cached between calls.
		JSONObject json = new JSONObject();
		// org.json's put removes the key when the value is null. Any text field that is still null
		// is therefore left out of the output, not written as a JSON null. For example, a fresh
		// instance with only the rate code set writes that key and the flag, and no other keys.
		json.put(RateCode, upsellRateCode);
		json.put(HotelCode, upsellHotelCode);
		json.put(RateUni, upsellRateUni);
		json.put(AverageNightlyPoints, upsellAverageNightlyPoints);
		json.put(AverageNightlyPointsRaw, upsellAverageNightlyPointsRaw);
		json.put(AverageNightlyRate, upsellAverageNightlyRate);
		json.put(AverageNightlyRateRaw, upsellAverageNightlyRateRaw);
		json.put(TotalPoints, upsellTotalPoints);
		json.put(TotalPointsRaw, upsellTotalPointsRaw);
		json.put(RateDiff, upsellRateDifference);
		json.put(RateDiffRaw, upsellRateDifferenceRaw);
		json.put(CurrencySymbol, upsellRateCurrencySymbol);
		json.put(CurrencyCode, upsellRateCurrency);
		json.put(RateDescription, upsellRateDescription);
		json.put(RoomDescription, upsellRoomDescription);
		json.put(CancelPolicy, upsellCancelPolicy);
		json.put(EcertCode, ecertCode);
		json.put(FullDepositText, fullStayDepositRequiredText);
		json.put(RateOverviewRoomDescription, rateOverviewRoomDescription);
		json.put(Name, upsellName);
		// The flag is always written, as a JSON true or false, because a primitive boolean cannot
		// be null.
		json.put(IsRedemption, upsellIsRedemptionRate);

		// Returns compact text, and callers read it back with populateFromJson.
		return json.toString();
	}

	/**
	 * Replaces this object's state with values from text shaped like toJson's output. Null or
	 * empty text returns at once and leaves every field as it was. Any other text overwrites all
	 * fields, so this is a full replacement and not a merge with the current values.
	 */
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString != null && jsonString.length() > 0) {
			// Malformed text makes the tokenizer throw JSONException. Well-formed text whose top
			// value is not an object, such as an array, fails at the cast with a
			// ClassCastException instead.
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			// optString returns an empty string for a missing key. A field that was null when
			// toJson skipped it therefore comes back as empty text, so after a round trip callers
			// should test for empty text rather than null.
			this.upsellRateCode = json.optString(RateCode);
			this.upsellHotelCode = json.optString(HotelCode);
			this.upsellRateUni = json.optString(RateUni);
			this.upsellAverageNightlyPoints = json.optString(AverageNightlyPoints);
			this.upsellAverageNightlyPointsRaw = json.optString(AverageNightlyPointsRaw);
			this.upsellAverageNightlyRate = json.optString(AverageNightlyRate);
			this.upsellAverageNightlyRateRaw = json.optString(AverageNightlyRateRaw);
			this.upsellTotalPoints = json.optString(TotalPoints);
			this.upsellTotalPointsRaw = json.optString(TotalPointsRaw);
			this.upsellRateDifference = json.optString(RateDiff);
			this.upsellRateDifferenceRaw = json.optString(RateDiffRaw);
			this.upsellRateCurrencySymbol = json.optString(CurrencySymbol);
			this.upsellRateCurrency = json.optString(CurrencyCode);
			this.upsellRateDescription = json.optString(RateDescription);
			this.upsellRoomDescription = json.optString(RoomDescription);
			this.upsellCancelPolicy = json.optString(CancelPolicy);
			this.ecertCode = json.optString(EcertCode);
			this.fullStayDepositRequiredText = json.optString(FullDepositText);
			this.rateOverviewRoomDescription = json.optString(RateOverviewRoomDescription);
			this.upsellName = json.optString(Name);
			// optBoolean gives false when the key is missing, which matches the default of a
			// freshly built instance.
			this.upsellIsRedemptionRate = json.optBoolean(IsRedemption);
		}
	}
}
