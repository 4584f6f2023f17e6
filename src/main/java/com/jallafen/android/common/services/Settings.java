/*
 * A single shared instance answers each setting by reading the "settings" preferences file,
 * falling back to a resource value. Nothing is cached, so a value written to the preferences
 * applies on the next call.
 */
package com.jallafen.android.common.services;

import android.content.*;
import android.content.res.Resources;

import com.jallafen.android.common.*;

/**
 * The app's preferences, read on each call, with their defaults from resources.
 */
public class Settings {
    private static final Settings sInstance = new Settings();

    public static Settings getInstance() {
        return sInstance;
    }

    public Boolean getAllowEditingWorkouts() {
        return prefs().getBoolean("allowEditingWorkouts", res().getBoolean(R.bool.allow_editing_workouts));
    }

    public boolean hideAllStats() {
        return prefs().getBoolean("hideAllStats", res().getBoolean(R.bool.hide_all_stats));
    }

    public String getApiUrl() {
        // Api appends paths such as "exercises" directly to this value with no separator, so the
        // URL needs its own trailing slash.
        return prefs().getString("apiUrl", res().getString(R.string.api_url));
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private Resources res() {
        return App.getInstance().getResources();
    }
}
