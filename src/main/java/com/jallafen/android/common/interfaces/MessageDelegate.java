/*
 * Receives a message of a given type with an untyped payload; LogWorkoutScoreView sends maps of
 * propName and newValue.
 */
package com.jallafen.android.common.interfaces;

public interface MessageDelegate {
    void handleMessage(String type, Object obj);
}
