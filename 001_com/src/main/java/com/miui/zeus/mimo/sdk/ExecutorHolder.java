package com.miui.zeus.mimo.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared executors. BACKGROUND_EXECUTOR runs tasks in parallel: the popup loop sleeps on
 * it while the tasks it posts must still run. trackingExecutor is one thread, so events keep
 * their order.
 */
public final class ExecutorHolder {
    public static final ExecutorService TASK_EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService executor = TASK_EXECUTOR;
    public static final ExecutorService EXECUTOR = TASK_EXECUTOR;
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    public static final ExecutorService trackingExecutor = Executors.newSingleThreadExecutor();

    private ExecutorHolder() {
    }
}
