package com.miui.zeus.mimo.sdk;

/** Maps the server's template types of the ad formats to their layouts. */
public class TemplateTypeMapper {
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
}
