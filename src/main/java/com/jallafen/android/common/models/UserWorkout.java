/*
 * Server calls for logged workouts: fetch by id, create with POST and update with PUT. Each
 * resolves to a UserWorkout parsed from the response.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;

import org.jdeferred.Promise;

public class UserWorkout extends UserWorkoutFormObject {
    public static Promise<Api.ApiResponse, Exception, Void> get(Long userWorkoutId) {
        return Api.get("user_workouts/" + userWorkoutId, UserWorkout.class);
    }

    /**
     * The offline queue calls this with the stored workout under a "workout" key. Because a body
     * is sent, the long read time-out applies.
     */
    public static Promise<Api.ApiResponse, Exception, Void> create(JSONObject params) {
        return Api.request("POST", "user_workouts", params, UserWorkout.class);
    }

    public static Promise<Api.ApiResponse, Exception, Void> update(Long userWorkoutId, JSONObject params) {
        return Api.request("PUT", "user_workouts/" + userWorkoutId, params, UserWorkout.class);
    }
}
