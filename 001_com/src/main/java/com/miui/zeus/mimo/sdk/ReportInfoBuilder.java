/*
 * Builds three JSON objects of report data: device details, common user and network details, and
 * application details. Each builder is static and independent, and the constants supply the JSON
 * key names. No call order is needed. Each builder fills its object inside one try block and logs
 * any exception instead of throwing it, so a failure mid-way returns an object holding only the
 * keys added before it. Only the application builders can return null, and only for a null context
 * or an empty package name.
 */
package com.miui.zeus.mimo.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.clientinfo.AdvertisingIdHelper;
import com.miui.zeus.safe.sdk.MSafeHelper;
import com.miui.zeus.safe.sdk.config.BatteryConfig;
import com.miui.zeus.safe.sdk.config.DevelopmentConfig;
import com.miui.zeus.safe.sdk.config.HookConfig;
import com.miui.zeus.safe.sdk.config.UsbConfig;

import java.util.Locale;

import org.json.JSONObject;

public final class ReportInfoBuilder {
    /**
     * Used only as the tag for the Logger.error calls in the catch blocks.
     */
    private static final String TAG = "o4";

    // device info
    private static final String SCREEN_WIDTH = "screenWidth";
    /**
     * Each constant in these groups is a JSON key name sent as-is, so renaming a value changes the
     * report format.
     */
    private static final String SCREEN_HEIGHT = "screenHeight";
    private static final String SCREEN_DENSITY = "screenDensity";
    private static final String MODEL = "model";
    private static final String DEVICE = "device";
    private static final String ANDROID_VERSION = "androidVersion";

    private static final String MIUI_VERSION = "miuiVersion";
    private static final String MIUI_VERSION_NAME = "miuiVersionName";
    private static final String BC = "bc";
    private static final String MAKE = "make";            // 制造商
    private static final String IS_INTER = "isInter";      // 是否国际版
    private static final String OS = "os";                // 操作系统
    /**
     * A value, not a key: it is the fixed content written under the "os" key.
     */
    private static final String OS_ANDROID = "android";

    private static final String MOD_DEVICE = "modDevice";
    private static final String CUSTOMIZED_REGION = "customizedRegion";
    private static final String BOOT = "boot";
    private static final String POW_ON_TIME = "powOnTime";
    private static final String COMPILE_TIME = "compileTime";        // 编译时间
    private static final String ACCESSIBILITY_ENABLE = "accessibilityEnable";
    private static final String ROOTED = "rooted";
    private static final String DEVELOPER_MODEL_ENABLE = "developerModelEnable";
    private static final String INSTALL_HOOK_TOOL_KIT = "installHookToolKit";
    private static final String BATTERY_LEVEL = "batteryLevel";
    private static final String BATTERY_STATUS = "batteryStatus";
    private static final String CHARGE_PLUGGED = "chargePlugged";
    private static final String USB_STATUS = "usbStatus";
    private static final String SYSTEM_BUILD_TIME = "systemBuildTime";
    private static final String FINGERPRINT = "fingerprint";
    private static final String CPU_CORES = "cpuCores";
    private static final String AVAIL_MEMORY_SIZE = "availMemorySize";
    private static final String TOTAL_MEMORY_SIZE = "totalMemorySize";
    private static final String RINGER_MODE = "ringerMode";

    // common user info
    private static final String GAID = "gaid";  //Google Advertising ID
    /**
     * This key is written twice when international mode is on: the second put replaces the first
     * value.
     */
    private static final String IS_PERSONALIZED_AD_ENABLED = "isPersonalizedAdEnabled";
    private static final String ANDROID_ID = "androidId";
    private static final String LOCALE = "locale";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";
    private static final String CUSTOMIZATION = "customization";
    private static final String UA = "ua";

    private static final String OA_ID = "oaId";

    private static final String CONNECTION_TYPE = "connectionType";
    private static final String NETWORK_TYPE = "networkType";

    private static final String IP = "ip";
    private static final String TRIGGER_ID = "triggerId";

    // application info
    private static final String PLATFORM = "platform";
    private static final String PACKAGE_NAME = "packageName";
    private static final String VERSION = "version";
    private static final String APP_RUNNING_STATUS = "appRunningStatus";
    private static final String APK_SIGN = "apkSign";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private ReportInfoBuilder() {
    }

