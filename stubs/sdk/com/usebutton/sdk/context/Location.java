/*
 * Stand-in for the Button SDK's location (partner-offers service, com.usebutton.sdk.context), which
 * no registry here serves. Keeps the coordinates of an Android location.
 */
package com.usebutton.sdk.context;

public class Location {

    private final double latitude;
    private final double longitude;

    public Location(android.location.Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
