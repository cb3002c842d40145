/*
 * Holds one ad as returned by the server and read by Gson through the @SerializedName keys, plus
 * local file paths and timing values that callers set through plain setters. Most getters return
 * fields as stored. Others turn raw server strings into display text, numeric settings or yes/no
 * decisions, and fall back to fixed defaults when the nested Parameters or SdkAdDetail objects, or
 * their values, are missing or unparsable. On a click, setClickEventType rewrites query parameters
 * of the landing page URL and the float card data in place, so later reads see the rewritten
 * values. The nested static classes mirror nested JSON objects, and cloneByJson copies a whole ad
 * by a Gson round trip.
 */
package com.miui.zeus.mimo.sdk.server.api;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.ImageMimeUtils;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TextSizeSpan;
import com.miui.zeus.mimo.sdk.UrlParamUtils;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, and every nested class declared here does too, so the whole object tree
 * can go through Java serialization; the one non-serializable cache is kept transient.
 */
public class BaseAdInfo implements Serializable {
    private static final String TAG = BaseAdInfo.class.getSimpleName();

    /**
     * getAdMarkSpannable styles a mark only when it ends with this suffix; AD_SDP is the mark it
     * uses when mAdMark is empty or only spaces.
     */
    private static final String AD_STR = "广告";
    private static final String AD_SDP = "Σ广告";
    /**
     * Only TARGET_TYPE_APP_DOWNLOAD is checked in this class, by isAppDownloadAd. Any other value,
     * including the default 0 when the key is absent, makes the button and banner text methods
     * treat the ad as a non-download ad.
     */
    public static final int TARGET_TYPE_APP_LANDINGPAGE = 1;
    public static final int TARGET_TYPE_APP_DOWNLOAD = 2;
    /**
     * isVerticalAd compares Parameters.mOrientation with this exact, case-sensitive value; every
     * other orientation string counts as vertical.
     */
    public static final String HORIZONTAL = "horizontal";

    /**
     * Codes matched against Asset.mMaterialType and the ad-level mMaterialType. The image filters
     * accept both 1 and 2, while the video checks accept only 3.
     */
    private static final int MATERIAL_TYPE_IMAGE = 1;
    private static final int MATERIAL_TYPE_GIF = 2;
    private static final int MATERIAL_TYPE_VIDEO = 3;

    @SerializedName("id")
    private long mId = 0;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("summary")
    private String mSummary;
    @SerializedName("brand")
    private String mBrand;
    @SerializedName("adMark")
    private String mAdMark;

    @SerializedName("appName")    // 应用名字
    private String mAppName;
    @SerializedName("appVersion")    // 应用版本
    private String mAppVersion;
    @SerializedName("appDeveloper")    // 开发者
    private String mAppDeveloper;
    @SerializedName("appPermission")    // 权限
    private String mAppPermission;
    @SerializedName("appPrivacy")    // 隐私
    private String mAppPrivacy;
    /**
     * These raw numbers are not shown directly; getTotalDownloadNum and getApkSize format them
     * into short display strings.
     */
    @SerializedName("appRatingScore")    // 用户评分
    private float mAppRatingScore;
    @SerializedName("totalDownloadNum")    // 用户下载量
    private long mTotalDownloadNum;
    @SerializedName("apkSize")    // 应用大小
    private long mApkSize;


    /**
     * Public and read directly elsewhere. getAppCommentNum appends the rating-count suffix when it
     * is missing.
     */
    @SerializedName("appCommentNum")
    public String appCommentNum;

    @SerializedName("appTags")
    public List<String> appTags;

    @SerializedName("appScreenshotUrls")
    public List<String> appScreenshotUrls;

    @SerializedName("buttonName")
    private String mButtonName;
    @SerializedName("adStyle")
    private int mAdStyle;
    @SerializedName("targetType")
    private int mTargetType;
    @SerializedName("cpdPrice")
    private int mCpdPrice;

    @SerializedName("upId")
    private String mUpId;
    @SerializedName("deeplink")
    private String mDeeplink;
    @SerializedName("appChannel")
    private String mAppChannel;

    @SerializedName("appRef")
    private String mAppRef;
    @SerializedName("appClientId")
    private String mAppClientId;
    @SerializedName("appSignature")
    private String mAppSignature;

    @SerializedName("rewardType")
    private String mRewardType;

    @SerializedName("nonce")
    private String mNonce;

    @SerializedName("landingPageUrl")
    private String mLandingPageUrl;
    @SerializedName("actionUrl")
    private String mActionUrl;
    @SerializedName("iconUrl")
    private String mIconUrl;
    @SerializedName("videoUrl")
    private String mVideoUrl;
    @SerializedName("packageName")
    private String mPackageName;
    @SerializedName("jumpTargetType")
    private String mJumpTargetType;

    /**
     * Ad-level material type used by isVideoAd. It is separate from the per-asset types that
     * hasVideoResource scans, so the two checks can disagree.
     */
    @SerializedName("materialType")
    private int mMaterialType;

    /**
     * May contain query parameters that setClickEventType replaces on a click, so its value can
     * change after loading.
     */
    @SerializedName("floatCardData")
    private String mFloatCardData;

