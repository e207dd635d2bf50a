package com.galbenia.android.hotel;

import com.galbenia.android.models.HotelListItem;

import java.util.Comparator;

public class DistanceFromDowntownComparator implements Comparator<HotelListItem> {

	public DistanceFromDowntownComparator() {
		super();
		
	}
	
	/**
	 * Orders hotels nearest downtown first. A null item counts as equal to any other item; a hotel
	 * without a distance sorts after every hotel with one.
	 */
	public int compare(HotelListItem a, HotelListItem b) {
		if ((a == null) || (b == null)) {
			return 0;
		}
		
		// The distance is an object that may be null, so it is checked before the comparisons
		// below unbox it.
		if ((a.getDistanceFromDowntown() == null) || (b.getDistanceFromDowntown() == null)) {
			return (a.getDistanceFromDowntown() == null ? 1 : 0) - (b.getDistanceFromDowntown() == null ? 1 : 0);
		}
		
		if (a.getDistanceFromDowntown() < b.getDistanceFromDowntown()) {
			return -1;
		}
		
		if (a.getDistanceFromDowntown() > b.getDistanceFromDowntown()) {
			return 1;
		}
		
		return 0;
	}
}
