/*
 * Shows a reservation in the hotel list row inherited from HotelListItemView. setReservation
 * stores the reservation and hands its hotel to setHotel, and the overridden completeView writes
 * the confirmation number and stay dates into dateAndConfirmationText.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.ConfirmedReservation;
import com.galbenia.android.util.TextUtil;

/**
 * This class is based on the HotelListItemView class.
 * 
 */
public class ReservationListItemView extends HotelListItemView {

    private ConfirmedReservation reservation;

    public ReservationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The field is assigned before setHotel so that completeView finds it set if it runs during
     * that call.
     */
    public void setReservation(ConfirmedReservation reservation) {
        this.reservation = reservation;
        setHotel(this.reservation.getHotel());
    }

    @Override
    protected void completeView() {
        // The text is the number, a <br /> tag, the start date with " - ", another <br /> tag,
        // then the end date; a null confirmation number makes the StringBuilder constructor throw
        // NullPointerException.
        StringBuilder name = new StringBuilder(reservation.getConfirmationNumber());
        name.append("<br />").append(reservation.getStartDate())
            .append(" - ").append("<br />").append(reservation.getEndDate());

        TextView dateAndConfirmationText = (TextView) findViewById(R.id.dateAndConfirmationText);
        TextUtil.insertText(dateAndConfirmationText, name.toString(), Typeface.NORMAL);
    }
}
