/*
 * Posts one Runnable to a Handler on the main looper. start cancels any pending post before
 * scheduling a new one, so at most one firing is ever queued. mPending tracks whether a post is
 * waiting. mStarted is only a flag set by initAlarm and cleared by clearAlarm, and it gates
 * neither start nor the firing.
 */
package com.dorrevik.android.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer that runs its callback on the main thread one interval after each
 * {@link #start()}; the callback re-arms it by calling start() again.
 */
public class Alarm {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFire;
    private long mInterval;
    private volatile boolean mStarted;
    private volatile boolean mPending;

    public Alarm(Context context, String tag, final Runnable callback) {
        mFire = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback runs, so a callback that calls start() leaves
                // mPending true again.
                mPending = false;
                callback.run();
            }
        };
    }

    /** Kept for callers; the timer runs on the main looper and sends no broadcast. */
    public void setAction(String action) {
    }

    public void setInterval(long millis) {
        mInterval = millis;
    }

    public void initAlarm() {
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        // With no setInterval call mInterval is 0, and the callback runs on the next pass of the
        // main loop.
        mHandler.removeCallbacks(mFire);
        mPending = true;
        mHandler.postDelayed(mFire, mInterval);
    }

    public boolean isPending() {
        return mPending;
    }

    public void stop() {
        mHandler.removeCallbacks(mFire);
        mPending = false;
    }

    public void clearAlarm() {
        stop();
        mStarted = false;
    }
}
