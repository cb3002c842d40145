package com.miui.zeus.safe.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.SdkGlobals;

/**
 * The context the safety checks read system state through: the SDK's application context.
 */
public final class ContextProvider {
    private ContextProvider() {
    }

    public static Context getContext() {
        return SdkGlobals.getAppContext();
    }
}
