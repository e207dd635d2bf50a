/*
 * Holds the state of one hotel booking as it moves from search to payment: dates, rooms, guest,
 * rates, discount codes, the chosen hotel and the confirmation. The getters for payment
 * information, display values, rate search parameters and guest create an empty object on first
 * call, so those getters never return null. Once both dates are set, updateRooms or
 * saveStaysForRoom turns the date range into one stay per night on each room. populateFromJson
 * restores the state from a JSON string and hands each nested object's text to that class's own
 * populateFromJson.
 */
package com.galbenia.android.models;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Reservation {
	/**
	 * The pattern matches the text of Date.toString(), so populateFromJson can read dates saved
	 * that way. Day and month names are parsed in English, as Date.toString() writes them.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
	
	/**
	 * Null until set or restored; saveStaysForRoom, updateRooms and dateRange read both dates
	 * without a null check.
	 */
	private Calendar startDate = null;
	private Calendar endDate = null;
	/**
	 * Starts at -1, but populateFromJson replaces it with optInt, which gives 0 when the key is
	 * missing.
	 */
	private int status = -1;
	/**
	 * reset and destroy empty this list in place, while setRooms and populateFromJson replace the
	 * reference, so a list passed to setRooms is the one changed later.
	 */
	private ArrayList<Room> rooms = new ArrayList<Room>();
	private String guaranteeMethod = "";
	private Guest guest = null;
	private BookingRate selectedRate = null;
	private ArrayList<BookingRate> availableRates = new ArrayList<BookingRate>();
	private ArrayList<RoomOption> roomOptions = new ArrayList<RoomOption>();
	private RateSearchParameters rateSearchParameters = null;
	private boolean redeemMode = false;
	private boolean userAgreedToTerms = false;
	private ReservationDisplayValues displayValues = null;
	private PaymentInformation paymentInformation = null;
	private String confirmationNumber = "";
	private String corporateAccountId = "";
	private String promotionalCode = "";
	private String rateType = "";
	private HotelListItem selectedHotel = null;
	private boolean userGuest = false;
	private boolean upsellSelected = false;

	public HotelListItem getSelectedHotel() {
		return selectedHotel;
	}

	public void setSelectedHotel(HotelListItem selectedHotel) {
		this.selectedHotel = selectedHotel;
	}

	/**
	 * Read only when no rate is selected; a selected rate's own flag takes precedence in
	 * isExtendOneEligable.
	 */
	private boolean extendOneEligable;

	public static class GuaranteeMethod {
		public static final String GUARANTEE_METHOD_CREDITCARD = "CC";
		public static final String GUARANTEE_METHOD_SAVED_CARD = "CC-SAVED";
		public static final String GUARANTEE_METHOD_CASH_DEPOSIT = "DP";
		public static final String GUARANTEE_METHOD_COMPANY = "CO";
		public static final String GUARANTEE_METHOD_TRAVELAGENT = "TA";
		public static final String GUARANTEE_METHOD_NONE = "NG";
	}
	
	/**
	 * After clearPaymentInformation sets the field to null, the next call here returns a new empty
	 * PaymentInformation.
	 */
	public PaymentInformation getPaymentInformation() {
		if (paymentInformation == null)
			paymentInformation = new PaymentInformation();
		return paymentInformation;
	}

	public void setPaymentInformation(PaymentInformation paymentInformation) {
		this.paymentInformation = paymentInformation;
	}

	public void clearPaymentInformation() {
		this.paymentInformation = null;
	}

	public ReservationDisplayValues getDisplayValues() {
		if (displayValues == null)
			displayValues = new ReservationDisplayValues();
		return displayValues;
	}

	/**
	 * Reservation rooms are matched to display rooms by position, so the reservation needs at
	 * least as many rooms as displayValues has; otherwise rooms.get throws
	 * IndexOutOfBoundsException. A null room list in displayValues makes the loop throw
	 * NullPointerException. Counts are only raised: reservation 2 adults against display 1 gives
	 * 2, and reservation 2 against display 3 leaves 3.
	 */
	public void setDisplayValues(ReservationDisplayValues displayValues) {
		// copy the adult/children counts from the reservation's rooms to the rooms in
		// the displayValues where the reservation's counts are larger.
		int index = 0;
		for (Room displayRoom : displayValues.getRooms()) {
			Room reservationRoom = rooms.get(index);
			
			if (reservationRoom.getNumAdults() > displayRoom.getNumAdults()) {
				displayRoom.setNumAdults(reservationRoom.getNumAdults());
			}
			if (reservationRoom.getNumChildren() > displayRoom.getNumChildren())
				displayRoom.setNumChildren(reservationRoom.getNumChildren());
			
			index++;
		}
		
		this.displayValues = displayValues;
	}

	public RateSearchParameters getRateSearchParameters() {
		if (rateSearchParameters == null)
			rateSearchParameters = new RateSearchParameters();
		return rateSearchParameters;
	}

	public BookingRate getSelectedRate() {
		return selectedRate;
	}

	public void setSelectedRate(BookingRate selectedRate) {
		this.selectedRate = selectedRate;
	}
	
	/**
	 * An index at or past the end of availableRates leaves the current selection unchanged.
	 */
	public void setSelectedRate(int index) {
		if (availableRates.size() > index) {
			selectedRate = availableRates.get(index);
		}
	}

	/**
	 * Returns null when no hotel is chosen. Otherwise it writes the hotel id into the parameters
	 * first, then passes this reservation so the builder can read the rest of its fields.
	 */
	public ArrayList<NameValuePair> buildRateSearchParameters() {
		if (selectedHotel == null) return null;
		
		getRateSearchParameters().setHotelCode(selectedHotel.getId());
		return getRateSearchParameters().buildNameValuePairs(this);
	}

	public ArrayList<BookingRate> getAvailableRates() {
		return availableRates;
	}

	public void setAvailableRates(ArrayList<BookingRate> availableRates) {
		this.availableRates = availableRates;
	}

	public ArrayList<RoomOption> getRoomOptions() {
		return roomOptions;
	}

	public void setRoomOptions(ArrayList<RoomOption> roomOptions) {
		this.roomOptions = roomOptions;
	}

	public String getGuaranteeMethod() {
		return guaranteeMethod;
	}

	public void setGuaranteeMethod(String guaranteeMethod) {
		this.guaranteeMethod = guaranteeMethod;
	}

	public Guest getGuest() {
		if (guest == null)
			guest = new Guest();
		return guest;
	}

	public void setGuest(Guest guest) {
		this.guest = guest;
	}

	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
	}

	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void addRoom(Room room) {
		rooms.add(room);
	}

	public void removeRoom(Room room) {
		if (rooms.contains(room))
			rooms.remove(room);
	}

	public void removeLastRoom() {
		if (rooms.size() > 0)
			removeRoom(rooms.get(rooms.size() - 1));
	}

	/**
	 * Gives -1 when the room is not in the list.
	 */
	public int getRoomIndex(Room room) {
		return (rooms.contains(room)) ? rooms.indexOf(room) : -1;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public Room getRoomAtIndex(int index) {
		return rooms.get(index);
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
	
	public String getCorporateAccountId () {
		return corporateAccountId;
	}
	
	public void setCorporateAccountId(String id) {
		corporateAccountId = id;
	}
	
	public String getPromotionalCode() {
		return promotionalCode;
	}
	
	public void setPromotionalCode(String promoCode) {
		promotionalCode = promoCode;
	}
	
	public String getRateType() {
		return rateType;
	}
	
	public void setRateType(String rateTypeValue) {
		rateType = rateTypeValue;
	}
	
	public boolean isUserGuest() {
		return userGuest;
	}

	public void setUserGuest(boolean userGuest) {
		this.userGuest = userGuest;
	}

	public boolean isExtendOneEligable() {
		BookingRate rate = getSelectedRate();
		if (rate != null) return rate.isExtendOneEligable();
		
		return extendOneEligable;
	}

	public void setExtendOneEligable(boolean extendOneEligable) {
		this.extendOneEligable = extendOneEligable;
	}

	/**
	 * Both dates must be set. Only a clone of the start date is advanced, so the reservation's own
	 * start date is left as is. Each stay gets a day of month and a zero-based Calendar month. The
	 * loop tests the date of the next stay, so start Jan 10 and end Jan 12 give stays for days
	 * 10 and 11, one per night. Equal start and end dates give no stays.
	 */
	public void saveStaysForRoom(Room room) {
		// The clone is the loop cursor; it is what keeps the reservation's own start date
		// unchanged.
		Calendar startDate = (Calendar)getStartDate().clone();
		Calendar endDate = getEndDate();

		// currentDay runs ahead of the cursor and is written into it before and after each stay.
		int currentDay = startDate.get(Calendar.DAY_OF_MONTH);
		room.clearStays();

		while (isBefore(startDate, endDate)) {

			startDate.set(Calendar.DAY_OF_MONTH, currentDay);
			Room.Stay stay = room.createStay();
			stay.setDayOfMonth(currentDay);
			stay.setMonth(startDate.get(Calendar.MONTH));
			currentDay++;
			// When the day passes the month's length, the cursor moves to the 1st of the next
			// month: day 31 of January gives 32, which is over 31, so the next stay is February 1.
			if (currentDay > startDate.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				startDate.set(Calendar.DAY_OF_MONTH, 1);
				// Calendar is lenient by default, so month 11 plus 1 rolls into January of the
				// next year.
				startDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH) + 1);
				currentDay = 1;
			}
			startDate.set(Calendar.DAY_OF_MONTH, currentDay);
			stay.setCurrencySymbol(room.getCurrencySymbol());
			stay.setCurrencyType(room.getCurrencyType());
			room.addStay(stay);
		}
	}

	// compare calendars without checking time.
	private boolean isBefore(Calendar startDate, Calendar endDate) {
		// If both dates fall in the same month number, only the days are compared, so time of day
		// has no effect: day 11 at 15:00 against day 12 at 11:00 gives true. In other months
		// Calendar.before compares full instants, time included.
		boolean result = false;
		if (startDate.get(Calendar.YEAR) > endDate.get(Calendar.YEAR))
			return false;
		if (startDate.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)) {
			result = (startDate.get(Calendar.DAY_OF_MONTH) < endDate.get(Calendar.DAY_OF_MONTH));
		} else {
			result = (startDate.before(endDate));
		}
		return result;
	}

	/**
	 * Clears only rooms and dates; guest, rates, codes and the selected hotel are kept.
	 */
	public void reset() {
		rooms.clear();
		startDate = null;
		endDate = null;
	}

	public boolean isRedeemMode() {
		return redeemMode;
	}

	public void setRedeemMode(boolean redeemMode) {
		this.redeemMode = redeemMode;
	}

	public boolean hasUserAgreedToTerms() {
		return userAgreedToTerms;
	}

	public void setUserAgreedToTerms(boolean userAgreedToTerms) {
		this.userAgreedToTerms = userAgreedToTerms;
	}

	/**
	 * Rebuilds every room's stays from the current dates, so both dates must be set first.
	 */
	public void updateRooms() {
		for (Room room : rooms) {

			saveStaysForRoom(room);
		}
	}

	/**
	 * The format uses the device's default locale, and both dates must be set.
	 */
	public String dateRange(Context context) {
		SimpleDateFormat format = new SimpleDateFormat("E MMM dd, yyyy");
		return format.format(startDate.getTime()) + " - " + format.format(endDate.getTime());
	}

	/**
	 * Once the guest is set to null, getGuest returns a new empty Guest on its next call.
	 */
	public void destroy() {
		rooms.clear();
		guest = null;
	}
	
	/**
	 * A null code and an empty code both count as absent; the two checks below work the same way.
	 */
	public boolean hasPromotionalCode() {
		return promotionalCode != null && promotionalCode.length() > 0;
	}
	
	public boolean hasCorporateId() {
		return corporateAccountId != null && corporateAccountId.length() > 0;
	}
	
	public boolean hasRateType() {
		return rateType != null && rateType.length() > 0;
	}
	
	public boolean hasPromoCorpOrRateType() {
		return hasPromotionalCode() || hasCorporateId() || hasRateType();
	}
	
	public void clearPromotionalCode() {
		promotionalCode = "";
	}
	
	public void clearCorporateId() {
		corporateAccountId = "";
	}
	
	public void clearRateType() {
		rateType = "";
	}
	
	public void clearPromoCorpAndRateType() {
		clearPromotionalCode();
		clearCorporateId();
		clearRateType();
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isUpsellSelected() {
		return upsellSelected;
	}

	public void setUpsellSelected(boolean upsellSelected) {
		this.upsellSelected = upsellSelected;
	}

	/**
	 * A null or empty string changes nothing. Keys missing from the JSON leave the dates, nested
	 * objects and lists as they were. status, the booleans and the strings are always overwritten
	 * with 0, false or "". optString returns a nested object as its JSON text, which is then
	 * parsed by that class.
	 */
	public void populateFromJson(String json) throws JSONException, ParseException {
		if (json == null || json.length() == 0) return;
		
		JSONObject jo = (JSONObject)new JSONTokener(json).nextValue();
		
		// Dates must match the sdf pattern; any other text makes parse throw ParseException, and
		// fields later in this method are left unread.
		String test = jo.optString("startDate");
		if (test != null && test.length() > 0) {
			startDate = Calendar.getInstance();
			startDate.setTime(sdf.parse(test));
		}
		
		test = jo.optString("endDate");
		if (test != null && test.length() > 0) {
			endDate = Calendar.getInstance();
			endDate.setTime(sdf.parse(test));
		}
		
		status = jo.optInt("status");
		
		test = jo.optString("guest");
		if (test != null && test.length() > 0) {
			guest = new Guest();
			guest.populateFromJson(test);
		}
		
		test = jo.optString("selectedRate");
		if (test != null && test.length() > 0) {
			selectedRate = new BookingRate();
			selectedRate.populateFromJson(test);
			Log.d("restoreAppState", "selected rate restored - " + selectedRate.getRateTitle());
		}
		
		JSONArray array;
		array = jo.optJSONArray("rooms");
		if (array != null) {
			rooms = new ArrayList<Room>();
			for (int i = 0; i < array.length(); i++) {
				Room room = new Room();
				// getString gives each element's JSON text, which the new Room parses itself.
				room.populateFromJson(array.getString(i));
				rooms.add(room);
			}
		}
		
		array = jo.optJSONArray("availableRates");
		if (array != null) {
			availableRates = new ArrayList<BookingRate>();
			for (int i = 0; i < array.length(); i++) {
				BookingRate br = new BookingRate();
				br.populateFromJson(array.getString(i));
				availableRates.add(br);
			}
		}
		
		array = jo.optJSONArray("roomOptions");
		if (array != null) {
			roomOptions = new ArrayList<RoomOption>();
			for (int i = 0; i < array.length(); i++) {
				RoomOption o = new RoomOption();
				o.populateFromJson(array.getString(i));
				roomOptions.add(o);
			}
		}
		
		redeemMode = jo.optBoolean("redeemMode");
		userAgreedToTerms = jo.optBoolean("userAgreedToTerms");
		
		test = jo.optString("displayValues");
		if (test != null && test.length() > 0) {
			displayValues = new ReservationDisplayValues();
			displayValues.populateFromJson(test);
		}
		
		test = jo.optString("paymentInformation");
		if (test != null && test.length() > 0) {
			paymentInformation = new PaymentInformation();
			paymentInformation.populateFromJson(test);
		}
		
		confirmationNumber = jo.optString("confirmationNumber");
		corporateAccountId = jo.optString("corporateAccountId");
		promotionalCode = jo.optString("promotionalCode");
		rateType = jo.optString("rateType");
		
		test = jo.optString("selectedHotel");
		if (test != null && test.length() > 0) {
			selectedHotel = new Hotel();
			((Hotel)selectedHotel).populateFromJson(test);
		}
		
		// This key is read after selectedHotel, so when both are present the marker data replaces
		// the Hotel.
		test = jo.optString("selectedHotelMarker");
		if (test != null && test.length() > 0) {
			selectedHotel = new HotelMarkerData();
			((HotelMarkerData)selectedHotel).populateFromJson(test);
		}
		
		upsellSelected = jo.optBoolean("upsellSelected");
	}
	
	public void setValue(String attr, String value) {
		
	}
}
