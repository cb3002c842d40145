/*
 * Derives an interstitial aspect ratio from an ad's template type. An empty type gives 16x9. Only
 * the two GH results of InterstitialTemplateType.typeOf give 9x16.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public enum InterstitialResType {
    TYPE_16X9,
    TYPE_9X16,
    TYPE_3X2;

    public static InterstitialResType typeOf(@NonNull BaseAdInfo adInfo) {
        String templateType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(templateType)) {
            return TYPE_16X9;
        }
        // The suffix check runs before the template lookup, so any type ending in _3x2 is 3x2
        // whatever template it maps to.
        if (templateType.endsWith("_3x2")) {
            return TYPE_3X2;
        }
        InterstitialTemplateType type = InterstitialTemplateType.typeOf(adInfo);
        if (type == InterstitialTemplateType.TEMPLATE_GH || type == InterstitialTemplateType.TEMPLATE_DEFAULT_GH) {
            return TYPE_9X16;
        }
        return TYPE_16X9;
    }
}
