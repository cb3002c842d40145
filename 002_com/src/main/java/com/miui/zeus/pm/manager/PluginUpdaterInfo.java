package com.miui.zeus.pm.manager;

import com.miui.zeus.mimo.sdk.Version;

/**
 * What the plugin manager needs to load and update one plugin: its name, the SDK's and the
 * joiner API's versions, the update URL with the key pair it is signed with, the plugin APK's
 * signature MD5, and whether the plugin comes from the assets before any download.
 */
public class PluginUpdaterInfo {
    private final String mPluginName;
    private final Version mSdkVersion;
    private final Version mSdkJoinerApiVersion;
    private final String mUpdateUrl;
    private final String mAppKey;
    private final String mAppToken;
    private final String mSignatureMd5;
    private final boolean mNeedPreAsset;

    public PluginUpdaterInfo(String pluginName, Version sdkVersion, Version sdkJoinerApiVersion,
                             String updateUrl, String appKey, String appToken, String signatureMd5,
                             boolean needPreAsset) {
        mPluginName = pluginName;
        mSdkVersion = sdkVersion;
        mSdkJoinerApiVersion = sdkJoinerApiVersion;
        mUpdateUrl = updateUrl;
        mAppKey = appKey;
        mAppToken = appToken;
        mSignatureMd5 = signatureMd5;
        mNeedPreAsset = needPreAsset;
    }

    public String getPluginName() {
        return mPluginName;
    }
}
