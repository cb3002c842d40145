package com.miui.zeus.mimo.sdk.ad.splash;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * Aspect ratio of a splash ad's main image, which the templates size the picture by.
 */
public enum SplashResType {
    TYPE_16X9,
    TYPE_3X2;

    /**
     * A template type ending in "_3x2" gives TYPE_3X2; anything else, a null ad included, gives
     * TYPE_16X9.
     */
    public static SplashResType typeOf(BaseAdInfo adInfo) {
        if (adInfo != null) {
            String templateType = adInfo.getTemplateType();
            if (!TextUtils.isEmpty(templateType) && templateType.endsWith("_3x2")) {
                return TYPE_3X2;
            }
        }
        return TYPE_16X9;
    }
}
