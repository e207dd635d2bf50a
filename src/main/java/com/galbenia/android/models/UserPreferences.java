/*
 * Persists one user's room preferences in two SharedPreferences files, each named by a prefix plus
 * userId. The hotel file holds the stored room option as values and selection indexes; the rooms
 * file holds per-room fields keyed "room" plus an index, and a room count. inflatePreferredRooms
 * reads the hotel file through inflateRoomOption before rebuilding the room list.
 * areRoomOptionsAvailable then compares that stored option and its indexes against offered
 * options, so roomOption must have been inflated or saved first. Writes commit at once, and most
 * also stamp a timestamp key.
 */
package com.galbenia.android.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbenia.android.util.LogUtil;

import java.util.ArrayList;

public class UserPreferences {
	 
	 
	private static  final String ROOMS_PREFS_KEY = "preferredRooms";
	private static final String HOTEL_PREFS_KEY = "hotelPreferences";
		
	/**
	 * Position in this array is the stored smoking index; doesOptionMatch treats index 2 as no
	 * smoking requirement.
	 */
	private static final String[] smokingPreferenceKeys =  { "S", "N", "M" } ;

	private ArrayList<Room> preferredRooms = null;
	private RoomOption roomOption;
	/**
	 * Selection indexes where 0 means yes; these defaults equal those inflateRoomOption uses when
	 * a key is missing, and a smoking or sleep-number index of 2 means either is accepted.
	 */
	private int smokingPreference = 1;
	private int accessibilityPreference = 1;
	private int sleepNumBedPreference = 2;
	private String userId = ""; 
	
	public UserPreferences(String userId) {
		super();
		this.userId = userId;	
	}
	
	public RoomOption inflateRoomOption(Context context) {
		SharedPreferences hotelPrefs = getHotelPreferences(context);
		smokingPreference = hotelPrefs.getInt( "smokingIndex", 1);
		accessibilityPreference = hotelPrefs.getInt( "isAccessibleIndex", 1);
		sleepNumBedPreference = hotelPrefs.getInt( "isSleepNumberBedIndex", 2);
		
		roomOption = new RoomOption();
		roomOption.setBedType(hotelPrefs.getString("bedSize", ""));
		// Index 0 means accessible, and likewise a sleep-number bed.
		roomOption.setAccessible( accessibilityPreference == 0 ? true : false );
		roomOption.setSleepNumberBed( sleepNumBedPreference == 0 ? true : false );
		
		roomOption.setSmoking(hotelPrefs.getString( "smoking","" ));
		return roomOption;
	}
	
	private void saveRoomOption(Context context, RoomOption rOpt) {
		SharedPreferences.Editor  prefs = getHotelPreferenceEditor(context); 
		// Stays -1 when the option's smoking value equals no key, and since -1 is not 2, a match
		// after the next inflate still compares smoking.
		int smokingIndex = -1;
		int counter = 0;
		for ( String s : smokingPreferenceKeys) {
			if (s.equals(rOpt.getSmoking())) smokingIndex = counter;
			counter++;
		}
		prefs.putString( "smoking", rOpt.getSmoking());
		prefs.putInt("smokingIndex", smokingIndex);
		prefs.putString( "bedSize", rOpt.getBedType());
		// Booleans are stored as index 0 for yes and 1 for no, so saving a room option never
		// writes the sleep-number index 2 that means either.
		prefs.putInt("isAccessibleIndex", rOpt.isAccessible() ? 0 : 1);
		prefs.putInt("isSleepNumberBedIndex", rOpt.isSleepNumberBed() ? 0 : 1);
		prefs.commit();
		
		// The in-memory option is replaced but the three index fields are not, so matching keeps
		// using the indexes last inflated.
		this.roomOption = rOpt;
	}
	
	/**
	 * Stores pos under prefName plus "Index", so "bedSize" becomes "bedSizeIndex"; returns whether
	 * the commit succeeded.
	 */
	public boolean savePreferenceIndex(Context context, String prefName, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		prefs.putInt(prefName + "Index", pos);
		return prefs.commit();
	}
	
	public int getPreferenceIndex(Context context, String prefName, int defaultIndex) {
		SharedPreferences prefs = getHotelPreferences(context);
		return prefs.getInt(prefName+"Index", defaultIndex);
	}
	
	/**
	 * Unlike savePreferenceIndex, this uses the key as given with no suffix, and
	 * getHotelPreferenceInt reads it back with -1 when absent.
	 */
	public boolean saveHotelPreference(Context context, String parserKey, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		prefs.putInt(parserKey, pos);
		return prefs.commit();
	}
	
