/*
 * Home-screen header whose background is picked from imageResources once and kept in a static
 * field, so later headers reuse the same drawable instead of loading it again. With one resource
 * in the array, that pick is always bg_home.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galbenia.android.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Header for home screen of application.
 *
 */
public class HomeHeader extends RelativeLayout {

    // Drawable
    private static Drawable backgroundDrawable;
    private int[] imageResources = new int[]{R.drawable.bg_home};
    private int backgroundId;

    /*
     * Construction ***********************************************************
     */

    public HomeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Find & set background
        if (backgroundDrawable == null) {
            // Only the first header constructed picks; the static field then holds the drawable
            // for the life of the process.
            backgroundDrawable = getRandomBackground();
        }

        setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Swaps current background for another drawable.
     */
    private Drawable getRandomBackground() {

        ArrayList<Integer> allBackgrounds = new ArrayList<Integer>();

        // Add all available images
        for (int imageResource : imageResources) {
            // Skips the resource picked last time, held in backgroundId, which starts at 0.
            if (imageResource != backgroundId) {
                allBackgrounds.add(imageResource);
            }
        }

        Collections.shuffle(allBackgrounds);

        // After shuffling, the first remaining id is the pick.
        backgroundId = allBackgrounds.get(0);
        // Also sets the static field here, in addition to the caller's assignment.
        backgroundDrawable = (BitmapDrawable) this.getResources().getDrawable(backgroundId);

        return backgroundDrawable;
    }

}
