/*
 * Holds the signed-in user in a static field that stays null until loadCurrentUser succeeds. That
 * call fetches users/current and then asks UserSettingsCache to load for the user's id.
 */
package com.jallafen.android.common.models;

import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.services.Api;

import org.jdeferred.Promise;

import java.io.Serializable;

import lombok.*;

@Getter
@Setter
public class User implements Serializable {
    private static User sCurrentUser;

    private Long userId;
    private String firstName;
    private String lastName;

    public static User currentUser() {
        return sCurrentUser;
    }

    public static Promise<Api.ApiResponse, Exception, Void> loadCurrentUser() {
        // The returned promise is the request's own, so done callbacks that callers add come after
        // this one and find currentUser already set.
        return Api.get("users/current", User.class).done(response -> {
            sCurrentUser = (User) response.getResult();
            UserSettingsCache.getSharedInstance().load(sCurrentUser.getUserId());
        });
    }
}
