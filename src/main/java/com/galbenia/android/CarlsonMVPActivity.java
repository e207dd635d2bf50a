package com.galbenia.android;

import android.location.Location;

/**
 * Satisfies the MVP View by passing login state and current location straight through to the
 * application reference.
 */
public class CarlsonMVPActivity extends CarlsonActivity implements CarlsonMVP.View {

	@Override
	public boolean isLoggedIn() {
		return this.getApplicationReference().isLoggedIn();
	}

	@Override
	public Location getCurrentLocation() {
		return this.getApplicationReference().getCurrentLocation();
	}
}
