/*
 * Stores string values under keys in one private preferences file per name; both reads and writes
 * go through prefs(), so the file is opened only once a value is first needed.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file, opened on first use from the SDK's app context.
 */
public class PrefsStore {
    private final String mName;
    private SharedPreferences mPrefs;

    public PrefsStore(String name) {
        mName = name;
    }

    private SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = SdkGlobals.getAppContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a getString right after it already sees
        // the new value.
        prefs().edit().putString(key, value).apply();
    }
}
