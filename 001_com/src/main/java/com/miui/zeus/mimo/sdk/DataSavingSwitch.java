/*
 * Stores a single on/off data-saving flag in a named preference store and combines it with a flag
 * passed in by the caller. The store is created lazily on first use and shared statically by every
 * call.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

public final class DataSavingSwitch {
    private final static String SWITCH_KEY = "_mm_ds_sw";
    private final static String OPEN_VALUE = "_mm_open";
    private final static String OFF_VALUE = "_mm_off";
    private final static String PREFS_NAME = "_mi_ds";
    private static PrefsStore prefs;


    private DataSavingSwitch() {
    }


    /**
     * 判断是否启用
     *
     * @param userEnabled 调用方传入的开关状态
     * @return 关闭开关：返回 userEnabled；打开开关：始终返回 true
     */
    public static boolean isEnabled(boolean userEnabled) {
        if (userEnabled) {
            return true;
        }
        return isSwitchOn();
    }

    /**
     * 开关值不存在时，默认为关
     *
     * @return boolean
     */
    public static boolean isSwitchOn() {
        if (null == prefs) {
            prefs = new PrefsStore(PREFS_NAME);
        }
        // A missing key falls back to OFF_VALUE. Any stored value other than OPEN_VALUE reads as
        // off.
        return TextUtils.equals(prefs.getString(SWITCH_KEY, OFF_VALUE), OPEN_VALUE);
    }

    public static void setSwitchOn(boolean on) {
        if (null == prefs) {
            prefs = new PrefsStore(PREFS_NAME);
        }
        prefs.putString(SWITCH_KEY, on ? OPEN_VALUE : OFF_VALUE);
    }
}
