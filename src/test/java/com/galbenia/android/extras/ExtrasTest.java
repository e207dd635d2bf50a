/*
 * Covers the extras screen reached from home after sign-in: its category list, with or without a
 * location, a partner row tap, the terms dialog, and whether the home screen offers extras at all.
 * Location is set through the shadow LocationManager before the app starts, since the list depends
 * on it. One test calls ExtrasDataSource directly and subscribes late, to check that the Single
 * still delivers a reply that came before anyone subscribed. openExtras taps the home action and
 * waits until the list has laid out rows.
 */
package com.galbenia.android.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;
import com.galbenia.android.account.HomeActivity;
import com.galbenia.android.models.extras.ExtrasData;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/** A screen tall enough to lay out the whole list. */
@Config(qualifiers = "h1000dp")
public class ExtrasTest extends AppTestCase {

	/**
	 * Every expected list text begins with this intro; each visible text line ends in a newline,
	 * this one included.
	 */
	private static final String INTRO = "Use your points for rides, food and more near your hotel.\n";

	@Test
	public void memberOpensExtrasByCategoryTapsOneAndReadsTerms() {
		// A last known GPS fix lets the extras that need a location show up.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.33);
		here.setLongitude(18.06);
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		HomeActivity home = signIn(startApp(), "anna.berg@example.com", "Galbenia1");
		// For this signed-in member the extras action is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_extras_container).getVisibility());

		ExtrasActivity extras = openExtras(home);
		RecyclerView list = (RecyclerView) extras.findViewById(R.id.extras_recycler_view);
		// Each category header is followed by pairs of lines, an extra's name and its points; with
		// a location, Getting around is included.
		assertEquals(INTRO
				+ "Dining\nDinnerBox: meal kits\n1000 points\nTableFinder: book a table\n300 points\n"
				+ "Getting around\nCityRide: ride to your hotel\n500 points\nScootNow: e-scooter\n250 points\n"
				+ "Shopping\nShopwise: online store\n2 points per $1\n", visibleText(list));

		// The child at index 2 is the row whose tap writes the TableFinder preview line to the log
		// under the Button tag.
		list.getChildAt(2).performClick();
		assertEquals("Preview invoked for button btn-tablefinder", ShadowLog.getLogsForTag("Button").get(0).msg);

		// Tapping the terms row opens a dialog; its message is trimmed before it is compared.
		extras.findViewById(R.id.termsLayout).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertEquals("Partner offers are provided by our partners. Points are credited within 6 weeks after the "
				+ "qualifying purchase. Offers may change without notice.",
				((TextView) terms.findViewById(android.R.id.message)).getText().toString().trim());
	}

	@Test
	public void withoutLocationExtrasNeedingOneAreDroppedAndWarningShows() {
		// With both GPS and network providers off no location is available: Getting around drops
		// out and the warning line follows the intro.
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		ExtrasActivity extras = openExtras(signIn(startApp(), "anna.berg@example.com", "Galbenia1"));

		assertEquals(INTRO + "Turn on location services to see the extras near you.\n"
				+ "Dining\nDinnerBox: meal kits\n1000 points\nShopping\nShopwise: online store\n2 points per $1\n",
				visibleText(extras.findViewById(R.id.extras_recycler_view)));
	}

	@Test
	public void extrasLoadWhenTheServerAnswersBeforeTheSubscription() throws InterruptedException {
		// Getting the Single starts the request before anyone subscribes.
		Single<ExtrasData> extras = new ExtrasDataSource(application).getExtrasData();
		// The one-second pause lets the server answer before the test observer subscribes.
		Thread.sleep(1000);
		TestObserver<ExtrasData> loaded = extras.test();
		// Waits for either a value or an error so that a failed load ends the wait; with an error,
		// values().get(0) below then fails.
		waitUntil(() -> loaded.valueCount() + loaded.errorCount() > 0);

		assertEquals("Dining", loaded.values().get(0).getExtraCategories().iterator().next().getDisplayName());
	}

	@Test
	public void memberWithoutGppNumberHasNoExtras() {
		HomeActivity home = signIn(startApp(), "sam.taylor@example.com", "Webonly123");

		// Signed in, this member still does not get a visible extras action.
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.action_extras_container).getVisibility());
	}

	private ExtrasActivity openExtras(HomeActivity home) {
		home.findViewById(R.id.action_extras).performClick();
		ExtrasActivity extras = next(home, ExtrasActivity.class);
		RecyclerView list = (RecyclerView) extras.findViewById(R.id.extras_recycler_view);
		// The activity starts before its data arrives, so the wait lasts until the list holds at
		// least one row.
		waitUntil(() -> list.getChildCount() > 0);
		return extras;
	}

	/**
	 * The Robolectric shadow of the system LocationManager, through which the tests set locations
	 * and turn providers on or off.
	 */
	private ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
	}
}
