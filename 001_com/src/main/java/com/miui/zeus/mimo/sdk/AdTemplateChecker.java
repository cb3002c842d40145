/*
 * Classifies an ad by its template: one check matches the ad's template type string against a
 * fixed set of screen templates, the other maps the ad to an InterstitialTemplateType and tests
 * for the CD variants. Both return false instead of failing when the ad or its type is missing.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class AdTemplateChecker {

    /**
     * 是否screen模版广告
     *
     * @param adInfo 待判定的广告对象
     * @return adInfo的模版是否为screen模版之一
     */
    public static boolean isScreenTemplate(BaseAdInfo adInfo) {

        if (adInfo == null) {
            return false;

        }

        // A null or empty type string counts as no template, so it can never match a case below.
        String templateType = adInfo.getTemplateType();
        if (TextUtils.isEmpty(templateType)) {
            return false;
        }

        // Exact, case-sensitive match on E through H in vertical and horizontal form, eight names
        // in all, so "screenVerticalD" returns false.
        switch (templateType) {
            case "screenVerticalE":
            case "screenVerticalF":
            case "screenVerticalG":
            case "screenVerticalH":
            case "screenHorizontalE":
            case "screenHorizontalF":
            case "screenHorizontalG":
            case "screenHorizontalH":
                return true;
            default:
                return false;
        }

    }

    /**
     * 是否CD模版插屏广告
     *
     * @param adInfo 待判定的广告对象
     * @return adInfo是否CD模版插屏广告
     */
    public static boolean isCdInterstitial(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return false;
        }

        InterstitialTemplateType type = InterstitialTemplateType.typeOf(adInfo);
        if (type == null) {
            return false;
        }

        switch (type) {
            case TEMPLATE_DEFAULT_CD:
            case TEMPLATE_DEFAULT_CD_HORIZONTAL:
            case TEMPLATE_CD:
            case TEMPLATE_CD_HORIZONTAL:
                return true;
            default:
                return false;
        }
    }
}
