/*
 * Builds the form fields for creating an account: the guest pairs from GuestParameters, then the
 * password, country prefix, promo code and consent flags. The checkbox state lives here, not on
 * the user. It is set through chainable setters that return this and is read only when
 * buildNameValuePairs runs, so the setters must be called before building. The constructor takes a
 * Guest but requires a User, because building casts the guest to User to read the password fields.
 */
package com.galbenia.android.models;

import com.galbenia.android.util.StateAndCountryLookup;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinParameters extends GuestParameters {

	private static final String PARAM_ACTION = "action";
	private static final String PARAM_COUNTRY_PREFIX = "countryPrefix";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_CONFIRM_PASSWORD = "confirmPassword";
	private static final String PARAM_PROMO_CODE = "enrollmentCode";
	private static final String PARAM_ENROLL_IN_GPP = "enrollInGoldPoints";
	private static final String PARAM_SPECIAL_OFFERS = "emailSpecialOffers";
	private static final String PARAM_PAPERLESS = "sendPrintedCard";
	private static final String PARAM_AGREES_WITH_TERMS = "agreesWithTermsAndConditions";
	private static final String PARAM_AGREES_WITH_PRIVACY_POLICY = "agreesWithPrivacyPolicy";

	private static final String VALUE_ACTION = "create-account";
	private static final String VALUE_ENROLL_IN_GPP = "true";
	private boolean agreesWithTermsAndConditionsChecked;
	private boolean agreesWithPrivacyPolicyChecked;
	private boolean specialOffersChecked;
	private boolean paperlessChecked;
	private String promoCode;

	public JoinParameters(Guest guest) {
		super(guest);
		// Rejecting other guests here means the cast in buildNameValuePairs cannot fail later. A
		// null guest also fails the instanceof test and is rejected.
		if (!(guest instanceof User)) {
			throw new IllegalArgumentException();
		}
		// Both agreements start unchecked and both mail options start checked until a setter
		// changes them.
		agreesWithTermsAndConditionsChecked = false;
		agreesWithPrivacyPolicyChecked = false;
		specialOffersChecked = true;
		paperlessChecked = true;
		promoCode = "";
	}

	public boolean isSpecialOffersChecked() {
		return specialOffersChecked;
	}

	public boolean isPaperlessChecked() {
		return paperlessChecked;
	}

	public boolean isAgreesWithTermsAndConditionsChecked() {
		return agreesWithTermsAndConditionsChecked;
	}

	public boolean isAgreesWithPrivacyPolicyChecked() {
		return agreesWithPrivacyPolicyChecked;
	}

	public JoinParameters setAgreesWithTermsAndConditionsChecked(boolean isChecked) {
		this.agreesWithTermsAndConditionsChecked = isChecked;
		return this;
	}

	public JoinParameters setAgreesWithPrivacyPolicyChecked(boolean isChecked) {
		this.agreesWithPrivacyPolicyChecked = isChecked;
		return this;
	}

	public JoinParameters setSpecialOffersChecked(boolean isChecked) {
		this.specialOffersChecked = isChecked;
		return this;
	}

	public JoinParameters setPaperlessChecked(boolean isChecked) {
		this.paperlessChecked = isChecked;
		return this;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public JoinParameters setPromoCode(String promoCode) {
		this.promoCode = promoCode;
		return this;
	}

	@Override
	public ArrayList<NameValuePair> buildNameValuePairs() {
		// Starting from the base list puts the guest fields first and the account fields after
		// them. With the defaults, special offers and paperless send "on", both agreements send
		// "false" and the promo code is empty. An unchecked option sends an empty string rather
		// than being left out.
		ArrayList<NameValuePair> nameValuePairs = super.buildNameValuePairs();
		User user = (User) guest;

		nameValuePairs.add(new BasicNameValuePair(PARAM_ACTION, VALUE_ACTION));
		// The prefix is looked up from the user's current country each time the pairs are built,
		// not stored.
		String countryPrefix = StateAndCountryLookup.getCountryPrefix(user.getCountry());
		String specialOffers = specialOffersChecked ? "on" : "";
		String paperless = paperlessChecked ? "on" : "";
		String agreesWithTerms = agreesWithTermsAndConditionsChecked ? "true" : "false";
		String agreesWithPrivacy = agreesWithPrivacyPolicyChecked ? "true" : "false";
		nameValuePairs.add(new BasicNameValuePair(PARAM_COUNTRY_PREFIX, countryPrefix));
		nameValuePairs.add(new BasicNameValuePair(PARAM_PASSWORD, user.getPassword()));
		nameValuePairs.add(new BasicNameValuePair(PARAM_CONFIRM_PASSWORD, user.getConfirmPassword()));
		nameValuePairs.add(new BasicNameValuePair(PARAM_PROMO_CODE, promoCode));
		// Always sent as "true", since no setter changes it.
		nameValuePairs.add(new BasicNameValuePair(PARAM_ENROLL_IN_GPP, VALUE_ENROLL_IN_GPP));
		nameValuePairs.add(new BasicNameValuePair(PARAM_SPECIAL_OFFERS, specialOffers));
		nameValuePairs.add(new BasicNameValuePair(PARAM_PAPERLESS, paperless));
		nameValuePairs.add(new BasicNameValuePair(PARAM_AGREES_WITH_TERMS, agreesWithTerms));
		nameValuePairs.add(new BasicNameValuePair(PARAM_AGREES_WITH_PRIVACY_POLICY, agreesWithPrivacy));

		return nameValuePairs;
	}
}
