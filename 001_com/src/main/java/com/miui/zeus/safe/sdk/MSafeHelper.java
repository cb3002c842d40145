/*
 * Static factory for the device-check objects: each getter builds a new object on every call and
 * keeps no cache or shared state here, so callers can ask for a fresh check on each request.
 */
package com.miui.zeus.safe.sdk;

import com.miui.zeus.safe.sdk.config.BatteryConfig;
import com.miui.zeus.safe.sdk.config.DevelopmentConfig;
import com.miui.zeus.safe.sdk.config.HookConfig;
import com.miui.zeus.safe.sdk.config.RootConfig;
import com.miui.zeus.safe.sdk.config.UsbConfig;

/**
 * Entry to the device safety checks that the ad request's device info reports.
 */
public final class MSafeHelper {
    /**
     * Private so the class is used only through its static getters.
     */
    private MSafeHelper() {
    }

    public static RootConfig getRootConfig() {
        return new RootConfig();
    }

    public static DevelopmentConfig getDevelopmentConfig() {
        return new DevelopmentConfig();
    }

    public static HookConfig getHookConfig() {
        return new HookConfig();
    }

    public static BatteryConfig getBatteryConfig() {
        return new BatteryConfig();
    }

    public static UsbConfig getUsbConfig() {
        return new UsbConfig();
    }
}
