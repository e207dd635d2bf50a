/*
 * Orders hotel list items by ascending distance from the current location, returning -1, 1 or 0
 * from two comparisons, so equal distances tie.
 */
package com.galbenia.android.hotel;

import com.galbenia.android.models.HotelListItem;

import java.util.Comparator;

public class DistanceFromCurrentLocationComparator implements Comparator<HotelListItem> {

	public int compare(HotelListItem hotel, HotelListItem hotel2) {
		if(hotel.getDistanceFromCurrentLocation() < hotel2.getDistanceFromCurrentLocation()) {
			return -1;
		}
		
		if (hotel.getDistanceFromCurrentLocation() > hotel2.getDistanceFromCurrentLocation()) {
			return 1;
		}
		
		return 0;
	}
}
