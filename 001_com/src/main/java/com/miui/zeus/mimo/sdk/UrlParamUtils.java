package com.miui.zeus.mimo.sdk;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParamUtils {

    /**
     * Pairs are applied in map iteration order, so a later pair sees the URL already rewritten by
     * earlier ones. Empty input is returned unchanged.
     */
    public static String replaceParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            url = replaceParam(url, entry.getKey(), entry.getValue());
        }
        return url;
    }

    /**
     * 替换url中指定参数的值
     *
     * @param url 原URL
     * @param paramName 参数名
     * @param paramValue 新的参数值
     * @return 返回替换后的URL
     */
    public static String replaceParam(String url, String paramName, String paramValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(paramName)) {
            return url;
        }

        String trimmedUrl = url.trim();
        String trimmedName = paramName.trim();

        if (TextUtils.isEmpty(trimmedUrl) || TextUtils.isEmpty(trimmedName)) {
            // Returns the original, untrimmed URL. Once replacement runs, the trimmed URL is
            // returned even if nothing matched.
            return url;
        }

        // Matches name=value up to the next & or #, allowing spaces around =. For example, name b
        // with value 3 turns a=1&b=2#x into a=1&b=3#x and leaves ab=2 alone. A name given with its
        // own leading & or ? (AdEventTracker passes "&s") carries its boundary. An absent parameter
        // is not added.
        String boundary = trimmedName.startsWith("&") || trimmedName.startsWith("?") ? "" : "(?<![^?&])";
        String pattern = "(" + boundary + Pattern.quote(trimmedName) + "\\s*=\\s*[^&#]*)";

        String replacement = trimmedName + "=" + paramValue;
        // quoteReplacement keeps $ and \ in the value literal.
        return trimmedUrl.replaceAll(pattern, Matcher.quoteReplacement(replacement));
    }

    /**
     * 判断URL是否包含指定参数之一（按参数名精确匹配）
     *
     * @param url        URL 字符串
     * @param paramNames 需要判断的参数名列表
     * @return true：包含任一参数；false：不包含任何参数
     */
    public static boolean hasQueryParam(String url, List<String> paramNames) {
        // 空输入快速返回
        if (TextUtils.isEmpty(url) || paramNames == null || paramNames.isEmpty()) {
            return false;
        }

        // 解析 URL
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return false;//ignore
        }
        if (uri == null) {
            return false;
        }

        // 获取所有查询参数名
        Set<String> existingParams = uri.getQueryParameterNames();
        if (existingParams == null || existingParams.isEmpty()) {
            return false;
        }

        // 检查是否包含任一指定参数（精确匹配参数名）
        for (String paramName : paramNames) {
            if (existingParams.contains(paramName)) {
                return true; // 找到任一匹配就返回 true
            }
        }
        return false;
    }
}
