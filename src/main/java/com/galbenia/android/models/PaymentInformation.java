/*
 * Holds one guest's payment details (card type and label, a digits-only card number, expiry,
 * policy text, two flags), a map from guarantee-method keys to display labels, and two lists of
 * card name/value pairs, and converts all of it to and from a JSON string. The card list in the
 * static field is shared by every instance, so toJson writes it into each instance's output, and
 * populateFromJson on any instance replaces it for all of them. Guarantee methods are added by
 * key, listed by label for display and mapped back from label to key, so that round trip relies on
 * labels being distinct.
 */
package com.galbenia.android.models;

import com.galbenia.android.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaymentInformation {
	
	public static final String CC_TYPE = "ccTypeCode";
	public static final String CC_TYPE_LABEL = "ccTypeLabel";
	public static final String EXPIRE_MONTH = "ccExpirationMonth";
	public static final String EXPIRE_YEAR = "ccExpirationYear";
	public static final String LAST_FOUR_DIGITS = "ccLastFourDigits";
	public static final String LAST_CC_DEFAULT_FLAG = "lastCCDefaultFlag";
	
	/**
	 * Static, so one list serves all instances; populateFromJson swaps in a new list when its JSON
	 * has a "globalCreditCards" array.
	 */
	private static ArrayList<NameValuePair> globalCreditCards = new ArrayList<NameValuePair>();
	
	private String creditCardType = "";
	private String creditCardTypeLabel = "";
	private String creditCardNumber = "";
	private String creditCardExpirationMonth = "";
	private String creditCardExpirationYear = "";
	private String policyDescription = "";
	private String lastFourDigits = "";
	private boolean lastCCDefaultFlag = false;
	private boolean retainCCOnProfileFlag = false;
	/**
	 * Keys are what getGuaranteeMethodByName returns; values are the labels that
	 * getGuaranteeMethodsForDisplay lists.
	 */
	private HashMap<String, String> guaranteeMethodMap = new HashMap<String, String>();
	private ArrayList<NameValuePair> localCreditCards = new ArrayList<NameValuePair>();

	
	public void addGuaranteeMethod(String key, String value) {
		guaranteeMethodMap.put(key, value);
	}
	
	/**
	 * Labels come out in HashMap iteration order, reversed, so their order is not fixed for a
	 * given set of entries; e.g. iteration [A, B] plus "None" gives ["None", B, A].
	 */
	public List<String> getGuaranteeMethodsForDisplay(String noCcMessage) {
		Collection<String> methodsColl = guaranteeMethodMap.values();
		ArrayList<String> methodList = new ArrayList<String>();
		for (String s : methodsColl) {
			methodList.add(s.toString());
		}
		methodList.add(noCcMessage);
		// The appended message ends up first after reversing.
		Collections.reverse(methodList);
		return methodList;
	}
	
	public static ArrayList<NameValuePair> getGlobalCreditCards() {
		return globalCreditCards;
	}
	
	/**
	 * List.contains compares with equals, so a pair equal to one already held is not added twice;
	 * the local list has no such check.
	 */
	public static void addGlobalCreditCard(NameValuePair ccParam) {
		if (globalCreditCards.contains(ccParam) == false)
			globalCreditCards.add(ccParam);
	}
	
	public void addLocalCreditCard(NameValuePair ccParam) {
		getLocalCreditCards().add(ccParam);
	}
	
	/**
	 * The null guard means callers, including addLocalCreditCard, always get a list to add to.
	 */
	public ArrayList<NameValuePair> getLocalCreditCards() {
		if (localCreditCards == null)
			localCreditCards = new ArrayList<NameValuePair>();
		return localCreditCards;
	}
	
	/**
	 * Scans every entry and returns the first key whose label equals the argument, or null if none
	 * matches. The noCcMessage appended by getGuaranteeMethodsForDisplay is not in the map, so
	 * passing it back yields null.
	 */
	public String getGuaranteeMethodByName(String noCcDisplay) {
		String key = null;
		for (String string : guaranteeMethodMap.keySet()) {
			if (noCcDisplay.equals(guaranteeMethodMap.get(string)))
				return string;
		}
		return key;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	/**
	 * Removes all non-digits and puts back one leading star if the stored value had any star; e.g.
	 * "*1234" stays "*1234", while "4111-1111" becomes "41111111".
	 */
	public String getCreditCardNumber() {
		boolean leadWithStar = creditCardNumber.contains("*");
		StringBuilder sb = new StringBuilder(StringUtil.digitsOnly(creditCardNumber));
		if (leadWithStar)
			sb.insert(0, "*");
		return sb.toString();
	}

	/**
	 * Keeps only digits, and restores a single star prefix only when exactly four digits remain:
	 * "**** 1234" is stored as "*1234", but "*12345" is stored as "12345".
	 */
	public void setCreditCardNumber(String creditCardNumber) {
		boolean leadWithStar = creditCardNumber.contains("*");
		StringBuilder sb = new StringBuilder(StringUtil.digitsOnly(creditCardNumber));
		if (leadWithStar && sb.toString().length() == 4)
			sb.insert(0, "*");
		this.creditCardNumber = sb.toString();
	}

	public String getCreditCardExpirationMonth() {
		return creditCardExpirationMonth;
	}

	public void setCreditCardExpirationMonth(String creditCardExpirationMonth) {
		this.creditCardExpirationMonth = creditCardExpirationMonth;
	}

	public String getCreditCardExpirationYear() {
		return creditCardExpirationYear;
	}

	public void setCreditCardExpirationYear(String creditCardExpirationYear) {
		this.creditCardExpirationYear = creditCardExpirationYear;
	}

	public String getPolicyDescription() {
		return policyDescription;
	}

	public void setPolicyDescription(String policyDescription) {
		this.policyDescription = policyDescription;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}

	public void setLastFourDigits(String lastFourDigits) {
		this.lastFourDigits = lastFourDigits;
	}

	public String getCreditCardTypeLabel() {
		return creditCardTypeLabel;
	}

	public void setCreditCardTypeLabel(String creditCardTypeLabel) {
		this.creditCardTypeLabel = creditCardTypeLabel;
	}
	
	public boolean isLastCCDefaultFlag() {
		return lastCCDefaultFlag;
	}

	public void setLastCCDefaultFlag(boolean lastCCDefaultFlag) {
		this.lastCCDefaultFlag = lastCCDefaultFlag;
	}

	public boolean isRetainCCOnProfileFlag() {
		return retainCCOnProfileFlag;
	}

	public void setRetainCCOnProfileFlag(boolean retainCCOnProfileFlag) {
		this.retainCCOnProfileFlag = retainCCOnProfileFlag;
	}

	/**
	 * Serialize to JSON
	 */
	public String toJson() throws JSONException {
		// Each pair list is written as an array of two-element [name, value] arrays and the map as
		// [key, value] arrays; populateFromJson reads back this same shape.
		JSONObject obj = new JSONObject();
		
		// Global Credit Cards
		if (globalCreditCards != null) {
			final JSONArray ccArr = new JSONArray();
			for (NameValuePair ccParam : globalCreditCards) {
				JSONArray ccParamArr = new JSONArray();
				ccParamArr.put(0, ccParam.getName());
				ccParamArr.put(1, ccParam.getValue());
				ccArr.put(ccParamArr);
			}
			// Because the list is static, this includes cards added through any instance, not just
			// this one.
			obj.put("globalCreditCards", ccArr);
		}
		
		// Credit Card Type
		obj.put("creditCardType", creditCardType);
		
		// Credit Card Type Label
		obj.put("creditCardTypeLabel", creditCardTypeLabel);
		
		// Credit Card Number
		obj.put("creditCardNumber", creditCardNumber);
		
		// Credit Card Expiry Month
		obj.put("creditCardExpirationMonth", creditCardExpirationMonth);
		
		// Credit Card Expiry Year
		obj.put("creditCardExpirationYear", creditCardExpirationYear);
		
		// Policy Description
		obj.put("policyDescription", policyDescription);
		
		// Last Four Digits
		obj.put("lastFourDigits", lastFourDigits);
		
		// Last CC Default Flag
		obj.put("lastCCDefaultFlag", lastCCDefaultFlag);
		
		// Retain CC On Profile Flag
		obj.put("retainCCOnProfileFlag", retainCCOnProfileFlag);
		
		// Guarantee Methods
		if (guaranteeMethodMap !=  null) {
			final JSONArray guaranteeMethodMapArr = new JSONArray();
			// The empty array is attached before it is filled; the object keeps a reference to it,
			// so the pairs added below still end up in the output.
			obj.put("guaranteeMethodMap", guaranteeMethodMapArr);
			for (String key : guaranteeMethodMap.keySet()) {
				final JSONArray keyValuePairArr = new JSONArray();
				keyValuePairArr.put(0, key);
				keyValuePairArr.put(1, guaranteeMethodMap.get(key));
				guaranteeMethodMapArr.put(keyValuePairArr);
			}
		}
		
		// Local Credit Cards
		if (localCreditCards != null) {
			final JSONArray ccArr = new JSONArray();
			for (NameValuePair ccParam : localCreditCards) {
				JSONArray ccParamArr = new JSONArray();
				ccParamArr.put(0, ccParam.getName());
				ccParamArr.put(1, ccParam.getValue());
				ccArr.put(ccParamArr);
			}
			obj.put("localCreditCards", ccArr);
		}
		
		return obj.toString();
	}
	
	/**
	 * Populate from JSON
	 */
	public void populateFromJson(String json) throws JSONException, ParseException {
		// A null or empty string leaves every field, including the shared card list, unchanged.
		if (json != null && json.length() > 0) {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject jo = (JSONObject)tokener.nextValue();
			
			JSONArray arr = jo.optJSONArray("globalCreditCards");
			if (arr != null) {
				// Replaces the shared static list, so every other instance sees the restored cards
				// too; if the key is absent, the existing list is kept.
				globalCreditCards = new ArrayList<NameValuePair>();
				JSONArray a;
				for (int i = 0; i < arr.length(); i++) {
					a = arr.getJSONArray(i);
					if (a != null) {
						// optString turns a missing or null element of the pair into an empty
						// string.
						BasicNameValuePair b = new BasicNameValuePair(a.optString(0), a.optString(1));
						globalCreditCards.add(b);
					}
				}
			}
			// optString gives "" and optBoolean gives false for absent keys, so missing scalar
			// fields reset to defaults rather than keep their old values, unlike the three
			// collections, which are replaced only when present.
			creditCardType = jo.optString("creditCardType");
			creditCardTypeLabel = jo.optString("creditCardTypeLabel");
			creditCardNumber = jo.optString("creditCardNumber");
			creditCardExpirationMonth = jo.optString("creditCardExpirationMonth");
			creditCardExpirationYear = jo.optString("creditCardExpirationYear");
			policyDescription = jo.optString("policyDescription");
			lastFourDigits = jo.optString("lastFourDigits");
			lastCCDefaultFlag = jo.optBoolean("lastCCDefaultFlag");
			retainCCOnProfileFlag = jo.optBoolean("retainCCOnProfileFlag");
			
			arr = jo.optJSONArray("guaranteeMethodMap");
			if (arr != null) {
				guaranteeMethodMap = new HashMap<String, String>();
				JSONArray a;
				for (int i = 0; i < arr.length(); i++) {
					a = arr.optJSONArray(i);
					guaranteeMethodMap.put(a.optString(0), a.optString(1));
				}
			}

			arr = jo.optJSONArray("localCreditCards");
			if (arr != null) {
				localCreditCards = new ArrayList<NameValuePair>();
				JSONArray a;
				for (int i = 0; i < arr.length(); i++) {
					a = arr.getJSONArray(i);
					if (a != null) {
						BasicNameValuePair b = new BasicNameValuePair(a.optString(0), a.optString(1));
						localCreditCards.add(b);
					}
				}
			}
		}
	}
}
