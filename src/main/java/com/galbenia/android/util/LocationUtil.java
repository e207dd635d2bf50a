/*
 * Converts angles between degrees and radians, and integer microdegrees to degrees; for example,
 * 45500000 gives 45.5.
 */
package com.galbenia.android.util;

public class LocationUtil {
	
	public static double deg2rad(double deg){
		return (deg * Math.PI/180.0);
	}

	public static double rad2deg(double rad){
		return (rad * 180.0/Math.PI);
	}
	
	// Converts microdegrees to degrees.
	public static double toDouble(int microDegrees){
		return (microDegrees / 1000000.0);
	}
}
