/*
 * Checks how the brand filter screen ties its "all" toggle to the individual brand toggles. It
 * also checks that every choice is kept in shared preferences. The test does this by building the
 * screen anew between clicks and reading which toggles are checked.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HotelBrandFilterTest extends AppTestCase {

	/**
	 * The toggle ids are in the same order as the labels in checked, so the two arrays must stay
	 * aligned index by index.
	 */
	private static final int[] TOGGLES = {R.id.allCarlsonButton, R.id.radissonButton, R.id.parkPlazaButton, R.id.parkInnButton, R.id.countryInnButton};

	@Test
	public void allBrandsFollowsTheBrandTogglesAndEveryChoiceIsKept() {
		HotelBrandFilterActivity filter = open();
		assertEquals("all radisson parkPlaza parkInn countryInn ", checked(filter));

		// Unchecking a brand clears "all", and the screen opens again as it was left.
		filter.findViewById(R.id.radissonButton).performClick();
		// A newly built activity has to restore its toggles from storage, so matching output shows
		// the choice was kept.
		filter = open();
		assertEquals("parkPlaza parkInn countryInn ", checked(filter));
		SharedPreferences kept = application.getSharedPreferences("hotelBrandPreference", Context.MODE_PRIVATE);
		// The default of true means these asserts pass only if false was actually written for both
		// keys.
		assertFalse(kept.getBoolean("allCarlson", true));
		assertFalse(kept.getBoolean("radisson", true));

		// Checking the last unchecked brand sets "all" again.
		filter.findViewById(R.id.radissonButton).performClick();
		assertEquals("all radisson parkPlaza parkInn countryInn ", checked(filter));

		// Checking "all" checks every brand.
		filter.findViewById(R.id.parkInnButton).performClick();
		filter.findViewById(R.id.countryInnButton).performClick();
		filter.findViewById(R.id.allCarlsonButton).performClick();
		assertEquals("all radisson parkPlaza parkInn countryInn ", checked(open()));
	}

	private static HotelBrandFilterActivity open() {
		return Robolectric.buildActivity(HotelBrandFilterActivity.class).setup().get();
	}

	private static String checked(HotelBrandFilterActivity filter) {
		// The loop appends the label of each checked toggle followed by a space. For example, only
		// the last three checked gives "parkPlaza parkInn countryInn ", and none checked gives an
		// empty string.
		String[] names = {"all", "radisson", "parkPlaza", "parkInn", "countryInn"};
		StringBuilder on = new StringBuilder();
		for (int i = 0; i < TOGGLES.length; i++) {
			if (((ToggleButton) filter.findViewById(TOGGLES[i])).isChecked()) {
				on.append(names[i]).append(' ');
			}
		}
		return on.toString();
	}
}
