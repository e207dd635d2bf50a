/*
 * Tests the favourite button on a hotel's overview screen. Signed in, the button's text follows
 * the member's favourites, and tapping it updates the signed-in user's list, confirms with a toast
 * and changes the label. Signed out, the button is disabled.
 */
package com.galbenia.android.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.galbenia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HotelOverviewTest extends HotelTestCase {

	@Test
	public void favouriteToggledTwiceReturnsToItsFirstState() {
		// This member starts with SESTO01 as a favourite, so the button first offers removal.
		signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		HotelOverviewActivity overview = overview(openHotel("SESTO01"));
		// Four section rows, each a label followed by its ">" marker line.
		assertEquals("OVERVIEW\n>\nAMENITIES\n>\nROOMS\n>\nSPECIAL OFFERS\n>\n", visibleText(overview.findViewById(R.id.detailsList)));
		Button favourite = (Button) overview.findViewById(R.id.faveHotelsButton);
		assertEquals("Remove from favorites", favourite.getText().toString());

		favourite.performClick();
		// The label changes only after the server replies, so the test waits for it.
		waitUntil(() -> "Add to favorites".equals(favourite.getText().toString()));
		// The signed-in user held by the application reflects the change.
		assertFalse(application.getSignedInUser().isFavoriteHotel("SESTO01"));
		assertEquals("Your favorites have been updated.", ShadowToast.getTextOfLatestToast());

		favourite.performClick();
		waitUntil(() -> "Remove from favorites".equals(favourite.getText().toString()));
		assertTrue(application.getSignedInUser().isFavoriteHotel("SESTO01"));
		// Toggling one hotel leaves the other favourite, GBLON01, in place.
		assertTrue(application.getSignedInUser().isFavoriteHotel("GBLON01"));
	}

	@Test
	public void favouriteButtonIsDisabledSignedOut() {
		startApp();
		Button favourite = (Button) overview(openHotel("SESTO01")).findViewById(R.id.faveHotelsButton);

		// Signed out, the button is disabled.
		assertFalse(favourite.isEnabled());
	}
}
