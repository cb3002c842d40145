/*
 * Gathers device data for anti-spam checks. getDeviceSignature builds a JSON object holding the OS
 * API level, the supported ABIs joined by commas and fixed SDK version values. getDeviceToken asks
 * an analytics content provider for a validation token. Both methods catch and log their own
 * failures, so callers get partial JSON or an empty string rather than an exception.
 */
package com.miui.zeus.mimo.sdk.utils.antispam;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.android.AbiUtils;

import java.util.List;

import org.json.JSONObject;

public class AntiSpamDeviceInfo {

    private static final String TAG = "MAS";
    private static final String GET_TOKEN_METHOD = "getDeviceValidationToken";
    private static final String KEY_DEVICE_TOKEN_JSON = "device_token_json";
    private static final String KEY_TOKEN = "token";

    public static JSONObject getDeviceSignature(Context context) {
        JSONObject ds = new JSONObject();
        try {
            ds.put("ov", Build.VERSION.SDK_INT);
            // When no ABIs are reported, getAbiList returns null, and JSONObject.put with a null
            // value removes the key, so "abis" is then simply absent.
            ds.put("abis", getAbiList(context));
            ds.put("advc", 504);
            ds.put("advn", "5.0.4");
        } catch (Throwable t) {
            Logger.e(TAG, "getMiuiDeviceSignature Throwable:", t);
        }

        if (AppUtils.isDebugEnabled()) {
            Logger.d(TAG, "ds: " + ds.toString());
        }

        return ds;
    }

    public static String getDeviceToken(Context context) {
        String token = "";
        Uri analyticsUri = Uri.parse("content://com.miui.analytics.server.AnalyticsProvider");
        ContentResolver contentResolver = context.getContentResolver();
        ContentProviderClient client = null;
        try {
            // Ask the analytics provider for the device validation token JSON
            client = contentResolver.acquireContentProviderClient(analyticsUri);
            // If no provider matches, acquireContentProviderClient returns null, so this line
            // throws and the catch leaves the token as "".
            Bundle bundle = client.call(GET_TOKEN_METHOD, "", new Bundle());
            String tokenJsonStr = bundle.getString(KEY_DEVICE_TOKEN_JSON);
            JSONObject tokenJson = new JSONObject(tokenJsonStr);
            token = tokenJson.getString(KEY_TOKEN);
        } catch (Exception e) {
            Logger.e(TAG, "getDeviceToken Exception:", e);
        } finally {
            // Release only when a client was acquired, so it is freed whether or not the call
            // succeeded.
            if (client != null) {
                client.release();
            }
        }
        return token;
    }

    private static String getAbiList(Context context) {
        String abiList = null;
        List<String> abis = AbiUtils.getSupportedAbis(context);
        boolean isFirst = true;
        if (abis != null && abis.size() > 0) {
            // Joins in list order: [arm64-v8a, armeabi-v7a] gives "arm64-v8a,armeabi-v7a".
            for (String abi : abis) {
                if (isFirst) {
                    isFirst = false;
                    abiList = abi;
                } else {
                    abiList = abiList + "," + abi;
                }
            }
        }

        return abiList;
    }
}
