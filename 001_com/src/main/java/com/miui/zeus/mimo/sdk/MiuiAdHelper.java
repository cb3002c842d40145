/*
 * Static queries about the device's ad environment. Type flags are read from AdSupportFlags, and a
 * one-letter code is derived from them. The personalized-ad setting is looked up by reflection.
 * The class also gives the device id from DeviceInfoProvider and whether the build is
 * international.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ContentResolver;
import android.content.Context;

public final class MiuiAdHelper {
    private static final String UNKNOWN_TYPE = "UNKNOWN";

    private MiuiAdHelper() {
    }

    public static boolean isExtraType() {
        return AdSupportFlags.extraType;
    }

    public static boolean isTypeA() {
        return AdSupportFlags.typeA;
    }

    public static boolean isTypeD() {
        return AdSupportFlags.typeD;
    }

    public static boolean isTypeS() {
        return AdSupportFlags.typeS;
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        try {
            // The setting is reached by reflection. If the class or method is absent, or the call
            // throws, the exception is caught and the method returns false.
            Object isTypeObject = Class.forName("android.provider.MiuiSettings$Ad")
                    .getDeclaredMethod("isPersonalizedAdEnabled", new Class[]{ContentResolver.class})
                    .invoke(null, new Object[]{context.getContentResolver()});

            // A null or non-Boolean result also gives false.
            if (isTypeObject instanceof Boolean) {
                return ((Boolean) isTypeObject);
            }
        } catch (Exception exception) {
            // Ignore: We will just return false;
        }
        return false;
    }

    public static String getTypeCode() {
        // Flags are checked in the order A, S, D, and the first one set wins; for example, typeA
        // and typeS both true gives "A".
        if (isTypeA()) {
            return "A";
        } else if (isTypeS()) {
            return "S";
        } else if (isTypeD()) {
            return "D";
        }
        return UNKNOWN_TYPE;
    }

    public static String getDeviceId() {
        return DeviceInfoProvider.getInstance().getDeviceId();
    }

    /**
     * True on an international build: the ROM's IS_INTERNATIONAL_BUILD flag, or a mod_device
     * name containing "_global".
     */
    public static boolean isInternational() {
        // Short-circuits, so the mod_device name is read only when the build flag is false.
        return AdSupportFlags.readFlag("IS_INTERNATIONAL_BUILD")
                || SystemInfoUtils.getProductModDevice().contains("_global");
    }

    /**
     * The OAID; this SDK has no source for it, so it is always empty.
     */
    public static String getOaid() {
        return "";
    }
}
