package com.miui.zeus.mimo.sdk;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Whether the landing-page SDK renders the URL in its own web view. Without that SDK, whose
     * page rules are not known here, no URL is one.
     */
    public static boolean isLandingPageUrl(String url) {
        return false;
    }
}
