/*
 * Carries an integer error code and a message for a failed ad request, either copied from a
 * MimoAdError or filled in later through the setters.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

public class AdErrorInfo {

    public static final String MESSAGE_REQUEST_EXCEPTION = "Dispatcher request exception";
    public static final String MESSAGE_NO_NETWORK = "no network";

    public AdErrorInfo(MimoAdError adError) {
        this.errorCode = adError.ERROR_CODE;
        this.errorMessage = adError.ERROR_MSG;
    }

    public AdErrorInfo() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * An instance built with the no-argument constructor and never set reports code -1 and an
     * empty message.
     */
    private int errorCode = -1;
    private String errorMessage = "";
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
