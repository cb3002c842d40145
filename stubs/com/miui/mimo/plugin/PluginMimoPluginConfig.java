/*
 * Stand-in for the ad plugin's settings (the maker's plugin, not to be had): it keeps what the SDK
 * sets, for the whole plugin. With debug on, the plugin logs its work.
 */
package com.miui.mimo.plugin;

import android.util.Log;

import com.xiaomi.ad.api.IPluginMimoPluginConfig;

public class PluginMimoPluginConfig implements IPluginMimoPluginConfig {
    private static final String TAG = "MimoPlugin";

    private static volatile boolean sDebugOn;
    private static volatile boolean sStagingOn;
    private static volatile String sAppKey;
    private static volatile String sAppToken;
    private static volatile String sVersion;
    private static volatile String sSdkVersion;

    @Override
    public void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }

    @Override
    public void setStagingOn(boolean stagingOn) {
        sStagingOn = stagingOn;
    }

    @Override
    public void setValidatePair(String appKey, String appToken) {
        sAppKey = appKey;
        sAppToken = appToken;
    }

    @Override
    public void setVersion(String version) {
        sVersion = version;
    }

    @Override
    public void setSdkVersion(String version) {
        sSdkVersion = version;
    }

    public static boolean isDebugOn() {
        return sDebugOn;
    }

    public static boolean isStagingOn() {
        return sStagingOn;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    static void log(String message) {
        if (sDebugOn) {
            Log.d(TAG, message);
        }
    }
}
