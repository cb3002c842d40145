/*
 * Stand-in for the market SDK's float-card manager (com.market.sdk.FloatCardManager), which asks the
 * market app to download, pause or resume an app in its float card. Without the market app nothing
 * takes the request, so each answers false, and there is no card to follow the activity lifecycle.
 */
package com.market.sdk;

import android.app.Activity;

public class FloatCardManager {
    public boolean downloadByFloat(String packageName) {
        return false;
    }

    public boolean pauseByFloat(String packageName) {
        return false;
    }

    public boolean resumeByFloat(String packageName) {
        return false;
    }

    public void lifecycleChanged(Activity activity, int state) {
    }
}
