/*
 * Shows a placeholder background, then replaces it with a drawable fetched by a
 * LoadImageAsyncTask, and passes the task's callbacks on to an optional responder. Each load
 * cancels the previous task first, so at most one task started by this view is held in
 * latestLoadTask. The view is itself the task's responder, and imageLoaded, imageLoading and
 * imageLoadCancelled decide which background to show. The placeholder comes from the
 * placeholderImage XML attribute or from setPlaceholder, and is restored when a load starts, when
 * one is cancelled and on cancellation callbacks.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbenia.android.R;
import com.galbenia.android.net.LoadImageAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ImageView that can asynchronously set its background drawable to avoid blocking on load.
 *
 */
public class AsyncImageView extends ImageView implements LoadImageAsyncTask.LoadImageAsyncTaskResponder {

    /*
     * Fields
     */

    // Responder
    protected LoadImageAsyncTask.LoadImageAsyncTaskResponder responder = null;

    // Loading task
    protected LoadImageAsyncTask latestLoadTask;

    // View state
    protected Drawable placeholder = null;


    /*
     * Constructors ***********************************************************
     */

    public AsyncImageView(Context context, AttributeSet attrs) {

        // Delegates with a default style of 0 so the placeholder attribute is read in one place.
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context) {

        // This constructor reads no attributes, so the placeholder stays null until setPlaceholder
        // is called.
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);

        // Reads the placeholderImage attribute. The TypedArray must be recycled once read.
        placeholder = a.getDrawable(R.styleable.AsyncImageView_placeholderImage);
        a.recycle();

        if (placeholder != null) {
            // Shows the placeholder at once, so the view is not empty before any load starts.
            setBackgroundDrawable(placeholder);
        }
    }


    /*
     * Builder methods ********************************************************
     */
    /**
     * Sets a responder to handle load callbacks.
     *
     * @param newResponder
     * @return
     */
    public AsyncImageView setResponder(LoadImageAsyncTask.LoadImageAsyncTaskResponder newResponder) {

        // Returns this so calls can be chained, as BaseHotelView does with
        // setResponder(this).setScaleType(...).
        responder = newResponder;
        return this;
    }


    /*
     * Image loading **********************************************************
     */

    /**
     * Loads an image by URL.
     *
     * @param url
     * @throws MalformedURLException
     */
    public void load(String url) throws MalformedURLException {

        // new URL throws for a malformed string before any task is cancelled or started, so a bad
        // string leaves the current load running.
        load(new URL(url));
    }

    /**
     * Loads image by URL.
     *
     * @param url
     */
    public void load(URL url) {

        // Drops any earlier task before starting a new one, so only the newest request is held.
        cancelLoadTask();

        // Puts the placeholder back so the previous image is not shown while the new one loads.
        if (placeholder != null) {
            setBackgroundDrawable(placeholder);
        }

        // A new task is made for each load, with this view receiving its callbacks.
        latestLoadTask = new LoadImageAsyncTask(this);
        latestLoadTask.execute(url);
    }

    /**
     * Cancels the current loading task
     */
    protected void cancelLoadTask() {

        if (latestLoadTask != null) {
            // If current load task is running, cancel it.
            latestLoadTask.cancel(true);
            // Clearing the reference lets a later cancel or load skip this task.
            latestLoadTask = null;
        }
    }

    public void destroyBackground() {

        if (this.getBackground() != null) {
            // Clears the drawable's callback so it no longer refers to this view, then removes the
            // background.
            this.getBackground().setCallback(null);
            this.setBackgroundDrawable(null);
        }
    }


    /*
     * Load task responder *****************************************************
     */

    @Override
    public void imageLoaded(Drawable image) {

        if (responder != null) {
            // The responder hears of the image before it becomes this view's background.
            responder.imageLoaded(image);
        }

        setBackgroundDrawable(image);
        // Makes the view visible in case it was hidden before the load finished.
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void imageLoadCancelled() {

        // The current background is torn down first; the placeholder is put back if there is one,
        // and only when there is none is the responder told of the cancellation.
        destroyBackground();
        if (placeholder != null) {
            setBackgroundDrawable(placeholder);
        } else if (responder != null) {
            responder.imageLoadCancelled();
        }
    }

    @Override
    public void imageLoading() {

        // The responder is told first, then the placeholder is shown for the duration of the load.
        if (responder != null) {
            responder.imageLoading();
        }

        if (placeholder != null) {
            setBackgroundDrawable(placeholder);
        }
    }


    /*
     * Cancel **********************************************************
     */

    public void cancel() {

        // Unlike a cancellation callback, this never notifies the responder.
        cancelLoadTask();
        if (placeholder != null) {
            setBackgroundDrawable(placeholder);
        }
    }


    /*
     * Getters and Setters ****************************************************
     */

    public Drawable getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(Drawable placeholder) {
        // Only stores the drawable; the background changes at the next load, cancel or callback.
        this.placeholder = placeholder;
    }

}
