/*
 * Holds one booked room's guest details, occupancy, pricing, loyalty points and chosen RoomOption,
 * plus a list of nightly Stay entries. It has two persistence forms. The first is a compact
 * "#"-joined string (getDelimited/fromDelimited) that carries only the guest fields and the
 * option. The second is a full JSON string (toJson/populateFromJson) in which each Stay and the
 * RoomOption are nested as JSON strings and parsed back by their own populateFromJson. The
 * setValue methods on Room and Stay fill fields from key/value pairs, and roomDescription is
 * static, so all rooms share one value.
 */
package com.galbenia.android.models;

import android.util.Log;

import com.galbenia.android.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Room {

	/**
	 * Separator written by getDelimited; it is also the regex passed to String.split in
	 * fromDelimited, so field values must not contain it or the token positions shift.
	 */
	private static final String PREFS_DELIMITER = "#";

	/**
	 * Keys that setValue matches for the two points fields; "roomPoints" is also the key toJson
	 * writes.
	 */
	private static final String EXTEND_ONE_ROOM_POINTS = "extend1Points";
	private static final String ROOM_POINTS = "roomPoints";
	/**
	 * Static and shared by all Room instances: toJson writes it into each room and
	 * populateFromJson overwrites it for every room, so the last room parsed wins.
	 */
	private static String roomDescription = "";

	public static String getRoomDescription() {
		return roomDescription;
	}

	public static void setRoomDescription(String description) {
		roomDescription = description;
	}

	private RoomOption roomOption;
	public RoomOption getRoomOption() {
		return roomOption;
	}

	/**
	 * Also copies the option's id into roomOptionId; passing null clears the option but leaves the
	 * previous roomOptionId in place.
	 */
	public void setRoomOption(RoomOption roomOption) {
		this.roomOption = roomOption;
		if (this.roomOption != null) {
			this.setRoomOptionId(roomOption.getOptionId());
		}
	}

	private Integer id;
	private ArrayList<Stay> stays;
	private int numAdults;
	private int numChildren;
	private int index;
	private String occupantFirstName;
	private String occupantLastName;
	private String specialRequests;
	private String currencySymbol;
	private String currencyType;

	private String roomCost;
	private String totalCost;
	private String bedType;
	private String roomType;
	private String roomOptionId;
	private int roomPoints;

	private int roomPointsAfterExtendOneDiscount;

	private boolean extendOneEligable;

	public String getRoomOptionId() {
		return roomOptionId;
	}

	public void setRoomOptionId(String roomOptionId) {
		this.roomOptionId = roomOptionId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNumAdults() {
		return numAdults;
	}

	public void setNumAdults(int numAdults) {
		this.numAdults = numAdults;
	}

	public int getNumChildren() {
		return numChildren;
	}

	public void setNumChildren(int numChildren) {
		this.numChildren = numChildren;
	}

	public String getOccupantFirstName() {
		return occupantFirstName;
	}

	public void setOccupantFirstName(String occupantFirstName) {
		this.occupantFirstName = occupantFirstName;
	}

	public String getOccupantLastName() {
		return occupantLastName;
	}

	public void setOccupantLastName(String occupantLastName) {
		this.occupantLastName = occupantLastName;
	}

	public String getSpecialRequests() {
		return specialRequests;
	}

	public void setSpecialRequests(String specialRequests) {
		this.specialRequests = specialRequests;
	}

	
	public boolean isExtendOneEligable() {
		return extendOneEligable;
	}

	public void setExtendOneEligable(boolean extendOneEligable) {
		this.extendOneEligable = extendOneEligable;
	}

	/**
	 * Returns the live list, so a caller's changes alter this room's stays.
	 */
	public ArrayList<Stay> getStays() {
		return stays;
	}

	/**
	 * Empties the existing list in place, so a list obtained earlier from getStays becomes empty
	 * too.
	 */
	public void clearStays() {
		if (stays != null) {
			stays.clear();
		}
	}

	protected Integer getId() {
		return id;
	}

	protected void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Non-static inner class, so each Stay needs an enclosing Room; createStay builds one without
	 * a qualified new.
	 */
	public class Stay {
		private String currencySymbol;
		private String actualCost;
		private String currencyType;
		private int dayOfMonth;
		private int month;
		private String dateDisplay;

		/**
		 * Month and day default to 0 and the date display to empty, so an unset date shows as
		 * "1/0" through getDateDisplay.
		 */
		public Stay() {
			dayOfMonth = 0;
			month = 0;
			actualCost = "";
			currencySymbol = "";
			currencyType = "";
			dateDisplay = "";
		}

		public String getActualCost() {
			return actualCost;
		}

		public String getDateDisplay() {
			// Builds and caches a display when none is set, treating month as zero-based: month 2,
			// day 14 gives "3/14". Once cached, later setMonth or setDayOfMonth calls do not
			// change it.
			if (dateDisplay == null || dateDisplay.length() == 0) {
				dateDisplay = (getMonth() + 1) + "/" + getDayOfMonth();
			}
			return dateDisplay;
		}

		public void setDateDisplay(String dateDisplay) {
			this.dateDisplay = dateDisplay;
		}

		public void setActualCost(String cost) {
			actualCost = cost;
		}

		public int getDayOfMonth() {
			return dayOfMonth;
		}

		public void setDayOfMonth(int dayOfMonth) {
			this.dayOfMonth = dayOfMonth;
		}

		public int getMonth() {
			return month;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		public void setCurrencySymbol(String currencySymbol) {
			this.currencySymbol = currencySymbol;
		}

		public String getCurrencySymbol() {
			return currencySymbol;
		}

		public void setCurrencyType(String currencyType) {
			this.currencyType = currencyType;
		}

		public String getCurrencyType() {
			return currencyType;
		}

		/**
		 * Only "date" and "cost" are handled and other keys are ignored; key must be non-null
		 * because equals is called on it.
		 */
		public void setValue(String key, String value) {
			if (key.equals("date")) {
				setDateDisplay(value);
			} else if (key.equals("cost")) {
				setActualCost(value);
			}
		}

		/**
		 * Returns a JSON string, not an object; Room.toJson puts these strings into its array and
		 * populateFromJson reads them back with getString.
		 */
		public String toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("actualCost", actualCost);
			json.put("dayOfMonth", dayOfMonth);
			json.put("month", month);
			json.put("dateDisplay", dateDisplay);
			json.put("currencySymbol", currencySymbol);
			json.put("currencyType", currencyType);

			return json.toString();
		}

		/**
		 * Null or empty input leaves the Stay unchanged; otherwise the text must be a JSON object
		 * or the cast fails, and missing keys become "" or 0.
		 */
		public void populateFromJson(String json) throws JSONException {
			if (json == null || json.length() <= 0) {
				return;
			}

			JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();

			setActualCost(jsonObject.optString("actualCost"));
			setDayOfMonth(jsonObject.optInt("dayOfMonth"));
			setMonth(jsonObject.optInt("month"));
			setDateDisplay(jsonObject.optString("dateDisplay"));
			setCurrencySymbol(jsonObject.optString("currencySymbol"));
			setCurrencyType(jsonObject.optString("currencyType"));
		}

	}

	/**
	 * Starts with one adult, no children, id -1, empty strings and no option, so a new Room
	 * serialises without nulls.
	 */
	public Room() {
		stays = new ArrayList<Room.Stay>();
		numAdults = 1;
		numChildren = 0;
		index = 0;
		occupantFirstName = "";
		occupantLastName = "";
		specialRequests = "";
		id = -1;
		currencySymbol = "";
		currencyType = "";

		roomCost = "";
		totalCost = "";
		bedType = "";
		roomType = "";
		roomOptionId = "";
		roomPoints = 0;
		roomPointsAfterExtendOneDiscount = 0;
		roomOption = null;
	}

	public boolean addStay(Stay stay) {
		return stays.add(stay);
	}

	public Stay createStay() {
		return new Stay();
	}


	public String getRoomCost() {
		return roomCost;
	}

	public void setRoomCost(String roomCost) {
		this.roomCost = roomCost;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getBedType() {
		return bedType;
	}

	public void setBedType(String bedType) {
		this.bedType = bedType;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public int getRoomPoints() {
		return roomPoints;
	}

	public void setRoomPoints(int roomPoints) {
		this.roomPoints = roomPoints;
	}

	public int getRoomPointsAfterExtendOneDiscount() {
		return roomPointsAfterExtendOneDiscount;
	}

	public void setRoomPointsAfterExtendOneDiscount(int roomPointsAfterExtendOneDiscount) {
		this.roomPointsAfterExtendOneDiscount = roomPointsAfterExtendOneDiscount;
	}

	
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	/**
	 * Maps one key to one field and ignores unknown keys. Blank points values are skipped, and a
	 * value that makes StringUtil.digitsOnly or Integer.parseInt throw is logged and leaves the
	 * previous points unchanged.
	 */
	public void setValue(String key, String value) {
		if (key.equals("bedType")) {
			setBedType(value);
		} else if (key.equals("roomType")) {
			setRoomType(value);
		} else if (key.equals("roomCost")) {
			setRoomCost(value);
		} else if (key.equals("totalCost")) {
			setTotalCost(value);
		} else if (key.equals(ROOM_POINTS)) {
			if (value != null && value.trim().length() > 0) {
				try {
					setRoomPoints(Integer.parseInt(StringUtil.digitsOnly(value)));
				} catch (Exception ex) {
					Log.e("Room", "Error parsing points", ex);
				}
			}
		} else if (key.equals(EXTEND_ONE_ROOM_POINTS)) {
			if (value != null && value.trim().length() > 0) {
				try {
					setRoomPointsAfterExtendOneDiscount(Integer.parseInt(StringUtil
							.digitsOnly(value)));
				} catch (Exception ex) {
					Log.e("Room", "Error parsing extend-1 points", ex);
				}
			}
		}
	}

	/**
	 * Writes index#first#last#adults#children#requests; only when an option is set does it add
	 * accessible#bedType#sleepNumber#smoking#optionId# with a trailing separator, e.g.
	 * "0#Ann#Lee#2#0#-#false#K#true#N#A1#".
	 */
	public String getDelimited() {
		StringBuilder rooms = new StringBuilder();
		rooms.append(this.index);
		rooms.append(PREFS_DELIMITER);
		rooms.append(this.occupantFirstName);
		rooms.append(PREFS_DELIMITER);
		rooms.append(this.occupantLastName);
		rooms.append(PREFS_DELIMITER);
		rooms.append(this.numAdults);
		rooms.append(PREFS_DELIMITER);
		rooms.append(this.numChildren);
		rooms.append(PREFS_DELIMITER);

		// A blank request is written as "-" because String.split drops trailing empty tokens.
		// Without an option, an empty last field would leave five tokens and fromDelimited would
		// skip the whole guest block.
		if (this.specialRequests.trim().length() > 0) {
			rooms.append(this.specialRequests);
		} else {
			rooms.append("-");
		}

		if (roomOption != null) {
			rooms.append(PREFS_DELIMITER);
			rooms.append(roomOption.isAccessible());
			rooms.append(PREFS_DELIMITER);
			rooms.append(roomOption.getBedType());
			rooms.append(PREFS_DELIMITER);
			rooms.append(roomOption.isSleepNumberBed());
			rooms.append(PREFS_DELIMITER);
			rooms.append(roomOption.getSmoking());
			rooms.append(PREFS_DELIMITER);
			rooms.append(roomOption.getOptionId());
			// The trailing separator makes an empty final token that split discards, so a full
			// string splits into exactly 11 tokens.
			rooms.append(PREFS_DELIMITER);
		}

		return rooms.toString();
	}

	/**
	 * Fewer than six tokens yields a default Room. A non-numeric index, adult count or child count
	 * throws NumberFormatException, a subclass of IllegalArgumentException. A "-" request is kept
	 * as that literal text.
	 */
	public static Room fromDelimited(String delimited) throws IllegalArgumentException {
		String tokens[] = delimited.split(PREFS_DELIMITER);
		Room room = new Room();

		if (tokens.length >= 6) {
			room.setIndex(Integer.valueOf(tokens[0]));
			room.setOccupantFirstName(tokens[1]);
			room.setOccupantLastName(tokens[2]);
			room.setNumAdults(Integer.valueOf(tokens[3]));
			room.setNumChildren(Integer.valueOf(tokens[4]));
			room.setSpecialRequests(tokens[5]);
		}
		// room option attributes are present only when all five extra tokens exist
		if (tokens.length == 11) {
			RoomOption roomOption = new RoomOption();
			roomOption.setAccessible(Boolean.parseBoolean(tokens[6]));
			roomOption.setBedType(tokens[7]);
			roomOption.setSleepNumberBed(Boolean.parseBoolean(tokens[8]));
			roomOption.setSmoking(tokens[9]);
			roomOption.setOptionId(tokens[10]);

			room.setRoomOption(roomOption);
		}
		return room;
	}

	/**
	 * The id is written only when non-null. Stays become an array of JSON strings and roomOption a
	 * nested JSON string. org.json's put with a null value removes the key, so a room without an
	 * option has no "roomOption" entry.
	 */
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (id != null) {
			json.put("id", id.intValue());
		}
		if (stays != null) {
			JSONArray staysJson = new JSONArray();
			for (Stay stay : stays) {
				staysJson.put(stay.toJson());
			}
			json.put("stays", staysJson);
		}
		json.put("numAdults", numAdults);
		json.put("numChildren", numChildren);
		json.put("index", index);
		json.put("occupantFirstName", occupantFirstName);
		json.put("occupantLastName", occupantLastName);
		json.put("specialRequests", specialRequests);

		json.put("roomCost", roomCost);
		json.put("totalCost", totalCost);
		json.put("bedType", bedType);
		json.put("roomType", roomType);
		json.put("roomOptionId", roomOptionId);
		json.put("roomPoints", roomPoints);
		json.put("roomDescription", roomDescription);
		json.put("roomOption", (roomOption == null) ? null : roomOption.toJson());

		json.put("roomPointsAfterExtendOneDiscount", roomPointsAfterExtendOneDiscount);
		json.put("extendOneEligable", extendOneEligable);

		json.put("currencySymbol", currencySymbol);
		json.put("currencyType", currencyType);

		return json.toString();
	}

	public void populateFromJson(String json) throws JSONException, ParseException {
		if (json == null || json.length() <= 0) {
			return;
		}

		// Input must be a JSON object. A missing id becomes 0 rather than the constructor's -1,
		// and other missing numbers and strings become 0 or "".
		JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
		id = jsonObject.optInt("id");
		// The stays list is replaced only when the array is present; otherwise the current stays
		// are kept.
		JSONArray staysJson = jsonObject.optJSONArray("stays");
		if (staysJson != null) {
			stays = new ArrayList<Stay>();
			Stay stay;
			for (int i = 0; i < staysJson.length(); i++) {
				stay = new Stay();
				stay.populateFromJson(staysJson.getString(i));
				stays.add(stay);
			}
		}
		numAdults = jsonObject.optInt("numAdults");
		numChildren = jsonObject.optInt("numChildren");
		index = jsonObject.optInt("index");
		occupantFirstName = jsonObject.optString("occupantFirstName");
		occupantLastName = jsonObject.optString("occupantLastName");
		specialRequests = jsonObject.optString("specialRequests");

		roomCost = jsonObject.optString("roomCost");
		totalCost = jsonObject.optString("totalCost");
		bedType = jsonObject.optString("bedType");
		roomType = jsonObject.optString("roomType");
		roomOptionId = jsonObject.optString("roomOptionId");
		roomPoints = jsonObject.optInt("roomPoints");
		roomDescription = jsonObject.optString("roomDescription");

		// optString returns "" for an absent key, so in that case the current option is kept;
		// otherwise a new RoomOption is parsed. roomOptionId is read separately above, not taken
		// from this option.
		String roomOptionJson = jsonObject.optString("roomOption");
		if (roomOptionJson != null && roomOptionJson.length() > 0) {
			roomOption = new RoomOption();
			roomOption.populateFromJson(roomOptionJson);
		}

		roomPointsAfterExtendOneDiscount = jsonObject.optInt("roomPointsAfterExtendOneDiscount");
		extendOneEligable = jsonObject.optBoolean("extendOneEligable");

		currencySymbol = jsonObject.optString("currencySymbol");
		currencyType = jsonObject.optString("currencyType");
	}

}
