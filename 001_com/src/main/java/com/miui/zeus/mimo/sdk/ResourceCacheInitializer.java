package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * 初始化资源缓存管理器
 */
public final class ResourceCacheInitializer implements AppInitializer {
    @Override
    public void initialize(Application application) {
        ResourceCacheManager.init(application);
    }

    @Override
    public boolean isSynchronous() {
        // Runs before init returns: every loader's constructor needs the cache. Repeat calls are
        // harmless because init builds the instance once.
        return true;
    }
}
