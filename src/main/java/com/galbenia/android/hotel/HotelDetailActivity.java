/*
 * Shows one hotel detail screen: an HTML description in a WebView, an optional image and, for
 * special offers only, a check-availability button that opens booking. The detail comes from the
 * selected hotel held by the application, either by the "detailIndex" extra into its details list
 * or, when that index is -1, from the hotel's selected special offer. A tracking event is sent for
 * whichever path was taken. onCreate fills hotelDetail before initCheckAvailabilityButton reads it
 * to decide the button's visibility and listener.
 */
package com.galbenia.android.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.models.HotelDetail;
import com.galbenia.android.models.SpecialOffer;
import com.galbenia.android.stay.BookActivity;
import com.galbenia.android.util.ADMSTracker;
import com.galbenia.android.util.TextUtil;
import com.squareup.picasso.Picasso;

public class HotelDetailActivity extends CarlsonActivity implements View.OnClickListener {

    /**
     * Stays null when the index is negative and no special offer is selected; the description,
     * image and button setup then all skip it.
     */
    private HotelDetail hotelDetail;

    @Override
    public Boolean isAutoTrackingEnabled() {
        // Automatic tracking is off because onCreate sends its own event: the detail name for a
        // list detail, the offer id for a special offer.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use extras to get the index of the hotel detail to show
        int detailIndex = -1;
        Intent startingIntent = getIntent();
        // -1 is both the default and the value the offers list sends, and it selects the
        // special-offer branch below.
        detailIndex = startingIntent.getIntExtra("detailIndex", -1);

        setContentView(R.layout.hotel_detail_activity);

        if (detailIndex >= 0) {
            // The index is a position in the selected hotel's details list, so that list must be
            // unchanged since the caller read the position.
            hotelDetail = ((Hotel)application.getSelectedHotel()).getDetails().get(detailIndex);
            ADMSTracker.trackNavigationEvent(hotelDetail.getName());
        } else if (((Hotel)application.getSelectedHotel()).getSelectedSpecialOffer() != null) {
            hotelDetail = ((Hotel)application.getSelectedHotel()).getSelectedSpecialOffer();
            ADMSTracker.trackViewOffer(hotelDetail.getId());
        }

        if (hotelDetail != null) {
            String text = hotelDetail.getDescription();

            setTitle(hotelDetail.getName());

            WebView webView = (WebView)findViewById(R.id.webView);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The background can be null, so its alpha is only cleared when one exists; the
            // transparent colour set above is applied either way.
            if (webView.getBackground() != null) {
            	webView.getBackground().setAlpha(0);
            }
            // Percent signs become an HTML entity so loadData does not read them as URL escapes,
            // non-breaking spaces become plain spaces, and é becomes an entity that fits the
            // ISO-8859-1 charset given below.
            text = text.replace("%", "&#0037;").replace((char)0xa0, ' ').replace("\u00e9", "&#233;");

            webView.loadData(text,  "text/html",  "ISO-8859-1");

            if (hotelDetail.getImage() != null && !hotelDetail.getImage().isEmpty()) {
            	ImageView imageView = (ImageView)findViewById(R.id.imageView);
                // A height of 0 lets Picasso scale the image to a width of 450 while keeping its
                // aspect ratio.
                Picasso.with(this).load(hotelDetail.getImage()).resize(450, 0).into(imageView);

            }
        }

        initCheckAvailabilityButton();
    }

    private void initCheckAvailabilityButton() {
        Button checkAvailabilityBtn = (Button)findViewById(R.id.continueButton);
        TextUtil.insertText(checkAvailabilityBtn, getString(R.string.check_availability), Typeface.NORMAL);

        // Only a SpecialOffer carries a promotional code, so other details get a hidden button and
        // no listener.
        if (hotelDetail != null && hotelDetail instanceof SpecialOffer) {
            checkAvailabilityBtn.setOnClickListener(this);    
            checkAvailabilityBtn.setVisibility(View.VISIBLE);
        } else {
            checkAvailabilityBtn.setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {
		// Only reachable for a SpecialOffer. The code is stored on the pending reservation, when
		// there is one, and also passed to the booking screen.
		String specialOfferCode = ((SpecialOffer)hotelDetail).getPromotionalCode();
        if (application.getPendingReservation() != null) {
            application.getPendingReservation().setPromotionalCode(specialOfferCode);
        }

        Intent intent = new Intent(this, BookActivity.class);
        // Same extra the landing screen sends to BookActivity; this path also adds the offer's
        // promotional code.
        intent.putExtra("includeHotelCode", true);
        intent.putExtra("promotionalCode", specialOfferCode);
        startActivity(intent);
		
	}
}
