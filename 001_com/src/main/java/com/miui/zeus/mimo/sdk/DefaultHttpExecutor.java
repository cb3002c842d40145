package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * HttpURLConnection executor. The request's body params go out as request headers; for a POST its
 * query params are written as an x-www-form-urlencoded body (a GET carries them in the URL).
 * Every HTTP status gives a NetworkResponse, whose stream is the error body for statuses >= 400;
 * only a failed connection gives null.
 */
public class DefaultHttpExecutor implements HttpExecutor {
    private static final String TAG = "DefaultHttpExecutor";
    private static final int DEFAULT_TIMEOUT_MILLIS = 5000;

    @Override
    public NetworkResponse execute(HttpRequest request) {
        return execute(request, DEFAULT_TIMEOUT_MILLIS);
    }

    @Override
    public NetworkResponse execute(HttpRequest request, int timeoutMillis) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.buildUrl()).openConnection();
            for (HttpParam header : request.getBodyParams()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestMethod(request.getMethod() == HttpRequest.Method.GET ? "GET" : "POST");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (request.getMethod() == HttpRequest.Method.POST) {
                writeBody(connection, request.getQueryParams());
            }
            int statusCode = connection.getResponseCode();
            Logger.debug(TAG, "statusCode:" + statusCode);
            InputStream is = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            String contentEncoding = connection.getContentEncoding();
            if (is != null && !TextUtils.isEmpty(contentEncoding)
                    && contentEncoding.toLowerCase(Locale.US).contains("gzip")) {
                is = new GZIPInputStream(is);
            }
            return new NetworkResponse(statusCode, connection.getContentType(), connection.getContentLength(), is,
                    connection.getResponseMessage());
        } catch (Exception e) {
            Logger.error(TAG, "execute exception", e);
        }
        return null;
    }

    /**
     * Writes the params as a form body, a=1&b=2; pairs with an empty name or value are dropped.
     */
    private void writeBody(HttpURLConnection connection, List<HttpParam> params) throws Exception {
        connection.setDoOutput(true);
        StringBuilder builder = new StringBuilder();
        for (HttpParam param : params) {
            if (param == null || TextUtils.isEmpty(param.getKey()) || TextUtils.isEmpty(param.getValue())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        try {
            out.write(builder.toString());
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
