/*
 * Container that shows or hides a content child according to a checked flag. setChecked stores the
 * flag, updates the selected state and invalidates; onDraw then applies it, showing the content
 * with an up arrow when checked and hiding it with a down arrow otherwise. Toggling comes from a
 * touch in a top band or a click on the arrow, and the listener is told each time the container
 * becomes checked. Subclasses fill their views from data in populate.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.android.R;

/**
 * View that can be expanded/collapsed.
 *
 */
public abstract class ExpandableContainer extends LinearLayout {

    // Drawable state
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    // Data
    protected Object data = null;
    // Views
    protected TextView label = null;
    /**
     * Looked up by initializeArrow from the arrowImage id, on the first draw while still null.
     */
    protected ImageView arrow = null;
    // Selected state
    protected boolean checked = false;
    protected OnSelectionChangeListener onSelectionChangeListener;
    protected View content;
    /**
     * drawableStateChanged keeps this drawable's state in step with the view whenever it is
     * non-null.
     */
    private Drawable backgroundDrawable;

    public ExpandableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableContainer(Context context) {
        super(context);
    }

    public ExpandableContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Getters /Setters *******************************************************

    public void setOnSelectionChangeListener(OnSelectionChangeListener l) {
        onSelectionChangeListener = l;
    }

    public View getContent() {
        return content;
    }

    public void setContent(View newContent) {
        content = newContent;

        // The content starts hidden and is added after any existing children; newContent must not
        // be null.
        content.setVisibility(View.GONE);
        addView(content);
    }

    /**
     * Checked state **********************************************************
     */

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean newChecked) {
        this.checked = newChecked;

        // setSelected refreshes the drawable state, which runs onCreateDrawableState and adds
        // state_checked when checked.
        this.setSelected(checked);
        if (newChecked && onSelectionChangeListener != null) {
            // Only becoming checked is reported; unchecking is silent, and setting true on an
            // already checked container reports again.
            onSelectionChangeListener.onSelectionChange(this);
        }

        // The redraw is what runs onDraw, where content visibility and the arrow actually change.
        this.invalidate();
    }

    public void toggle() {
        setChecked(!checked);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;

        // populate runs on every setData, including with null data.
        populate();
    }

    protected abstract void populate();

    protected void initializeArrow() {
        // Null when the layout has no arrowImage child, in which case onDraw tries again on each
        // draw.
        arrow = (ImageView) findViewById(R.id.arrowImage);
    }

    /**
     * Drawable utilities *****************************************************
     */

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (arrow == null) {
            initializeArrow();
        }

        if (content != null) {
            if (isChecked()) {
                content.setVisibility(View.VISIBLE);
                if (arrow != null) {
                    arrow.setBackgroundResource(R.drawable.icon_up_arrow);
                }
            } else {
                content.setVisibility(View.GONE);
                if (arrow != null) {
                    arrow.setBackgroundResource(R.drawable.icon_down_arrow);
                }
            }

            content.invalidate();
            // A visibility change made while drawing needs a new layout pass to resize the
            // container.
            requestLayout();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged without overflowing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // Combine view state
        if (isChecked()) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }

        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (backgroundDrawable != null) {
            final int[] state = getDrawableState();
            // Keeps the background drawable's state matching the view's.
            backgroundDrawable.setState(state);
            invalidate();
        }
    }

    /**
     * Touch events ***********************************************************
     */

    public void registerOnTouchListener(final int expandedContentHeightStarts) {
        // Only ACTION_DOWN is considered: a press above expandedContentHeightStarts, in pixels
        // from the view's top, toggles and consumes the event, so with 60 a press at y = 40
        // toggles and one at y = 80 falls through.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getY() < expandedContentHeightStarts) {
                        toggle();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void registerArrowOnClickListener() {
        // The arrow must already have been found, by a draw or initializeArrow, or no click
        // listener is set.
        if (arrow == null) {
            return;
        }
        arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Interfaces *************************************************************
     */

    public interface OnSelectionChangeListener {

        public void onSelectionChange(ExpandableContainer list);
    }
}
