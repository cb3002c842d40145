/*
 * Defines ad format codes as an enum whose constants each carry a fixed int. value() returns that
 * int and the static valueOf(int) switch turns an int back into the constant, so both must be
 * updated together when a constant is added.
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
    AD_FLOAT_AD(10),
    AD_STIMULATE_DOWNLOAD(11),
    AD_REWARDED_VIDEO(12),
    AD_TEMPLATE(13),
    /**
     * AD_UNKNOWN sits outside the 0 to 13 run with code -1, which valueOf still maps back.
     */
    AD_UNKNOWN(-1);

    /**
     * The 0 initializer is always overwritten by the constructor.
     */
    private int mValue = 0;
    private AdType(int value) {
        this.mValue = value;
    }

    /**
     * Every declared code maps back; any other int throws RuntimeException.
     */
    public static AdType valueOf(int value) {
        switch (value) {
            case 0: return AD_NATIVE;
            case 1: return AD_SPLASH;
            case 2: return AD_INTERSTITIAL;
            case 3: return AD_GAME_VIDEO;
            case 4: return AD_VIDEO;
            case 5: return AD_BANNER;
            case 6: return AD_CUSTOM_NEWSFEED;
            case 7: return AD_STANDARD_NEWSFEED;
            case 8: return AD_PLASTER_VIDEO;
            case 9: return AD_STANDARD_VIDEO_NEWSFEED;
            case 10: return AD_FLOAT_AD;
            case 11: return AD_STIMULATE_DOWNLOAD;
            case 12: return AD_REWARDED_VIDEO;
            case 13: return AD_TEMPLATE;
            case -1: return AD_UNKNOWN;

            // valueOf(14) ends here, so callers decoding outside ints must handle this unchecked
            // exception.
            default: throw new RuntimeException("adType " + value + " not" +
                    " found");
        }
    }

    public int value() {
        return this.mValue;
    }

}
