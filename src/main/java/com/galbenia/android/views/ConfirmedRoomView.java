package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedRoom;
import com.galbenia.android.util.TextUtil;

import java.util.Locale;

/**
 * Displays a confirmed room within Carlson Hotels Mobile Android.
 *
 */
public class ConfirmedRoomView extends LinearLayout {

    /*
     * Construction ***********************************************************
     */

    public ConfirmedRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the room to display in this view.
     *
     * @param value
     */
    public void setRoom(ConfirmedRoom value) {

        // Upper-casing with the configured locale applies that language's case rules.
        Locale loc = getResources().getConfiguration().locale;

        TextView roomNameLabel = (TextView) findViewById(R.id.roomLabel);
        TextView occupantsLabel = (TextView) findViewById(R.id.occupantsLabel);
        TextView occupantsValue = (TextView) findViewById(R.id.occupantsValue);

        // The label, guest name and both dates must be non-null, because they are used without
        // null checks.
        TextUtil.insertText(roomNameLabel, value.getLabel().toUpperCase(loc), Typeface.NORMAL);
        TextUtil.insertText(occupantsLabel, getContext().getString(R.string.ConfirmOccupants), Typeface.NORMAL);
        TextUtil.insertText(occupantsValue, value.getOccupants());

        showBedType(value.getBedType());
        showRoomType(value.getRoomType());

        // If there is a guest name, use it
        if (value.getGuestName().length() > 0) {
            // Skipped for an empty name, which leaves whatever text the layout already had. The
            // view is not hidden.
            TextUtil.insertText((TextView) findViewById(R.id.guestNameText), value.getGuestName());
        }

        // If there are dates, use them
        if ((value.getCheckInDate().length() > 0) && (value.getCheckOutDate().length() > 0)) {
            // Shown only when both dates are non-empty, formatted as "checkIn - checkOut".
            TextUtil.insertText((TextView) findViewById(R.id.dateRangeText), value.getCheckInDate() + " - " + value.getCheckOutDate());
        }
    }


    /*
     * Room type
     */

    /**
     * Hides and shows Room Type if
     * the value string is void.
     *
     * @param value
     */
    private void showRoomType(String value) {
        TextView roomTypeLabel = (TextView) findViewById(R.id.roomTypeLabel);
        TextView roomTypeValue = (TextView) findViewById(R.id.roomTypeValue);

        // Null or empty hides both the label and the value. A non-empty value never makes them
        // visible again, so a reused view stays hidden.
        if (value != null && value.length() > 0) {
            TextUtil.insertText(roomTypeLabel, getContext().getString(R.string.ConfirmRoomType), Typeface.NORMAL);
            TextUtil.insertText(roomTypeValue, value);
        } else {
            roomTypeLabel.setVisibility(GONE);
            roomTypeValue.setVisibility(GONE);
        }
    }


    /*
     * Bed type
     */

    /**
     * Hides and shows Bed Type if
     * the value string is void.
     *
     * @param value
     */
    private void showBedType(String value) {
        TextView bedTypeLabel = (TextView) findViewById(R.id.bedTypeLabel);
        TextView bedTypeValue = (TextView) findViewById(R.id.bedTypeValue);

        // Null or empty hides both views, and they are not re-shown on a later non-empty value.
        if (value != null && value.length() > 0) {
            TextUtil.insertText(bedTypeLabel, getContext().getString(R.string.ConfirmBedType), Typeface.NORMAL);
            TextUtil.insertText(bedTypeValue, value);
        } else {
            bedTypeLabel.setVisibility(GONE);
            bedTypeValue.setVisibility(GONE);
        }
    }


    /*
     * Date range
     */

    /**
     * Hides the date range TextView.
     */
    public void hideDates() {
        // Requires the layout to contain dateRangeText.
        findViewById(R.id.dateRangeText).setVisibility(View.GONE);
    }

}