	public void saveSmokingPreference(Context context, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		// A pos outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before the edit is
		// committed, so nothing is written.
		prefs.putString("smoking", smokingPreferenceKeys[pos]);
		prefs.putInt("smokingIndex", pos);
		prefs.commit();
	}
	
	public void saveBedPreference(Context context, String bedSize, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		prefs.putString("bedSize", bedSize);
		prefs.putInt("bedSizeIndex", pos);
		prefs.commit();
	}
	
	public void saveSleepNumberBedPreference(Context context, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		prefs.putBoolean("isSleepNumberBed", pos == 0);
		prefs.putInt("isSleepNumberBedIndex", pos);
		prefs.commit();
	}
	
	public void saveAccessibilityPreference(Context context, int pos) {
		SharedPreferences.Editor prefs = getHotelPreferenceEditor(context);
		prefs.putLong("timestamp",System.currentTimeMillis());
		prefs.putBoolean("isAccessible", pos == 0);
		prefs.putInt("isAccessibleIndex", pos);
		prefs.commit();
	}
			
	public int getHotelPreferenceInt(Context context, String parserKey) {
		SharedPreferences prefs = getHotelPreferences(context);
		return prefs.getInt(parserKey, -1);
	}
	
	public String getHotelPreferenceString(Context context, String parserKey) {
		SharedPreferences prefs = getHotelPreferences(context);
		return prefs.getString(parserKey, "");
	}
	
	public void addPreferredRoom(Room room) {
		getPreferredRooms().add(room);
	}
	
	public void removePreferredRoom(Room room) {
		getPreferredRooms().remove(room);
	}
	
	public ArrayList<Room> getPreferredRooms() {
		if ( preferredRooms == null)
			preferredRooms = new ArrayList<Room>();
		return preferredRooms;
	}
		
	/**
	 * @param preferredRooms the preferredRooms to set
	 */
	public void setPreferredRooms(ArrayList<Room> preferredRooms) {
		this.preferredRooms = preferredRooms;
	}	
	
	public void savePreferredRooms(Context context) {
		 // Rooms are written under "room" plus each room's own index but read back under "room"
		 // plus a count from 0, so indexes must run 0 to n-1 for a round trip. With indexes 0 and
		 // 2, the second room is not found on inflate and comes back with defaults.
		 SharedPreferences prefs = context.getSharedPreferences(ROOMS_PREFS_KEY + userId, Context.MODE_PRIVATE);
		 SharedPreferences.Editor prefsEdit = prefs.edit();

		 // Clear first, since changing order and number could cause conflicts. Remember there might be more 
		 // rooms stored than present in the list. 
		 prefsEdit.clear();
		 
		 for ( Room room : getPreferredRooms() ) {

			 String keyPrefix = "room" + room.getIndex();
			 
			 prefsEdit.putInt(keyPrefix +"numAdults", room.getNumAdults());			 
			 prefsEdit.putInt(keyPrefix +"numChildren", room.getNumChildren());			 
			 prefsEdit.putInt(keyPrefix +"index", room.getIndex());
			 // firstName
			 prefsEdit.putString(keyPrefix + "firstName", room.getOccupantFirstName());			
			 // lastName
			 prefsEdit.putString(keyPrefix + "lastName", room.getOccupantLastName());			 
			 // specialReqs
			 prefsEdit.putString(keyPrefix + "specialRequests", room.getSpecialRequests() );
			 
			 // Only room 0's option is kept, written to the hotel file through its own editor,
			 // which commits before this one.
			 if (room.getIndex() == 0 && room.getRoomOption() != null)
				 saveRoomOption(context, room.getRoomOption());
		 }
		 
		 prefsEdit.putLong("timestamp", System.currentTimeMillis());
		 // The loop above went through getPreferredRooms, so the list is non-null here.
		 prefsEdit.putInt("numberOfRooms", preferredRooms.size());
		 prefsEdit.commit();
	}
	
