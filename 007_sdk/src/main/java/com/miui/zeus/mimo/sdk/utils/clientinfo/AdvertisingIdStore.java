/*
 * Persists the advertising ID in a SharedPrefs store built with the same key string;
 * getAdvertisingId falls back to "" when nothing has been stored.
 */
package com.miui.zeus.mimo.sdk.utils.clientinfo;

import com.miui.zeus.mimo.sdk.utils.SharedPrefs;

public class AdvertisingIdStore{

    private static final String TAG = "AdvertisingIdHolder";
    private static final String KEY_GOOGLE_AD_ID = "google_advertising_id";
    private static SharedPrefs store = new SharedPrefs(KEY_GOOGLE_AD_ID);

    public static String getAdvertisingId() {
        String adId = store.getString(KEY_GOOGLE_AD_ID, "");
        return adId;
    }

    public static void setAdvertisingId(String id) {
        store.putString(KEY_GOOGLE_AD_ID, id);
    }


}
