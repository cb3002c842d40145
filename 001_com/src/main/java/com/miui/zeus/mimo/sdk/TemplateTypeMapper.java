package com.miui.zeus.mimo.sdk;

import android.content.Context;

/** Maps an ad's server template name to its layouts and sizes. */
public class TemplateTypeMapper {

    // Interstitial (old style): a "screen" template fills the screen, any other is a card inset by
    // margins; "screenHorizontal…" names are laid out landscape, all others portrait.
    private static final String INTERSTITIAL_SCREEN_PREFIX = "screen";
    private static final String INTERSTITIAL_HORIZONTAL_PREFIX = "screenHorizontal";
    private static final float INTERSTITIAL_CARD_MARGIN_DP = 24f;

    /**
     * The popup layout of an old-style interstitial.
     */
    public static int toTemplateId(String templateType) {
        return ResourceUtils.getLayoutId(isInterstitialHorizontal(templateType)
                ? "mimo_interstitial_view_horizontal" : "mimo_interstitial_view_vertical");
    }

    /**
     * The media-controller layout (countdown, volume, texts, close) over an old-style video.
     */
    public static int getLayoutId(String templateType) {
        return ResourceUtils.getLayoutId("mimo_interstitial_view_media_controller");
    }

    /**
     * The end page shown after an old-style video.
     */
    public static int getTemplateLayoutId(String templateType) {
        return ResourceUtils.getLayoutId("mimo_interstitial_view_end_page");
    }

    public static int getWidthMargin(Context context, String templateType) {
        return isInterstitialScreen(templateType) ? 0 : SystemInfoUtils.dpToPx(context, INTERSTITIAL_CARD_MARGIN_DP) * 2;
    }

    public static int getHeightMargin(Context context, String templateType) {
        return isInterstitialScreen(templateType) ? 0 : SystemInfoUtils.dpToPx(context, INTERSTITIAL_CARD_MARGIN_DP) * 2;
    }

    public static int getTemplateWidth(Context context, String templateType) {
        return SystemInfoUtils.getScreenWidth(context);
    }

    public static int getTemplateHeight(Context context, String templateType) {
        return SystemInfoUtils.getScreenHeight(context);
    }

    /**
     * The largest width and height within the given ones at 16:9 (landscape templates) or 9:16.
     */
    public static int[] adjustSize(String templateType, int width, int height) {
        int ratioWidth = isInterstitialHorizontal(templateType) ? 16 : 9;
        int ratioHeight = isInterstitialHorizontal(templateType) ? 9 : 16;
        if ((long) width * ratioHeight > (long) height * ratioWidth) {
            return new int[]{height * ratioWidth / ratioHeight, height};
        }
        return new int[]{width, width * ratioHeight / ratioWidth};
    }

    private static boolean isInterstitialScreen(String templateType) {
        return templateType != null && templateType.startsWith(INTERSTITIAL_SCREEN_PREFIX);
    }

    private static boolean isInterstitialHorizontal(String templateType) {
        return templateType != null && templateType.startsWith(INTERSTITIAL_HORIZONTAL_PREFIX);
    }

    // Banner (old style).
    private static final String BANNER_B = "bannerB";
    private static final String BANNER_C = "bannerC";
    private static final String BANNER_D = "bannerD";

    /**
     * The layout of an old-template banner (BannerAdView): bannerB shows one picture, bannerC and
     * bannerD have their own download buttons, bannerA, bannerE and any other type flip the picture.
     */
    public static int getTemplateId(String templateType) {
        if (BANNER_B.equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_view_layout_bata");
        }
        if (BANNER_C.equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_c");
        }
        if (BANNER_D.equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_d");
        }
        return ResourceUtils.getLayoutId("mimo_banner_view_layout");
    }

    // Reward video (old style): every old-style type shares one end page.
    private static final String REWARD_END_PAGE_LAYOUT = "mimo_reward_view_end_page";

    /**
     * The end page of an old-style reward video ad.
     */
    public static int toLayoutId(String templateType) {
        return ResourceUtils.getLayoutId(REWARD_END_PAGE_LAYOUT);
    }
}
