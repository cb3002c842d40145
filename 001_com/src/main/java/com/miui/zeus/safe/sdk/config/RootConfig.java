/*
 * Answers the root question from a lazily created RootChecker singleton, using double-checked
 * locking on the class so that concurrent callers build one instance.
 */
package com.miui.zeus.safe.sdk.config;

import com.miui.zeus.safe.sdk.RootChecker;

public class RootConfig {

    /**
     * 是否获取ROOT权限
     */
    public boolean isRooted() {
        // 延迟创建单例
        if (RootChecker.instance == null) {
            synchronized (RootChecker.class) {
                if (RootChecker.instance == null) {
                    RootChecker.instance = new RootChecker();
                }
            }
        }
        return RootChecker.instance.rooted;
    }
}
