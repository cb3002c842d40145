/*
 * Enumerates ad formats, each paired with the integer code used in serialized data; value() gives
 * the code and valueOf(int) maps it back.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_NATIVE(0),
    AD_SPLASH(1),
    AD_INTERSTITIAL(2),
    AD_GAME_VIDEO(3),
    AD_VIDEO(4),
    AD_BANNER(5),
    AD_CUSTOM_NEWSFEED(6),
    AD_STANDARD_NEWSFEED(7),
    AD_PLASTER_VIDEO(8),
    AD_STANDARD_VIDEO_NEWSFEED(9),
    AD_UNKNOWN(-1)
    ;

    /**
     * The initializer of 0 is always overwritten by the constructor.
     */
    private int mValue = 0;

    private AdType(int value) {
        mValue = value;
    }

    /**
     * Only codes -1 through 9 have a case. Any other code throws RuntimeException instead of
     * returning AD_UNKNOWN, so callers parsing external input must catch it.
     */
    public static AdType valueOf(int adType) {
        // The switch repeats the constructor arguments by hand, so a new constant also needs its
        // own case here, or valueOf throws for its code.
        switch (adType) {
            case -1:
                return AD_UNKNOWN;
            case 0:
                return AD_NATIVE;
            case 1:
                return AD_SPLASH;
            case 2:
                return AD_INTERSTITIAL;
            case 3:
                return AD_GAME_VIDEO;
            case 4:
                return AD_VIDEO;
            case 5:
                return AD_BANNER;
            case 6:
                return AD_CUSTOM_NEWSFEED;
            case 7:
                return AD_STANDARD_NEWSFEED;
            case 8:
                return AD_PLASTER_VIDEO;
            case 9:
                return AD_STANDARD_VIDEO_NEWSFEED;
            default:
                throw new RuntimeException("adType " + adType + " not found");
        }
    }

    public int value() {
        return mValue;
    }
}
