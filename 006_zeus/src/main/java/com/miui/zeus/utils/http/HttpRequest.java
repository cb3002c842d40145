/*
 * Holds one HTTP request: its URL, its method (GET unless changed), and ordered lists of
 * parameters and headers. It derives host and path from the URL for signing. create wraps the
 * constructor, logging the error and returning null on failure. getFullUrl appends the URL-encoded
 * parameters for GET requests. toString gives an unencoded form used for logging. Because
 * parameters sit in a list, duplicate keys are kept in insertion order.
 */
package com.miui.zeus.utils.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.miui.zeus.mimo.sdk.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private Method method = Method.GET;
    private String mUrl;
    private String path;
    private String host;
    private List<NameValuePair> params = new ArrayList<>();
    private List<NameValuePair> headers = new ArrayList<>();

    public enum Method {
        POST,
        GET
    }

    public static HttpRequest create(String url) {
        try {
            return new HttpRequest(url);
        } catch (Exception e) {
            Logger.error(TAG, "Exception when building http request for " + url, e);
            return null;
        }
    }

    // Splits the URL into host and path (the path excludes the query string).
    private HttpRequest(String url) {
        this.mUrl = url;
        int index = this.mUrl.indexOf("://");
        if (index >= 0) {
            String rest = this.mUrl.substring(index + 3, this.mUrl.length());
            int slashIndex = rest.indexOf("/");
            if (slashIndex < 0) {
                slashIndex = rest.contains("?") ? rest.indexOf("?") : rest.length();
            }
            this.host = rest.substring(0, slashIndex);
            if (rest.contains("?")) {
                this.path = rest.substring(slashIndex, rest.indexOf("?"));
            } else {
                this.path = rest.substring(slashIndex, rest.length());
            }
        }
    }

    public String getHost() {
        return this.host;
    }

    public String getPath() {
        return this.path;
    }

    public String getUrl() {
        return this.mUrl;
    }

    /**
     * Host and path are not derived again, so they still reflect the constructor's URL.
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void addParam(String key, String value) {
        this.params.add(new BasicNameValuePair(key, value));
    }

    public void addHeader(String key, String value) {
        this.headers.add(new BasicNameValuePair(key, value));
    }

    public Method getMethod() {
        return this.method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Returns the live list, so changes a caller makes affect later signing and URLs.
     */
    public List<NameValuePair> getParams() {
        return this.params;
    }

    public List<NameValuePair> getHeaders() {
        return this.headers;
    }

    public String getFullUrl() {
        if (this.method == Method.GET) {
            String queryParams = URLEncodedUtils.format(this.params, "UTF-8");
            String url = this.mUrl;
            if (!url.contains("?")) {
                url = url + "?";
            } else if (!queryParams.isEmpty() && !url.endsWith("?") && !url.endsWith("&")) {
                url = url + "&";
            }
            return url + queryParams;
        }
        return this.mUrl;
    }

    @Override
    public String toString() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<NameValuePair> it = this.params.iterator();
            boolean isFirst = true;
            while (it.hasNext()) {
                NameValuePair param = it.next();
                if (isFirst) {
                    isFirst = false;
                } else {
                    stringBuilder.append("&");
                }
                stringBuilder.append(param.getName());
                stringBuilder.append("=");
                stringBuilder.append(param.getValue());
            }
            String url = this.mUrl;
            if (!url.contains("?")) {
                url = url + "?";
            }
            return url + stringBuilder.toString();
        } catch (Exception e) {
            return this.mUrl;
        }
    }
}
