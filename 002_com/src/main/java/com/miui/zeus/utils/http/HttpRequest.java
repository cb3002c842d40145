/*
 * Holds one outgoing request: its url, its method (GET by default), and ordered parameter and
 * header lists. The constructor splits host and path out of the url, and the signer reads them.
 * buildUrl appends URL-encoded parameters for GET. toString produces an unencoded form for
 * logging.
 */
package com.miui.zeus.utils.http;

import java.util.ArrayList;
import java.util.List;

import com.miui.zeus.log.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {
    private String mUrl;
    private Method method = Method.GET;
    private List<NameValuePair> params = new ArrayList<>();
    private List<NameValuePair> headers = new ArrayList<>();
    private String host;
    private String path;

    /**
     * Any exception from the constructor is logged and turned into a null return, so callers must
     * check for null.
     */
    public static HttpRequest create(String url) {
        try {
            return new HttpRequest(url);
        } catch (Exception e) {
            Logger.error("HttpRequest", "Exception when building http request for " + url, e);
        }
        return null;
    }

    private HttpRequest(String url) {
        this.mUrl = url;

        int iSep = this.mUrl.indexOf("://");
        if (iSep >= 0) {
            String newUrl = this.mUrl.substring(iSep + 3, this.mUrl.length());
            int iHost = newUrl.indexOf("/");
            if (iHost < 0) {
                iHost = newUrl.contains("?") ? newUrl.indexOf("?") : newUrl.length();
            }
            this.host = newUrl.substring(0, iHost);
            if (newUrl.contains("?")) {
                this.path = newUrl.substring(iHost, newUrl.indexOf("?"));
            } else {
                this.path = newUrl.substring(iHost, newUrl.length());
            }
        }
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public void addParam(String name, String value) {
        // Duplicates are kept and insertion order is preserved; nothing is encoded here.
        params.add(new BasicNameValuePair(name, value));
    }

    public enum Method {
        POST, GET
    };

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public List<NameValuePair> getParams() {
        // Returns the live list, so changes after signing alter what is sent but not the
        // signature.
        return params;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    /**
     * Returns the URL to request; for GET the parameters are appended as the query string.
     */
    public String buildUrl() {
        if (method == Method.GET) {
            String queryString = URLEncodedUtils.format(params, "UTF-8");
            String fullUrl = this.mUrl;
            if (!fullUrl.contains("?")) {
                fullUrl += "?";
            } else if (!queryString.isEmpty() && !fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
                fullUrl += "&";
            }
            fullUrl += queryString;
            return fullUrl;
        } else {
            return this.mUrl;
        }
    }

    @Override
    public String toString() {
        try {
            boolean first = true;
            String params = "";
            for (NameValuePair param : this.params) {
                if (first) {
                    first = false;
                } else {
                    params += "&";
                }
                params += param.getName() + "=" + param.getValue();
            }
            String fullUrl = this.mUrl;
            if (!fullUrl.contains("?")) {
                fullUrl += "?";
            }
            fullUrl += params;
            return fullUrl;
        } catch (Exception e) {
            return this.mUrl;
        }
    }
}
