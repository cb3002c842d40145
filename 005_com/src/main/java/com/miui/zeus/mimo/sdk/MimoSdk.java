/*
 * Static entry point that checks the app credentials, sets up the shared application context and
 * configuration, starts loading the plugin in the background and starts a thread that reports
 * activation every 12 hours. init must run on the main thread. The update flag lives in a volatile
 * field, so setEnableUpdate works before or after init: before init the value is only stored and
 * init applies it, after init it goes straight to the plugin manager. isSdkReady tells whether the
 * background plugin load has finished successfully.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.core.common.ModuleInitializer;
import com.miui.zeus.logger.MLog;
import com.miui.zeus.mimo.sdk.activation.ActivationReporter;
import com.miui.zeus.pm.manager.PluginFactory;
import com.miui.zeus.utils.thread.ThreadUtils;
import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.common.MimoSdkConfig;
import com.xiaomi.ad.common.PluginHelper;

/**
 * 提供给开发者的主接口，开发者在主线程调用init请求开启SDK服务
 */
public class MimoSdk {
    private static final String TAG = "MimoSdk";
    /**
     * Set to true only at the end of a successful init and never reset; checkInit reads it.
     */
    private static volatile boolean sInitialed = false;
    /**
     * Defaults to true and keeps the last value passed to setEnableUpdate, so init can apply a
     * setting chosen before the SDK existed.
     */
    private static volatile boolean sEnableUpdate = true;

    private MimoSdk() {
    }

    /**
     * 是否允许SDK更新插件
     *
     * @param enable 是否允许更新
     */
    public static void setEnableUpdate(boolean enable) {
        sEnableUpdate = enable;
        try {
            // Used as a probe: the catch below treats an IllegalStateException from this lookup as
            // the SDK not being initialised yet, which skips the plugin-manager call and leaves
            // the stored value for init.
            AppContext.getApplicationContext();
            PluginFactory.getPluginManager().setEnableUpdate(enable);
        } catch (IllegalStateException e) {
            // 尚未初始化，init时会应用此设置
        }
    }

    /**
     * 请开发者在主线程调用此方法初始化SDK
     *
     * @param context Context
     * @param appId   AppId
     * @param appKey  AppKey
     * @param appToken  AppToken
     */
    public static void init(final Context context, final String appId, final String appKey, String appToken) {
        // The checks run in order, so the first bad argument decides the message;
        // TextUtils.isEmpty rejects both null and "" for the three strings.
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null!");
        } else if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("AppId can not be empty!");
        } else if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("AppKey can not be empty!");
        } else if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("AppToken can't be empty!");
        }
        Thread.currentThread();
        if (!ThreadUtils.isMainThread()) {
            throw new RuntimeException("init method must run in main thread");
        }
        AppContext.init(context);
        MimoSdkConfig.init(true, appId, appKey, appToken);
        ModuleInitializer.getInstance().init(context, "mimo");
        // The flag is set only after the context, configuration and modules are initialised, and
        // the stored update setting reaches the plugin manager before the plugin load is started.
        sInitialed = true;
        PluginFactory.getPluginManager().setEnableUpdate(sEnableUpdate);
        loadPluginAsync();
        // Each init call starts another reporting thread.
        doActive(appId);
    }

    /**
     * 开启debug模式，release阶段需要关闭
     */
    public static void setDebugOn() {
        MLog.setDebugOn(true);
        AppContext.setDebugOn(true);
    }

    /**
     * SplashAd.loadAndShow and MimoNativeAd.load check this same PluginHelper condition before
     * they do any work.
     */
    public static boolean isSdkReady() {
        return PluginHelper.getInstance().isLoadSucceeded();
    }

    public static void setStageOn() {
        AppContext.setStagingOn(true);
    }

    private static void loadPluginAsync() {
        Log.e(MimoSdk.TAG,"loadPluginAsync in");
        PluginHelper.getInstance().asyncLoadPlugin();
    }

    private static void checkInit() {
        if (!sInitialed) {
            throw new IllegalStateException("MimoSdk should be init before using");
        }
    }

    // 每12小时上报一次激活
    private static void doActive(final String appId) {
        // The loop ends only when report or sleep throws; the exception is logged and the thread
        // exits, so reporting stops for the rest of the process. 12 * 60 * 60 * 1000L = 43,200,000
        // ms, which is 12 hours.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        ActivationReporter.report(AppContext.getApplicationContext(), appId);
                        sleep(12 * 60 * 60 * 1000L);
                    }
                } catch (Exception e) {
                    MLog.d(TAG, "doActive exception : ", e);
                }
            }
        };
        thread.start();
    }
}
