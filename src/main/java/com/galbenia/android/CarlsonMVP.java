/*
 * Groups the Model, View and Presenter contracts; only View declares methods.
 */
package com.galbenia.android;

import android.location.Location;

public interface CarlsonMVP {

	public interface Model {
		
	}
	
	public interface View {
		
		public Location getCurrentLocation();
		
		public boolean isLoggedIn();
		
	}
	
	public interface Presenter {
		
	}
}
