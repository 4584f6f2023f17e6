/*
 * Schedules a single delayed alert on the main looper that shows a long toast and plays an
 * alarm-stream tone. The one shared instance keeps the pending runnable in mPending so disarm can
 * remove it.
 */
package com.jallafen.android.common.services;

import android.media.*;
import android.os.*;
import android.widget.Toast;

import com.jallafen.android.common.App;

/**
 * One alarm for the whole app: once armed, after its delay it shows its label and sounds a tone
 * for SERVICES_ALARM_ALERT_DURATION_SECONDS. Arming again replaces the pending alarm.
 */
public class Alarm {
    public static final Integer SERVICES_ALARM_ALERT_DURATION_SECONDS = 3;

    private static final Alarm sInstance = new Alarm();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;

    public static Alarm getInstance() {
        return sInstance;
    }

    public void arm(long delayMs, String label) {
        disarm();
        mPending = () -> {
            Toast.makeText(App.getInstance(), label, Toast.LENGTH_LONG).show();
            // The tone plays at full volume on the alarm stream for 3 × 1000 = 3000 ms.
            new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME)
                    .startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, SERVICES_ALARM_ALERT_DURATION_SECONDS * 1000);
        };
        // A negative delay is raised to 0, so the alert runs on the next turn of the main loop.
        mHandler.postDelayed(mPending, Math.max(0, delayMs));
    }

    public void disarm() {
        mHandler.removeCallbacks(mPending);
        mPending = null;
    }
}
