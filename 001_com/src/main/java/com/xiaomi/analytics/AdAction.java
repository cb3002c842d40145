/*
 * Builds a tracking action with a preset category and can attach a list of monitor strings, joined
 * into one extra under AD_MONITOR.
 */
package com.xiaomi.analytics;

import android.text.TextUtils;

import java.util.List;

/**
 * 广告相关事件
 */
public class AdAction extends TrackAction {

    public static final String AD_MONITOR = "_ad_monitor_";    // 广告ADMonitor

    public AdAction(String action) {
        // The one-argument form defaults the category to "ad".
        setCategory("ad");    // 添加category
        setAction(action);
    }

    public AdAction(String category, String action) {
        setCategory(category);
        setAction(action);
    }

    /**
     * 添加ADMonitor
     * @param monitorList 广告ADMonitor
     * @return this
     */
    public AdAction addAdMonitor(List<String> monitorList) {
        if (monitorList != null) {
            // Joins non-empty entries with "|", e.g. ["a", "", "b"] becomes "a|b"; a null list or
            // one with only empty entries adds no extra.
            StringBuilder sb = new StringBuilder();
            for (String s : monitorList) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(s);
            }
            if (sb.length() > 0) {
                addExtra(AD_MONITOR, sb.toString());
            }
        }
        return this;
    }

}
