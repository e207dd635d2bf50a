/*
 * Turns a Reservation into the ordered form name/value pairs for a rate search. Dates and hotel
 * code are first copied from the reservation into this object's fields; then come two occupancy
 * pairs per room, then the fixed search fields, then the city fields when a city has been set. The
 * same list instance is cleared and refilled on each buildNameValuePairs call, so a list returned
 * earlier changes when the method is called again.
 */
package com.galbenia.android.models;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RateSearchParameters {
	
	private static final String HOTEL_CODE_KEY = "hotelCode";
	private static final String CORPORATE_ID_KEY = "rateSearchForm.corporateAccountID";
	private static final String CITY_NAME_KEY = "city";
	private static final String CITY_ID_KEY = "cityId";
	private static final String CHECK_IN_KEY = "rateSearchForm.checkinDate";
	private static final String CHECK_OUT_KEY = "rateSearchForm.checkoutDate";
	private static final String IS_REDEMPTION_KEY = "rateSearchForm.redemptionSearch";
	private static final String NUMBER_OF_ROOMS_KEY = "rateSearchForm.numberRooms";
	private static final String PROMO_CODE_KEY = "rateSearchForm.promotionalCode";
	private static final String CROSS_BRAND_SEARCH_KEY = "rateSearchForm.crossBrandSearch";
	private static final String RATE_TYPE_KEY = "rmcCode";
	private static final String OCCUPANCY_KEY = "rateSearchForm.occupancyForm";
	/**
	 * Appended after the indexed occupancy key, giving names like
	 * rateSearchForm.occupancyForm[0].numberAdults.
	 */
	private static final String NUM_ADULTS_KEY = ".numberAdults";
	private static final String NUM_CHILDREN_KEY = ".numberChildren";
	private static final String OPEN_BRACKET = "[";
	private static final String CLOSING_BRACKET = "]";
	
	private CitySearchResult city = null;
	private String checkoutDate = null;
	private String checkinDate = null;
	private String promotionalCode = "";
	private String hotelCode = "";
	private String crossBrandSearch = "searchCrossBrand";
	private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	public RateSearchParameters() {
	}
	
	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
	}

	public CitySearchResult getCity() {
		return city;
	}

	public void setCity(CitySearchResult city) {
		this.city = city;
	}

	public String getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(String checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public String getCheckinDate() {
		return checkinDate;
	}

	public void setCheckinDate(String checkinDate) {
		this.checkinDate = checkinDate;
	}

	public String getPromotionalCode() {
		return promotionalCode;
	}

	public void setPromotionalCode(String promotionalCode) {
		this.promotionalCode = promotionalCode;
	}

	/**
	 * Overwrites checkinDate, checkoutDate and hotelCode from the reservation, so values set
	 * through those setters beforehand are discarded; the promo code sent comes from the
	 * reservation, not from this object's promotionalCode field.
	 */
	public ArrayList<NameValuePair> buildNameValuePairs(Reservation reservation) {
		
		// Set the fields that need to be derived from the reservation.
		setCheckinDate(formatDateForUrl(reservation.getStartDate()));
		setCheckoutDate(formatDateForUrl(reservation.getEndDate()));
		setHotelCode(reservation.getSelectedHotel().getId());
		
		// Clearing must happen before countOccupants, which appends the occupancy pairs first;
		// without it, pairs from the previous call would stay in the list.
		nameValuePairs.clear();
		
		countOccupants(reservation.getRooms());

		nameValuePairs.add(new BasicNameValuePair(HOTEL_CODE_KEY, hotelCode));
		nameValuePairs.add(new BasicNameValuePair(CROSS_BRAND_SEARCH_KEY, crossBrandSearch));
		// The room count matches the occupancy indices written above; e.g. two rooms send "2"
		// alongside indices 0 and 1.
		nameValuePairs.add(new BasicNameValuePair(NUMBER_OF_ROOMS_KEY, "" + reservation.getRooms().size()));
		nameValuePairs.add(new BasicNameValuePair(CHECK_IN_KEY, checkinDate));
		nameValuePairs.add(new BasicNameValuePair(CHECK_OUT_KEY, checkoutDate));
		nameValuePairs.add(new BasicNameValuePair(IS_REDEMPTION_KEY, (reservation.isRedeemMode() ? "true" : "false")));
		nameValuePairs.add(new BasicNameValuePair(CORPORATE_ID_KEY, reservation.getCorporateAccountId()));
		nameValuePairs.add(new BasicNameValuePair(PROMO_CODE_KEY, reservation.getPromotionalCode()));
		nameValuePairs.add(new BasicNameValuePair(RATE_TYPE_KEY, reservation.getRateType()));
		
		if (city != null) {
			nameValuePairs.add(new BasicNameValuePair(CITY_ID_KEY, city.getId()));
			// Trims the name and turns each space into '+'; e.g. " New York " becomes "New+York".
			// Other characters pass through unchanged.
			nameValuePairs.add(new BasicNameValuePair(CITY_NAME_KEY, city.getName().trim().replace(' ', '+')));
		}
		
		return nameValuePairs;
	}
	
	/**
	 * Adds an adults pair and a children pair per room, indexed from zero in list order; e.g. a
	 * second room with 2 adults adds rateSearchForm.occupancyForm[1].numberAdults = "2".
	 */
	private void countOccupants(ArrayList<Room> rooms) {
		int count = 0;
		for (Room r : rooms) {
			nameValuePairs.add(new BasicNameValuePair(OCCUPANCY_KEY + OPEN_BRACKET + count + CLOSING_BRACKET + NUM_ADULTS_KEY, "" + r.getNumAdults()));
			nameValuePairs.add(new BasicNameValuePair(OCCUPANCY_KEY + OPEN_BRACKET + count + CLOSING_BRACKET + NUM_CHILDREN_KEY, "" + r.getNumChildren()));
			count++;
		}
	}
	
	/**
	 * Calendar.MONTH counts from zero, hence the increment; nothing is zero-padded, so MONTH 0
	 * with DAY_OF_MONTH 9 gives "1/9/" followed by the year.
	 */
	private String formatDateForUrl(Calendar calendar) {
		int month = calendar.get(Calendar.MONTH);
		month++;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);
		
		return month + "/" + day + "/" + year;
	}
}
