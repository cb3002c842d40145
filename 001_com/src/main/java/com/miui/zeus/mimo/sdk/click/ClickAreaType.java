/*
 * Maps each clickable part of an ad to a tag string and a human-readable description, and looks an
 * entry up by its tag.
 */
package com.miui.zeus.mimo.sdk.click;

import android.text.TextUtils;

public enum ClickAreaType {
    TYPE_PICTURE("PICTURE", "广告素材图片"),
    TYPE_VIDEO("VIDEO", "广告素材视频"),
    TYPE_ICON("ICON", "广告icon"),
    TYPE_BUTTON("BUTTON", "下载/了解更多按钮"),
    TYPE_SUMMARY("SUMMARY", "广告标题"),
    TYPE_BRAND("BRAND", "应用名称"),
    TYPE_ADMARK("ADMARK", "广告标志"),
    TYPE_COUNTDOWN("COUNTDOWN", "秒数倒计时"),
    TYPE_FORWARD("FORWARD", "箭头"),
    TYPE_OTHER("OTHER", "空白区域或半透明遮罩层"),
    TYPE_BACKGROUND("BACKGROUND", "背景");

    private String tag;
    private String describe;

    ClickAreaType(String tag, String describe) {
        this.tag = tag;
        this.describe = describe;
    }

    /**
     * Linear scan over values() with exact, case-sensitive matching; an empty or null tag, or one
     * matching no entry (e.g. "picture" in lower case), gives null rather than an exception.
     */
    public static ClickAreaType typeOf(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        for (ClickAreaType type : values()) {
            if (TextUtils.equals(type.getTag(), tag)) {
                return type;
            }
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public String getDescribe() {
        return describe;
    }
}
