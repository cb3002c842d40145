/*
 * Lists ad result codes, each constant carrying the integer that value() returns, and fromCode
 * maps an integer back to its constant.
 */
package com.xiaomi.ad.common.pojo;

public enum AdError {
    STATUS_OK(0),
    ERROR_NO_AD(1),
    ERROR_NETWORK(2),
    ERROR_TIMEOUT(3),
    ERROR_INVALID_RESPONSE(4),
    ERROR_SERVER(5),
    ERROR_SDK_NOT_READY(6),
    ERROR_SPLASH_CONFIG_NOT_READY(7),
    ERROR_CREATE_VIEW(8),
    ERROR_UNKNOWN(1000);

    private int mValue;

    AdError(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Codes 0 to 8 map to their own constants, and any other code, 1000 included, falls to
     * ERROR_UNKNOWN, so fromCode(value()) round-trips for every constant.
     */
    public static AdError fromCode(int code) {
        switch (code) {
            case 0:
                return STATUS_OK;
            case 1:
                return ERROR_NO_AD;
            case 2:
                return ERROR_NETWORK;
            case 3:
                return ERROR_TIMEOUT;
            case 4:
                return ERROR_INVALID_RESPONSE;
            case 5:
                return ERROR_SERVER;
            case 6:
                return ERROR_SDK_NOT_READY;
            case 7:
                return ERROR_SPLASH_CONFIG_NOT_READY;
            case 8:
                return ERROR_CREATE_VIEW;
            default:
                return ERROR_UNKNOWN;
        }
    }
}
