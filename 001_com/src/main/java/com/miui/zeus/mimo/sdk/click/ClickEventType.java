/*
 * Decides how a click on a given ad area is handled by checking that area's tag against the
 * click-area settings carried in the ad's info. Missing input or missing settings fall back to
 * DEFAULT. For download ads, an allowed area is further split into auto-download and
 * no-auto-download behaviour.
 */
package com.miui.zeus.mimo.sdk.click;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public enum ClickEventType {
    DEFAULT,
    CLICK_DISABLE,
    CLICK_AUTO_DOWNLOAD,
    CLICK_NO_AUTO_DOWNLOAD;

    @NonNull
    public static ClickEventType typeOf(ClickAreaType type, BaseAdInfo adInfo) {
        // Null checks come first so the rest of the method can call into both arguments freely.
        if (type == null || adInfo == null){
            return DEFAULT;
        }

        // 兼容逻辑：云控串为空
        if (TextUtils.isEmpty(adInfo.getClickArea())) {
            return DEFAULT;
        }

        // 非下载类广告的点击逻辑
        if (!adInfo.isAppDownloadAd()) {
            if (!adInfo.isClickArea(type.getTag())) {
                return CLICK_DISABLE;
            }
            return DEFAULT;
        }

        // 下载类广告的点击逻辑
        String clickArea = adInfo.getNonAutoDownloadArea();
        String autoStr = adInfo.getAutoStr();
        String nonAutoStr = adInfo.getNonAutoStr();
        // All three download settings must be present; if any one is empty the download-specific
        // branching is skipped and the result is DEFAULT.
        if (TextUtils.isEmpty(clickArea) || TextUtils.isEmpty(autoStr) || TextUtils.isEmpty(nonAutoStr)) {
            return DEFAULT;
        }

        // The allowed-area check runs before the no-auto-download check, so an area that is not
        // clickable is disabled even if it is also listed as a no-auto-download area.
        if (!adInfo.isClickArea(type.getTag())) {
            return CLICK_DISABLE;
        }
        // 自动下载开关开启的情况下，不需要自动下载的区域
        if (adInfo.isNonAutoDownloadArea(type.getTag())) {
            return CLICK_NO_AUTO_DOWNLOAD;
        }
        return CLICK_AUTO_DOWNLOAD;
    }
}
