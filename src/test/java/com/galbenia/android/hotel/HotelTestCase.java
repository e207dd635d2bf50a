package com.galbenia.android.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galbenia.android.AppTestCase;
import com.galbenia.android.R;
import com.galbenia.android.views.HotelSummaryView;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Opens a hotel the way a results link /inAppHotelDetails/<code> or a reservation's hotel card
 * does, and moves through its screens by tapping.
 */
public abstract class HotelTestCase extends AppTestCase {

	/** The landing screen for a hotel code, once its details have come. */
	protected HotelLandingActivity openHotel(String code) {
		Intent intent = new Intent(application, HotelLandingActivity.class).putExtra("hotelId", code);
		HotelLandingActivity landing = Robolectric.buildActivity(HotelLandingActivity.class, intent).setup().get();
		waitUntil(() -> landing.findViewById(R.id.hotelAddressText) != null);
		return landing;
	}

	/** Taps the landing's hotel summary. */
	protected static HotelOverviewActivity overview(HotelLandingActivity landing) {
		summary(landing).performClick();
		return next(landing, HotelOverviewActivity.class);
	}

	/** The hotel summary card of a screen. */
	protected static HotelSummaryView summary(Activity activity) {
		View view = activity.findViewById(R.id.titleLabel);
		while (!(view instanceof HotelSummaryView)) {
			view = (View) view.getParent();
		}
		return (HotelSummaryView) view;
	}

	/** Taps the list row whose text is the label. */
	protected static void tapRow(ListView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleText(list.getChildAt(i)).startsWith(label + "\n")) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + label + " in " + visibleText(list));
	}

	/** Waits for an image from the server, letting time pass for the image loader's batching. */
	protected static void awaitImage(ImageView image) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return image.getDrawable() != null;
		});
	}
}
