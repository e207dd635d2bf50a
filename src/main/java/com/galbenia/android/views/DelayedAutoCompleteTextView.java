/*
 * Auto-complete field that delays filtering: each text change drops any pending request and
 * schedules a new one 500 ms later. Filtering therefore runs only after typing pauses for half a
 * second, with the latest text.
 */
package com.galbenia.android.views;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class DelayedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static String TAG = "TimedAutoCompleteTextView";

    /**
     * Bound to the looper of the thread that creates the view, so the delayed filtering runs on
     * that thread.
     */
    private Handler handler = new Handler();

    public DelayedAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything pending on this handler, which only ever
     * holds the filter request.
     */
    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // remove all callbacks and re-add new callback
        handler.removeCallbacksAndMessages(null);

        // the 0.5 seconds delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the base filtering from inside the Runnable,
                // using the text and key code captured at the last change.
                DelayedAutoCompleteTextView.super.performFiltering(text, keyCode);
            }
        }, 500);
    }
}
