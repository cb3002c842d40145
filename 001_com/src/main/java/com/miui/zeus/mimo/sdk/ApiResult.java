/*
 * Holds the outcome of an API call as data plus an optional Error; callers build it through the
 * three static factories because every constructor is private.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.http.Error;

public class ApiResult<T> {
    private final T data;
    private final Error error;

    private ApiResult(T data) {
        this.data = data;
        this.error = null;
    }

    private ApiResult(Error error) {
        this.data = null;
        this.error = error;
    }

    private ApiResult(T data, Error error) {
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResult<T> success(T data) {
        return new ApiResult<>(data);
    }

    public static <T> ApiResult<T> failure(Error error) {
        return new ApiResult<>(error);
    }

    public static <T> ApiResult<T> of(T data, Error error) {
        return new ApiResult<>(data, error);
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    /**
     * Success needs non-null data and no error, so success(null) reports failure, and so does
     * of(data, error) with both set.
     */
    public boolean isSuccess() {
        return data != null && error == null;
    }
}
