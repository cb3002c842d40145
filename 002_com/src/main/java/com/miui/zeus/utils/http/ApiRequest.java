/*
 * Runs one API call from start to finish and reports every outcome as an HttpResult instead of
 * throwing. connect stores the context and credentials and asks the subclass for an HttpRequest.
 * It then adds a nonce parameter, then appKey and sign, sends the request through a
 * RequestExecutor, and hands the body text to the subclass parser. Any exception on that path is
 * logged and becomes Error.EXCEPTION. The parsed response is checked in a fixed order, so each
 * failure maps to exactly one Error value.
 */
package com.miui.zeus.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.IdGenerator;
import com.miui.zeus.mimo.sdk.IoUtils;
import com.miui.zeus.mimo.sdk.SignUtils;
import com.miui.zeus.mimo.sdk.server.http.Error;

import java.io.InputStream;

import org.json.JSONObject;

public abstract class ApiRequest<T extends ApiResponse> {
    private static final String TAG = "SV";

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SIGN = "sign";

    protected final String mUrl;
    /**
     * Captured when the object is constructed, not when connect runs, so a request object reused
     * later keeps its first timestamp.
     */
    protected final long mTs;
    protected Context mContext;
    private String mAppKey;
    private String mAppToken;
    private JSONObject mExtraData;

    protected abstract HttpRequest buildHttpRequest();

    protected abstract T parseHttpResponse(String rs);

    protected abstract String getTagPrefix();

    public ApiRequest(String url) {
        // An empty or null url is rejected up front.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }

        this.mUrl = url;
        this.mTs = System.currentTimeMillis();
    }

    protected final HttpResult<T> connect(Context context, String appKey, String appToken) {
        return connect(context, appKey, appToken, null);
    }

    protected final HttpResult<T> connect(Context context, String appKey, String appToken, JSONObject extraData) {
        // Stored before building so that buildHttpRequest can read it through getExtraData. The
        // executor overload below never sets this field, so it keeps whatever an earlier call
        // stored.
        mExtraData = extraData;
        return connect(new UrlRequestExecutor(), context, appKey, appToken);
    }

    protected final HttpResult<T> connect(RequestExecutor executor, Context context, String appKey, String appToken) {
        try {
            // These fields must be set before buildHttpRequest runs, because subclasses may read
            // mContext while building.
            this.mContext = context;
            this.mAppKey = appKey;
            this.mAppToken = appToken;
            HttpRequest httpRequest = buildHttpRequest();
            // The nonce is added before signing so that it is among the parameters the signature
            // covers. Signing must stay the last change to the parameters.
            addCommonRequest(httpRequest);
            sign(httpRequest);
            Logger.debug(getFullTag(), "HttpRequest: " + httpRequest.toString());
            // The executor may return null; getServerResponse turns that into an empty body, which
            // maps to NULL_RESPONSE.
            HttpResponse httpResponse = executor.execute(httpRequest);
            return parseHttpResponseInternal(httpResponse);
        } catch (Exception e) {
            Logger.error(getFullTag(), "request exception", e);
        }

        return HttpResult.failure(Error.EXCEPTION);
    }

    private HttpRequest addCommonRequest(HttpRequest httpRequest) {
        // A null request passes through unchanged; sign then logs and skips it.
        if (httpRequest == null) {
            return null;
        }

        httpRequest.addParam("nonce", nonce());
        return httpRequest;
    }

    private String nonce() {
        return IdGenerator.generateNonce();
    }

    protected final JSONObject getExtraData() {
        return mExtraData;
    }

    /**
     * Each step returns on its first failure. A body that parses but has a non-zero status is
     * reported as SERVER even if it also has no content.
     */
    private HttpResult<T> parseHttpResponseInternal(HttpResponse httpResponse) {
        // 1. build rawset from response
        final String rawset = getServerResponse(httpResponse);
        if (TextUtils.isEmpty(rawset)) {
            Logger.warn(getFullTag(), "response null");
            return HttpResult.failure(Error.NULL_RESPONSE);
        }

        // 2. convert rawset to java object
        T response = parseHttpResponse(rawset);
        if (response == null) {
            Logger.warn(getFullTag(), "response invalid");
            return HttpResult.failure(Error.INVALID_RESPONSE);
        }

        // 3. check status code
        if (!response.isSuccessful()) {
            Logger.warn(getFullTag(), "response error, message: " + response.getErrorMessage());
            return HttpResult.failure(Error.SERVER);
        }

        // 4. check content
        if (!response.hasContent()) {
            Logger.warn(getFullTag(), "response no content");
            return HttpResult.failure(Error.NO_CONTENT);
        }

        return HttpResult.success(response);
    }

    private String getServerResponse(HttpResponse httpResponse) {
        String reponseString = null;

        if (httpResponse != null) {
            InputStream fileEntity = httpResponse.getInputStream();
            byte[] arrays = IoUtils.readStreamToBytes(fileEntity);
            if (arrays != null) {
                // Decoded with the platform default charset.
                reponseString = new String(arrays);
                Logger.debug(getFullTag(), String.format("HttpResponse: %s", reponseString));
            }
        }

        return reponseString;
    }

    private void sign(HttpRequest request) {
        if (request == null) {
            Logger.warn(getFullTag(), "HttpRequest is null, skip sign");
            return;
        }

        // When either value is empty the request is still sent, only unsigned and without appKey.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            Logger.warn(getFullTag(), "No appKey or appToken, maybe need one");
        } else {
            request.addParam(KEY_APP_KEY, mAppKey);
            // Signs the host, the path, and every parameter added so far, including the nonce,
            // keyed by the app token.
            request.addParam(KEY_SIGN, SignUtils.sign(request.getHost(), request.getPath(), request.getParams(), mAppToken));
        }
    }

    protected final String getFullTag() {
        // For example, a prefix "Cfg" gives the tag "Cfg@SV".
        return getTagPrefix() + "@" + ApiRequest.TAG;
    }
}
