/*
 * Fills a reservation detail layout from a ConfirmedReservation. setConfirmedReservation stores
 * the reservation, then writes the confirmation number, either fills the cost-and-points total or
 * hides its layout, and rebuilds the room rows and the hotel summary. The child views looked up by
 * id must already be present, so the view has to be inflated from a layout holding them before the
 * setter is called. The hotel summary opens the hotel landing screen only when the hosting context
 * is exactly ReservationDetailsActivity; anywhere else its arrow is hidden.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.account.ReservationDetailsActivity;
import com.galbenia.android.hotel.HotelLandingActivity;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.models.ConfirmedRoom;
import com.galbenia.android.util.StringUtil;
import com.galbenia.android.util.TextUtil;

import java.util.List;

/**
 * View that shows information about a reservation.
 * 
 */
public class ReservationDetailView extends LinearLayout {

    /**
     * Null until setConfirmedReservation runs, and every display method below dereferences it
     * without a check.
     */
    private ConfirmedReservation confirmedReservation;

    public ReservationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmedReservation getConfirmedReservation() {
        return confirmedReservation;
    }

    public void setConfirmedReservation(ConfirmedReservation confirmedReservation) {
        this.confirmedReservation = confirmedReservation;
        displayConfirmationNumber();
        // The total is hidden only for an unconfirmed reservation whose isHideCost is true; a
        // confirmed reservation shows it even when the cost is flagged as hidden.
        if( this.confirmedReservation.isConfirmed() || !this.confirmedReservation.isHideCost()){
            displayConfirmationTotal();            
        }
        else{
            // Hiding the whole layout removes the label and the cost view together, so neither
            // takes space.
            LinearLayout total = (LinearLayout)findViewById(R.id.reservationTotalLayout);
            total.setVisibility(GONE);
        }
        displayHotelAndRooms();
    }

    private void displayConfirmationNumber() {
        TextView label = (TextView) findViewById(R.id.reservationNumberLabel);
        TextView value = (TextView) findViewById(R.id.reservationNumberValue);

        TextUtil.insertText(label, getContext().getString(R.string.BookCompleteReservation), Typeface.NORMAL);
        TextUtil.insertText(value, confirmedReservation.getConfirmationNumber(), Typeface.NORMAL);
    }

    private void displayConfirmationTotal() {
        TextView label = (TextView) findViewById(R.id.reservationTotalLabel);
        CostAndPointsLayout costAndPoints = (CostAndPointsLayout) findViewById(R.id.costAndPointsLayout);

        TextUtil.insertText(label, getContext().getString(R.string.BookCompleteTotal), Typeface.NORMAL);

        // Without a confirmation number the total label is still written, but the cost view keeps
        // whatever it showed before.
        if (this.confirmedReservation.getConfirmationNumber() != null) {
            int points = 0;
            // A null or empty result leaves points at 0; a digit string too long for an int makes
            // Integer.valueOf throw NumberFormatException.
            String totalPoints = StringUtil.digitsOnly(this.confirmedReservation.getTotalPoints());
            if (totalPoints != null && totalPoints.length()>0){
                points = Integer.valueOf(totalPoints);
            }
            costAndPoints.setValues(this.confirmedReservation.getCurrencySymbol(), this.confirmedReservation.getTotalCost(),
                this.confirmedReservation.getCurrencyType(), points, false);
        }
    }

    private void displayHotelAndRooms() {
        LinearLayout parent = (LinearLayout) findViewById(R.id.roomsContainer);
        // Clearing first keeps repeated calls from stacking duplicate room rows.
        parent.removeAllViews();
        List<ConfirmedRoom> rooms = this.confirmedReservation.getRooms();
        for (ConfirmedRoom room : rooms) {
            // Inflated with a null parent, so the row gets default layout params when addView
            // attaches it.
            ConfirmedRoomView confirmBookingRoomView = (ConfirmedRoomView) View.inflate(getContext(),
                R.layout.booking_confirmed_room_view, null);
            confirmBookingRoomView.setRoom(room);
            parent.addView(confirmBookingRoomView);
        }

        HotelSummaryView hotelView = (HotelSummaryView) View.inflate(getContext(), R.layout.hotel_item_expanded, null);
        hotelView.setHotel(confirmedReservation.getHotel());

        // Remove any previously added HotelSummaryViews
        int childCount = getChildCount();
        // Only direct children of this layout are checked, and the new hotelView is not attached
        // yet, so it is never removed here.
        for (int index = 0; index < childCount; ++index) {
            View childView = getChildAt(index);
            if (childView instanceof HotelSummaryView) {
                removeView(getChildAt(index));
            }
        }

        // Index 0 places the hotel summary above every other child.
        addView(hotelView, 0);

        // The check is on the exact class, so a subclass or a wrapped context falls into the else
        // branch.
        if (getContext().getClass().equals(ReservationDetailsActivity.class)) {
            hotelView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigateToHotelLanding();
                }
            });
        } else {
            hotelView.hideArrow();
        }
    }

    private void navigateToHotelLanding() {
        Intent intent = new Intent(getContext(), HotelLandingActivity.class);
        // The landing screen receives the hotel id under the "hotelId" extra key.
        intent.putExtra("hotelId", confirmedReservation.getHotel().getId());
        getContext().startActivity(intent);
    }
}
