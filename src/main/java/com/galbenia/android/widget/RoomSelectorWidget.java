package com.galbenia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;

/**
 * Number stepper for the booking form: a minus button, the value and a plus button, built by the
 * widget itself. It counts rooms (roomCountSelectorWidget), adults (roomSelectorAdults) or
 * children (roomSelectorChildren) and keeps the value between a minimum and MAX_VALUE. The
 * children count starts at 0; rooms and adults start at 1 and never go below it.
 */
public class RoomSelectorWidget extends LinearLayout {

    public static final int MAX_VALUE = 9;

    /**
     * Told when the user changes the value with the buttons; setValue does not call it.
     */
    public interface OnValueChangeListener {
        void onValueChange(RoomSelectorWidget roomSelectorWidget, int oldValue, int newValue);
    }

    private int minValue;
    private int value;
    private OnValueChangeListener onValueChangeListener;

    private Button minusButton;
    private TextView valueText;
    private Button plusButton;

    public RoomSelectorWidget(Context context) {
        this(context, null);
    }

    public RoomSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The id comes from the layout, so it is known once the superclass has read attrs.
        minValue = getId() == R.id.roomSelectorChildren ? 0 : 1;

        minusButton = new Button(context);
        minusButton.setText("\u2212");
        minusButton.setContentDescription("-");
        addView(minusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(2);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setContentDescription("+");
        addView(plusButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValue(value - 1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValue(value + 1);
            }
        });

        setValue(minValue);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Shows the value, clamped to the widget's range, without telling the listener.
     */
    public void setValue(int newValue) {
        value = Math.max(minValue, Math.min(MAX_VALUE, newValue));
        valueText.setText(String.valueOf(value));
        minusButton.setEnabled(value > minValue);
        plusButton.setEnabled(value < MAX_VALUE);
    }

    private void changeValue(int newValue) {
        int oldValue = value;
        setValue(newValue);
        if (value != oldValue && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, value);
        }
    }
}
