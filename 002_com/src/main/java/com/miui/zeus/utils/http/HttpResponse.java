/*
 * Carries what an executor got back: the status code, the declared length and the body stream.
 * Only the stream is exposed, and ApiRequest reads it to bytes.
 */
package com.miui.zeus.utils.http;

import java.io.InputStream;

public class HttpResponse {
    private InputStream inputStream;
    private int statusCode;
    private long contentLength = 0;

    public HttpResponse(int statusCode, long contentLength, InputStream inputStream) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.contentLength = contentLength;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

}
