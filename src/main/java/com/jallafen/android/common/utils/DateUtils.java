/*
 * Formats a millisecond duration as a clock-style string.
 */
package com.jallafen.android.common.utils;

import java.util.Locale;

public class DateUtils {
    public static String getTimerTime(long ms) {
        long seconds = ms / 1000;
        // Under an hour the format is M:SS, e.g. 65000 ms gives "1:05"; otherwise it is H:MM:SS,
        // e.g. 3725000 ms gives "1:02:05".
        if (seconds < 3600) {
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
