/*
 * Handles a package broadcast by taking the package name from the intent data, claiming the ad
 * recorded for that package from PopupActivateManager, and queueing an activation popup if the
 * ad's download began within the activate window.
 */
package com.miui.zeus.mimo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class PackageInstallReceiver extends BroadcastReceiver {

    public static final String RECEIVER_TAG = PackageInstallReceiver.class.getSimpleName();
    private static final long DOWNLOAD_TIMEOUT_MILLIS = TimeUtils.ACTIVATE_WINDOW_MILLIS;

    public PackageInstallReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For data such as package:com.example.app this yields com.example.app.
        String pk = data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(pk)) {
            return;
        }
        Logger.d(RECEIVER_TAG, pk);

        // Removing rather than only reading means a repeated broadcast for the same package finds
        // nothing and adds no second popup.
        BaseAdInfo adInfo = PopupActivateManager.getInstance().removeAdInfo(pk);
        if (adInfo == null) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - adInfo.getDownloadStartTime() > DOWNLOAD_TIMEOUT_MILLIS) {
            return;
        }

        PopupActivateManager.getInstance().enqueuePopup(adInfo, currentTimeMillis);
    }
}
