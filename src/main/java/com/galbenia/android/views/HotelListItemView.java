/*
 * Shows the brand name line of a hotel list entry. The hotel's brand code picks a localized brand
 * string, and the brand label either gets that text or is removed from the layout.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.util.TextUtil;

public class HotelListItemView extends BaseHotelView {
	public HotelListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void completeView() {
		// Stays null for any code other than the four matched below, so an unrecognised code ends
		// up hiding the label.
		String brand = null;
		if (hotelListItem.getBrandCode().equals("CHI")) {
			brand = getContext().getString(R.string.CountryInn);
		} else if (hotelListItem.getBrandCode().equals("PII")) {
			brand = getContext().getString(R.string.ParkInn);
		} else if (hotelListItem.getBrandCode().equals("PKP")) {
			brand = getContext().getString(R.string.ParkPlaza);
		} else if (hotelListItem.getBrandCode().equals("RAD")) {
			brand = getContext().getString(R.string.Radisson);
		}
		
		if (brand == null) {
			// GONE rather than INVISIBLE, so an unbranded entry takes no space in the row.
			findViewById(R.id.brandLabel).setVisibility(View.GONE);
		} else {
			TextView brandLabel = (TextView) findViewById(R.id.brandLabel);
			TextUtil.insertText(brandLabel, brand, Typeface.NORMAL);
		}
	}
}
