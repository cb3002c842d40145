package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

/**
 * Sends an HttpRequest and answers its NetworkResponse, or null when no answer came.
 */
public interface HttpExecutor {
    NetworkResponse execute(HttpRequest request);

    NetworkResponse execute(HttpRequest request, int timeoutMillis);
}