	public void inflatePreferredRooms(Context context) {
				 
		SharedPreferences prefs = context.getSharedPreferences(ROOMS_PREFS_KEY + userId, Context.MODE_PRIVATE);
		int numberOfRooms = prefs.getInt("numberOfRooms", 0);
		LogUtil.debug("inflatePreferredRooms numberOfRooms: " + numberOfRooms);
		// The old list is discarded and a new empty one is built, then the room option is read
		// first so each room below can be given it.
		setPreferredRooms(null);
		preferredRooms = new ArrayList<Room>();
		
		inflateRoomOption(context);
			
		if (numberOfRooms > 0 ) {
			for (int i = 0; i < numberOfRooms; i ++ ) {
				Room room = new Room();
				String keyPrefix = "room" + i;
				// Missing keys fall back to defaults: index 0, one adult, no children and empty
				// strings.
				room.setIndex(prefs.getInt(keyPrefix + "index", 0));
				room.setNumAdults(prefs.getInt(keyPrefix + "numAdults", 1));		
				room.setNumChildren(prefs.getInt(keyPrefix + "numChildren", 0));
				room.setBedType(prefs.getString(keyPrefix + "bedType", ""));
				room.setOccupantFirstName(prefs.getString(keyPrefix + "firstName", ""));
				room.setOccupantLastName(prefs.getString(keyPrefix + "lastName", ""));
				room.setSpecialRequests(prefs.getString(keyPrefix + "specialRequests", ""));
				// every room shares the option inflated above
				room.setRoomOption(this.roomOption);	
				preferredRooms.add(room);		
			}
		}
	}

	/**
	 * Clears the rooms file and the list in memory; the hotel preferences file is not touched.
	 */
	public void clearPreferredRooms(Context context) {
		SharedPreferences.Editor  prefs = context.getSharedPreferences(ROOMS_PREFS_KEY + userId, Context.MODE_PRIVATE).edit(); 
		prefs.clear();
		prefs.commit();			
		getPreferredRooms().clear();
	}
	
	public boolean arePreferredRoomsPopulated() {
		boolean areRoomsValid = false; 
		// True only when the list has rooms and each has a non-blank first and last name; once one
		// room fails, the flag stays false for the rest.
		areRoomsValid = ( preferredRooms != null && preferredRooms.size() > 0); 
		
		if ( areRoomsValid ) {
			for (Room room : preferredRooms) {
				if ( areRoomsValid && room.getOccupantFirstName().trim().length() > 0
						&& room.getOccupantLastName().trim().length() > 0) 
					areRoomsValid=true;			
				else
					areRoomsValid=false;
			}
		}		
		
		return areRoomsValid;
	}
	
	public boolean areRoomOptionsAvailable( ArrayList<RoomOption> roomOptions) {
		if ( preferredRooms == null || preferredRooms.size() == 0 )
			return false;
		
		// Every room is tried even after one fails, so each matching room gets an option id; the
		// result is true only if all of them matched.
		boolean result = true;
		for ( Room room : preferredRooms ) {
			boolean foundMatch = assignMatchingOptionId(room, roomOptions);
			result = result && foundMatch;
		} 		
		return result;
	}

	/**
	 * doesOptionMatch ignores the room, so every room is assigned the id of the same first
	 * matching option, in list order.
	 */
	private boolean assignMatchingOptionId(Room room, ArrayList<RoomOption> roomOptions) {
		boolean foundMatch = false; 

		// Go down the list of roomOptions.  As soon as we satisfy one, break out. 			
		for (RoomOption opt : roomOptions ) {
			foundMatch = doesOptionMatch(opt);
			if ( foundMatch) {
				room.setRoomOptionId(opt.getOptionId());
				break;
			}
		}			
		return foundMatch;
	}

	/**
	 * Matches against the stored roomOption, which must be non-null. Smoking must be equal unless
	 * its index is 2. An accessible option is required only for index 0, while index 1 also
	 * accepts accessible ones. Sleep-number must be equal unless its index is 2, and bed type must
	 * always be equal. For example, stored N, accessibility index 1, sleep index 2 and bed K match
	 * an option that is N, not accessible, with any sleep-number setting and bed K.
	 */
	private boolean doesOptionMatch(RoomOption opt) {

		boolean foundMatch = true;		
		if (smokingPreference != 2) {
			foundMatch = this.roomOption.getSmoking().equals(opt.getSmoking());		
		}
		
		if (accessibilityPreference == 0)
			foundMatch = foundMatch && opt.isAccessible();
		
		// TODO If something needs to bomb out early implement that right down at the if (sleepNumBedpreference != 2 ).. 
		// Otherwise we're just going to keep evaluating and evaluating and evaluating. -- sleep # bed
		if (sleepNumBedPreference != 2 ) {
			foundMatch = foundMatch && (this.roomOption.isSleepNumberBed() == opt.isSleepNumberBed());
		}
		
		if (foundMatch) {
			foundMatch = this.roomOption.getBedType().equals(opt.getBedType());		
		}
			
		return foundMatch;
	}
	
	private SharedPreferences getHotelPreferences(Context context) {
		// The userId suffix gives each user a separate file.
		return context.getSharedPreferences(HOTEL_PREFS_KEY + userId, Context.MODE_PRIVATE);		
	}
	private SharedPreferences.Editor getHotelPreferenceEditor(Context context) {
		return getHotelPreferences(context).edit();
	}
 
	
}
