/*
 * Each constant carries just a fixed numeric code and a short English message, both set once by
 * the constructor.
 */
package com.miui.zeus.mimo.sdk.utils.error;

/**
 * The error codes and messages that the SDK hands to the host's listeners.
 */
public enum MimoAdError {
    ERROR_1001(1001, "sdk not initialized"),
    ERROR_1002(1002, "sdk init failed"),
    ERROR_2001(2001, "no ad returned"),
    ERROR_2002(2002, "ad not loaded"),
    ERROR_3000(3000, "ad resource download failed"),
    ERROR_3001(3001, "ad render failed"),
    ERROR_3008(3008, "template data missing"),
    ERROR_4000(4000, "screen orientation not supported"),
    ERROR_9001(9001, "ad container is null"),
    ERROR_9002(9002, "activity is invalid");

    /**
     * ERROR_2001 has the same code, 2001, that Error.NO_CONTENT reports.
     */
    public final int ERROR_CODE;
    public final String ERROR_MSG;

    MimoAdError(int code, String msg) {
        ERROR_CODE = code;
        ERROR_MSG = msg;
    }
}
