/*
 * Sends one HTTP request with an optional JSON body on a new thread. A 200 response is parsed with
 * fastjson into the requested type. The returned promise is settled on the main looper, so done
 * and fail callbacks may touch views.
 */
package com.jallafen.android.common.requests;

import android.os.*;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.services.Api;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.*;
import java.nio.charset.StandardCharsets;

/**
 * One JSON request over HTTP on a background thread; its promise is settled on the main thread.
 */
public class AppRequest {
    public static final int DEFAULT_TIMEOUT = 15000;
    public static final int LONG_TIMEOUT = 60000;

    public static Promise<Api.ApiResponse, Exception, Void> send(String method, String url, Object body, Type resultType) {
        DeferredObject<Api.ApiResponse, Exception, Void> deferred = new DeferredObject<>();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(DEFAULT_TIMEOUT);
                // Requests that carry a body wait up to 60 seconds for the response; requests
                // without a body wait 15.
                connection.setReadTimeout(body == null ? DEFAULT_TIMEOUT : LONG_TIMEOUT);
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.getOutputStream().write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200, including other 2xx codes, rejects the promise with
                // an IOException naming the method, URL and status.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(method + " " + url + ": " + connection.getResponseCode());
                }
                Object result = JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), resultType);
                // Resolving and rejecting are posted to the main looper instead of running on the
                // worker thread. Every failure, including connect and parse errors, reaches the
                // fail callbacks.
                main.post(() -> deferred.resolve(new Api.ApiResponse(result)));
            } catch (Exception e) {
                main.post(() -> deferred.reject(e));
            }
        }).start();
        return deferred.promise();
    }
}
