/*
 * Keeps a static, process-wide string map shared by every instance, and lets each instance
 * register at most one broadcast receiver for the market's download/install result action.
 * Register passes the id and listener to a new MarketDownloadReceiver; unregister tears it down
 * and clears the field so a later register can create a fresh receiver.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.concurrent.ConcurrentHashMap;

public class MarketReceiverManager {
    private static final String TAG = "o1";

    /**
     * Static, so entries put through one manager are visible through every other.
     * ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    private static ConcurrentHashMap<String, String> downloadMap = new ConcurrentHashMap<>();

    private MarketDownloadReceiver marketReceiver;
    private Context context;

    public MarketReceiverManager(Context context) {
        this.context = context;
    }

    public void putEntry(String key, String value) {
        downloadMap.put(key, value);
    }

    public String getEntry(String key) {
        return downloadMap.get(key);
    }

    public void removeEntry(String key) {
        downloadMap.remove(key);
    }

    public void registerMarketReceiver(final String id,
                                       final AppDownloadListener listener) {
        Logger.debug(TAG, "registerMarketReceiver");
        // While a receiver is registered, further calls are ignored, and the first id and listener
        // stay in effect.
        if (marketReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        marketReceiver = new MarketDownloadReceiver(id);
        marketReceiver.setListener(listener);
        // Registered as exported so the result broadcast can arrive from another app's process.
        ContextCompat.registerReceiver(context, marketReceiver,
                intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void unRegisterMarketReceiver() {
        Logger.debug(TAG, "unRegisterMarketReceiver");
        // Any exception during unregistration is logged and not rethrown.
        try {
            if (marketReceiver != null) {
                marketReceiver.unregister();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "unRegisterMarketReceiver", e);
        }

    }
}
