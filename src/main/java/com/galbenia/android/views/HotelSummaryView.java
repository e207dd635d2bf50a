/*
 * Fills a hotel summary with the address and phone number, but only when the item is a full Hotel.
 * Linkify makes the phone number dialable. Tapping the address starts turn-by-turn navigation to
 * the hotel's coordinates.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.Hotel;
import com.galbenia.android.util.TextUtil;

public class HotelSummaryView extends BaseHotelView {
	public HotelSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void completeView() {
		// Other item types leave the address and phone views untouched.
		if (hotelListItem instanceof Hotel) {
			final Hotel hotel = (Hotel) hotelListItem;
			TextView hotelAddressText = (TextView) findViewById(R.id.hotelAddressText);
			TextUtil.insertText(hotelAddressText, hotel.getFormattedAddress(), Typeface.NORMAL);
			
			TextView hotelPhoneText = (TextView) findViewById(R.id.hotelPhoneText);
			TextUtil.insertText(hotelPhoneText, hotel.getPhone(), Typeface.BOLD);
			Linkify.addLinks(hotelPhoneText, Linkify.PHONE_NUMBERS);
			
			hotelAddressText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Without both coordinates the tap does nothing. For example, latitude 59.3
					// and longitude 18.0 give the URI google.navigation:q=59.3,18.0.
					if (hotel.getLongitude() != null && hotel.getLatitude() != null) {
						String longitude = hotel.getLongitude().toString();
						Uri gmLocation = Uri.parse("google.navigation:q=" + hotel.getLatitude().toString() + "," + longitude);
					  	Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmLocation);
					  	getContext().startActivity(mapIntent);
					}
				}
			});
		}
	}
	
	public void hideImage(){
		// Does nothing when image is null.
		if(image != null)
			image.setVisibility(View.GONE);
	}
}
