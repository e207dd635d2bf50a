/*
 * Models a guest with loyalty data, adding tier, points, account flags and status, and favorite
 * lists to what Guest holds. Server key/value strings flow through setValue, which hands each pair
 * to Guest and then parses the keys this class owns into typed fields. Every room preference call
 * is forwarded to a UserPreferences built in setGppNumber, so that setter must run first, either
 * directly or through createFromGuest. Points feed getPointRank, whose bucket names make up the
 * tags listed by getPossiblePointRankTags.
 */
package com.galbenia.android.models;

import android.content.Context;
import android.util.Log;

import com.galbenia.android.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * User - A User object represents a sort of 'special' guest with special
 * benefits.
 */
public class User extends Guest {

	public static final String INTENT_KEY_FAVORITES = "favorites";
	public static final int FLAG_FAVORITE_DESTINATIONS = 1;
	public static final int FLAG_FAVORITE_ACTIVITIES = 2;
	
	private String tier;
	private Date tierExp;
	private String tierKey;
	/**
	 * Each favorites list stays null until its getter or add method first creates it;
	 * isFavoriteHotel reads the field directly and treats null as no favorites.
	 */
	ArrayList<HotelListItem> favoriteHotels = null; 
	ArrayList<SimpleFavorite> favoriteDestinations = null; 
	ArrayList<SimpleFavorite> favoriteActivities = null;
	
	private String gppStatus = "";
	private int gppPoints = 0;
	private String password = "";
	private String oldPassword = "";
	private String confirmPassword = "";
	/**
	 * Null until setGppNumber runs; every preferred-room method below dereferences it without a
	 * check.
	 */
	private UserPreferences preferences = null;
	private boolean alreadyActivated;
	private String alertMessage;
	private boolean businessAccount;
	private boolean charityAccount;
	/**
	 * Starts as STATUS_OPEN; setValue stores any trimmed string here, and the accountIs checks
	 * compare it exactly, case included.
	 */
	private String status = STATUS_OPEN;
	
	public static final String GPP_POINTS = "gppPoints"; 
	public static final String GPP_STATUS = "gppStatus";
	public static final String ALERT_MESSAGE = "alertMessage";
	public static final String BUSINESS_ACCOUNT = "gpp4sme";
	public static final String CHARITY_ACCOUNT = "charity";
	public static final String ACCOUNT_STATUS = "status";
	
