/*
 * Holds either a result or an Error, never both. isSuccessful also requires a non-null result, so
 * success(null) reports failure with a null error.
 */
package com.miui.zeus.utils.http;

import com.miui.zeus.mimo.sdk.server.http.Error;

public class HttpResult<T> {
    private final T result;
    private final Error error;

    private HttpResult(T result) {
        this.result = result;
        this.error = null;
    }

    private HttpResult(Error error) {
        this.result = null;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccessful() {
        return result != null && error == null;
    }

    public static <T> HttpResult<T> success(T result) {
        return new HttpResult<T>(result);
    }

    public static <T> HttpResult<T> failure(Error error) {
        return new HttpResult<T>(error);
    }
}