    /**
     * Each monitor list is returned by its getter exactly as stored, with no null guard. Callers
     * must handle null when the server omits the key.
     */
    @SerializedName("viewMonitorUrls")
    private List<String> viewMonitorUrls;
    @SerializedName("clickMonitorUrls")
    private List<String> clickMonitorUrls;
    @SerializedName("customMonitorUrls")
    private List<String> customMonitorUrls;
    @SerializedName("skipMonitorUrls")
    private List<String> skipMonitorUrls;
    @SerializedName("startDownloadMonitorUrls")
    private List<String> startDownloadMonitorUrls;
    @SerializedName("finishDownloadMonitorUrls")
    private List<String> finishDownloadMonitorUrls;
    @SerializedName("startInstallMonitorUrls")
    private List<String> startInstallMonitorUrls;
    @SerializedName("finishInstallMonitorUrls")
    private List<String> finishInstallMonitorUrls;
    @SerializedName("playMonitorUrls")
    private List<String> playMonitorUrls;
    @SerializedName("stopMonitorUrls")
    private List<String> stopMonitorUrls;
    @SerializedName("finishMonitorUrls")
    private List<String> finishMonitorUrls;

    // 图片、视频本地路径: 自己定义的，不是后台返回
    private String mImgLocalPath;
    private String mIconLocalPath;
    private String mVideoLocalPath;
    /**
     * Filled only by setAppScreenshotsLocalPath, in the order of appScreenshotUrls. Its getter
     * returns a fresh empty list instead of null.
     */
    private List<String> mAppScreenshotsLocalPath;

    /**
     * Both values are set by callers, through setLaunchActivity or
     * setDownloadStartActivityClassName and setDownloadStartTime; nothing in this class reads
     * them.
     */
    private String mDownloadStartActivityClassName;
    private long mDownloadStartTime;

    /**
     * Comma-separated area names. isClickArea and isNonAutoDownloadArea drop spaces before
     * splitting, so "a, b" matches "a" and "b".
     */
    @SerializedName("clickArea")
    private String mClickArea;
    @SerializedName("nonAutoDownloadArea")
    private String mNonAutoDownloadArea;
    /**
     * Ampersand-separated key=value pairs that setClickEventType applies to URLs; the two strings
     * are parsed by getAutoStr2Map and getNonAutoStr2Map.
     */
    @SerializedName("autoStr")
    private String mAutoStr;
    @SerializedName("nonAutoStr")
    private String mNonAutoStr;

    @SerializedName("assets")
    private List<Asset> assets;
    @SerializedName("sdkAdDetail")
    private SdkAdDetail mSdkAdDetail;
    @SerializedName("adControl")
    private AdControl mAdControl;
    @SerializedName("parameters")
    private Parameters mParameters;

    /**
     * Read from the JSON key "ex" and returned unchanged by getAdPassBack.
     */
    @SerializedName("ex")
    private String passback;

    /**
     * Lazily built cache of the DSP weight list from mAdControl. It is transient, so Java
     * serialization skips it and getDspWeight rebuilds it after a round trip.
     */
    private transient JSONArray mDspWeight;

    /**
     * Neither value has a server key here; both are set through their setters and default to 0.
     */
    private long mRefreshInterval;

    private int mCirculationMaxTime;

    /**
     * Returns 1 for a null ad or for a negative skip time other than -1. Otherwise returns the
     * parsed skip button mode. For example, skipButtonTime "-5" gives 1, while "-1", "0" or "3"
     * give getSkipButtonMode(). The duration argument is only the fallback passed to
     * getSkipButtonTime when the server value is absent or unparsable.
     */
    public static int getSkipMode(BaseAdInfo ad, int duration) {
        if (ad == null) {
            return 1;
        }
        long time = ad.getSkipButtonTime(duration);
        if (time >= 0 || time == -1) {
            return ad.getSkipButtonMode();
        } else {
            return 1;
        }
    }


    public String getClickArea() {
        return mClickArea;
    }

    /**
     * Exact, case-sensitive match of area against one of the comma-separated entries after all
     * spaces are removed. It returns false when mClickArea is null, empty or only spaces. Example:
     * "splash, button" becomes ["splash","button"], so "button" matches and "Button" does not.
     */
    public boolean isClickArea(@NonNull String area) {
        if (TextUtils.isEmpty(mClickArea)) {
            return false;
        }
        String temp = mClickArea.replaceAll(" ", "");
        if (TextUtils.isEmpty(temp)) {
            return false;
        }

        String[] areas = temp.split(",");
        if (areas.length <= 0) {
            return false;
        }

        for (String suArea : areas) {
            if (TextUtils.equals(area, suArea)) {
                return true;
            }
        }

        return false;
    }

    public String getNonAutoDownloadArea() {
        return mNonAutoDownloadArea;
    }

