/*
 * Vibrates the device through one shared instance, fetching the system vibrator service from the
 * application context on each call.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.jallafen.android.common.App;

public class VibratorUtils {
    private static final VibratorUtils sInstance = new VibratorUtils();

    public static VibratorUtils getSharedInstance() {
        return sInstance;
    }

    /**
     * millis is how long the vibration lasts.
     */
    public void vibrate(long millis) {
        ((Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }
}
