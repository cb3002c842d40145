/*
 * Process-wide entry point: init sets up SdkGlobals and records the outcome in two static flags,
 * reporting it through an optional callback on the calling thread, while the setters forward
 * debug, staging and personalized-ad switches to SdkGlobals.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.Log;

public class MimoSdk {

    private static final String TAG = "MimoSdk";
    private static boolean sHasInit;
    private static boolean sInitSuccess;

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Every path sets sHasInit, so isHasInit only says init ran; sInitSuccess is true only when
     * SdkGlobals.init returns without throwing. The failure codes are 5000 for a null context and
     * 4000 for an exception, which is passed with its message.
     */
    public static void init(Context context, InitCallback callback) {

        Log.i(TAG, "VersionName = " + BuildConfig.VERSION_NAME);

        if (context == null) {
            sHasInit = true;
            sInitSuccess = false;
            if (callback != null) {
                callback.fail(5000, "context is null");
            }
            Logger.error(TAG, "MiMoSdk init failed : context is null");
            return;
        }
        try {
            SdkGlobals.init(context);
            sHasInit = true;
            sInitSuccess = true;

            if (callback != null) {
                callback.success();
            }
            Logger.debug(TAG, "MiMoSdk init success");
        } catch (Exception e) {
            sHasInit = true;
            sInitSuccess = false;
            if (callback != null) {
                callback.fail(4000, e.getMessage());
            }
            Logger.error(TAG, "MiMoSdk init failed : ", e);
        }
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static boolean isHasInit() {
        return sHasInit;
    }

    public interface InitCallback {
        void success();
        void fail(int errorCode, String errorMsg);
    }

    public static void setDebugOn(boolean isDebug) {
        // The stored flag is what DataSavingSwitch.isEnabled returns for the argument, and the log
        // reads it back from SdkGlobals rather than echoing the argument.
        SdkGlobals.setDebugOn(DataSavingSwitch.isEnabled(isDebug));
        Log.i(TAG,"setDebugOn : " + isDebugOn());
    }

    public static boolean isDebugOn() {
        return SdkGlobals.isDebugOn();
    }

    public static void setStagingOn(boolean isTest) {
        Log.i(TAG,"setStagingOn : " + isTest);
        SdkGlobals.setTestMode(isTest);
    }

    public static boolean isStagingOn() {
        return SdkGlobals.isTestMode();
    }

    public static void setPersonalizedAdEnabled(boolean isEnabled) {
        // Forwards to SdkGlobals.setSdkEnabled.
        SdkGlobals.setSdkEnabled(isEnabled);
    }

}
