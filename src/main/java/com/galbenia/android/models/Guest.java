package com.galbenia.android.models;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Guest - the name, address and contact details of a person staying at a hotel. User extends it
 * with the loyalty account. Every String field starts as "", so a fresh Guest never gives null.
 */
public class Guest {

	private String title = "";
	protected String firstName = "";
	protected String lastName = "";
	private String addressOne = "";
	private String addressTwo = "";
	private String addressThree = "";
	private String city = "";
	private String state = "";
	/**
	 * Holds the country code, e.g. "US"; getCountryCode reads the same value.
	 */
	private String country = "";
	private String zipcode = "";
	private String areaCode = "";
	private String phone = "";
	private String emailAddress = "";
	private String confirmEmail = "";
	private String language = "";
	private String gppNumber = "";
	private String earningPreference = "";
	private String airlineCode = "";
	private String frequentFlyerNumber = "";
	private boolean emailSpecialOffers;
	private boolean paperless;

	/**
	 * Must not call setGppNumber: User's field initializers run after this constructor and would
	 * wipe what its override sets up.
	 */
	public Guest() {
	}

	/**
	 * Reads one field of a user reply. Each field is known by the name the profile forms send
	 * (GuestParameters, UpdateProfileParameters) and by its property name, e.g. "postal" or
	 * "zipcode". A null value and unknown keys, such as "#text", are ignored; values are trimmed.
	 * The GPP number goes through setGppNumber so that User can key its preferences by it.
	 */
	public void setValue(String key, String value) {
		if (key == null || value == null)
			return;
		value = value.trim();

		if (key.equals("title")) {
			setTitle(value);
		} else if (key.equals("firstName")) {
			setFirstName(value);
		} else if (key.equals("lastName")) {
			setLastName(value);
		} else if (key.equals("address1") || key.equals("addressOne")) {
			setAddressOne(value);
		} else if (key.equals("address2") || key.equals("addressTwo")) {
			setAddressTwo(value);
		} else if (key.equals("address3") || key.equals("addressThree")) {
			setAddressThree(value);
		} else if (key.equals("city")) {
			setCity(value);
		} else if (key.equals("state")) {
			setState(value);
		} else if (key.equals("country") || key.equals("countryCode")) {
			setCountry(value);
		} else if (key.equals("postal") || key.equals("zipcode")) {
			setZipcode(value);
		} else if (key.equals("areaCode")) {
			setAreaCode(value);
		} else if (key.equals("phoneNumber") || key.equals("phone")) {
			setPhone(value);
		} else if (key.equals("email") || key.equals("emailAddress")) {
			setEmailAddress(value);
		} else if (key.equals("preferredLanguage") || key.equals("language")) {
			setLanguage(value);
		} else if (key.equals("loyaltyNo") || key.equals("gppNumber")) {
			setGppNumber(value);
		} else if (key.equals("earningPreference")) {
			setEarningPreference(value);
		} else if (key.equals("airline") || key.equals("airlineCode")) {
			setAirlineCode(value);
		} else if (key.equals("freqFlyerNumber") || key.equals("frequentFlyerNumber")) {
			setFrequentFlyerNumber(value);
		}
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getAddressOne() {
		return addressOne;
	}
	public void setAddressOne(String addressOne) {
		this.addressOne = addressOne;
	}
	public String getAddressTwo() {
		return addressTwo;
	}
	public void setAddressTwo(String addressTwo) {
		this.addressTwo = addressTwo;
	}
	public String getAddressThree() {
		return addressThree;
	}
	public void setAddressThree(String addressThree) {
		this.addressThree = addressThree;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * The country is stored as its code, so this is the same value as getCountry.
	 */
	public String getCountryCode() {
		return country;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getConfirmEmail() {
		return confirmEmail;
	}
	public void setConfirmEmail(String confirmEmail) {
		this.confirmEmail = confirmEmail;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getGppNumber() {
		return gppNumber;
	}
	public void setGppNumber(String gppNumber) {
		this.gppNumber = gppNumber;
	}
	public String getEarningPreference() {
		return earningPreference;
	}
	public void setEarningPreference(String earningPreference) {
		this.earningPreference = earningPreference;
	}
	public String getAirlineCode() {
		return airlineCode;
	}
	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode;
	}
	public String getFrequentFlyerNumber() {
		return frequentFlyerNumber;
	}
	public void setFrequentFlyerNumber(String frequentFlyerNumber) {
		this.frequentFlyerNumber = frequentFlyerNumber;
	}
	public void setEmailSpecialOffers(boolean emailSpecialOffers) {
		this.emailSpecialOffers = emailSpecialOffers;
	}
	public void setPaperless(boolean paperless) {
		this.paperless = paperless;
	}

	/**
	 * Restores the fields from a JSON object keyed by the property names ("firstName",
	 * "addressOne", "zipcode", "gppNumber", ...). A null or empty string changes nothing; absent
	 * keys give "". The GPP number goes through setGppNumber.
	 */
	public void populateFromJson(String jsonString) throws JSONException, ParseException {
		if (jsonString == null || jsonString.length() == 0)
			return;

		JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
		title = json.optString("title");
		firstName = json.optString("firstName");
		lastName = json.optString("lastName");
		addressOne = json.optString("addressOne");
		addressTwo = json.optString("addressTwo");
		addressThree = json.optString("addressThree");
		city = json.optString("city");
		state = json.optString("state");
		country = json.optString("country");
		zipcode = json.optString("zipcode");
		areaCode = json.optString("areaCode");
		phone = json.optString("phone");
		emailAddress = json.optString("emailAddress");
		confirmEmail = json.optString("confirmEmail");
		language = json.optString("language");
		earningPreference = json.optString("earningPreference");
		airlineCode = json.optString("airlineCode");
		frequentFlyerNumber = json.optString("frequentFlyerNumber");
		emailSpecialOffers = json.optBoolean("emailSpecialOffers");
		paperless = json.optBoolean("paperless");
		setGppNumber(json.optString("gppNumber"));
	}
}