	public static final String STATUS_OPEN = "OPEN";
	public static final String STATUS_CLOSED = "CLOSED";
	public static final String STATUS_RESTRICTED = "RESTRICTED";
	public static final String STATUS_MERGED = "MERGED";
	public static final String STATUS_INCOMPLETE = "INCOMPLETE";
	
	
	
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {	
		this.tier = tier;
	}
	public Date getTierExp() {
		return tierExp;
	}
	public void setTierExp(Date tierExp) {
		this.tierExp = tierExp;
	}
	/**
	 * Gives the month and two-digit year joined by a slash, or an empty string when no expiry is
	 * set.
	 */
	public String getTierExpFormatted() {
		if ( tierExp == null) return "";
		return new SimpleDateFormat("MM/yy").format(tierExp);
	}
	/**
	 * Linear scan comparing each stored item's id to hotelId with equals; returns true on the
	 * first hit.
	 */
	public boolean isFavoriteHotel(String hotelId) {
		if (favoriteHotels != null)
			for (HotelListItem h : favoriteHotels)
				if (h.getId().equals(hotelId))
					return true;
		
		return false;
	}
	@Override
	public void setValue(String key, String value) {
		
		// A null value is dropped before Guest sees it. Otherwise Guest gets the untrimmed value
		// first, and this class then handles its own keys with the trimmed one.
		if (value == null)
			return;
		
		super.setValue(key, value);
		String val = value.trim();

		// Points keep only what StringUtil.digitsOnly returns. When that is empty the old points
		// stay, and a digit string too large for an int makes parseInt throw, which is logged and
		// also leaves the points unchanged.
		if ( key.equals(GPP_POINTS) && val != null && val.length() > 0) {
			String digits = StringUtil.digitsOnly(val);
			if (digits.length() > 0 ) {
				try {
					setGppPoints(Integer.parseInt(digits));
				} catch (NumberFormatException ne) {
					Log.e("User", "Error parsing points", ne );
				}
			}
		} else if (key.equals("tier")) {
			setTier(val);
		} else if ( key.equals("tierExp")) {
			// The expiry must be month/day/four-digit year; a string that fails to parse clears
			// the expiry to null rather than keeping the old one.
			Date d = null;
			try {
				d = new SimpleDateFormat("MM/dd/yyyy").parse(val);
			} catch( ParseException pe) {
				d = null;
			}
			setTierExp(d);
		} else if ( key.equals(ALERT_MESSAGE)) {
			this.setAlertMessage(val); 
		} else if (key.equals(BUSINESS_ACCOUNT)) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// text turns the flag off.
			this.setBusinessAccount(Boolean.parseBoolean(val));
		} else if (key.equals(CHARITY_ACCOUNT)) {
			this.setCharityAccount(Boolean.parseBoolean(val));
		} else if (key.equals(ACCOUNT_STATUS)) {
			this.setStatus(val);	
		}
	}
	public String getTierKey() {
		return tierKey;
	}
	public void setTierKey(String tierKey) {
		this.tierKey = tierKey;
	}
	/**
	 * Reads Guest's name fields directly and joins them with one space.
	 */
	public String getFullName() { 
		return new StringBuilder(firstName).append(" ").append(lastName).toString();
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
	public String getConfirmPassword() {
		return confirmPassword;
	}
	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}
	public int getGppPoints() {
		return gppPoints;
	}
	public void setGppPoints(int gppPoints) {
		this.gppPoints = gppPoints;
	}
	public String getGppStatus() {
		return gppStatus;
	}
	public void setGppStatus(String gppStatus) {
		this.gppStatus = gppStatus;
	}
	public ArrayList<HotelListItem> getFavoriteHotels() {
		if ( favoriteHotels == null ) 
			favoriteHotels = new ArrayList<HotelListItem>();
		
		return favoriteHotels;
	}
	public void addFavoriteHotel(Hotel f) {
		getFavoriteHotels().add(f);
	}
	public ArrayList<SimpleFavorite> getFavoriteDestinations() {
		if ( favoriteDestinations == null )
			favoriteDestinations = new ArrayList<SimpleFavorite>();
		
		return favoriteDestinations;
	}
	public void addFavoriteDestination(SimpleFavorite f) {
		if ( favoriteDestinations == null )
			favoriteDestinations = new ArrayList<SimpleFavorite>();
		
		favoriteDestinations.add(f);
	}
	public ArrayList<SimpleFavorite> getFavoriteActivities() {
		
		if ( favoriteActivities == null)
			favoriteActivities = new ArrayList<SimpleFavorite>();
			
		return favoriteActivities;
	}

	public void addFavoriteActivity(SimpleFavorite a) {
		if ( favoriteActivities == null)
			favoriteActivities = new ArrayList<SimpleFavorite>();
		
		favoriteActivities.add(a);
	}
	
	/**
	 * Builds the update POST body: submitAction first, then destinations, then activities.
	 * Favorites that produce no pair are skipped. The loops read through the getters, so a list
	 * never filled counts as empty.
	 */
	public List<NameValuePair> getFavoritesAsNameValuePairs() {
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add( new BasicNameValuePair("submitAction","update") );

		for (SimpleFavorite f : getFavoriteDestinations()) {
			BasicNameValuePair params = f.generateNameValuePair();
			if (params != null)	postData.add( params );
		}
		
		for (SimpleFavorite a : getFavoriteActivities()) {
			BasicNameValuePair params = a.generateNameValuePair();
			if (params != null) postData.add( params );
		}
		
		return postData;
	}
	
	/**
	 * DecimalFormat groups digits in the default locale, so 1234567 prints as 1,234,567 where the
	 * comma groups thousands; setParseIntegerOnly affects parsing only, not this format call.
	 */
	public String getPointsString() {
		NumberFormat df = new DecimalFormat();
		df.setParseIntegerOnly(true);
		df.setGroupingUsed(true);
		
		return df.format(gppPoints);
	}
	
	/**
	 * Forwarded to the UserPreferences tied to the current gpp number; like the methods below, it
	 * needs setGppNumber to have been called.
	 */
	public void savePreferredRooms(Context context) {
		preferences.savePreferredRooms(context);
	}

	public void clearPreferredRooms(Context context) {
		preferences.clearPreferredRooms(context);
	}
	
	public boolean areRoomOptionsAvailable(ArrayList<RoomOption> roomOptions) {
		return preferences.areRoomOptionsAvailable(roomOptions);
	}

	public void inflatePreferredRooms(Context context) {
		preferences.inflatePreferredRooms(context);
	}
	public boolean arePreferredRoomsPopulated() {
		return preferences.arePreferredRoomsPopulated();
	}

	public void addPreferredRoom(Room room) {
		preferences.addPreferredRoom(room);		
	}
	public void removePreferredRoom(Room room) {
		preferences.removePreferredRoom(room);		
	}
	public ArrayList<Room> getPreferredRooms() {
		return preferences.getPreferredRooms();
	}

	public static User createFromGuest(Guest guest) {
		
		User user = null;
		// A null guest is replaced by a blank Guest, so the result is a User with default fields.
		if (guest == null) guest = new Guest();
		user = new User();
		user.setTitle(guest.getTitle());
		user.setFirstName(guest.getFirstName());
		user.setLastName(guest.getLastName());
		user.setAddressOne(guest.getAddressOne());
		user.setAddressTwo(guest.getAddressTwo());
		user.setAddressThree(guest.getAddressThree());
		user.setCity(guest.getCity());
		user.setState(guest.getState());
		user.setZipcode(guest.getZipcode());
		user.setAreaCode(guest.getAreaCode());
		user.setPhone(guest.getPhone());
		user.setEmailAddress(guest.getEmailAddress());
		user.setLanguage(guest.getLanguage());
		// The number is copied last, and setGppNumber builds the preferences object keyed by it;
		// fields not copied here keep User defaults.
		user.setGppNumber(guest.getGppNumber());
		
		return user;
	}
	
	@Override
	public void setGppNumber(String gppNumber) {
		super.setGppNumber(gppNumber);
		// Each call builds a fresh UserPreferences from the stored number, so any preferred rooms
		// held in memory are dropped and must be inflated again from storage.
		this.preferences = new UserPreferences( getGppNumber() );
	}
	
	public boolean isAlreadyActivated() {
		return alreadyActivated;
	}
	public void setAlreadyActivated ( boolean value) {
		alreadyActivated = value;
	}
	public String getAlertMessage() {
		return alertMessage ;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public boolean isBusinessAccount() {
		return businessAccount;
	}
	public void setBusinessAccount(boolean isBusinessAccount) {
		businessAccount = isBusinessAccount;
	}
	public boolean isCharityAccount() {
		return charityAccount;
	}
	public void setCharityAccount( boolean isCharityAccount ) {
		charityAccount = isCharityAccount;
	}
	public boolean isWebAccount() {
	    // An account counts as web-only when it has no gpp number, either null or all whitespace.
	    return getGppNumber() == null || getGppNumber().trim().length() == 0;  
	}
	public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
	public boolean accountIsOpen() { return STATUS_OPEN.equals(status);} 
	public boolean accountIsClosed() { return STATUS_CLOSED.equals(status);} 
	public boolean accountIsIncomplete() { return STATUS_INCOMPLETE.equals(status);}
	public boolean accountIsMerged() { return STATUS_MERGED.equals(status);}
	public boolean accountIsRestricted() { return STATUS_RESTRICTED.equals(status);}

	/**
	 * Keeps only the leading digit of the largest bucket reached and pads the suffix to match the
	 * bucket. For 45,678, which is at least 10000, the floor of 4.5678 gives 4, so the rank is
	 * "40K". A total of 999 or any negative total gives "0", and 2,500,000 gives "2M".
	 */
	public String getPointRank() {
		
		String pointRank = "0" ; 
		int pts = getGppPoints();
		if (pts >= 1000000 )
			pointRank = (int)Math.floor(pts/1000000.0f) + "M";	
		else if (pts >= 100000)
			pointRank = (int)Math.floor(pts/100000.0f) + "00K";
		else if (pts >= 10000)
			pointRank = (int)Math.floor(pts/10000.0f) + "0K";
		else if (pts >= 1000 ) 
			pointRank = (int)Math.floor(pts/1000.0f) + "K";
		
		return pointRank;
	}
	
	public String getPointRankTag() {
		// Prefixes the rank, so 45,678 points yield the tag PointRank40K.
		return "PointRank" + getPointRank();
	}
	
	public Set<String> getOtherPointRankTags() {
		// getPossiblePointRankTags returns a new set each call, so removing from it is local. The
		// result is every listed tag except the current one, or all of them when points reach ten
		// million and the rank becomes 10M or more.
		Set<String> rankTags = getPossiblePointRankTags();
		rankTags.remove(getPointRankTag());
		return rankTags;
	}
	
	public Set<String> getPossiblePointRankTags() {
		// Thirty-seven tags: PointRank0 plus one through nine of each of the K, 10K, 100K and M
		// steps that getPointRank produces below ten million.
		Set<String> rankTags = new HashSet<String>();
		rankTags.add("PointRank0");
		rankTags.add("PointRank1K");
		rankTags.add("PointRank2K");
		rankTags.add("PointRank3K");
		rankTags.add("PointRank4K");
		rankTags.add("PointRank5K");
		rankTags.add("PointRank6K");
		rankTags.add("PointRank7K");
		rankTags.add("PointRank8K");
		rankTags.add("PointRank9K");
		rankTags.add("PointRank10K");
		rankTags.add("PointRank20K");
		rankTags.add("PointRank30K");
		rankTags.add("PointRank40K");
		rankTags.add("PointRank50K");
		rankTags.add("PointRank60K");
		rankTags.add("PointRank70K");
		rankTags.add("PointRank80K");
		rankTags.add("PointRank90K");
		rankTags.add("PointRank100K");
		rankTags.add("PointRank200K");
		rankTags.add("PointRank300K");
		rankTags.add("PointRank400K");
		rankTags.add("PointRank500K");
		rankTags.add("PointRank600K");
		rankTags.add("PointRank700K");
		rankTags.add("PointRank800K");
		rankTags.add("PointRank900K");
		rankTags.add("PointRank1M");
		rankTags.add("PointRank2M");
		rankTags.add("PointRank3M");
		rankTags.add("PointRank4M");
		rankTags.add("PointRank5M");
		rankTags.add("PointRank6M");
		rankTags.add("PointRank7M");
		rankTags.add("PointRank8M");
		rankTags.add("PointRank9M");
		return rankTags;
	}
	
}
