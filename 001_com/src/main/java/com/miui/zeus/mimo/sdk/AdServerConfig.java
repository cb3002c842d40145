package com.miui.zeus.mimo.sdk;

/**
 * Where ad requests go. The host app sets the full URL of the ad endpoint in the Java system
 * property "mimo.server.url" (e.g. http://127.0.0.1:8080/api/ad) before loading ads; the SDK has
 * no built-in address.
 */
public final class AdServerConfig {
    public static final String KEY_AD_URL = "mimo.server.url";

    private AdServerConfig() {
    }

    /**
     * The configured URL, or null when the host set none.
     */
    public static String getAdUrl() {
        return System.getProperty(KEY_AD_URL);
    }
}
