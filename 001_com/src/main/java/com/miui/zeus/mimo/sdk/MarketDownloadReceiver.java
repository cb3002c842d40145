package com.miui.zeus.mimo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.market.sdk.Constants;

/**
 * Hears the market app's download-and-install result for one package and hands it to a listener.
 */
public class MarketDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "MarketDownloadReceiver";
    /**
     * The result code extra; its key is not in the sources and chosen here: 0 means installed.
     */
    private static final String EXTRA_ERROR_CODE = "errorCode";

    private final String packageName;
    private volatile AppDownloadListener listener;

    public MarketDownloadReceiver(String packageName) {
        this.packageName = packageName;
    }

    public void setListener(AppDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener, so late broadcasts are ignored; the caller unregisters the receiver.
     */
    public void unregister() {
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppDownloadListener current = listener;
        if (current == null || intent == null
                || !TextUtils.equals(packageName, intent.getStringExtra(Constants.EXTRA_PACKAGE_NAME))) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        Logger.debug(TAG, "market result ", packageName, " code=", code);
        if (code == 0) {
            current.onInstallSuccess();
        } else {
            current.onInstallFailed(code);
        }
    }
}
