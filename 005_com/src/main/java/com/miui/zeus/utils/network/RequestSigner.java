package com.miui.zeus.utils.network;

import android.text.TextUtils;

import com.miui.zeus.utils.HashUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuth;

import org.apache.http.NameValuePair;

public final class RequestSigner {
    private static final String HTTP_METHOD_POST = "POST";
    private static final String NEWLINE = "\n";

    private RequestSigner() {
    }

    public static String buildSignature(String uri, String origin, List<NameValuePair> params,
                                        String appSecret) {
        StringBuilder sb = new StringBuilder();
        StringBuilder args = new StringBuilder();
        if (params != null) {
            sb.append(HTTP_METHOD_POST).append(NEWLINE);
            sb.append(uri).append(NEWLINE);
            sb.append(origin).append(NEWLINE);
            Map<String, NameValuePair> paramMap = new HashMap<String, NameValuePair>();
            List<String> keys = new ArrayList<String>();
            for (NameValuePair param : params) {
                if (param == null || TextUtils.isEmpty(param.getName())) {
                    continue;
                }
                String name = param.getName();
                if (!paramMap.containsKey(name)) {
                    keys.add(name);
                }
                paramMap.put(name, param);
            }
            Collections.sort(keys);
            for (String key : keys) {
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
        return HashUtils.hash(sb.toString());
    }
}
