/*
 * Template for signed HTTP API calls. A subclass builds the request and parses the body, while
 * executeWith stores the context and credentials, signs the request, runs it through an
 * HttpExecutor and maps the outcome to an ApiResult. The credentials are written to instance
 * fields before buildRequest and signRequest run, so both read the values of the current call, and
 * concurrent calls on one instance share them. Any exception becomes a failure with
 * Error.EXCEPTION instead of propagating.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.http.Error;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import org.json.JSONObject;

public abstract class HttpApiRequest<T extends BaseResponse> {
    private static final String TAG = "k2";

    private static final String APP_KEY_NAME = "appKey";
    private static final String SIGN_KEY = "sign";

    public final String url;
    public final long startTime;
    public Context context;
    private String appKey;
    private String appToken;
    private JSONObject extraParams;

    public HttpApiRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }
        this.url = url;
        this.startTime = System.currentTimeMillis();
    }

    public final ApiResult<T> executeWithParams(Context context, String appKey, String appToken, JSONObject params){
        // buildRequest runs after this assignment, so a subclass can read these parameters there
        // through getParams. They stay set on the instance after the call.
        this.extraParams = params;
        HttpExecutor executor = new DefaultHttpExecutor();
        return executeWith(executor, context, appKey, appToken);
    }

    public final ApiResult<T> execute(Context context, String appKey, String appToken) {
        return executeWithParams(context, appKey, appToken, null);
    }

    public final ApiResult<T> executeWith(HttpExecutor executor, Context context, String appKey, String appToken) {
        try {
            this.context = context;
            this.appKey = appKey;
            this.appToken = appToken;
            HttpRequest httpRequest = buildRequest();
            signRequest(httpRequest);
            Logger.debug(getLogPrefix(), "HttpRequest: " + httpRequest.toString());
            // Taken after building and signing, so the time passed to onResponse covers only the
            // network execution. It shadows the startTime field, which records construction time.
            long startTime = System.currentTimeMillis();
            NetworkResponse response = executor.execute(httpRequest);
            onResponse(response, startTime);
            ApiResult<T> apiResult = parseResponse(response);
            return apiResult;
        } catch (Exception e) {
            Logger.error(getLogPrefix(), "request exception", e);
        }
        return ApiResult.failure(Error.EXCEPTION);
    }

    /**
     * Empty hook that subclasses can override to see the raw response and its start time before it
     * is parsed.
     */
    public void onResponse(NetworkResponse response, long executedTime) {
    }

    /**
     * The checks run in order: empty body, unparseable body, server-reported failure, then missing
     * content. Only a result that passes all four is a success. The last two failures keep the
     * parsed result alongside the error.
     */
    private ApiResult<T> parseResponse(NetworkResponse response) {
        String content = readResponseBody(response);
        if (TextUtils.isEmpty(content)) {
            Logger.warn(getLogPrefix(), "response null");
            return ApiResult.failure(Error.NULL_RESPONSE);
        }
        T result = parseBody(content);
        if (result == null) {
            Logger.warn(getLogPrefix(), "response invalid");
            return ApiResult.failure(Error.INVALID_RESPONSE);
        }
        if (!result.isSuccess()) {
            Logger.warn(getLogPrefix(), "response error, message: " + result.getMessage());
            return ApiResult.of(result, Error.SERVER);
        }
        if (!result.isValid()) {
            Logger.warn(getLogPrefix(), "response no content");
            return ApiResult.of(result, Error.NO_CONTENT);
        }
        return ApiResult.success(result);
    }

    private String readResponseBody(NetworkResponse response) {
        String content = null;
        if (response != null && response.getStream() != null) {
            byte[] bytes = IoUtils.readStreamToBytes(response.getStream());
            if (bytes != null) {
                // Decoded with the platform default charset.
                content = new String(bytes);
                Logger.debug(getLogPrefix(), String.format("HttpResponse: %s", content));
            }
        }
        return content;
    }

    private void signRequest(HttpRequest request) {
        if (request == null) {
            Logger.warn(getLogPrefix(), "HttpRequest is null, skip sign");
            return;
        }
        // Without both credentials the request is sent unsigned instead of failing.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appToken)) {
            Logger.warn(getLogPrefix(), "No appKey or appToken, maybe need one");
            return;
        }
        // appKey is added before signing, so it is among the query parameters the signature
        // covers. sign is added last and is not itself signed.
        request.addQueryParam(APP_KEY_NAME, appKey);
        String sign = SignUtils.sign(request.getHost(), request.getPath(), request.getQueryParams(), appToken);
        request.addQueryParam(SIGN_KEY, sign);
    }

    public final JSONObject getParams() {
        return this.extraParams;
    }

    public abstract HttpRequest buildRequest();

    public abstract T parseBody(String body);

    public abstract String getTag();


    public final String getLogPrefix() {
        // For example, a tag of "Feed" gives "Feed@k2".
        return getTag() + "@" + TAG;
    }
}
