package com.miui.zeus.mimo.sdk;

/**
 * Build-type flags of the system ROM, read once by reflection on miui.os.Build: typeA (alpha),
 * typeD (development), typeS (stable). extraType has no known source and stays false. Any flag
 * is false on other systems.
 */
public final class AdSupportFlags {
    private static final String TAG = "AdSupportFlags";
    private static final String BUILD_CLASS = "miui.os.Build";

    public static boolean typeA = readFlag("IS_ALPHA_BUILD");
    public static boolean typeD = readFlag("IS_DEVELOPMENT_VERSION");
    public static boolean typeS = readFlag("IS_STABLE_VERSION");
    public static boolean extraType = false;

    private AdSupportFlags() {
    }

    static boolean readFlag(String fieldName) {
        try {
            return Class.forName(BUILD_CLASS).getField(fieldName).getBoolean(null);
        } catch (Throwable e) {
            return false;
        }
    }
}
