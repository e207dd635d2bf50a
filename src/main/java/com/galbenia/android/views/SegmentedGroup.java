/*
 * Styles the buttons of a RadioGroup as one segmented control. After inflation, and whenever the
 * tint changes, updateBackground gives the first child a left-rounded background, the last a
 * right-rounded one, those between a middle one, and a lone child a default one. Each button gets
 * a checked/unchecked background pair and a text color list built from mTintColor and
 * mCheckedTextColor. Every child but the last is pulled one dp to the right so neighbouring
 * borders overlap into a single line. Each child must be a Button whose drawables are
 * GradientDrawables, or the casts throw ClassCastException.
 */
package com.galbenia.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galbenia.android.R;

/**
 * RadioGroup whose buttons are drawn as a segmented control.
 * 
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Text color of the checked, unpressed button.
     */
    private int mCheckedTextColor = Color.WHITE;
    /**
     * Field initializers run after the super constructor, so getResources already works here.
     */
    private Resources resources = getResources();
    private int mTintColor = resources
        .getColor(R.color.segmented_radio_button_selected_color);
    /**
     * One density-independent pixel in whole pixels, used as stroke width and overlap margin; at
     * density 2.0 it is 2, and at 1.5 the cast truncates 1.5 to 1.
     */
    private int oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
        resources.getDisplayMetrics());

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so styling cannot happen in the
        // constructor.
        updateBackground();
    }

    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
        updateBackground();
    }

    /**
     * Sets both colors before a single rebuild, instead of rebuilding twice.
     */
    public void setTintColor(int tintColor, int checkedTextColor) {
        this.mTintColor = tintColor;
        this.mCheckedTextColor = checkedTextColor;
        updateBackground();
    }

    private void updateBackground() {

        int count = super.getChildCount();
        // With no children nothing is styled.
        if (count > 1) {
            // more then 1 button
            View child = getChildAt(0);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The new params copy only width, height and weight, so any margins or gravity set in
            // the layout are dropped.
            LayoutParams firstParams = new LayoutParams(params.width,
                params.height, params.weight);
            // The negative right margin makes this button's right border sit under the next
            // button's left border.
            firstParams.setMargins(0, 0, -this.oneDP, 0);
            firstParams.gravity = Gravity.CENTER;
            child.setLayoutParams(firstParams);

            updateBackground(getChildAt(0),
                R.drawable.segmented_selected_left,
                R.drawable.segmented_unselected_left);

            // With two children the loop body never runs; with four, child 0 is left, children 1
            // and 2 are middle and child 3 is right.
            for (int i = 1; i < count - 1; i++) {
                updateBackground(getChildAt(i),
                    R.drawable.segmented_selected_middle,
                    R.drawable.segmented_unselected_middle);
                child = getChildAt(i);
                params = (LayoutParams) child.getLayoutParams();
                LayoutParams layoutParams = new LayoutParams(params.width,
                    params.height, params.weight);
                layoutParams.setMargins(0, 0, -this.oneDP, 0);
                layoutParams.gravity = Gravity.CENTER;
                child.setLayoutParams(layoutParams);
            }

            // The last child keeps its original layout params, so it gets no negative margin.
            updateBackground(getChildAt(count - 1),
                R.drawable.segmented_selected_right,
                R.drawable.segmented_unselected_right);
        } else if (count == 1) {
            // only 1 button
            updateBackground(getChildAt(0),
                R.drawable.segmented_selected_default,
                R.drawable.segmented_unselected_default);
        }
    }

    /**
     * The text colors are matched top to bottom: pressed is gray, unpressed and unchecked is the
     * tint, unpressed and checked is mCheckedTextColor.
     */
    @SuppressLint("NewApi")
    private void updateBackground(View view, int selected, int unselected) {

        // Set selected and pressed state color
        ColorStateList sl = new ColorStateList(
            new int[][] { new int[] { android.R.attr.state_pressed },
                new int[] { -android.R.attr.state_pressed,
                    -android.R.attr.state_checked },
                new int[] { -android.R.attr.state_pressed,
                    android.R.attr.state_checked } }, new int[] { Color.GRAY,
                mTintColor, mCheckedTextColor });
        ((Button) view).setTextColor(sl);

        // mutate keeps the color changes below from reaching other drawables loaded from the same
        // resource, which share state by default.
        Drawable checked = resources.getDrawable(selected).mutate();
        Drawable unchecked = resources.getDrawable(unselected).mutate();

        // set drawable default and pressed background color
        ((GradientDrawable) checked).setColor(mTintColor);
        ((GradientDrawable) unchecked).setStroke(this.oneDP, mTintColor);

        // set states of button drawable
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The two state sets are mutually exclusive, so exactly one drawable matches any state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, 
        		unchecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, 
        		checked);
        
        // set button background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	// setBackground exists from API 16; older versions need setBackgroundDrawable.
        	view.setBackground(stateListDrawable);
        }
        else {
        	view.setBackgroundDrawable(stateListDrawable);
        }
    }
}
