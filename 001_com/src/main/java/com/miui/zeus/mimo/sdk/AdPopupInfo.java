/*
 * Describes a popup ad, built from a server ad and its parameters plus the time the ad was
 * fetched. fromAdInfo copies the identity, brand, icon, link and validation fields, and keeps the
 * popup timings and scene as raw strings. The getters parse those strings on every call, turning
 * seconds into milliseconds and substituting defaults for empty, non-numeric or non-positive
 * values. Nothing is checked when values are set.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class AdPopupInfo {
    /**
     * Log tag used when a timing or scene string fails to parse.
     */
    public static final String TAG = "e";

    private String packageName;
    private long adId;
    private String iconUrl;
    private String brand;
    private String popStyle;
    private String popExposedTime; //广告存在时间
    private String popExposedIntervalTime; //广告间隔时间
    private String installCacheTime; //应用安装后缓存有效时间
    private String popScene; //广告弹出场景
    private String upId;
    private String downloadStartActivityClassName;
    public String validationInfo;
    private long createTime; //广告获取时间
    private String deeplink;

    /**
     * Returns null when either the ad or its parameters are missing, so callers never get a
     * half-filled object. createTime comes from the caller, not from the ad.
     */
    public static AdPopupInfo fromAdInfo(BaseAdInfo adInfo, long createTime) {
        if (adInfo == null) {
            return null;
        }

        BaseAdInfo.Parameters adInfoParam = adInfo.getParameters();
        if (adInfoParam == null) {
            return null;
        }

        AdPopupInfo adPopupInfo = new AdPopupInfo();
        adPopupInfo.setAdId(adInfo.getId());
        adPopupInfo.setPackageName(adInfo.getPackageName());
        adPopupInfo.setCreateTime(createTime);
        adPopupInfo.setBrand(adInfo.getBrand());
        adPopupInfo.setIconUrl(adInfo.getIconUrl());
        adPopupInfo.setDeeplink(adInfo.getDeeplink());
        adPopupInfo.setValidationInfo(adInfo.getValidationInfo());
        adPopupInfo.setUpId(adInfo.getUpId());
        adPopupInfo.setDownloadStartActivityClassName(adInfo.getDownloadStartActivityClassName());
        // The five popup settings stay as strings here; conversion and defaults happen in the
        // getters below.
        adPopupInfo.setPopStyle(adInfoParam.popStyle);
        adPopupInfo.setPopExposedTime(adInfoParam.popExposedTime);
        adPopupInfo.setPopExposedIntervalTime(adInfoParam.popExposedIntervalTime);
        adPopupInfo.setInstallCacheTime(adInfoParam.installCacheTime);
        adPopupInfo.setPopScene(adInfoParam.popScene);

        return adPopupInfo;
    }

    /**
     * Returned exactly as it was passed to fromAdInfo; this class does no time arithmetic with it.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPopStyle() {
        return popStyle;
    }

    public void setPopStyle(String popStyle) {
        this.popStyle = popStyle;
    }

    // 服务端返回的广告显示时间为单位为秒，需要转换为对应的毫秒数
    public long getPopExposedTime() {
        if (TextUtils.isEmpty(popExposedTime)) {
            return 5 * TimeUtils.MILLIS_PER_SECOND;
        }

        // time starts at -1, so a parse failure falls through to the default below. For example
        // "8" gives 8 × MILLIS_PER_SECOND, while "abc", "0" and "-3" all give the 5-second
        // default.
        long time = -1;
        try {
            time = Long.parseLong(popExposedTime) * TimeUtils.MILLIS_PER_SECOND;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        if (time <= 0) {
            return 5 * TimeUtils.MILLIS_PER_SECOND;
        }

        return time;
    }

    public void setPopExposedTime(String popExposedTime) {
        this.popExposedTime = popExposedTime;
    }

    /**
     * Parses the same way as getPopExposedTime but defaults to 15 seconds. Empty, unparseable or
     * non-positive strings all yield 15 × MILLIS_PER_SECOND.
     */
    public long getPopExposedIntervalTime() {
        if (TextUtils.isEmpty(popExposedIntervalTime)) {
            return 15 * TimeUtils.MILLIS_PER_SECOND;
        }

        long time = -1;
        try {
            time = Long.parseLong(popExposedIntervalTime) * TimeUtils.MILLIS_PER_SECOND;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        if (time <= 0) {
            return 15 * TimeUtils.MILLIS_PER_SECOND;
        }

        return time;
    }

    public void setPopExposedIntervalTime(String popExposedIntervalTime) {
        this.popExposedIntervalTime = popExposedIntervalTime;
    }

    /**
     * The value is in seconds like the other timings, so "3600" gives 3600 × MILLIS_PER_SECOND. An
     * empty, unparseable or non-positive string falls back to TimeUtils.MILLIS_PER_DAY instead.
     */
    public long getInstallCacheTime() {
        if (TextUtils.isEmpty(installCacheTime)) {
            return TimeUtils.MILLIS_PER_DAY;
        }

        long time = -1;
        try {
            time = Long.parseLong(installCacheTime) * TimeUtils.MILLIS_PER_SECOND;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        if (time <= 0) {
            return TimeUtils.MILLIS_PER_DAY;
        }

        return time;
    }

    public void setInstallCacheTime(String installCacheTime) {
        this.installCacheTime = installCacheTime;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    // 只接受 0 或 1，其余情况返回 0
    public int getPopScene() {
        if (TextUtils.isEmpty(popScene)) {
            return 0;
        }

        // -1 marks a parse failure, which the range check below turns into 0. "1" gives 1, while
        // "2" or "x" give 0.
        int scene = -1;
        try {
            scene = Integer.parseInt(popScene);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        if (scene < 0 || scene > 1) {
            return 0;
        }

        return scene;
    }

    public void setPopScene(String popScene) {
        this.popScene = popScene;
    }

    public String getDownloadStartActivityClassName() {
        return downloadStartActivityClassName;
    }

    public void setDownloadStartActivityClassName(String downloadStartActivityClassName) {
        this.downloadStartActivityClassName = downloadStartActivityClassName;
    }

    public String getValidationInfo() {
        return validationInfo;
    }

    public void setValidationInfo(String validationInfo) {
        this.validationInfo = validationInfo;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
