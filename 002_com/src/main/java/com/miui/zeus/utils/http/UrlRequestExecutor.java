/*
 * Sends an HttpRequest over HttpURLConnection with 5-second timeouts. It applies the headers,
 * writes the parameters as a form body for POST, and wraps a 200 reply's body stream, unzipped
 * when gzip-encoded, in an HttpResponse. Any other status or any exception gives null and
 * disconnects. Loading the class first installs a default SSL socket factory that limits every TLS
 * socket to TLSv1.1 and TLSv1.2.
 */
package com.miui.zeus.utils.http;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;

public class UrlRequestExecutor implements RequestExecutor {

    static {
        try {
            // default TLS factory that enables TLSv1.1 and TLSv1.2 on every socket it creates
            HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
                private SSLSocketFactory delegate;
                {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null arguments select the platform's default key managers, trust managers
                    // and random source.
                    sslContext.init(null, null, null);
                    delegate = sslContext.getSocketFactory();
                }

                @Override
                public String[] getDefaultCipherSuites() {
                    return delegate.getDefaultCipherSuites();
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return delegate.getSupportedCipherSuites();
                }

                @Override
                public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                    return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                    return enableTlsProtocols(delegate.createSocket(host, port));
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
                    return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return enableTlsProtocols(delegate.createSocket(host, port));
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                    return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
                }

                private Socket enableTlsProtocols(Socket socket) {
                    // Only SSL sockets are changed, and exactly these two protocol versions are
                    // enabled, replacing the delegate's list.
                    if (socket != null && (socket instanceof SSLSocket)) {
                        ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
                    }
                    return socket;
                }
            });
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request) {
        HttpURLConnection httpURLConnection = null;
        try {
            String url = request.getFullUrl();
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            List<NameValuePair> headerList = request.getHeaders();
            if (headerList != null) {
                // Headers must be set before connect; changing them afterwards throws.
                for (NameValuePair nameValuePair : headerList) {
                    httpURLConnection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            httpURLConnection
                    .setRequestMethod(request.getMethod() == HttpRequest.Method.GET ? "GET"
                            : "POST");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            // The body is written after the method is set, because getOutputStream connects
            // implicitly and the method cannot change after that.
            if (request.getMethod() == HttpRequest.Method.POST) {
                writeBody(httpURLConnection, request);
            }
            httpURLConnection.connect();
            int statusCode = httpURLConnection.getResponseCode();
            Logger.debug("URLClient", "statusCode:" + statusCode);
            HttpResponse response = null;
            // Only 200 produces a response; 204, 206 or any other code gives null. The connection
            // is left open on 200 so that the body stream stays readable.
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    InputStream is = httpURLConnection.getInputStream();
                    if (!TextUtils.isEmpty(httpURLConnection.getContentEncoding())) {
                        final String contentEncoding = httpURLConnection.getContentEncoding().toLowerCase(
                                Locale.getDefault());
                        if (!TextUtils.isEmpty(contentEncoding)) {
                            // The check is a substring match on the lower-cased header, so any
                            // encoding value containing "gzip" is unzipped.
                            if (contentEncoding.indexOf("gzip") >= 0) {
                                is = new GZIPInputStream(httpURLConnection.getInputStream());
                            }
                        }
                    }
                    // getContentLength is -1 when the length is unknown, for example with chunked
                    // replies.
                    response = new HttpResponse(statusCode, httpURLConnection.getContentLength(), is);
                    break;
                default:
                    httpURLConnection.disconnect();
                    break;
            }
            return response;
        } catch (Exception e) {
            // Also catches the RuntimeException that writeBody throws on a write failure.
            Logger.error("URLClient", "performRequest", e);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;

    }

    /**
     * Writes the request parameters as a form-encoded POST body.
     */
    private void writeBody(HttpURLConnection urlConnection, HttpRequest request) {
        // Builds name=value pairs joined by "&", URL-encoded as UTF-8. Pairs with a null or empty
        // name or value are dropped: a=1, b="", c="x y" gives "a=1&c=x+y". The trailing "&" is
        // removed. With no parameters nothing is written, although output mode is still turned on.
        // Errors are rethrown unchecked, and the writer is always closed.
        OutputStreamWriter out = null;
        try {
            urlConnection.setDoOutput(true);
            List<NameValuePair> nvps = request.getParams();
            if (nvps != null && nvps.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < nvps.size(); index++) {
                    NameValuePair pair = nvps.get(index);
                    if (pair != null && !TextUtils.isEmpty(pair.getName()) && !TextUtils.isEmpty(pair.getValue())) {
                        builder.append(URLEncoder.encode(pair.getName(), "UTF8"));
                        builder.append("=");
                        builder.append(URLEncoder.encode(pair.getValue(), "UTF8"));
                        builder.append("&");
                    }
                }
                if (builder.length() > 0) {
                    builder = builder.deleteCharAt(builder.length() - 1);
                }
                out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(builder.toString());
                out.flush();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeQuietly(out);
        }

    }

}
