/*
 * Stand-in for the maker's landing-page SDK, which is not to be had here: it keeps the debug flag
 * that the SDK hands on and nothing more.
 */
package com.miui.zeus.landingpage.sdk;

public final class LandingPageSDK {
    private static boolean sDebugOn;

    private LandingPageSDK() {
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }
}
