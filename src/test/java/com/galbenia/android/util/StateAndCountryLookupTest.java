package com.galbenia.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The region spinner lists the name arrays one after another, and maps a position to a code with
 * one header entry per group less (GuestProfileEditActivity.StateSelectedListener): the arrays
 * must keep that offset.
 */
@RunWith(RobolectricTestRunner.class)
public class StateAndCountryLookupTest {

	@Test
	public void regionNamesFollowOneHeaderAheadOfTheirCodes() {
		assertNameOfCode(StateAndCountryLookup.getStates(), StateAndCountryLookup.getStateCodes(), "US MN", "Minnesota");
		assertNameOfCode(StateAndCountryLookup.getCanadianProvinces(), StateAndCountryLookup.getCanadianProvinceCodes(), "CA ON", "Ontario");
		assertNameOfCode(StateAndCountryLookup.getMexicanStates(), StateAndCountryLookup.getMexicanStateCodes(), "MX JAL", "Jalisco");
	}

	private static void assertNameOfCode(String[] names, String[] codes, String code, String name) {
		assertEquals(codes.length + 1, names.length);
		assertEquals(name, names[Arrays.asList(codes).indexOf(code) + 1]);
	}
}