    /**
     * The bootTime and powOnTime arguments are copied into the report unchanged; everything else
     * comes from Build, SystemInfoUtils, MiuiAdHelper or MSafeHelper. The result is never null: on
     * an exception it holds whatever was put before the failing step.
     */
    public static JSONObject buildDeviceInfo(Context context, long bootTime, long powOnTime) {
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put(SCREEN_WIDTH, SystemInfoUtils.getScreenWidth(context));
            deviceJson.put(SCREEN_HEIGHT, SystemInfoUtils.getScreenHeight(context));
            // The cast truncates a fractional density, so 2.75 is reported as 2.
            deviceJson.put(SCREEN_DENSITY, (int) SystemInfoUtils.getDeviceDensity(context));

            deviceJson.put(MODEL, Build.MODEL);
            deviceJson.put(DEVICE, Build.DEVICE);
            deviceJson.put(ANDROID_VERSION, SystemInfoUtils.getOsVersion(context));

            deviceJson.put(MIUI_VERSION, SystemInfoUtils.getMiuiVersion());
            deviceJson.put(MIUI_VERSION_NAME, SystemInfoUtils.getMiuiVersionName());
            deviceJson.put(BC, MiuiAdHelper.getTypeCode());
            // Lowercasing with Locale.US keeps the result independent of the device's default
            // locale, whose case rules (for example Turkish dotted and dotless i) could change
            // letters.
            deviceJson.put(MAKE, Build.MANUFACTURER.toLowerCase(Locale.US));
            deviceJson.put(IS_INTER, MiuiAdHelper.isInternational());
            deviceJson.put(OS, OS_ANDROID);

            // The modDevice and customizedRegion keys are present only in international mode;
            // otherwise consumers find them missing rather than empty.
            if (MiuiAdHelper.isInternational()) {
                deviceJson.put(MOD_DEVICE, SystemInfoUtils.getProductModDevice());
                deviceJson.put(CUSTOMIZED_REGION, SystemInfoUtils.getCustomizedRegion());
            }

            deviceJson.put(BOOT, bootTime);
            deviceJson.put(POW_ON_TIME, powOnTime);
            deviceJson.put(COMPILE_TIME, Build.TIME);

            // Boolean checks here and below are encoded as int 1 or 0, not as JSON booleans.
            deviceJson.put(ACCESSIBILITY_ENABLE, SystemInfoUtils.isAccessibilityEnabled(context) ? 1 : 0);

            deviceJson.put(ROOTED, MSafeHelper.getRootConfig().isRooted() ? 1 : 0);
            DevelopmentConfig developmentConfig = MSafeHelper.getDevelopmentConfig();
            // The flag is 1 only when both development settings and USB debugging are open; either
            // one alone yields 0.
            if (developmentConfig.isOpenDevelopmentSetting() && developmentConfig.isOpenUSBDebugSetting()) {
                deviceJson.put(DEVELOPER_MODEL_ENABLE, 1);
            } else {
                deviceJson.put(DEVELOPER_MODEL_ENABLE, 0);
            }
            // 1 Xposed, 2 Frida, 3 Substrate, 4 Appium, 0 none
            HookConfig hookConfig = MSafeHelper.getHookConfig();
            // Checks run in a fixed order and the first match wins, so a device with both Xposed
            // and Frida reports only 1.
            if (hookConfig.isHaveXposed()) {
                deviceJson.put(INSTALL_HOOK_TOOL_KIT, 1);
            } else if (hookConfig.isHaveFrida()) {
                deviceJson.put(INSTALL_HOOK_TOOL_KIT, 2);
            } else if (hookConfig.isHaveSubstrate()) {
                deviceJson.put(INSTALL_HOOK_TOOL_KIT, 3);
            } else if (hookConfig.isHaveAppium()) {
                deviceJson.put(INSTALL_HOOK_TOOL_KIT, 4);
            } else {
                deviceJson.put(INSTALL_HOOK_TOOL_KIT, 0);
            }
            // Battery level, status and plug state are passed through as the helper returns them,
            // with no range mapping.
            BatteryConfig.BatteryInfo batteryInfo = MSafeHelper.getBatteryConfig().getBatteryInfo();
            deviceJson.put(BATTERY_LEVEL, batteryInfo.getBatteryLevel());
            deviceJson.put(BATTERY_STATUS, batteryInfo.getBatteryStatus());
            deviceJson.put(CHARGE_PLUGGED, batteryInfo.getBatteryPlugged());
            UsbConfig.UsbInfo usbInfo = MSafeHelper.getUsbConfig().getUsbInfo();
            deviceJson.put(USB_STATUS, usbInfo.isConnected() ? 1 : 0);

            deviceJson.put(SYSTEM_BUILD_TIME, SystemInfoUtils.getBuildDateUtc());
            deviceJson.put(FINGERPRINT, SystemInfoUtils.getBuildFingerprint());
            deviceJson.put(CPU_CORES, SystemInfoUtils.getCpuCount());

            ActivityManager.MemoryInfo memoryInfo = SystemInfoUtils.getMemoryInfo(context);
            // When no memory info is available, both memory keys are left out rather than written
            // as zero.
            if (memoryInfo != null) {
                deviceJson.put(AVAIL_MEMORY_SIZE, memoryInfo.availMem);
                deviceJson.put(TOTAL_MEMORY_SIZE, memoryInfo.totalMem);
            }
            deviceJson.put(RINGER_MODE, SystemInfoUtils.getRingerMode(context));
        } catch (Exception e) {
            Logger.error(TAG, "buildDeviceInfo exception", e);
        }
        return deviceJson;
    }

    /**
     * Collects locale, network and identifier fields; the international flag picks which
     * identifiers are added.
     */
    public static JSONObject buildCommonUserInfo(Context context) {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put(LOCALE, SystemInfoUtils.getLocale());
            userJson.put(LANGUAGE, SystemInfoUtils.getSystemLanguage());
            userJson.put(COUNTRY, SystemInfoUtils.getRegion());
            userJson.put(CUSTOMIZATION, SystemInfoUtils.getCustomization());
            userJson.put(NETWORK_TYPE, NetworkUtils.getNetworkType(context));
            userJson.put(CONNECTION_TYPE, NetworkUtils.getConnectionType(context));
            // generateId is called again on each build, so each returned object carries its own
            // trigger value.
            userJson.put(TRIGGER_ID, IdGenerator.generateId());

            // Sets a default from SdkGlobals; the international branch below overwrites it with
            // the per-context setting.
            userJson.put(IS_PERSONALIZED_AD_ENABLED, SdkGlobals.isSdkEnabled());
            // The branches are exclusive: international reports carry gaid, others carry ip and
            // oaId, never both sets.
            if (MiuiAdHelper.isInternational()) {
                userJson.put(GAID, AdvertisingIdHelper.getInstance().getAdvertisingId());
                userJson.put(IS_PERSONALIZED_AD_ENABLED, MiuiAdHelper.isPersonalizedAdEnabled(context));
            } else {
                userJson.put(IP, NetworkUtils.getIpAddress());
                userJson.put(OA_ID, MiuiAdHelper.getOaid());
            }
            // The ua key is added last, so any earlier exception leaves it out.
            userJson.put(UA, SystemInfoUtils.getUserAgent());
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonUserInfo exception", e);
        }
        return userJson;
    }

    /**
     * Returns null for a null context; otherwise it reports on the context's own package.
     */
    public static JSONObject buildApplicationInfo(Context context) {
        if (context == null) {
            return null;
        }
        return buildCommonApplicationInfo(context, context.getPackageName());
    }

    public static JSONObject buildCommonApplicationInfo(Context context, String packageName) {
        // TextUtils.isEmpty covers both null and "" package names, and either one gives a null
        // result instead of an empty object.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        JSONObject appJson = new JSONObject();
        try {
            appJson.put(PLATFORM, SystemInfoUtils.getPlatform());
            appJson.put(PACKAGE_NAME, packageName);
            // The version is looked up for the given package name, while the signature on the next
            // line is taken from the context alone.
            appJson.put(VERSION, SystemInfoUtils.getVersionName(context, packageName));
            appJson.put(APK_SIGN, SignatureUtils.getAppSignature(context));
            // The status is inverted relative to the boolean: 0 means the app is in the
            // foreground, 1 means it is not.
            appJson.put(APP_RUNNING_STATUS, AppStatusManager.getInstance().isForeground() ? 0 : 1);
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonApplicationInfo exception", e);
        }
        return appJson;
    }
}
