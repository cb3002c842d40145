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
    public boolean isEnabled() {
        // Always enabled. Repeat calls are harmless because init builds the instance once.
        return true;
    }
}
