/*
 * Reads two Settings.Global switches through the SDK context on each call; both go through one
 * helper, so a failed read counts as off.
 */
package com.miui.zeus.safe.sdk.config;

import android.provider.Settings;

import com.miui.zeus.safe.sdk.ContextProvider;

/**
 * Developer options and USB debugging switches of the system settings; false when unreadable.
 */
public class DevelopmentConfig {

    public boolean isOpenDevelopmentSetting() {
        return isGlobalSettingOn(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
    }

    public boolean isOpenUSBDebugSetting() {
        return isGlobalSettingOn(Settings.Global.ADB_ENABLED);
    }

    /**
     * A missing setting reads as the default 0, so only a stored non-zero value is on; e.g.
     * adb_enabled=1 gives true.
     */
    private boolean isGlobalSettingOn(String name) {
        try {
            return Settings.Global.getInt(ContextProvider.getContext().getContentResolver(), name, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
