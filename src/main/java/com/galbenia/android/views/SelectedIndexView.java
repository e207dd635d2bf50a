/*
 * Shows a row of dots, one per adapter item, with the dot at selectedIndex drawn in selectedFill
 * and the others in defaultFill. setAdapter creates the dot views and any missing oval drawables;
 * setSelectedIndex or updateSelected then assigns their backgrounds. The fill colors come from the
 * view's styled attributes, read once in the constructor. updateSelected reads the adapter, so an
 * adapter must be set before it runs.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galbenia.android.R;

/**
 * A SelectedIndexView displays dots with the selected index being "filled". It is similar to IOS behavior.
 * 
 */
public class SelectedIndexView extends LinearLayout {

    /**
     * -1 until a non-empty adapter is set, which resets it to 0; setSelectedIndex does no range
     * check, and an out-of-range index leaves every dot unselected.
     */
    protected int selectedIndex = -1;
    /**
     * A drawable set here before setAdapter is kept, because only null drawables are replaced with
     * defaults.
     */
    protected Drawable selectedDrawable;
    protected Drawable unselectedDrawable;
    protected BaseAdapter adapter;
    protected int selectedFill = 0;
    protected int defaultFill = 0;

    public SelectedIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The fallbacks are opaque ARGB colors.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectedIndexView);
        // The fallback colors apply when the attribute is absent from the layout.
        selectedFill = a.getColor(R.styleable.SelectedIndexView_selectedFill, 0xFF990000);
        defaultFill = a.getColor(R.styleable.SelectedIndexView_defaultFill, 0xFF333333);
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
    }

    /**
     * A null or empty adapter leaves the selection and children untouched. Otherwise the dots of
     * an earlier adapter are replaced by one dot per item, but none gets a background until
     * updateSelected runs.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;

        if (adapter != null && adapter.getCount() > 0) {
            this.selectedIndex = 0;
            initializeDefaultDrawables();
            removeAllViews();
            initializeChildViews();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        updateSelected();
    }

    public void updateSelected() {
        int count = adapter.getCount();
        Drawable dotDrawable;
        // The loop stops at the smaller of item count and child count, so with 5 items and 3 dots
        // only 3 dots are updated.
        for (int index = 0; index < count && index < getChildCount(); ++index) {
            if (index == selectedIndex) {
                dotDrawable = selectedDrawable;
            } else {
                dotDrawable = unselectedDrawable;
            }
            View button = getChildAt(index);
            // Padding is in raw pixels, not dp.
            button.setPadding(10, 10, 10, 10);
            button.setBackgroundDrawable(dotDrawable);
        }
        this.invalidate();
    }

    protected void initializeChildViews() {
        int count = adapter.getCount();
        for (int index = 0; index < count; ++index) {
            View view = new View(getContext());
            // Each dot is 20 by 20 raw pixels.
            addView(view, 20, 20);
        }
    }

    protected void initializeDefaultDrawables() {
        // This padding goes only to the unselected dot; the selected dot gets 50 on each side.
        Rect padding = new Rect(30, 30, 30, 30);

        // A drawable changed after setAdapter shows only at the next updateSelected.
        if (selectedDrawable == null) {
            selectedDrawable = new ShapeDrawable(new OvalShape());
            Paint paint = ((ShapeDrawable) selectedDrawable).getPaint();
            ((ShapeDrawable) selectedDrawable).setPadding(50, 50, 50, 50);
            setPaintAndColor(paint, selectedFill);
        }

        if (unselectedDrawable == null) {
            unselectedDrawable = new ShapeDrawable(new OvalShape());
            Paint paint = ((ShapeDrawable) unselectedDrawable).getPaint();
            ((ShapeDrawable) unselectedDrawable).setPadding(padding);
            setPaintAndColor(paint, defaultFill);
        }
    }

    protected void setPaintAndColor(Paint paint, int color) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        // Takes effect at the next updateSelected; a null value here is replaced by the default
        // oval at the next setAdapter.
        this.selectedDrawable = selectedDrawable;
    }

    public Drawable getUnselectedDrawable() {
        return unselectedDrawable;
    }

    public void setUnselectedDrawable(Drawable unselectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
    }

}
