package com.miui.zeus.mimo.sdk;

import org.apache.http.NameValuePair;

/**
 * One name/value pair of an HttpRequest: a query parameter or, for body parameters, a header.
 * It is a NameValuePair so that SignUtils can sign the query parameters.
 */
public class HttpParam implements NameValuePair {
    private final String key;
    private final String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
