/*
 * Stand-in for the Button SDK's request context (partner-offers service, com.usebutton.sdk), which
 * no registry here serves. Holds the user's location, if any.
 */
package com.usebutton.sdk;

import com.usebutton.sdk.context.Location;

public class ButtonContext {

    private Location userLocation;

    public static ButtonContext withUserLocation(Location location) {
        ButtonContext buttonContext = new ButtonContext();
        buttonContext.userLocation = location;
        return buttonContext;
    }
}
