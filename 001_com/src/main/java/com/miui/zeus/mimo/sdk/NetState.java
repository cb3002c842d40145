package com.miui.zeus.mimo.sdk;

/**
 * Network state as NetworkUtils classifies it.
 */
public enum NetState {
    NONE, WIFI, MN2G, MN3G, MN4G
}
