/*
 * Base for server responses parsed from a JSON string: the constructor reads status, message and
 * code, then hands the whole object to the subclass's parseData.
 */
package com.miui.zeus.mimo.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = -1;

    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CODE = "code";

    /**
     * These defaults stand when a key is absent, so a missing status stays -1 and isSuccess
     * returns false.
     */
    private int status = STATUS_ERROR;
    private String message;
    private int code = 0;

    public BaseResponse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        status = json.optInt(KEY_STATUS, STATUS_ERROR);
        message = json.optString(KEY_MESSAGE, "");
        code = json.optInt(KEY_CODE, 0);
        // parseData runs inside this constructor, before subclass field initializers, so a
        // subclass field that has an initializer is reset after parseData sets it.
        parseData(json);
    }

    public abstract void parseData(JSONObject data);

    public abstract boolean isValid();

    public final boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public final String getMessage() {
        return message;
    }

    public final int getStatus() {
        return status;
    }

    public final int getCode() {
        return code;
    }
}
