/*
 * Sends one HttpRequest; ApiRequest can run with any implementation.
 */
package com.miui.zeus.utils.http;

public interface RequestExecutor {
    HttpResponse execute(HttpRequest httpRequest);
}
