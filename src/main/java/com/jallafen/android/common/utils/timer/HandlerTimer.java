/*
 * Calls onTick on the main looper once per interval, from start until stop; a callback must be set
 * before the first tick.
 */
package com.jallafen.android.common.utils.timer;

import android.os.*;

public class HandlerTimer implements Runnable {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TimerCallback mCallback;
    private long mInterval;

    public void setCallback(TimerCallback callback) {
        mCallback = callback;
    }

    public void start(long intervalMs) {
        mInterval = intervalMs;
        stop();
        mHandler.postDelayed(this, mInterval);
    }

    public void stop() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // The next tick is posted before onTick runs, so a stop() call made from inside onTick
        // removes it and ends the timer.
        mHandler.postDelayed(this, mInterval);
        mCallback.onTick();
    }
}
