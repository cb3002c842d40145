/*
 * Builds and sends the ad HTTP request for one AdRequest, turns the reply into an AdResponse and
 * records diagnosis events along the way. request stores the context, the AdRequest and a start
 * time in fields, then calls execute with a fixed key and token. The overridden hooks
 * buildHttpRequest, parseResponse and onHttpResponse read those fields, so each call to request
 * overwrites the state they use. The request is a form POST whose clientInfo parameter holds JSON
 * with device, user, app, impression, SDK and anti-spam context data. Outcomes are tracked as
 * success, server error code, transport error name, HTTP error code or parse exception.
 */
package com.miui.zeus.mimo.sdk.server;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.http.BaseHttpRequest;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;
import com.miui.zeus.mimo.sdk.server.http.HttpResponse;
import com.miui.zeus.mimo.sdk.server.http.HttpResult;
import com.miui.zeus.mimo.sdk.server.http.ParsedResponse;
import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.analytics.DiagnosisTracker;
import com.miui.zeus.mimo.sdk.utils.antispam.AntiSpam;
import com.miui.zeus.mimo.sdk.utils.clientinfo.ClientInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimoAdServer extends BaseHttpRequest {
    private static final String TAG = "MimoAdServer";

    /**
     * Form-encoded body in UTF-8; the JSON travels as the value of a form parameter, not as the
     * body itself.
     */
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_APP_INFO = "appInfo";
    private static final String KEY_IMP_REQUESTS = "impRequests";
    private static final String KEY_CONTEXT = "context";

    private static final String KEY_CLIENT_INFO = "clientInfo";
    private static final String KEY_UP_ID = "upId";
    private static final String KEY_API_VERSION = "v";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_AD_SDK_INFO = "adSdkInfo";
    private static final String KEY_OS = "os";

    private static final String KEY_SDK_VERSION = "version";

    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_ADS_COUNT = "adsCount";

    private static final String FAKE_APP_KEY = "fake_app_key";
    private static final String FAKE_APP_TOKEN = "fake_app_token";

    private AdRequest adRequest;
    private Context context;
    private long requestStartTime;

    /**
     * Package-private, so instances are created only from this package; the base class stores the
     * URL.
     */
    MimoAdServer(String url) {
        super(url);
    }

    public HttpResult<AdResponse> request(Context context, AdRequest request) {
        this.context = context;
        adRequest = request;
        // Every diagnosis event for this request uses this time as its start.
        requestStartTime = System.currentTimeMillis();
        HttpResult<AdResponse> result = requestWithFakeKeys();
        // A null result is returned without any diagnosis event.
        if (result != null) {
            if (result.isSuccessful()) {
                DiagnosisTracker.trackEvent(adRequest.tagId, "REQUEST", "request_success", requestStartTime, "");
            } else if (result.getResult() != null && result.getResult().getErrorCode() != 0) {
                DiagnosisTracker.trackEvent(adRequest.tagId, "REQUEST", "request_error", requestStartTime, result.getResult().getErrorCode() + "");
            } else {
                DiagnosisTracker.trackEvent(adRequest.tagId, "REQUEST", "request_error", requestStartTime, result.getError().name());
            }
        }
        return result;
    }

    /**
     * Protected, so a subclass can override which key and token go to execute.
     */
    protected HttpResult<AdResponse> requestWithFakeKeys() {
        return execute(context, FAKE_APP_KEY, FAKE_APP_TOKEN);
    }

    /**
     * Always one impression entry, made of tagId and adsCount. If building it throws, the
     * exception is logged and the array comes back without it.
     */
    private JSONArray buildImpRequests() {
        JSONArray impRequests = new JSONArray();
        try {
            JSONObject impRequest = new JSONObject();
            impRequest.put(KEY_TAG_ID, adRequest.tagId);
            impRequest.put(KEY_ADS_COUNT, adRequest.adsCount);
            impRequests.put(impRequest);
        } catch (Exception e) {
            Logger.error(TAG, "buildImpRequest exception:", e);
        }
        return impRequests;
    }

    /**
     * Takes the object from ClientInfo and adds the os key to it. A JSONException propagates to
     * the catch in buildHttpRequest.
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = ClientInfo.getDeviceInfo(context);
        deviceInfo.put(KEY_OS, "android");
        return deviceInfo;
    }

    private JSONObject buildAdSdkInfo() {
        JSONObject sdk = new JSONObject();
        try {
            // The SDK version is a fixed string sent in adSdkInfo.
            sdk.put(KEY_SDK_VERSION, "5.0.4");
        } catch (JSONException e) {
            Logger.error(TAG, "buildSdkInfo", e);
        }
        return sdk;
    }

    @Override
    protected HttpRequest buildHttpRequest() {
        HttpRequest request = HttpRequest.create(url);
        request.setMethod(HttpRequest.HttpMethod.POST);

        // An exception stops adding parameters; it is logged, and the partly built request is
        // still returned.
        try {
            JSONObject clientInfo = new JSONObject();
            clientInfo.put(KEY_DEVICE_INFO, buildDeviceInfo());
            clientInfo.put(KEY_USER_INFO, ClientInfo.getUserInfo(context));
            clientInfo.put(KEY_APP_INFO, ClientInfo.getAppInfo(context));
            clientInfo.put(KEY_IMP_REQUESTS, buildImpRequests());
            clientInfo.put(KEY_AD_SDK_INFO, buildAdSdkInfo());
            clientInfo.put(KEY_CONTEXT, AntiSpam.buildContext(context));

            // The whole clientInfo JSON is sent as text in a single form parameter.
            request.addParam(KEY_CLIENT_INFO, clientInfo.toString());
            request.addParam(KEY_UP_ID, adRequest.tagId);
            // String.valueOf(2.1) sends the API version as "2.1".
            request.addParam(KEY_API_VERSION, String.valueOf(2.1));
            request.addHeader("Content-Type", CONTENT_TYPE);

            // The full client info and request are logged only in debug mode.
            if (AppUtils.isDebugMode()) {
                Logger.debug(TAG, "client info : ", clientInfo.toString());
                Logger.debug(TAG, "request is : ", request.toString());
            }
        } catch (Exception e) {
            Logger.error(TAG, "buildHttpRequest exception:", e);
        }
        return request;
    }

    /**
     * Returns null if parsing throws, after logging and tracking the exception message. The
     * diagnosis switch changes only for a successful response that has adSdkInfo; a missing
     * "diagnosis" key leaves tracking enabled.
     */
    protected AdResponse parseAdResponse(String content) {
        try {
            AdResponse adResponse = AdResponse.parse(content);
            if (adResponse.isSuccessful() && adResponse.getAdSdkInfo() != null) {
                DiagnosisTracker.setEnabled(adResponse.getAdSdkInfo().optBoolean("diagnosis", true));
            }
            return adResponse;
        } catch (Exception e) {
            Logger.error(TAG, "parseHttpResponse Exception:" + e);
            DiagnosisTracker.trackEvent(adRequest.tagId, "REQUEST", "request_exception", requestStartTime, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onHttpResponse(HttpResponse httpResponse, long duration) {
        super.onHttpResponse(httpResponse, duration);
        if (httpResponse != null && !httpResponse.isSuccessful()) {
            Logger.error(TAG, "http response is null");
            DiagnosisTracker.trackEvent(adRequest.tagId, "REQUEST", "http_error", requestStartTime, "responseCodeError : " + httpResponse.getResponseCode());
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected ParsedResponse parseResponse(String content) {
        return parseAdResponse(content);
    }
}
