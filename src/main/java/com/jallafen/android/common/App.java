/*
 * Holds the running Application in a static field, set in onCreate, so code without a Context can
 * reach it, for example to find the files directory.
 */
package com.jallafen.android.common;

import android.app.Application;

public class App extends Application {
    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
