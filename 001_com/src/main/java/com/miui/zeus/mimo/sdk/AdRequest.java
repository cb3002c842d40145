/*
 * Builds and sends the POST request for ads for one upId, and records diagnosis events about how
 * it ended. performRequest first stores the context, the request info and the clock readings in
 * fields, then calls execute. The overridden hooks buildRequest, parseBody and onResponse read
 * those fields, so they rely on performRequest having set them. Because of this, one instance
 * holds the state of only one request at a time.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.miui.zeus.jni.NativeUtils;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequest extends HttpApiRequest<UnionAdResponse> {

    private static final String TAG2 = "s1";

    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded;charset=UTF-8";

    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_APP_INFO = "appInfo";
    private static final String KEY_IMP_REQUESTS = "impRequests";
    private static final String KEY_CONTEXT = "context";
    private static final String KEY_TIMESTAMP = "ts";
    private static final String KEY_CLIENT_INFO = "clientInfo";
    private static final String KEY_UP_ID = "upId";
    private static final String KEY_VERSION_PARAM = "v";
    private static final String KEY_NONCE = "nonce";
    private static final String KEY_AD_SDK_INFO = "adSdkInfo";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_ADS_COUNT = "adsCount";

    private Context context2;
    private long timeOffset;
    private long elapsedStart;
    private UnionRequestInfo requestInfo;
    private long requestTime;

    private static final String SOURCE_UNION = "UNION";
    private static final String REQUEST_PARAM = "VI0_YjdkZTYyODUyMjFiODZkY2ViMzdjNDIwYmI0ZjczOTY=";

    public AdRequest(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Holds a single impression entry with the tag id and ad count. If a put throws, the error is
     * logged and the array comes back empty.
     */
    private JSONArray buildImpRequest() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject impObject = new JSONObject();
            impObject.put(KEY_TAG_ID, requestInfo.upId);
            impObject.put(KEY_ADS_COUNT, requestInfo.adCount);
            jsonArray.put(impObject);
        } catch (Exception e) {
            Logger.error(TAG2, "buildImpRequest exception:", e);
        }
        return jsonArray;
    }

    private JSONObject buildAdSdkInfo() {
        JSONObject adSdkObject = new JSONObject();
        try {
            adSdkObject.put(KEY_VERSION, "5.2.5");
        } catch (Exception e) {

        }
        return adSdkObject;
    }

    /**
     * Drops any exception from put, so one field that fails does not stop the rest of the payload
     * from being built.
     */
    private void putSafely(JSONObject jsonObject, String name, Object object) {
        try {
            jsonObject.put(name, object);
        } catch (Exception e) {

        }
    }

    public ApiResult<UnionAdResponse> performRequest(Context context,
                                               UnionRequestInfo request) {
        // timeOffset is wall-clock time minus time since boot, so timeOffset + elapsedStart gives
        // back the wall-clock time at the start. For example, wall clock 10,000,000 ms and elapsed
        // 4,000 ms give an offset of 9,996,000.
        elapsedStart = SystemClock.elapsedRealtime();
        timeOffset = System.currentTimeMillis() - elapsedStart;
        context2 = context;
        requestInfo = request;
        requestTime = System.currentTimeMillis();
        // A success records request_success. A failure records the server's error code when the
        // parsed body has a non-zero one, and otherwise the name of the ApiResult error. A null
        // result records nothing.
        ApiResult<UnionAdResponse> apiResult = sendUnionRequest();
        if (apiResult != null) {
            if (apiResult.isSuccess()) {
                AnalyticsReporter.trackDiagnosis(requestInfo.upId, "REQUEST", "request_success", requestTime, "");
            } else {
                if (apiResult.getData() != null && apiResult.getData().getErrorCode() != 0) {
                    AnalyticsReporter.trackDiagnosis(requestInfo.upId, "REQUEST", "request_error", requestTime, apiResult.getData().getErrorCode() + "");
                } else {
                    AnalyticsReporter.trackDiagnosis(requestInfo.upId, "REQUEST", "request_error", requestTime, apiResult.getError().name());
                }
            }
        }

        return apiResult;
    }

    public ApiResult<UnionAdResponse> sendUnionRequest() {
        return execute(context2, SOURCE_UNION, REQUEST_PARAM);
    }

    @Override
    public HttpRequest buildRequest() {
        HttpRequest httpRequest = HttpRequest.create(url);
        httpRequest.setMethod(HttpRequest.Method.POST);
        httpRequest.addBodyParam("Content-Type", CONTENT_TYPE_FORM);
        // Device, user, app, impression, SDK and context data all go into one JSON object. Its
        // string is passed to NativeUtils.a, and the result travels as the clientInfo query
        // parameter.
        JSONObject paramObject = new JSONObject();
        putSafely(paramObject, KEY_DEVICE_INFO, ReportInfoBuilder.buildDeviceInfo(context2, timeOffset, elapsedStart));
        putSafely(paramObject, KEY_USER_INFO, ReportInfoBuilder.buildCommonUserInfo(context2));
        putSafely(paramObject, KEY_APP_INFO, ReportInfoBuilder.buildApplicationInfo(context2));
        putSafely(paramObject, KEY_IMP_REQUESTS, buildImpRequest());
        putSafely(paramObject, KEY_AD_SDK_INFO, buildAdSdkInfo());
        putSafely(paramObject, KEY_CONTEXT, RequestContextBuilder.buildContext(context2, requestInfo.unionSdkRequestType));
        // Integer division turns the start time into whole seconds, so 10,000,999 ms becomes
        // 10,000.
        putSafely(paramObject, KEY_TIMESTAMP, (timeOffset + elapsedStart) / 1000);
        String encodedParam = NativeUtils.a(paramObject.toString());
        httpRequest.addQueryParam(KEY_CLIENT_INFO, encodedParam);

        // upId, a fixed v of "2.2" and a nonce from IdGenerator are sent as plain query parameters
        // beside clientInfo.
        httpRequest.addQueryParam(KEY_UP_ID, requestInfo.upId);
        httpRequest.addQueryParam(KEY_VERSION_PARAM, String.valueOf(2.2));
        httpRequest.addQueryParam(KEY_NONCE, IdGenerator.generateNonce());


        if (SdkGlobals.isDebugOn()) {
            Logger.debug(TAG2, "request is : ", httpRequest.toString());
        }

        return httpRequest;
    }

    @Override
    public UnionAdResponse parseBody(String body) {
        // A successful response with extra info turns analytics reporting on or off by its
        // diagnosis flag, which defaults to on when the flag is absent. Any exception, including
        // from a null parse result, is recorded as request_exception and makes the method return
        // null.
        try {
            UnionAdResponse unionResponse = UnionAdResponse.parse(body);
            if (unionResponse.isSuccess() && unionResponse.getExtraInfo() != null) {
                boolean diagnosis = unionResponse.getExtraInfo().optBoolean("diagnosis", true);
                AnalyticsReporter.setEnabled(diagnosis);
            }
            return unionResponse;
        } catch (Exception e) {
            Logger.error(TAG2, "parseHttpResponse Exception:", e);
            AnalyticsReporter.trackDiagnosis(requestInfo.upId, "REQUEST", "request_exception", requestTime, e.getMessage());
            return null;
        }
    }

    @Override
    public void onResponse(NetworkResponse response, long requestTime) {
        // Only a non-null response with an unsuccessful status is recorded, as http_error with its
        // status code. The diagnosis uses the requestTime parameter, not the field set in
        // performRequest.
        super.onResponse(response, requestTime);
        if (response != null && !response.isSuccessful()) {
            Logger.error(TAG2, "http response is null");
            AnalyticsReporter.trackDiagnosis(requestInfo.upId, "REQUEST", "http_error", requestTime, "responseCodeError"+" : "+response.getStatusCode());
        }
    }

    @Override
    public String getTag() {
        return TAG2;
    }
}
