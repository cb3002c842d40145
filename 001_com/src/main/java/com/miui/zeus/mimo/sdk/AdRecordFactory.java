/*
 * Static factory whose only method returns a new UrlIntentOpener per call.
 */
package com.miui.zeus.mimo.sdk;

public class AdRecordFactory {
    private AdRecordFactory() {
    }

    public static IntentLauncher create() {
        return new UrlIntentOpener();
    }
}
