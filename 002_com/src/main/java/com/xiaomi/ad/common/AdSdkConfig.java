/*
 * Holds the SDK's process-wide settings in static fields and passes debug and staging switches on
 * to the logger, SdkGlobals and PluginHelper. init stores the app id and the key/token pair, and
 * registers DebugManager's receiver with SdkGlobals.getAppContext(), so that context is read at
 * init time. createUpdaterInfo builds the descriptor the plugin manager uses to load the plugin.
 * Its update endpoint is picked from SdkGlobals test mode each time it is called.
 */
package com.xiaomi.ad.common;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.pm.manager.PluginUpdaterInfo;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.Version;
import com.xiaomi.ad.api.JoinerAPIConfig;

public final class AdSdkConfig {

    /** 本sdk的版本号 */
    private static final Version sdkVersion = new Version(2, 1, 0);

    /** This build is the SDK, which reaches the plugin's classes through PluginFactory. */
    public static final boolean IS_SDK = true;

    public static boolean stagingOn = false;
    public static boolean DEBUG = false;
    public static boolean enabled = false;

    private static String sAppId;
    private static String appKey;
    private static String appToken;

    public static void init(boolean enabled, String appId, String key, String token) {
        AdSdkConfig.enabled = enabled;
        sAppId = appId;
        DebugManager.getInstance(SdkGlobals.getAppContext()).registerDebugReceiver();
        setValidatePair(key, token);
    }

    public static PluginUpdaterInfo createUpdaterInfo() {
        return new PluginUpdaterInfo("mimo", sdkVersion, JoinerAPIConfig.API_VERSION, getUpdateUrl(),
                "mimo_update", "", "c14544e18450a763c7f009cc9b892ad7", false);
    }

    public static void setDebugOn(boolean on) {
        Logger.setDebugOn(on);
        SdkGlobals.setDebugOn(on);
        PluginHelper.getInstance().setDebugOn(on);
    }

    /**
     * Updates SdkGlobals and the plugin only; the stagingOn field of this class is written
     * separately by DebugManager.
     */
    public static void setStagingOn(boolean on) {
        SdkGlobals.setTestMode(on);
        PluginHelper.getInstance().setStagingOn(on);
    }

    public static String getSdkVersion() {
        return sdkVersion.toString();
    }

    private static void setValidatePair(String key, String token) {
        appKey = key;
        appToken = token;
    }

    /**
     * Read on each createUpdaterInfo call, so turning staging on before a load changes which
     * endpoint that load uses.
     */
    private static String getUpdateUrl() {
        if (SdkGlobals.isTestMode()) {
            return "https://test.ad-update.example/client/upgrade/mimo/v1";
        } else {
            return "https://ad-update.example/client/upgrade/mimo/v1";
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppToken() {
        return appToken;
    }
}
