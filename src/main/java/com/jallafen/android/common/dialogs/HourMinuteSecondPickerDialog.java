/*
 * Wraps an hour/minute/second view in an alert dialog. setTotalTimeMillis presets the view, and OK
 * hands the view itself to the listener, which reads the chosen time from it.
 */
package com.jallafen.android.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.jallafen.android.common.views.dialogviews.HourMinuteSecondView;

public class HourMinuteSecondPickerDialog extends AlertDialog {
    public interface OnTimeSetListener {
        void onTimeSet(HourMinuteSecondView view);
    }

    private final HourMinuteSecondView mView;

    public HourMinuteSecondPickerDialog(Context context, OnTimeSetListener listener) {
        super(context);
        mView = new HourMinuteSecondView(context);
        setView(mView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> listener.onTimeSet(mView));
        // With a null listener, Cancel just closes the dialog without calling back.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setTotalTimeMillis(long millis) {
        mView.setTotalTimeMillis(millis);
    }
}
