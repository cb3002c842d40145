/*
 * Holds the result of one HTTP request as read-only values: status code, content type, content
 * length, body stream and an optional reason phrase.
 */
package com.miui.zeus.mimo.sdk;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetworkResponse {
    private int statusCode;
    private InputStream stream;
    private String contentType;
    private long contentLength;
    private String statusMessage;

    public NetworkResponse(int statusCode, String contentType, long contentLength, InputStream stream,
                           String statusMessage) {
        // Delegates to the four-argument constructor, which leaves statusMessage null.
        this(statusCode, contentType, contentLength, stream);
        this.statusMessage = statusMessage;
    }

    public NetworkResponse(int statusCode, String contentType, long contentLength, InputStream stream) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    public InputStream getStream() {
        return stream;
    }

    /**
     * Only 200 counts, so a 204 or 206 response returns false even though it is a 2xx status.
     */
    public boolean isSuccessful() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The HTTP reason phrase, e.g. "Not Found"; may be null.
     */
    public String getStatusMessage() {
        return statusMessage;
    }
}
