/*
 * Reads and writes the Google advertising id in a PrefsStore named after the same key. Reads give
 * an empty string until a value has been stored.
 */
package com.miui.zeus.mimo.sdk;

public class GoogleAdIdStore {
    private static final String ADVERTISING_ID_KEY = "google_advertising_id";
    private static final PrefsStore prefStore = new PrefsStore(ADVERTISING_ID_KEY);

    public static String getGoogleAdId() {
        return prefStore.getString(ADVERTISING_ID_KEY, "");
    }

    public static void setGoogleAdId(String value) {
        prefStore.putString(ADVERTISING_ID_KEY, value);
    }
}
