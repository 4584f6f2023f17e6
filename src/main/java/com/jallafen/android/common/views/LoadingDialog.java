/*
 * Shows a progress dialog that can't be cancelled and closes itself after a set time. The chained
 * setters configure it before show, and every way of closing it goes through dismiss.
 */
package com.jallafen.android.common.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.*;
import android.widget.Toast;

/**
 * A progress dialog that dismisses itself after its time-out and shows its final message as a
 * toast when it is dismissed.
 */
public class LoadingDialog extends ProgressDialog {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeOut = this::dismiss;
    private String mFinalMessage;
    private int mTimeOutMillis;

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public LoadingDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public LoadingDialog setFinalMessage(String finalMessage) {
        mFinalMessage = finalMessage;
        return this;
    }

    public LoadingDialog setTimeOut(int timeOutMillis) {
        mTimeOutMillis = timeOutMillis;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Without a setTimeOut call the delay is 0, so the dialog closes on the next turn of the
        // main loop.
        mHandler.postDelayed(mTimeOut, mTimeOutMillis);
    }

    @Override
    public void dismiss() {
        // Removing the pending time-out first means a manual dismiss cancels it; the isShowing
        // check stops a second dismiss from showing the toast again.
        mHandler.removeCallbacks(mTimeOut);
        if (isShowing() && mFinalMessage != null) {
            Toast.makeText(getContext(), mFinalMessage, Toast.LENGTH_SHORT).show();
        }
        super.dismiss();
    }
}
