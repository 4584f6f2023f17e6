/*
 * Timer events; HandlerTimer calls onTick once per interval on the main thread.
 */
package com.jallafen.android.common.utils.timer;

public interface TimerCallback {
    void onStart();
    void onStop();
    void onTick();
}
