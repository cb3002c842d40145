/*
 * Reads the device's ANDROID_ID through the SDK's application context, so callers always get a
 * non-null string, even when the read throws or returns null.
 */
package com.miui.zeus.mimo.sdk;

import android.provider.Settings;

/**
 * Gives the device id: the ANDROID_ID of the app's context, "" when it cannot be read.
 */
public final class DeviceInfoProvider {
    private static final String TAG = "DeviceInfoProvider";
    private static final DeviceInfoProvider INSTANCE = new DeviceInfoProvider();

    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        try {
            // A null app context throws here and is caught below, which gives the empty string.
            String id = Settings.Secure.getString(SdkGlobals.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            Logger.error(TAG, "getDeviceId exception", e);
        }
        return "";
    }
}
