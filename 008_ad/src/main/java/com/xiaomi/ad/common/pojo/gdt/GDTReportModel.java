/*
 * Holds the reporting data of one native ad: a click URL taken from the ad's landing page, plus
 * four monitor URL lists for view, start download, finish download and start install. Instances
 * come only from parseData, which rejects ads missing any of these. Each monitor getter hands out
 * just the first URL of its list. Click id and download URL are not read from the ad; they stay
 * null until their setters are called.
 */
package com.xiaomi.ad.common.pojo.gdt;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.xiaomi.ad.common.pojo.NativeAdInfo;

import java.util.List;

public class GDTReportModel {
    private static final String TAG = "GDTReportModel";
    /**
     * Filled from the landing page URL, so getClickUrl returns that page rather than a separate
     * click-tracking URL.
     */
    private String mClickUrl;
    /**
     * Null until setClickId is called; nothing in this class sets it.
     */
    private String mClickId;
    private String mDownloadUrl;

    private List<String> mViewMonitorUrls;
    private List<String> mStartDownloadMonitorUrls;
    private List<String> mFinishDownloadMonitorUrls;
    private List<String> mStartInstallMonitorUrls;

    /**
     * Does no validation, so it relies on parseData having checked info first; a null info would
     * throw here.
     */
    private GDTReportModel(NativeAdInfo info) {
        mClickUrl = info.getLandingPageUrl();
        mViewMonitorUrls = info.getViewMonitorUrls();
        mStartDownloadMonitorUrls = info.getStartDownloadMonitorUrls();
        mFinishDownloadMonitorUrls = info.getFinishDownloadMonitorUrls();
        mStartInstallMonitorUrls = info.getStartInstallMonitorUrls();
    }

    /**
     * Only way to build a model. Returns null when info is null, the landing page URL is empty, or
     * any of the four monitor URL lists fails the CollectionUtils.isEmpty check, so callers must handle null.
     */
    public static GDTReportModel parseData(NativeAdInfo info) {
        // For example, an info with a landing page URL and three filled monitor lists but an empty
        // start install list gets null.
        if (info == null || TextUtils.isEmpty(info.getLandingPageUrl())
                || CollectionUtils.isEmpty(info.getViewMonitorUrls())
                || CollectionUtils.isEmpty(info.getStartDownloadMonitorUrls())
                || CollectionUtils.isEmpty(info.getFinishDownloadMonitorUrls())
                || CollectionUtils.isEmpty(info.getStartInstallMonitorUrls())) {
            Logger.debug(TAG, "parameter is illegal");
            return null;
        }
        return new GDTReportModel(info);
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    /**
     * Only the first view monitor URL is returned; null when the list fails the CollectionUtils.isEmpty check.
     */
    public String getViewMonitorUrl() {
        if (CollectionUtils.isEmpty(mViewMonitorUrls)) {
            Logger.debug(TAG, "viewMonitorUrls is null");
            return null;
        }
        // With view URLs ["a", "b"], this returns "a"; later entries are never handed out by this
        // model.
        return mViewMonitorUrls.get(0);
    }

    /**
     * Same first-entry rule as getViewMonitorUrl, applied to the start download list.
     */
    public String getStartDownloadMonitorUrl() {
        if (CollectionUtils.isEmpty(mStartDownloadMonitorUrls)) {
            Logger.debug(TAG, "startDownloadMonitorUrls is null");
            return null;
        }
        return mStartDownloadMonitorUrls.get(0);
    }

    public String getFinishDownloadMonitorUrl() {
        if (CollectionUtils.isEmpty(mFinishDownloadMonitorUrls)) {
            Logger.debug(TAG, "finishDownloadMonitorUrls is null");
            return null;
        }
        return mFinishDownloadMonitorUrls.get(0);
    }

    public String getStartInstallMonitorUrl() {
        if (CollectionUtils.isEmpty(mStartInstallMonitorUrls)) {
            Logger.debug(TAG, "startInstallMonitorUrls is null");
            return null;
        }
        return mStartInstallMonitorUrls.get(0);
    }

    public String getClickId() {
        return mClickId;
    }

    /**
     * Accepts any value, including null, with no check.
     */
    public void setClickId(String clickId) {
        this.mClickId = clickId;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * Not validated; getDownloadUrl returns whatever was last set, or null if never set.
     */
    public void setDownloadUrl(String url) {
        mDownloadUrl = url;
    }
}
