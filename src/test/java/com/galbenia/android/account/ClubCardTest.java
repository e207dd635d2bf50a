/*
 * Signs a member in, opens the club card screen from the drawer and checks the points, card
 * number, tier label and tier colour it shows. It then runs the main looper's clock until the card
 * image has loaded.
 */
package com.galbenia.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenia.android.R;

import org.junit.Test;

import java.time.Duration;

public class ClubCardTest extends AccountTestCase {

	@Test
	public void myCardShowsMembersPointsNumberTierAndCard() {
		HomeActivity home = signIn(startApp(), "li.wei@example.com", "Concierge9");
		drawerItem(home, R.string.MyCard);
		ClubCardActivity card = next(home, ClubCardActivity.class);

		assertEquals("250,300", ((TextView) card.findViewById(R.id.pointsText)).getText().toString());
		assertEquals("600100200303", ((TextView) card.findViewById(R.id.ccNumberText)).getText().toString());
		TextView tier = (TextView) card.findViewById(R.id.tierText);
		assertEquals(card.getString(R.string.TierConcierge), tier.getText().toString());
		// The tier colour is compared as a resolved colour value, so the check follows the colour
		// resource rather than a fixed number.
		assertEquals(ContextCompat.getColor(card, R.color.carlson_tier_platinum), tier.getCurrentTextColor());
		ImageView image = (ImageView) card.findViewById(R.id.cardImage);
		// Picasso hands its result over in timed batches: let the clock run until the card arrives.
		waitUntil(() -> {
			// Each pass moves the paused main looper's clock forward by 100 ms before checking
			// whether the image view has a drawable yet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return image.getDrawable() != null;
		});
	}
}
