package com.galbenia.android.util;

import java.util.Comparator;

import org.apache.http.NameValuePair;

/**
 * Orders pairs by value only and ignores names. A null pair sorts before any pair, and a null
 * value sorts before any value.
 */
public class NameValuePairComparator implements Comparator<NameValuePair> {

	@Override
	public int compare(NameValuePair object1, NameValuePair object2) {
		/* compares two NameValuePairs, handling null values,
		 * returning a value < 0 if the value of object1 is less than that of object2,
		 * or a value > 0 if the value of object 1 is greater than that of object2,
		 * or 0 if they are equal.
		 */
		
		// if both entities are null, they are considered of equal value
		if (object1 == null && object2 == null)
			return 0;
		
		// if one entity is null and the other isn't, 
		//   consider the one which is null to be less than the non-null
		else if (object1 == null)
			return -1;
		
		else if (object2 == null)
			return 1;
		
		// Neither entity is null, but either could still have a null value
		else {
			// if one entity has a null value and the other doesn't,
			//   consider the object with a null value to be less than the one with a non-nul value
			if (object1.getValue() == null && object2.getValue() != null)
				return -1;
			
			else if (object1.getValue() != null && object2.getValue() == null)
				return 1;
			
			// if both values are null, they are equal
			else if (object1.getValue() == null && object2.getValue() == null)
				return 0;
			
			// now, do an alphanumeric comparison of the strings
			else{
				// String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Z"
				// sorts before "a".
				return object1.getValue().compareTo(object2.getValue());
			}
		}
	}

}
