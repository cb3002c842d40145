/*
 * Runs one API call and turns its outcome into an ApiResult. Subclasses supply the request, the
 * response parser and a log tag prefix. connect stores the context and credentials in fields
 * first, so buildHttpRequest and parseHttpResponse can read them. It then adds a nonce, signs the
 * request, executes it through a RequestExecutor and sorts the response body into success or a
 * typed failure. Any exception on that path becomes an EXCEPTION failure.
 */
package com.miui.zeus.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.NonceUtils;
import com.miui.zeus.utils.io.StreamUtils;
import com.miui.zeus.utils.network.SignUtils;

import org.json.JSONObject;

public abstract class BaseApiRequest<T extends ApiResponse> {
    private static final String TAG = "SV";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_APP_KEY = "appKey";
    protected final String mUrl;
    /**
     * Set once, when the object is built, so repeated connect calls on one instance share this
     * timestamp.
     */
    protected final long mTs;
    protected Context mContext;
    private String mAppKey;
    private String mAppToken;
    private JSONObject mExtraData;

    public BaseApiRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }
        this.mUrl = url;
        this.mTs = System.currentTimeMillis();
    }

    protected abstract HttpRequest buildHttpRequest();

    protected abstract T parseHttpResponse(String str);

    protected abstract String getTagPrefix();

    /**
     * Passes null extra data, so any value kept from an earlier call is cleared.
     */
    protected final ApiResult<T> connect(Context context, String appKey, String appToken) {
        return connect(context, appKey, appToken, null);
    }

    protected final ApiResult<T> connect(Context context, String appKey, String appToken, JSONObject extraData) {
        this.mExtraData = extraData;
        return connect(new DefaultRequestExecutor(), context, appKey, appToken);
    }

    /**
     * This overload leaves mExtraData as it is. If buildHttpRequest returns null, the nonce and
     * signing are skipped, and the explicit request.toString() then throws NullPointerException,
     * so the call ends as an EXCEPTION failure.
     */
    protected final ApiResult<T> connect(RequestExecutor executor, Context context, String appKey, String appToken) {
        try {
            this.mContext = context;
            this.mAppKey = appKey;
            this.mAppToken = appToken;
            HttpRequest request = addCommonRequest(buildHttpRequest());
            // Signing comes after the nonce is added, so the nonce is among the signed parameters.
            sign(request);
            Logger.debug(getFullTag(), "HttpRequest: " + request.toString());
            return parseHttpResponseInternal(executor.execute(request));
        } catch (Exception e) {
            Logger.error(getFullTag(), "request exception", e);
            return ApiResult.failure(Error.EXCEPTION);
        }
    }

    private HttpRequest addCommonRequest(HttpRequest request) {
        if (request == null) {
            return null;
        }
        request.addParam("nonce", nonce());
        return request;
    }

    private String nonce() {
        return NonceUtils.generateNonce();
    }

    protected final JSONObject getExtraData() {
        return this.mExtraData;
    }

    /**
     * Checks run in this order: an empty body gives NULL_RESPONSE, a null parse gives
     * INVALID_RESPONSE, an unsuccessful response gives SERVER, a successful one without content
     * gives NO_CONTENT, and only the rest succeed.
     */
    private ApiResult<T> parseHttpResponseInternal(HttpResponse httpResponse) {
        String responseBody = getServerResponse(httpResponse);
        if (TextUtils.isEmpty(responseBody)) {
            Logger.warn(getFullTag(), "response null");
            return ApiResult.failure(Error.NULL_RESPONSE);
        }
        T apiResponse = parseHttpResponse(responseBody);
        if (apiResponse == null) {
            Logger.warn(getFullTag(), "response invalid");
            return ApiResult.failure(Error.INVALID_RESPONSE);
        } else if (apiResponse.isSuccessful()) {
            if (apiResponse.hasContent()) {
                return ApiResult.success(apiResponse);
            }
            Logger.warn(getFullTag(), "response no content");
            return ApiResult.failure(Error.NO_CONTENT);
        } else {
            Logger.warn(getFullTag(), "response error, message: " + apiResponse.getErrorMessage());
            return ApiResult.failure(Error.SERVER);
        }
    }

    private String getServerResponse(HttpResponse httpResponse) {
        if (httpResponse != null) {
            byte[] bytes = StreamUtils.readBytes(httpResponse.getInputStream());
            if (bytes != null) {
                // Decodes with the platform default charset.
                String str = new String(bytes);
                Logger.debug(getFullTag(), String.format("HttpResponse: %s", new Object[]{str}));
                return str;
            }
        }
        return null;
    }

    private void sign(HttpRequest request) {
        if (request == null) {
            Logger.warn(getFullTag(), "HttpRequest is null, skip sign");
        } else if (TextUtils.isEmpty(this.mAppKey) || TextUtils.isEmpty(this.mAppToken)) {
            Logger.warn(getFullTag(), "No appKey or appToken, maybe need one");
        } else {
            request.addParam(KEY_APP_KEY, this.mAppKey);
            // The signature covers host, path and every parameter present at this moment,
            // including nonce and appKey. Parameters added later would not be covered.
            request.addParam(KEY_SIGN, SignUtils.sign(request.getHost(), request.getPath(), request.getParams(), this.mAppToken));
        }
    }

    /**
     * For example, the prefix "Config" yields "Config@SV".
     */
    protected final String getFullTag() {
        return getTagPrefix() + "@" + TAG;
    }
}
