/*
 * Holds one native ad parsed from JSON by Gson: display content, size, style and material codes,
 * download and deeplink data, and lists of monitor URLs for view, click, download, install and
 * skip events. Most methods are getters, or predicates that compare the int codes with constants
 * declared here. Two nested classes hold the parameters and adControl sub-objects. A report model
 * is built lazily from this object on first request when isGDT holds.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.ad.common.pojo.gdt.GDTReportModel;
import com.xiaomi.ad.entity.contract.AdInfoEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NativeAdInfo extends AdInfoEntityBase {
    private static final String TAG = "NativeAdInfo";

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000. getExpireTime uses it when the parsed
     * value is missing or not positive.
     */
    public static final int DEFAULT_EXPIRE_TIME = 10 * 60 * 1000;

    /**
     * Target type codes. isDownloadAd treats both 2 and 6 as download ads; isGDTDownload matches
     * only 6.
     */
    public static final int TARGET_TYPE_LANDING_PAGE_LINK = 1;
    public static final int TARGET_TYPE_NORMAL_DOWNLOAD = 2;
    public static final int TARGET_TYPE_GDT_DOWNLOAD = 6;

    /**
     * Style codes are stored in adStyle, and setStyle can overwrite the parsed value after
     * deserialization.
     */
    public static final int STYLE_BANNER = 50;

    public static final int STYLE_VERTICAL_INTERSTITIAL = 20;
    public static final int STYLE_HORIZONTAL_INTERSTITIAL = 21;
    public static final int STYLE_NATIVE_LARGE = 4;
    public static final int STYLE_NATIVE_SMALL = 6;
    public static final int STYLE_NATIVE_GROUP = 7;

    public static final int STYLE_VERTICAL_SPLASH = 40;
    public static final int STYLE_HORIZONTAL_SPLASH = 42;

    /**
     * Material codes compared against materialType; the numbering 1 to 3 matches the picture, GIF
     * and video codes in CacheAssets.
     */
    public static final int MATERIAL_PICTURE = 1;
    public static final int MATERIAL_GIF_PICTURE = 2;
    public static final int MATERIAL_VIDEO = 3;

    public static final String INTERSTITIAL_TAG_ID_V1 = "1.11.f.1";
    public static final String INTERSTITIAL_TAG_ID_V2 = "1.11.f.2";
    public static final String INTERSTITIAL_TAG_ID_V3 = "1.11.f.3";

    /**
     * Compared with dspShowName using exact, case-sensitive equals, so a null name makes both
     * isGDT and isBaidu false.
     */
    private static final String DSP_GDT = "guangdiantong";
    private static final String DSP_BAIDU = "baidu";

    /**
     * The JSON key deeplink maps to this field. Gson leaves absent keys at their defaults: null
     * for references and 0 for numbers.
     */
    @Expose
    @SerializedName("deeplink")
    private String deeplinkUrl;
    /**
     * getDeeplinkPackageName, getH5Content and getMinShowTime read through this object directly,
     * so call them only when the JSON supplied parameters.
     */
    @Expose
    private Parameter parameters;
    @Expose
    private AdControl adControl;
    @Expose
    private String template;
    @Expose
    private int sequence;
    @Expose
    private long allDownloadNum;
    @Expose
    private long expireTime;
    @Expose
    private String packageName;
    @Expose
    private long apkSize;
    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private int adStyle;
    @Expose
    private int duration;
    @Expose
    private String videoUrl;
    @Expose
    private String title;
    @Expose
    private String summary;
    @Expose
    private int targetType;
    @Expose
    private int materialType;
    @Expose
    private List<String> assets;
    @Expose
    private String landingPageUrl;
    @Expose
    private String dspShowName;
    @Expose
    private String tagId;

    /**
     * Filled from the JSON key actionUrl but exposed through getDownloadUrl.
     */
    @Expose
    @SerializedName("actionUrl")
    private String downloadUrl;
    /**
     * Monitor lists come straight from Gson and may be null when absent. The getters return the
     * list itself, so changes a caller makes affect this object.
     */
    @Expose
    private List<String> viewMonitorUrls;
    @Expose
    private List<String> clickMonitorUrls;

    @Expose
    private List<String> startDownloadMonitorUrls;
    @Expose
    private List<String> finishDownloadMonitorUrls;
    @Expose
    private List<String> startInstallMonitorUrls;
    @Expose
    private List<String> finishInstallMonitorUrls;
    @Expose
    private List<String> skipMonitorUrls;

    @Expose
    private String source;

    /**
     * Maps the short JSON keys pn, h5adm, dspname and duration to readable names. This duration
     * feeds getMinShowTime and is separate from the top-level duration field.
     */
    private static class Parameter {
        @Expose
        @SerializedName("pn")
        String deeplinkPackageName;
        @Expose
        @SerializedName("h5adm")
        String h5Content;
        @Expose
        @SerializedName("dspname")
        String dspName;
        @Expose
        @SerializedName("duration")
        int minShowTime;
    }

    private static class AdControl {
        @Expose
        String templateUrl;
        @Expose
        String validationInfo;
        @Expose
        @SerializedName("isAA")
        int isAutoActive;
        @Expose
        @SerializedName("SI")
        int isSilentInstall;
    }

    private GDTReportModel mGDTModel;

    private List<String> parseMonitors(JSONArray jArray) {
        List<String> monitors = new ArrayList();
        if (jArray != null) {
            int length = jArray.length();
            for (int i = 0; i < length; i++) {
                String src = jArray.optString(i);
                if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
                    monitors.add(src);
                }
            }
        }
        return monitors;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public boolean isGDT() {
        return DSP_GDT.equals(dspShowName);
    }

    public boolean isBaidu() {
        return DSP_BAIDU.equals(dspShowName);
    }


    public String getTemplate() {
        return template;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public long getAllDownloadNumber() {
        return allDownloadNum;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSequence() {
        return sequence;
    }

    public List<String> getAssets() {
        return assets;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getMaterialType() {
        return materialType;
    }

    /**
     * Width-to-height ratio: 640 by 320 gives 2.0. A height of 0 returns 0 instead of dividing.
     */
    public double getH5WLRatio() {
        if (height == 0) {
            return 0;
        } else {
            return (double) width / height;
        }
    }

    public boolean isJumpLandingPageUrl() {
        return targetType == TARGET_TYPE_LANDING_PAGE_LINK;
    }

    public boolean isGDTDownload() {
        return targetType == TARGET_TYPE_GDT_DOWNLOAD;
    }

    public boolean isDownloadAd() {
        return targetType == TARGET_TYPE_NORMAL_DOWNLOAD || targetType == TARGET_TYPE_GDT_DOWNLOAD;
    }

    public boolean isVerticalInterstitialAd() {
        return adStyle == STYLE_VERTICAL_INTERSTITIAL;
    }

    public boolean isHorizontalInterstitialAd() {
        return adStyle == STYLE_HORIZONTAL_INTERSTITIAL;
    }

    public boolean isVerticalSplash() {
        return adStyle == STYLE_VERTICAL_SPLASH;
    }

    public boolean isHorizontalSplash() {
        return adStyle == STYLE_HORIZONTAL_SPLASH;
    }

    public boolean isMaterialGifPicture() {
        return materialType == MATERIAL_GIF_PICTURE;
    }

    public boolean isMaterialNormalPicture() {
        return materialType == MATERIAL_PICTURE;
    }

    public boolean isMaterialVideo() {
        return materialType == MATERIAL_VIDEO;
    }

    public String getDeeplinkPackageName() {
        return parameters.deeplinkPackageName;
    }

    public String getH5Content() {
        return parameters.h5Content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSource() {
        return source;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getStyle() {
        return adStyle;
    }

    public String getTagId() {
        return tagId;
    }

    public void setStyle(int style) {
        adStyle = style;
    }

    public int getDuration() {
        return duration;
    }

    public int getMinShowTime() {
        return parameters.minShowTime;
    }

    public List<String> getStartDownloadMonitorUrls() {
        return startDownloadMonitorUrls;
    }

    public List<String> getFinishDownloadMonitorUrls() {
        return finishDownloadMonitorUrls;
    }

    public List<String> getStartInstallMonitorUrls() {
        return startInstallMonitorUrls;
    }

    /**
     * A stored value of 0 or less, including an absent key, falls back to 600000 ms.
     */
    public long getExpireTime() {
        if (expireTime <= 0) {
            return DEFAULT_EXPIRE_TIME;
        }
        return expireTime;
    }

    /**
     * Builds the model only when isGDT holds, and only once; for other DSP names every call
     * returns null. If parseData returns null, the next call tries again.
     */
    public GDTReportModel getGDTModel() {
        if (mGDTModel == null && isGDT()) {
            mGDTModel = GDTReportModel.parseData(this);
        }
        return mGDTModel;
    }

    public String getDspShowName() {
        return dspShowName;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public static NativeAdInfo deserialize(String s) {
        return GsonUtils.fromJsonString(NativeAdInfo.class, s, TAG);
    }
}
