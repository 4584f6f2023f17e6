/*
 * An exercise as the server returns it, with its id, name and favorite flag.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.TypeReference;
import com.jallafen.android.common.services.Api;

import org.jdeferred.Promise;

import java.io.Serializable;
import java.util.List;

import lombok.*;

@Getter
@Setter
public class Exercise implements Serializable {
    private Long exerciseId;
    private String name;
    private boolean favorite;

    public static Promise<Api.ApiResponse, Exception, Void> all() {
        // The anonymous TypeReference subclass keeps the generic type, so fastjson parses the
        // response into a List of Exercise rather than plain maps.
        return Api.get("exercises", new TypeReference<List<Exercise>>() { }.getType());
    }
}
