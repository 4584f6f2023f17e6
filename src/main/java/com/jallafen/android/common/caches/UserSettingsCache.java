/*
 * Keeps one shared settings object per process. It holds the defaults until load's response
 * replaces it, and a failed request leaves the previous value in place.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.services.Api;

import java.io.Serializable;

import lombok.*;

public class UserSettingsCache {
    @Getter
    @Setter
    public static class UserSettings implements Serializable {
        private boolean vibrate_on_timer_expired;
    }

    private static final UserSettingsCache sInstance = new UserSettingsCache();
    private UserSettings mData = new UserSettings();

    public static UserSettingsCache getSharedInstance() {
        return sInstance;
    }

    public UserSettings getData() {
        return mData;
    }

    public void load(Long userId) {
        // The whole object is swapped, so a reference taken earlier from getData keeps the old
        // values.
        Api.get("user_settings/" + userId, UserSettings.class).done(response -> mData = (UserSettings) response.getResult());
    }
}
