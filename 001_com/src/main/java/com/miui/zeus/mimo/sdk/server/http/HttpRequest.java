/*
 * Models one outgoing HTTP request as a URL, a method that defaults to GET, and two ordered lists
 * of key/value parameters. create parses the URL once to record host and path, and callers then
 * add query and body parameters. buildUrl merges the query parameters into the URL only for GET,
 * while toString merges them whatever the method. Body parameters are only held here for reading
 * through getBodyParams.
 */
package com.miui.zeus.mimo.sdk.server.http;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.HttpParam;
import com.miui.zeus.mimo.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private String host;
    private String path;
    private String url;
    private Method method = Method.GET;
    private List<HttpParam> queryParams = new ArrayList<>();
    private List<HttpParam> bodyParams = new ArrayList<>();

    /**
     * Host and path are parsed once from the initial URL, so a later setUrl changes only url and
     * leaves getHost and getPath on the old values.
     */
    private HttpRequest(String url) {
        Uri uri = Uri.parse(url);
        host = uri.getHost();
        path = uri.getPath();
        this.url = url;
    }

    /**
     * Any exception while building the request is logged and turned into a null return, so callers
     * must check the result before using it.
     */
    public static HttpRequest create(String url) {
        try {
            return new HttpRequest(url);
        } catch (Exception e) {
            Logger.error(TAG, "Exception when building http request for " + url, e);
        }
        return null;
    }

    public enum Method {
        POST, GET
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Add a query parameter.
     *
     * @param key   the name of key
     * @param value the value
     */
    public void addQueryParam(String key, String value) {
        queryParams.add(new HttpParam(key, value));
    }

    /**
     * Add a body parameter.
     *
     * @param key   the name of key
     * @param value the value
     */
    public void addBodyParam(String key, String value) {
        bodyParams.add(new HttpParam(key, value));
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public List<HttpParam> getQueryParams() {
        return queryParams;
    }

    /**
     * Scans in insertion order and returns the first match, so with duplicate keys the earliest
     * one wins. Null entries are skipped, and TextUtils.equals lets a null key match a parameter
     * whose key is null.
     */
    public HttpParam getQueryParam(String key) {
        for (HttpParam param : queryParams) {
            if (param != null && TextUtils.equals(param.getKey(), key)) {
                return param;
            }
        }
        return null;
    }

    public String getQueryParamValue(String key) {
        HttpParam param = getQueryParam(key);
        if (param == null) {
            return null;
        }
        return param.getValue();
    }

    public List<HttpParam> getBodyParams() {
        return bodyParams;
    }

    public String buildUrl() {
        String url = this.url;
        if (getMethod() == Method.GET) {
            Uri.Builder builder = Uri.parse(this.url).buildUpon();
            for (HttpParam param : getQueryParams()) {
                // parameters without a value are skipped
                if (param.getValue() == null) {
                    continue;
                }
                // A parameter whose append throws is dropped and the remaining ones are still
                // added.
                try {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                } catch (Exception e) {
                }
            }
            url = builder.build().toString();
        }
        return url;
    }

    /**
     * Unlike buildUrl, this appends query parameters for every method, and if anything throws the
     * bare url is returned instead.
     */
    @Override
    public String toString() {
        try {
            Uri.Builder builder = Uri.parse(this.url).buildUpon();
            for (HttpParam param : queryParams) {
                if (param.getValue() == null) {
                    continue;
                }
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            return builder.build().toString();
        } catch (Exception e) {
        }
        return this.url;
    }
}
