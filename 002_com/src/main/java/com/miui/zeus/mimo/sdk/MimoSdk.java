/*
 * Validates the app credentials, sets up app-wide helpers and crash guarding, then starts loading
 * the ad plugin in the background. init must run on the main thread with a non-null context and a
 * non-empty id, key and token; a bad argument throws IllegalArgumentException before any state
 * changes. The update flag is kept in a static so setEnableUpdate can be called before or after
 * init. When the app context is not yet available, the flag is only recorded and init applies it.
 * Otherwise it is also forwarded to the plugin manager at once.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.crash.guard.CrashGuard;
import com.miui.zeus.pm.manager.PluginFactory;
import com.miui.zeus.utils.AppUtils;
import com.miui.zeus.utils.system.PackageUtils;
import com.xiaomi.ad.common.AdSdkConfig;
import com.xiaomi.ad.common.PluginHelper;

/**
 * sdk初始化
 */
public class MimoSdk {
    private MimoSdk() {
    }

    private static final String TAG = "MimoSdk";
    /**
     * Only init sets this to true, and it stays true afterwards; volatile so a read on another
     * thread sees the write made on the main thread.
     */
    private static volatile boolean sInitialed = false;

    /**
     * Defaults to true, so plugin updates stay on unless setEnableUpdate(false) is called.
     */
    private static volatile boolean sEnableUpdate = true;

    /**
     * sdk中的广告插件是否开启更新
     *
     * @param enableUpdate 是否开启更新
     */
    public static void setEnableUpdate(boolean enableUpdate) {
        sEnableUpdate = enableUpdate;
        try {
            // Used only as a probe: the result is discarded, and an IllegalStateException here
            // skips the forwarding call on the next line.
            AppUtils.getApplicationContext();
            PluginFactory.getPluginManager().setEnableUpdate(enableUpdate);
        } catch (IllegalStateException e) {
            // 尚未初始化，init时再设置
        }
    }

    /**
     * MimoSdk初始化，应在使用广告前调用，并且要异步加载最新的广告插件
     *
     * @param context
     * @param appId    应用ID
     * @param appKey   应用Key
     * @param appToken 应用Token
     */
    public static void init(Context context, String appId, String appKey, String appToken) {
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null!");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("AppId can not be empty!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("AppKey can not be empty!");
        }
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("AppToken can't be empty!");
        }

        // The thread check comes after the argument checks, so a background call with bad
        // arguments throws IllegalArgumentException rather than this RuntimeException.
        if (!PackageUtils.isMainThread()) {
            throw new RuntimeException("init method must run in main thread");
        }

        AppUtils.init(context);
        AdSdkConfig.init(true, appId, appKey, appToken);
        CrashGuard.getInstance().init(context, "mimo");
        sInitialed = true;
        // Applies any value recorded by an earlier setEnableUpdate call before the plugin load
        // starts on the next line.
        PluginFactory.getPluginManager().setEnableUpdate(sEnableUpdate);
        loadPluginAsync();
    }

    /**
     * 开启debug log
     */
    public static void setDebugOn() {
        Logger.setDebugOn(true);
        AppUtils.setDebugOn(true);
    }

    /**
     * 插件SDK是否可以使用
     *
     * @return 是否可以使用
     */
    public static boolean isSdkReady() {
        // Plugin loading is started asynchronously by init, so this can still be false right after
        // init returns.
        return PluginHelper.getInstance().isLoadSucceeded();
    }

    /**
     * 设定开启staging环境打点
     */
    public static void setStageOn() {
        AppUtils.setStagingOn(true);
    }

    /**
     * 异步线程加载最新插件
     */
    private static void loadPluginAsync() {
        Log.e(TAG, "loadPluginAsync in");
        PluginHelper.getInstance().loadPluginAsync();
    }

    /**
     * 检查MimoSdk是否已经初始化
     */
    private static void checkInit() {
        if(!sInitialed) {
            throw new IllegalStateException("MimoSdk should be init before using");
        }
    }
}
