/*
 * Turns API paths into full requests: the base URL from Settings is read on every call, prefixed
 * to the path, and the request goes to AppRequest. ApiResponse carries the parsed result untyped,
 * so callers cast it to the type they asked for.
 */
package com.jallafen.android.common.services;

import com.jallafen.android.common.requests.AppRequest;

import org.jdeferred.Promise;

import java.lang.reflect.Type;

public class Api {
    public static class ApiResponse {
        private final Object result;

        public ApiResponse(Object result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }

    public static Promise<ApiResponse, Exception, Void> get(String path, Type resultType) {
        // A GET never sends a body, so it uses the shorter read time-out.
        return request("GET", path, null, resultType);
    }

    public static Promise<ApiResponse, Exception, Void> request(String method, String path, Object body, Type resultType) {
        return AppRequest.send(method, Settings.getInstance().getApiUrl() + path, body, resultType);
    }
}
