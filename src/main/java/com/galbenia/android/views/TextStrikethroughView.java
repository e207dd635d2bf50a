package com.galbenia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A TextView that draws an animated diagonal line through its text.
 * 
 */
public class TextStrikethroughView extends TextView {

    private final Paint paint = new Paint();
    private Timer animationTimer;
    private long animationStartTime;
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private float nextX;
    private float nextY;
    private final long ANIMATION_DELAY_START = 1000;
    private final float ANIMATION_DURATION = 1500;
    private final int ANIMATION_INTERVAL = 10;
    private final float ONE_HUNDRED_PERCENT = 1.0f;

    public TextStrikethroughView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set up once, on the first draw, when the size is known.
        if(animationTimer == null) {
            startX = 0;
            stopX = getWidth();

            // The line rises from 5/8 of the height at the left to 3/8 at the right: at height 40,
            // from y 25 to y 15.
            startY = getHeight() / 8.0f * 5;
            stopY = getHeight() / 8.0f * 3;

            nextX = startX;
            nextY = startY;

            animationStartTime = System.currentTimeMillis() + ANIMATION_DELAY_START;

            animationTimer = new Timer("TextStrikethroughViewAnimationTimer");
            // The task runs on the timer's thread every 10 ms, hence postInvalidate rather than
            // invalidate.
            animationTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // For example, 750 ms after the start time the progress is 0.5, so the end
                    // point sits halfway.
                    float progress = (System.currentTimeMillis() - animationStartTime) / ANIMATION_DURATION;
                    if(progress < ONE_HUNDRED_PERCENT){
                        nextX = lerp(startX, stopX, progress);
                        nextY = lerp(startY, stopY, progress);   
                    }
                    else{
                        nextX = stopX;
                        nextY = stopY;
                    }
                    postInvalidate();
                }
            }, 0, ANIMATION_INTERVAL);
        }

        canvas.drawLine(startX, startY, nextX, nextY, paint);
        
        // Exact equality holds because the end point is copied, not computed, once progress
        // reaches 1. The timer is recreated only after a detach.
        if(nextX == stopX && nextY == stopY){
            animationTimer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread with the view; a draw after a new attach starts the animation over.
        if(animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    /**
     * Linear interpolation from startValue to stopValue with m as the parameter
     */
    public static float lerp(float startValue, float stopValue, float m) {
        return startValue + (stopValue - startValue) * m;
    }
}
