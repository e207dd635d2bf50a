/*
 * Calls a listener on a java.util.Timer background thread, first after interval milliseconds and
 * then every interval, until repeatLimit calls have run. Set it up with the chained setters, then
 * call start, which stops any earlier timer and resets the count.
 */
package com.galbenia.android.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerMonitor {
    public interface OnIntervalListener {
        public void onInterval();
    }

    private long interval = 0;
    private int repeatCount = 0;
    private int repeatLimit = 0;

    private Timer timer = null;
    private OnIntervalListener onIntervalListener;

    public TimerMonitor setOnIntervalListener(OnIntervalListener onIntervalListener) {
        this.onIntervalListener = onIntervalListener;

        return this;
    }

    public TimerMonitor setInterval(long interval) {
        this.interval = interval;

        return this;
    }

    public TimerMonitor repeatUntil(int repeatLimit) {
        this.repeatLimit = repeatLimit;

        return this;
    }

    public void start() {
        startTimer();
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        repeatCount = 0;
    }

    private void startTimer() {
        stop();

        timer = new Timer();
        // The interval must be positive, or scheduleAtFixedRate throws.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (onIntervalListener != null) onIntervalListener.onInterval();
                // With repeatUntil(3) and an interval of 500, the listener runs at 500, 1000 and
                // 1500 ms, and then stop cancels the timer; a limit of 0 still allows one call.
                if (++repeatCount >= repeatLimit) stop();
            }
        }, interval, interval);
    }
}
