/*
 * Base for hotel rows that fill a title label and a thumbnail from a HotelListItem and leave the
 * rest of the view to subclasses through completeView. setHotel must run after the layout's
 * children exist, since it looks up titleLabel and hotelImage by id. The thumbnail is taken from
 * ThumbnailCache when present; otherwise it is loaded through the AsyncImageView with this view as
 * responder, and imageLoaded stores the result in the cache under the hotel id. Detaching from the
 * window cancels the load and releases the image.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenia.android.R;
import com.galbenia.android.models.HotelListItem;
import com.galbenia.android.net.LoadImageAsyncTask;
import com.galbenia.android.util.TextUtil;
import com.galbenia.android.util.ThumbnailCache;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base view used for displaying a Carlson Hotels hotel information.
 *
 */
public abstract class BaseHotelView extends RelativeLayout implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {

    /*
     * Fields
     */

    // Hotel items
    protected HotelListItem hotelListItem;

    // Async image loader
    protected AsyncImageView image;
    protected String imageUrl = "";
    protected LoadImageAsyncTask latestLoadTask;


    /*
     * Construction ***********************************************************
     */

    public BaseHotelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHotel(HotelListItem newHotelListItem) {

        // A null item leaves the view and the stored item unchanged and skips completeView.
        if (newHotelListItem == null) {
            return;
        }

        hotelListItem = newHotelListItem;

        TextView labelText = (TextView) findViewById(R.id.titleLabel);
        // Needs a non-null title; it is shown in upper case and bold.
        TextUtil.insertText(labelText, hotelListItem.getTitle().toUpperCase(), Typeface.BOLD);

        image = (AsyncImageView) findViewById(R.id.hotelImage);

        // Load the thumbnail unless it is already cached
        if (!findImageInCache()) {

            // A null or empty thumbnail URL starts no load, so the image keeps whatever background
            // it already has.
            if (hotelListItem.getThumbnail() != null && hotelListItem.getThumbnail().length() > 0) {
                try {
                    // Registering this view as responder is what lets imageLoaded below put the
                    // drawable into ThumbnailCache.
                    image.setResponder(this).setScaleType(ImageView.ScaleType.FIT_XY);
                    image.load(hotelListItem.getThumbnail());
                } catch (MalformedURLException ex) {
                    // A malformed thumbnail URL is handled like a cancelled load, which paints the
                    // image dark grey.
                    imageLoadCancelled();
                }
            }
        }

        // Finishing call for subclasses
        completeView();
    }

    /**
     * Hides the right arrow.
     */
    public void hideArrow() {

        View arrow = this.findViewById(R.id.rightArrowLayout);
        if (arrow != null) {
            // GONE rather than INVISIBLE, so the arrow takes no layout space.
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Build complete view
     */
    protected abstract void completeView();

    // Accessors
    public HotelListItem getHotel() {
        return hotelListItem;
    }


    /**
     * Lifecycle **************************************************************
     */

    @Override
    protected void onDetachedFromWindow() {
        // After this the image field is null, so onLayout skips the padding and the row needs
        // setHotel again to show a thumbnail.
        destroyImage();
        super.onDetachedFromWindow();
    }

    public void destroyImage() {

        if (image != null) {
            // cancel restores the placeholder and destroyBackground then removes it, leaving the
            // image with no background.
            image.cancel();
            image.destroyBackground();
            image = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (image != null) {
            // Offset image from the top
            int selfMeasuredHeight = this.getMeasuredHeight();
            int imageMeasuredHeight = image.getMeasuredHeight();
            // For example, with this view 100 px tall and the image 60 px, imagePadding is (100 -
            // 60) / 2 = 20 and the top padding set is 20 / 2 = 10, with a fixed left padding of
            // 10.
            int imagePadding = (selfMeasuredHeight - imageMeasuredHeight) / 2;
            image.setPadding(10, imagePadding / 2, 0, 0);
        }

        // Padding is set before the superclass lays out the children, so it applies in this pass.
        super.onLayout(changed, l, t, r, b);
    }


    /*
     * Loading images ********************************************************
     */

    protected boolean findImageInCache() {

        Drawable d = null;

        if ((hotelListItem.getTitle() != null) && (hotelListItem.getTitle().length() > 0)) {
            // The cache is consulted only when the item has a non-empty title, and is keyed by the
            // hotel id; otherwise d stays null and the method reports a miss.
            d = ThumbnailCache.get(hotelListItem.getId());
        }
        if (d != null) {
            // A hit is shown through the image's own imageLoaded, which sets the background and
            // makes it visible, without starting a task.
            image.imageLoaded(d);
            return true;
        }
        return false;
    }

    protected void loadImage(URL url) {

        latestLoadTask = new LoadImageAsyncTask(this);
        latestLoadTask.execute(url);
    }


    /*
     * Load task responder *****************************************************
     */

    @Override
    public void imageLoadCancelled() {

        if (image != null) {
            // 0xFF333333 is an opaque dark grey shown in place of the thumbnail.
            image.setBackgroundColor(0xFF333333);
        }
    }

    @Override
    public void imageLoaded(Drawable image) {

        // Only the first drawable for an id is stored; later loads for the same id leave the cache
        // as it is.
        if ((ThumbnailCache.get(hotelListItem.getId())) == null) {
            ThumbnailCache.put(hotelListItem.getId(), image);
        }
    }

    /**
     * Nothing is needed here, since the AsyncImageView shows its placeholder itself after
     * notifying this responder.
     */
    @Override
    public void imageLoading() {

    }
}
