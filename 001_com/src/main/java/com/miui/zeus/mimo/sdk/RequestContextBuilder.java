package com.miui.zeus.mimo.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Builds the "context" part of an ad request: the device signature and token that
 * DeviceInfoHelper reads, and the request type (template "0", native "1", or none).
 */
public final class RequestContextBuilder {
    private static final String TAG = "RequestContextBuilder";

    private static final String KEY_DEVICE_SIGNATURE = "ds";
    private static final String KEY_DEVICE_TOKEN = "token";
    private static final String KEY_REQUEST_TYPE = "unionSdkRequestType";

    private RequestContextBuilder() {
    }

    public static JSONObject buildContext(Context context, String unionSdkRequestType) {
        JSONObject contextJson = new JSONObject();
        try {
            contextJson.put(KEY_DEVICE_SIGNATURE, DeviceInfoHelper.buildDeviceInfoJson(context));
            contextJson.put(KEY_DEVICE_TOKEN, DeviceInfoHelper.getDeviceToken(context));
            contextJson.put(KEY_REQUEST_TYPE, unionSdkRequestType);
        } catch (Exception e) {
            Logger.error(TAG, "buildContext exception", e);
        }
        return contextJson;
    }
}
