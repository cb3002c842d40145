/*
 * Lazily creates one process-wide wrapper around the FloatCardManager obtained from MarketManager.
 * Its start, pause and resume methods pass a package name through and return the manager's boolean
 * result.
 */
package com.miui.zeus.mimo.sdk;

import com.market.sdk.FloatCardManager;
import com.market.sdk.MarketManager;

public class FloatCardHelper {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static FloatCardHelper instance;
    private FloatCardManager floatCardManager;

    private FloatCardHelper() {
        initFloatCardManager();
    }

    public static FloatCardHelper getInstance() {
        if (instance == null) {
            synchronized (FloatCardHelper.class) {
                if (instance == null) {
                    instance = new FloatCardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can call it again to fetch the manager afresh from MarketManager; the
     * constructor calls it once.
     */
    public void initFloatCardManager() {
        floatCardManager = MarketManager.getManager().getFloatCardManager();
    }

    public boolean startFloatDownload(String pkgName) {
        return floatCardManager.downloadByFloat(pkgName);
    }

    public boolean pauseFloatDownload(String pkgName) {
        return floatCardManager.pauseByFloat(pkgName);
    }

    public boolean resumeFloatDownload(String pkgName) {
        return floatCardManager.resumeByFloat(pkgName);
    }

}