    /**
     * Same matching rules as isClickArea, applied to mNonAutoDownloadArea.
     */
    public boolean isNonAutoDownloadArea(@NonNull String area) {
        if (TextUtils.isEmpty(mNonAutoDownloadArea)) {
            return false;
        }
        String temp = mNonAutoDownloadArea.replaceAll(" ", "");
        if (TextUtils.isEmpty(temp)) {
            return false;
        }

        String[] areas = temp.split(",");
        if (areas.length <= 0) {
            return false;
        }

        for (String suArea : areas) {
            if (TextUtils.equals(area, suArea)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parses mAutoStr into a map, after removing all spaces. It returns null when the string is
     * null, empty or only spaces. Otherwise it returns a map, possibly empty, because malformed
     * pairs are skipped. Example: "a=1&b=2&c" gives {a=1, b=2}. A repeated key keeps its last
     * value.
     */
    public Map<String, String> getAutoStr2Map() {
        if (TextUtils.isEmpty(mAutoStr)) {
            return null;
        }
        final String autoStr = mAutoStr.replaceAll(" ", "");
        if (TextUtils.isEmpty(autoStr)) {
            return null;
        }
        final String[] autoStrs = autoStr.split("&");
        if (autoStrs == null || autoStrs.length <= 0) {
            return null;
        }
        Map<String, String> urlParams = new HashMap<>();
        for (String param : autoStrs) {
            if (!TextUtils.isEmpty(param)) {
                // Only pairs that split into exactly two parts are kept. "k=v=w" gives three parts
                // and is dropped. "k=" gives one part, because String.split drops trailing empty
                // strings, so it is dropped too.
                String[] kv = param.split("=");
                if (kv != null && kv.length == 2) {
                    try {
                        urlParams.put(kv[0], kv[1]);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return urlParams;
    }

    /**
     * Same parsing rules as getAutoStr2Map, applied to mNonAutoStr.
     */
    public Map<String, String> getNonAutoStr2Map() {
        if (TextUtils.isEmpty(mNonAutoStr)) {
            return null;
        }
        final String nonAutoStr = mNonAutoStr.replaceAll(" ", "");
        if (TextUtils.isEmpty(nonAutoStr)) {
            return null;
        }
        final String[] autoStrs = nonAutoStr.split("&");
        if (autoStrs == null || autoStrs.length <= 0) {
            return null;
        }
        Map<String, String> urlParams = new HashMap<>();
        for (String param : autoStrs) {
            if (!TextUtils.isEmpty(param)) {
                String[] kv = param.split("=");
                if (kv != null && kv.length == 2) {
                    try {
                        urlParams.put(kv[0], kv[1]);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return urlParams;
    }

    /**
     * Collects the map's non-empty keys, in the map's iteration order, as the parameter names that
     * setClickEventType checks for. It returns null for a null or empty map.
     */
    public List<String> getQueryParameterNames(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            keys.add(key);
        }
        return keys;
    }

    public String getAutoStr() {
        return mAutoStr;
    }

    public String getNonAutoStr() {
        return mNonAutoStr;
    }

    public long getDownloadStartTime() {
        return mDownloadStartTime;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        mDownloadStartTime = downloadStartTime;
    }

    /**
     * 返回弹窗是否激活
     */
    public boolean isPopupActivate() {
        // A popup is active only when Parameters carries a non-empty popStyle and the ad is not
        // flagged through SdkAdDetail.isAA.
        return mParameters != null && !TextUtils.isEmpty(mParameters.popStyle) && !isAA();
    }

    public boolean isAA() {
        // Only the value 1 counts as set; 0, the default when absent, and every other number count
        // as unset.
        return mSdkAdDetail != null && mSdkAdDetail.isAA == 1;
    }

    public String getValidationInfo() {
        return mSdkAdDetail != null && mSdkAdDetail.validationInfo != null
                ? mSdkAdDetail.validationInfo : null;
    }

    public boolean rewardAutoSkip() {
        return mSdkAdDetail != null && mSdkAdDetail.rewardVideoH5AutoSkip;
    }

    /**
     * Falls back to the built-in label when Parameters is missing or the server sent an empty
     * string, so a blank value never reaches the UI. getUninstallText and getDetailText follow the
     * same rule.
     */
    public String getInstallText() {
        String ret = mParameters != null ? mParameters.install : null;
        return TextUtils.isEmpty(ret) ? "立刻查看" : ret;
    }

    public String getUninstallText() {
        String ret = mParameters != null ? mParameters.uninstall : null;
        return TextUtils.isEmpty(ret) ? "立即下载" : ret;
    }

    public String getDetailText() {
        String ret = mParameters != null ? mParameters.detail : null;
        return TextUtils.isEmpty(ret) ? "查看详情" : ret;
    }

    /**
     * Download ads get the install or uninstall label, depending on whether mPackageName is
     * installed on the device. Every other ad gets the detail label.
     */
    public String getBannerText() {
        if (isAppDownloadAd()) {
            return SystemInfoUtils.isPackageInstalled(SdkGlobals.getAppContext(), getPackageName()) ?
                    getInstallText() : getUninstallText();
        } else {
            return getDetailText();
        }
    }

    public String getAdPassBack() {
        return passback;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * Prefers the app name and falls back to the brand when the app name is null or empty. It can
     * still return null if both are missing.
     */
    public String getTemplateAppName() {
        if (!TextUtils.isEmpty(mAppName)) {
            return mAppName;
        }
        return mBrand;
    }

    public String getAdMark() {
        return mAdMark;
    }

    /**
     * Builds the ad mark with two text sizes. Spaces are stripped, and the default mark is used
     * when mAdMark is blank. Every character before the first occurrence of the suffix gets a
     * 9.45dp TextSizeSpan, and the suffix characters get an 8.73dp AbsoluteSizeSpan. Span errors
     * are swallowed, so any spans already set are kept.
     */
    public SpannableStringBuilder getAdMarkSpannable() {
        String str = TextUtils.isEmpty(mAdMark) ? AD_SDP : mAdMark;
        str = str.replaceAll(" ", "");
        if (TextUtils.isEmpty(str)) {
            str = AD_SDP;
        }

        if (!str.endsWith(AD_STR)) {
            return new SpannableStringBuilder(mAdMark);
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        try {
            String markWithoutCpl = str;
            // Example with the default mark: the suffix starts at index 1, so character 0 gets the
            // 9.45dp span and characters 1 and 2 get the 8.73dp span.
            final int index = markWithoutCpl.indexOf(AD_STR);
            for (int i = 0; i < str.length(); i++) {
                if (i < index) {
                    spannable.setSpan(new TextSizeSpan(SystemInfoUtils.dpToPx(SdkGlobals.getAppContext(), 9.45f)), i, i + 1
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new AbsoluteSizeSpan(SystemInfoUtils.dpToPx(SdkGlobals.getAppContext(), 8.73f)), i, i + 1
                            , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return spannable;
    }

    public void setAdMark(String mark) {
        mAdMark = mark;
    }

    /**
     * Returns the version with a "版本：" prefix, or null when the version is empty. The prefix is
     * not added again if it is already present.
     */
    public String getAppVersion() {
        if (TextUtils.isEmpty(mAppVersion)) {
            return null;
        }

        // Truncation is written back to the field, so it happens once and the result sticks.
        // Example: a 13-character "1.2.3.4567890" becomes "1.2.3.4567..." and stays that way for
        // later calls.
        if (mAppVersion.length() > 10) {
            mAppVersion = mAppVersion.substring(0, 10) + "...";
        }

        String des = "版本：";
        if (mAppVersion.contains(des)) {
            return mAppVersion;
        }
        return des + mAppVersion;
    }

    public String getAppDeveloper() {
        return mAppDeveloper;
    }

    public String getAppPermission() {
        return mAppPermission;
    }

    public String getAppPrivacy() {
        return mAppPrivacy;
    }

    public float getAppRatingScore() {
        return mAppRatingScore;
    }

    /**
     * Integer division truncates. Examples: 9999 gives "9999", 123456 gives "12万", and 250000000
     * gives "2亿". A negative count shows as "0".
     */
    public String getTotalDownloadNum() {
        if (mTotalDownloadNum < 0) {
            return String.valueOf(0);
        } else if (mTotalDownloadNum < 10000) {
            return String.valueOf(mTotalDownloadNum);
        } else if (mTotalDownloadNum < 100000000) {
            return mTotalDownloadNum / 10000 + "万";
        } else {
            return mTotalDownloadNum / 100000000 + "亿";
        }
    }

    /**
     * Negative sizes show as "0M". Values under 1024 get a KB suffix. Larger values are divided by
     * 1024 twice, so 5242880 gives "5M".
     */
    public String getApkSize() {
        if (mApkSize < 0) {
            return "0M";
        } else if (mApkSize < 1024) {
            return mApkSize + "KB";
        } else {
            return mApkSize / 1024 / 1024 + "M";
        }
    }

    public int getAdStyle() {
        return mAdStyle;
    }

    public void setAdStyle(int style) {
        mAdStyle = style;
    }

    public int getTargetType() {
        return mTargetType;
    }

    public void setTargetType(int type) {
        mTargetType = type;
    }

    public int getCpdPrice() {
        return mCpdPrice;
    }

    public void setCpdPrice(int cpdPrice) {
        mCpdPrice = cpdPrice;
    }

    public String getUpId() {
        return mUpId;
    }

    public void setUpId(String upId) {
        mUpId = upId;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public void setDeeplink(String deeplink) {
        mDeeplink = deeplink;
    }

    public String getAppChannel() {
        return mAppChannel;
    }

    public void setAppChannel(String appChannel) {
        mAppChannel = appChannel;
    }

    public String getAppRef() {
        return mAppRef;
    }

    public void setAppRef(String appRef) {
        mAppRef = appRef;
    }

    public String getAppClientId() {
        return mAppClientId;
    }

    public void setAppClientId(String appClientId) {
        mAppClientId = appClientId;
    }

    public String getAppSignature() {
        return mAppSignature;
    }

    public void setAppSignature(String appSignature) {
        mAppSignature = appSignature;
    }

    public String getRewardType() {
        return mRewardType;
    }

    public void setRewardType(String rewardType) {
        mRewardType = rewardType;
    }

    public String getNonce() {
        return mNonce;
    }

    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    /**
     * Applies the auto or non-auto parameter pairs to the landing page URL and to the float card
     * data. The caller's ClickEventType picks which pair set is used. A null type, another type,
     * or a pair string that parses to null leaves both fields untouched.
     */
    public void setClickEventType(ClickEventType clickEventType) {
        if (clickEventType == null) {
            return;
        }
        if (clickEventType == ClickEventType.CLICK_AUTO_DOWNLOAD) {
            Map<String, String> map = getAutoStr2Map();
            if (map == null) {
                return;
            }
            String url = getLandingPageUrl();
            // Replacement runs only when UrlParamUtils.hasQueryParam reports that the target
            // already carries the listed parameter names. New parameters are never appended here.
            if (UrlParamUtils.hasQueryParam(url, getQueryParameterNames(map))) {
                url = UrlParamUtils.replaceParams(url, map);
                setLandingPageUrl(url);
            }
            String floatData = getFloatCardData();
            if (UrlParamUtils.hasQueryParam(floatData, getQueryParameterNames(map))) {
                floatData = UrlParamUtils.replaceParams(floatData, map);
                setFloatCardData(floatData);
            }
        }
        if (clickEventType == ClickEventType.CLICK_NO_AUTO_DOWNLOAD) {
            Map<String, String> map = getNonAutoStr2Map();
            if (map == null) {
                return;
            }
            String url = getLandingPageUrl();
            if (UrlParamUtils.hasQueryParam(url, getQueryParameterNames(map))) {
                url = UrlParamUtils.replaceParams(url, map);
                setLandingPageUrl(url);
            }
            String floatData = getFloatCardData();
            if (UrlParamUtils.hasQueryParam(floatData, getQueryParameterNames(map))) {
                floatData = UrlParamUtils.replaceParams(floatData, map);
                setFloatCardData(floatData);
            }
        }
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        mLandingPageUrl = landingPageUrl;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        mActionUrl = actionUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public void setViewMonitorUrls(List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public void setClickMonitorUrls(List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    public List<String> getCustomMonitorUrls() {
        return customMonitorUrls;
    }

    public void setCustomMonitorUrls(List<String> customMonitorUrls) {
        this.customMonitorUrls = customMonitorUrls;
    }

    public List<String> getSkipMonitorUrls() {
        return skipMonitorUrls;
    }

    public void setSkipMonitorUrls(List<String> skipMonitorUrls) {
        this.skipMonitorUrls = skipMonitorUrls;
    }

    public List<String> getStartDownloadMonitorUrls() {
        return startDownloadMonitorUrls;
    }

    public void setStartDownloadMonitorUrls(List<String> startDownloadMonitorUrls) {
        this.startDownloadMonitorUrls = startDownloadMonitorUrls;
    }

    public List<String> getFinishDownloadMonitorUrls() {
        return finishDownloadMonitorUrls;
    }

    public void setFinishDownloadMonitorUrls(List<String> finishDownloadMonitorUrls) {
        this.finishDownloadMonitorUrls = finishDownloadMonitorUrls;
    }

    public List<String> getStartInstallMonitorUrls() {
        return startInstallMonitorUrls;
    }

    public void setStartInstallMonitorUrls(List<String> startInstallMonitorUrls) {
        this.startInstallMonitorUrls = startInstallMonitorUrls;
    }

    public List<String> getFinishInstallMonitorUrls() {
        return finishInstallMonitorUrls;
    }

    public void setFinishInstallMonitorUrls(List<String> finishInstallMonitorUrls) {
        this.finishInstallMonitorUrls = finishInstallMonitorUrls;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public AdControl getAdControl() {
        return mAdControl;
    }

    public void setAdControl(AdControl adControl) {
        mAdControl = adControl;
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
    }

    /**
     * Passes Integer.MAX_VALUE as maxTime. Because maxTime is a long, maxTime * 1000 does not
     * overflow, so this overload never forces the button on.
     */
    public boolean isShowSkipButton(long curPlayTime, long duration, long defaultTime, boolean defaultShow) {
        return isShowSkipButton(curPlayTime, duration, defaultTime, Integer.MAX_VALUE, defaultShow);
    }

    /**
     * curPlayTime and duration are in milliseconds, while the skip time and maxTime are in
     * seconds. Server value -1 hides the button and 0 shows it at once. A positive value shows the
     * button once playback reaches it, unless it is longer than the whole duration. Other negative
     * values return defaultShow. Example: "5" with duration 15000 hides the button at 4000ms and
     * shows it at 5000ms.
     */
    public boolean isShowSkipButton(long curPlayTime, long duration, long defaultTime, long maxTime, boolean defaultShow) {
        // Reaching maxTime seconds shows the button, whatever the server value says.
        if (curPlayTime >= maxTime * 1000) {
            return true;
        }
        long time = getSkipButtonTime(defaultTime);
        if (time == -1) {
            return false;
        }

        if (time == 0) {
            return true;
        } else if (time > 0) {
            time = time * 1000;
            if (time > duration) {
                return false;
            }

            if (curPlayTime < time) {
                return false;
            }

            return true;
        } else {
            return defaultShow;
        }
    }

    /**
     * Parses Parameters.skipButtonTime as seconds. It returns defaultTime when Parameters or the
     * value is missing, or when the string cannot be parsed as a long.
     */
    public long getSkipButtonTime(long defaultTime) {
        if (mParameters != null && mParameters.skipButtonTime != null) {
            long valueLong = defaultTime;
            try {
                valueLong = Long.parseLong(mParameters.skipButtonTime);
            } catch (Exception e) {
                // ignore
            }
            return valueLong;
        }
        return defaultTime;
    }

    /**
     * Parses Parameters.skipButtonMode and returns 1 when it is missing or unparsable.
     */
    public int getSkipButtonMode() {
        if (mParameters != null && mParameters.skipButtonMode != null) {
            int valueInt = 1;
            try {
                valueInt = Integer.parseInt(mParameters.skipButtonMode);
            } catch (Exception e) {
                // ignore
            }
            return valueInt;
        }
        return 1;
    }

    /**
     * Parses Parameters.closeButtonTime and returns 2 when it is missing, unparsable or negative.
     * "0" is kept as 0.
     */
    public int getInterstitialAdCloseButtonDelay() {
        if (mParameters != null && mParameters.closeButtonTime != null) {
            int valueInt = 2;
            try {
                valueInt = Integer.parseInt(mParameters.closeButtonTime);
            } catch (Exception e) {
                // ignore
            }
            if (valueInt < 0) {
                valueInt = 2;
            }
            return valueInt;
        }
        return 2;
    }

    public void setImgLocalPath(String imgLocalPath) {
        mImgLocalPath = imgLocalPath;
    }

    public String getIconLocalPath() {
        return mIconLocalPath;
    }

    public void setIconLocalPath(String iconLocalPath) {
        mIconLocalPath = iconLocalPath;
    }

    public String getImgLocalPath() {
        return mImgLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        mVideoLocalPath = videoLocalPath;
    }

    public String getVideoLocalPath() {
        return mVideoLocalPath;
    }

    public List<String> getAppScreenshotsLocalPath() {
        if (mAppScreenshotsLocalPath == null) {
            return new ArrayList<>();
        }
        return mAppScreenshotsLocalPath;
    }

    /**
     * Keeps the local path of each non-empty screenshot URL whose mapped path is non-empty and is
     * recognised by ImageMimeUtils.isImageFile, in the order of appScreenshotUrls. A null or empty
     * map stores an empty list rather than null.
     */
    public void setAppScreenshotsLocalPath(Map<String, String> localPathMap) {
        List<String> path = new ArrayList<>();
        if (localPathMap != null && !localPathMap.isEmpty()) {
            for (String url : appScreenshotUrls) {
                if (!TextUtils.isEmpty(url)) {
                    String localUrl = localPathMap.get(url);
                    if (!TextUtils.isEmpty(localUrl) && ImageMimeUtils.isImageFile(localUrl)) {
                        path.add(localUrl);
                    }
                }
            }
        }
        this.mAppScreenshotsLocalPath = path;
    }

    /**
     * Download ads ignore the server's buttonName and use the install or uninstall label instead.
     * All other ads return the raw buttonName, which may be null.
     */
    public String getButtonName() {
        if (isAppDownloadAd()) {
            return SystemInfoUtils.isPackageInstalled(SdkGlobals.getAppContext(), getPackageName()) ?
                    getInstallText() : getUninstallText();
        } else {
            return mButtonName;
        }
    }

    public void setButtonName(String buttonName) {
        mButtonName = buttonName;
    }

    public String getJumpTargetType() {
        return mJumpTargetType;
    }

    public void setJumpTargetType(String jumpTargetType) {
        mJumpTargetType = jumpTargetType;
    }

    /**
     * Returns the URL of the first asset whose type is image or GIF, skipping video and unknown
     * types. It returns null when there is no such asset.
     */
    public String getAssetImageUrl() {
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                if (asset.mMaterialType != MATERIAL_TYPE_IMAGE && asset.mMaterialType != MATERIAL_TYPE_GIF) {
                    continue;
                }
                return asset.mUrl;
            }
        }
        return null;
    }

    /**
     * Returns the first asset's URL whatever its material type, so it may be a video URL.
     */
    public String getFirstAssetUrl() {
        if (assets != null && assets.size() > 0) {
            return assets.get(0).mUrl;
        }
        return null;
    }

    public boolean isVideoAd() {
        return mMaterialType == MATERIAL_TYPE_VIDEO;
    }

    // 此接口和isVideoAd有区别，isVideoAd判断的是广告类型, 此接口判断的是广告资源是否存在视频
    public boolean hasVideoResource() {
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                if (asset.mMaterialType == MATERIAL_TYPE_VIDEO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the URLs of all image and GIF assets, in asset order, into a new list. The list is
     * never null, but it may contain null URLs.
     */
    public List<String> getImageList() {
        List<String> imageList = new ArrayList<>();
        if (assets != null && assets.size() > 0) {
            for (Asset asset : assets) {
                if (asset.mMaterialType != MATERIAL_TYPE_IMAGE && asset.mMaterialType != MATERIAL_TYPE_GIF) {
                    continue;
                }
                imageList.add(asset.mUrl);
            }
        }
        return imageList;
    }

    /**
     * Converts AdControl.mDspWeights into a JSONArray of {dsp, weight, placementId} objects at
     * matching indexes and caches the result. Once built, the cache is returned as is, so a later
     * setAdControl does not change it. It returns null when there are no weights.
     */
    public JSONArray getDspWeight() {
        if (mDspWeight != null) {
            return mDspWeight;
        }
        // Nothing is cached for a missing or empty list, so each such call checks again.
        if (mAdControl != null && mAdControl.mDspWeights != null && mAdControl.mDspWeights.size() > 0) {
            mDspWeight = new JSONArray();
            for (int i = 0; i < mAdControl.mDspWeights.size(); i++) {
                DspWeight dspWeight = mAdControl.mDspWeights.get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("dsp", dspWeight.dsp);
                    object.put("weight", dspWeight.weight);
                    object.put("placementId", dspWeight.placementId);
                    mDspWeight.put(i, object);
                } catch (JSONException e) {
                    Logger.logThrowable(TAG, "getDspWeight:", e);
                }
            }
            return mDspWeight;
        }
        return null;
    }

    public boolean isAppDownloadAd() {
        return mTargetType == TARGET_TYPE_APP_DOWNLOAD;
    }

    public void setFloatCardData(String floatCardData) {
        mFloatCardData = floatCardData;
    }

    public String getFloatCardData() {
        return mFloatCardData;
    }

    /**
     * Defaults to vertical when Parameters is missing; only an exact "horizontal" orientation
     * returns false.
     */
    public boolean isVerticalAd() {
        if (mParameters == null) {
            return true;
        }
        return !TextUtils.equals(HORIZONTAL, mParameters.mOrientation);
    }

    /**
     * Needs at least one non-empty app detail field, a download-target ad, and
     * Parameters.isUseAppElements equal to "true", ignoring case. Calling getAppVersion here may
     * truncate the stored version as a side effect.
     */
    public boolean isUseAppElements() {
        if (!TextUtils.isEmpty(getAppName())
                || !TextUtils.isEmpty(getAppVersion())
                || !TextUtils.isEmpty(getAppDeveloper())
                || !TextUtils.isEmpty(getAppPermission())
                || !TextUtils.isEmpty(getAppPrivacy())) {
            return isAppDownloadAd() && mParameters != null && !TextUtils.isEmpty(mParameters.isUseAppElements) && Boolean.parseBoolean(mParameters.isUseAppElements);
        }
        return false;
    }

    /**
     * Defaults to true when Parameters or the flag is missing or empty. Otherwise only "true",
     * ignoring case, enables it, so "false" or "yes" return false.
     */
    public boolean isUseMsaDiskLruCache() {
        try {
            return mParameters == null || TextUtils.isEmpty(mParameters.isUseMsaDiskLruCache) || Boolean.parseBoolean(mParameters.isUseMsaDiskLruCache);
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    /**
     * Shows "0条评分" when the count is empty, and otherwise appends the suffix unless the stored
     * text already ends with it.
     */
    public String getAppCommentNum() {
        if (TextUtils.isEmpty(appCommentNum)) {
            return "0条评分";
        }
        if (appCommentNum.endsWith("条评分")) {
            return appCommentNum;
        } else {
            return appCommentNum + "条评分";
        }
    }

    /**
     * A null list is replaced by a new empty list that is not stored, so adding to the result has
     * no effect in that case. getAppScreenshotUrls behaves the same way.
     */
    public List<String> getAppTags() {
        return appTags == null ? new ArrayList<>() : appTags;
    }

    public List<String> getAppScreenshotUrls() {
        return appScreenshotUrls == null ? new ArrayList<>() : appScreenshotUrls;
    }

    /**
     * Silently ignored when Parameters is null, so getTemplateType keeps returning null for such
     * ads.
     */
    public void setTemplateType(String type) {
        if (mParameters == null) {
            return;
        }
        mParameters.mTemplateType = type;
    }

    public String getTemplateType() {
        if (mParameters != null) {
            return mParameters.mTemplateType;
        }
        return null;
    }

    public String getH5Template() {
        return mSdkAdDetail != null ? mSdkAdDetail.h5Template : null;
    }

    public VideoTemplate getVideoTemplate() {
        return mSdkAdDetail != null ? mSdkAdDetail.videoTemplate : null;
    }

    public List<String> getPlayMonitorUrls() {
        return playMonitorUrls;
    }

    public List<String> getStopMonitorUrls() {
        return stopMonitorUrls;
    }

    public List<String> getFinishMonitorUrls() {
        return finishMonitorUrls;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshInterval(long interval) {
        mRefreshInterval = interval;
    }

    public int getCirculationMaxTime() {
        return mCirculationMaxTime;
    }

    public void setCirculationMaxTime(int max) {
        mCirculationMaxTime = max;
    }

    public String getDownloadStartActivityClassName() {
        return mDownloadStartActivityClassName;
    }

    public void setDownloadStartActivityClassName(String className) {
        mDownloadStartActivityClassName = className;
    }

    /**
     * Stores only the activity's class name, so no reference to the Activity is kept; a null
     * activity clears the stored name.
     */
    public void setLaunchActivity(Activity activity) {
        if (activity != null) {
            setDownloadStartActivityClassName(activity.getClass().getName());
        } else {
            setDownloadStartActivityClassName(null);
        }
    }

    /**
     * Deep copy made by serializing this object to JSON and parsing it back with the shared Gson
     * instance. It returns null and logs the message if either step throws.
     */
    public BaseAdInfo cloneByJson() {
        BaseAdInfo adInfo = null;
        try {
            adInfo = GsonHolder.getGson().fromJson(GsonHolder.getGson().toJson(this), BaseAdInfo.class);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return adInfo;
    }

    /**
     * Mirrors the sdkAdDetail JSON object; isAA, rewardVideoH5AutoSkip, h5Template and
     * videoTemplate are read through the outer class's getters.
     */
    public static class SdkAdDetail implements Serializable {
        @SerializedName("isAA")
        public int isAA;
        @SerializedName("validationInfo")
        public String validationInfo;
        @SerializedName("rewardVideoH5AutoSkip")
        public boolean rewardVideoH5AutoSkip;
        @SerializedName("h5Template")
        public String h5Template;
        @SerializedName("videoTemplate")
        public VideoTemplate videoTemplate;
    }

    /**
     * One creative file. mMaterialType uses the MATERIAL_TYPE codes, and the outer filters decide
     * by it whether mUrl is an image or a video.
     */
    public static class Asset implements Serializable {
        @SerializedName("materialType")
        public int mMaterialType;
        @SerializedName("url")
        public String mUrl;
        @SerializedName("digest")
        public String mDigest;
    }

    /**
     * Server display and behaviour settings, all kept as strings. The outer getters parse them and
     * fall back to defaults when they are absent or malformed.
     */
    public static class Parameters implements Serializable {
        @SerializedName("orientation")
        public String mOrientation;
        /**
         * These initial labels apply when the key is absent; the outer getters also fall back to
         * the same labels when the value is empty.
         */
        @SerializedName("uninstall")
        public String uninstall = "立即下载";
        @SerializedName("install")
        public String install = "立刻查看";
        @SerializedName("detail")
        public String detail = "查看详情";
        @SerializedName("popStyle")
        public String popStyle;
        @SerializedName("popScene")
        public String popScene;
        @SerializedName("popExposedTime")
        public String popExposedTime;
        @SerializedName("popExposedIntervalTime")
        public String popExposedIntervalTime;
        @SerializedName("installCacheTime")
        public String installCacheTime;
        /**
         * Seconds as a decimal string; "-1" and "0" have the special meanings described at
         * isShowSkipButton.
         */
        @SerializedName("skipButtonTime")
        public String skipButtonTime;
        @SerializedName("skipButtonMode")
        public String skipButtonMode;
        @SerializedName("closeButtonTime")
        public String closeButtonTime;
        @SerializedName("isGDT")
        public String mIsGDT;
        @SerializedName("isUseAppElements")
        public String isUseAppElements;
        @SerializedName("isUseMsaDiskLruCache")
        public String isUseMsaDiskLruCache;
        @SerializedName("templateType")
        public String mTemplateType;
        @SerializedName("dspname")
        public String mDspname;
    }

    /**
     * Mirrors the adControl JSON object; only mDspWeights is read in this class, by getDspWeight.
     */
    public static class AdControl implements Serializable {
        @SerializedName("duration")
        public long mDuration;
        @SerializedName("startTimeInMills")
        public long mStartTimeInMills;
        @SerializedName("endTimeInMills")
        public long mEndTimeInMills;
        @SerializedName("dspWeight")
        public List<DspWeight> mDspWeights;
    }

    /**
     * One DSP weight entry; getDspWeight copies it under the keys dsp, weight and placementId.
     */
    public static class DspWeight implements Serializable {
        @SerializedName("dsp")
        public String dsp;
        @SerializedName("weight")
        public int weight;
        @SerializedName("placementId")
        public String placementId;
    }

    /**
     * Layout settings for a video template. Sizes and margins use boxed Double and flags use boxed
     * Integer, so a key missing from the JSON stays null and can be told apart from an explicit 0.
     */
    public static class VideoTemplate implements Serializable {
        @SerializedName("id")
        public long templateId;
        @SerializedName("ctime")
        public long createTime;
        @SerializedName("mtime")
        public long modifyTime;
        @SerializedName("upid")
        public String upId;
        @SerializedName("defaultTemplateId")
        public int defaultTemplateId;
        @SerializedName("titleFontsize")
        public Double titleFontSize;
        @SerializedName("titleFontcolor")
        public String titleFontColor;
        @SerializedName("titleMarginTop")
        public Double titleMarginTop;
        @SerializedName("titleMarginBottom")
        public Double titleMarginBottom;
        @SerializedName("titleMarginLeft")
        public Double titleMarginLeft;
        @SerializedName("titleMarginRight")
        public Double titleMarginRight;
        @SerializedName("descFontsize")
        public Double descFontSize;
        @SerializedName("descFontcolor")
        public String descFontColor;
        @SerializedName("descMarginTop")
        public Double descMarginTop;
        @SerializedName("descMarginBottom")
        public Double descMarginBottom;
        @SerializedName("descMarginLeft")
        public Double descMarginLeft;
        @SerializedName("descMarginRight")
        public Double descMarginRight;
        @SerializedName("imgMarginTop")
        public Double imgMarginTop;
        @SerializedName("imgMarginBottom")
        public Double imgMarginBottom;
        @SerializedName("imgMarginLeft")
        public Double imgMarginLeft;
        @SerializedName("imgMarginRight")
        public Double imgMarginRight;
        @SerializedName("bgColor")
        public String bgColor;
        @SerializedName("hasButton")
        public Integer hasButton;
        @SerializedName("btnTextcolor")
        public String btnTextColor;
        @SerializedName("btnColor")
        public String btnColor;
        @SerializedName("btnMarginTop")
        public Double btnMarginTop;
        @SerializedName("btnMarginBottom")
        public Double btnMarginBottom;
        @SerializedName("btnMarginLeft")
        public Double btnMarginLeft;
        @SerializedName("btnMarginRight")
        public Double btnMarginRight;
        @SerializedName("hasCloseButton")
        public Integer hasCloseButton;
    }
}
