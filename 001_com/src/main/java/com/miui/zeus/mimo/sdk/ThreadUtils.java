/*
 * Shared static executors that are created when the class loads, plus a helper that runs a task on
 * the main thread.
 */
package com.miui.zeus.mimo.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ThreadUtils {

    public static final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Tasks submitted here run one at a time, in submission order.
     */
    public static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    private ThreadUtils() {
    }

    /**
     * Null tasks are ignored. On the main thread the task runs at once and synchronously;
     * otherwise it is posted to the SdkGlobals main handler and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (SystemInfoUtils.isMainThread()) {
            runnable.run();
        } else {
            SdkGlobals.getMainHandler().post(runnable);
        }
    }
}
