// Stand-in for Firebase Crashlytics (crash log): messages are only logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
