/*
 * Gathers device data for requests. One method builds a JSON object with the OS API level, the
 * comma-joined ABI list and a fixed SDK version code and name. The other fetches a device
 * validation token from a content provider through a named call. The first token call clears
 * shouldFetchToken, so later calls skip the provider and return the cached value, which is null if
 * that lookup failed.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * The helpers to get device signature.
 */
public class DeviceInfoHelper {
    private static final String TAG = "m4";

    private static final String TOKEN_METHOD_NAME = "getDeviceValidationToken";
    private static final String DEVICE_TOKEN_JSON_KEY = "device_token_json";
    private static final String TOKEN_KEY = "token";
    private static String cachedDeviceToken;
    private static boolean shouldFetchToken = true;

    public static JSONObject buildDeviceInfoJson(Context context) {
        JSONObject jo = new JSONObject();
        // Any failure is logged, and the partly filled object is still returned.
        try {
            jo.put("ov", Build.VERSION.SDK_INT);
            jo.put("abis", getSupportedAbis(context));
            jo.put("advc", 525);
            jo.put("advn", "5.2.5");

        } catch (Throwable t) {
            Logger.error(TAG, "getMiuiDeviceSignature Throwable:", t);
        }
        if (SdkGlobals.isDebugOn()) {
            Logger.debug(TAG, "ds: " + jo.toString());
        }
        return jo;
    }

    public static String getDeviceToken(Context context) {
        // A non-empty cached token or an earlier attempt both return the cached value without
        // querying again.
        if (!TextUtils.isEmpty(cachedDeviceToken) || !shouldFetchToken) {
            return cachedDeviceToken;
        }

        // Cleared before the query so that a failed or empty lookup is never retried.
        shouldFetchToken = false;
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient client = null;
        try {
            client = resolver.acquireContentProviderClient(Uri.parse("content://com.miui.analytics.server.AnalyticsProvider"));
            // When the provider is absent the client is null and this line throws
            // NullPointerException, which the catch logs, leaving the token null.
            Bundle bundle = client.call(TOKEN_METHOD_NAME, "", new Bundle());
            String tokenJson = bundle.getString(DEVICE_TOKEN_JSON_KEY);
            if (!TextUtils.isEmpty(tokenJson)) {
                // The bundle holds JSON text and only its token field is kept: {"token":"abc"}
                // caches abc.
                cachedDeviceToken = new JSONObject(tokenJson).getString(TOKEN_KEY);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getDeviceToken Exception:", ex);
        } finally {
            if (client != null) {
                // close replaced release from API 24 (N), so older releases still call release.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    client.close();
                } else {
                    client.release();
                }
            }
        }
        return cachedDeviceToken;
    }

    private static String getSupportedAbis(Context context) {
        String abisString = null;
        boolean first = true;
        List<String> abis = DeviceAbiProvider.getAbis(context);
        // A null or empty list yields null rather than an empty string.
        if (abis != null && abis.size() > 0) {
            for (String abi : abis) {
                // Joins with commas: [arm64-v8a, armeabi-v7a] becomes "arm64-v8a,armeabi-v7a".
                if (first) {
                    abisString = abi;
                    first = false;
                } else {
                    abisString = abisString + "," + abi;
                }
            }
        }
        return abisString;
    }
}
