/*
 * Three number pickers for hours 0–23, minutes 0–59 and seconds 0–59. They are set from a
 * millisecond total and read back one part at a time.
 */
package com.jallafen.android.common.views.dialogviews;

import android.content.Context;
import android.widget.*;

public class HourMinuteSecondView extends LinearLayout {
    /**
     * These initializers call getContext(), which works because field initializers run after
     * super(context) has returned.
     */
    private final NumberPicker hourPicker = picker(23);
    private final NumberPicker minutePicker = picker(59);
    private final NumberPicker secondPicker = picker(59);

    public HourMinuteSecondView(Context context) {
        super(context);
        addView(hourPicker);
        addView(minutePicker);
        addView(secondPicker);
    }

    private NumberPicker picker(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMaxValue(max);
        return picker;
    }

    public void setTotalTimeMillis(long millis) {
        // For example, 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds.
        long seconds = millis / 1000;
        hourPicker.setValue((int) (seconds / 3600));
        minutePicker.setValue((int) (seconds / 60 % 60));
        secondPicker.setValue((int) (seconds % 60));
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public int getCurrentSecond() {
        return secondPicker.getValue();
    }
}
