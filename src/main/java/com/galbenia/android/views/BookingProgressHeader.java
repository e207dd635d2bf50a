/*
 * Title bar for one booking step: the bookingStep XML attribute picks a background drawable and a
 * left text offset. onMeasure then sizes the view to keep that drawable's aspect ratio at the
 * given width and pads the text into place. With no matching step the view measures like a plain
 * TextView.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galbenia.android.R;

/**
 * Progress header for booking flow.
 *
 */
public class BookingProgressHeader extends TextView {


    // Step in search flow
    private final int bookingStep;

    // View
    private final Drawable background;
    /**
     * Top padding is 16% of the measured height for every step.
     */
    private final float titleTopOffsetPercent = .16f;
    /**
     * Left padding as a fraction of measured width; it is final, so every branch of the switch
     * below must assign it.
     */
    private final float titleLeftOffsetPercent;


    /*
     * Constructors ***********************************************************
     */

    public BookingProgressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get attributes from XML layout
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BookingProgressHeader);
        // The step comes from the bookingStep attribute and defaults to 0. Values outside 1 to 5
        // get no background and default measuring.
        bookingStep = a.getInteger(R.styleable.BookingProgressHeader_bookingStep, 0);
        a.recycle();

        // Load drawable based on progress step
        switch (bookingStep) {
            // Later steps get larger left offsets, from 3% of the width at step 1 up to 25% at
            // step 5.
            case 1:
                background = context.getResources().getDrawable(R.drawable.titlebar_room_options);
                titleLeftOffsetPercent = .03f;
                break;
            case 2:
                background = context.getResources().getDrawable(R.drawable.titlebar_guest_info);
                titleLeftOffsetPercent = .09f;
                break;
            case 3:
                background = context.getResources().getDrawable(R.drawable.titlebar_occupant_info);
                titleLeftOffsetPercent = .14f;
                break;
            case 4:
                background = context.getResources().getDrawable(R.drawable.titlebar_review);
                titleLeftOffsetPercent = .2f;
                break;
            case 5:
                background = context.getResources().getDrawable(R.drawable.titlebar_guarantee);
                titleLeftOffsetPercent = .25f;
                break;
            default:
                // Any other step, including the default 0, gets no background, which makes
                // onMeasure fall back to the superclass.
                background = null;
                titleLeftOffsetPercent = 0f;
        }

        setBackgroundDrawable(background);
    }


    /*
     * View overrides *********************************************************
     */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (background != null) {
            int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the drawable's aspect ratio and the height spec is ignored; for
            // example a width of 480 with a 320 by 64 drawable gives 480 * 64 / 320 = 96,
            // multiplying first so integer division loses less.
            int measuredHeight = (measuredWidth * background.getIntrinsicHeight()) / background.getIntrinsicWidth();

            setMeasuredDimension(measuredWidth, measuredHeight);

            // Set padding
            int topOffset = (int) (measuredHeight * titleTopOffsetPercent);
            // For step 3 at 480 by 96, padding becomes left (int)(480 * 0.14) = 67 and top
            // (int)(96 * 0.16) = 15.
            int leftOffset = (int) (measuredWidth * titleLeftOffsetPercent);
            setPadding(leftOffset, topOffset, 0, 0);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
