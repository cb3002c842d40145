/*
 * Opens a GET connection with 2-second connect and read timeouts, sets the caller's headers and
 * follows redirects by hand. It returns the open connection only on status 200 or 206 and returns
 * null otherwise. The caller owns the returned connection and must disconnect it.
 */
package com.miui.zeus.utils.http;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpConnectionUtil {

    private static HttpURLConnection openConnection2(String fullUrl) throws Exception {
        URL url = new URL(fullUrl);

        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setConnectTimeout(2000);
        urlConn.setReadTimeout(2000);

        return urlConn;
    }

    public static HttpURLConnection httpGet(String fullUrl, Map<String, String> headers) throws Exception {
        HttpURLConnection urlConn = openConnection2(fullUrl);
        urlConn.setRequestMethod("GET");

        // add headers
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, String> header = iterator.next();
                // Null entries and empty keys are skipped; a null value is still passed to
                // setRequestProperty.
                if (null == header) {
                    continue;
                }
                String key = header.getKey();
                String value = header.getValue();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                urlConn.setRequestProperty(key, value);
            }
        }

        // follow redirects, at most 5
        int iDepth = 0;
        // getResponseCode sends the request. Each redirect opens a fresh connection with only the
        // timeouts, so the caller's headers are not sent again. After five hops the loop stops,
        // and a still-3xx code fails the check below.
        while ((urlConn.getResponseCode() / 100 == 3) && iDepth < 5) {
            String location = urlConn.getHeaderField("Location");
            urlConn.disconnect();
            urlConn = openConnection2(location);
            ++iDepth;
        }

        // check response code
        int code = urlConn.getResponseCode();
        // 206 is accepted alongside 200, so range responses count as success.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            Logger.error("HttpConnectionUtil", "the http response code[" + code + "] is error.");
            urlConn.disconnect();
            return null;
        }

        return urlConn;
    }

}
