/*
 * Turns a request into one canonical string (method, uri and origin lines, then the sorted params
 * and the secret) and returns its MD5 from Md5Utils; sorting and merging repeated names make the
 * signature independent of the order the params arrive in.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuth;

import org.apache.http.NameValuePair;

/**
 * Signs a request: POST, uri and origin lines, then the params sorted by name and percent-encoded,
 * then "&appSecret=" and the secret, hashed with MD5.
 */
public final class SignUtils {
    private static final String HTTP_METHOD_POST = "POST";
    private static final String NEWLINE = "\n";

    private SignUtils() {
    }

    public static String sign(String uri, String origin, List<? extends NameValuePair> params,
                              String appSecret) {
        StringBuilder sb = new StringBuilder();
        StringBuilder args = new StringBuilder();
        // With null params the POST, uri and origin lines are left out too, so only "&appSecret="
        // and the secret get hashed.
        if (params != null) {
            sb.append(HTTP_METHOD_POST).append(NEWLINE);
            sb.append(uri).append(NEWLINE);
            sb.append(origin).append(NEWLINE);
            // For a repeated name the later pair wins, but the name is listed once: [b=1, a=2,
            // b=3] gives keys [a, b] and args "a=2&b=3".
            Map<String, NameValuePair> paramMap = new HashMap<String, NameValuePair>();
            List<String> keys = new ArrayList<String>();
            for (NameValuePair param : params) {
                // Null pairs and pairs with empty names are dropped and never reach the signature.
                if (param == null || TextUtils.isEmpty(param.getName())) {
                    continue;
                }
                String name = param.getName();
                if (!paramMap.containsKey(name)) {
                    keys.add(name);
                }
                paramMap.put(name, param);
            }
            // Natural String order compares UTF-16 units, so "B" sorts before "a".
            Collections.sort(keys);
            for (String key : keys) {
                // A non-null but empty list still gives "POST\nuri\norigin\n&appSecret=" plus the
                // secret, because the secret part always starts with "&".
                if (args.length() > 0) {
                    args.append("&");
                }
                args.append(OAuth.percentEncode(key)).append("=")
                        .append(OAuth.percentEncode(paramMap.get(key).getValue()));
            }
        }
        // "&appSecret=" is appended even if params is null
        args.append("&appSecret=").append(appSecret);
        sb.append(args.toString());
        return Md5Utils.md5(sb.toString());
    }
}
