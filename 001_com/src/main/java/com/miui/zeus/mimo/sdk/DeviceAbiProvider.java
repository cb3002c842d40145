package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * The ABIs the device supports, most preferred first.
 */
public final class DeviceAbiProvider {
    private DeviceAbiProvider() {
    }

    public static List<String> getAbis(Context context) {
        return Arrays.asList(Build.SUPPORTED_ABIS);
    }
}
