/*
 * Builds the plugin update-check request and turns the server reply into a RemotePlugin.
 * buildHttpRequest POSTs the host package name and version code, the plugin name and current
 * version, the SDK and joiner API versions, and client info. doUpdate sends it through connect
 * with the app key and token, and parseHttpResponse converts the body. PluginManager's
 * DownloadPluginRunnable calls doUpdate and uses the URL, MD5 and force-stop flag.
 */
package com.miui.zeus.pm.manager;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.app.AppUtils;
import com.miui.zeus.utils.AppEnv;
import com.miui.zeus.utils.http.HttpRequest;
import com.miui.zeus.utils.http.ApiResponse;
import com.miui.zeus.utils.http.BaseApiRequest;
import com.miui.zeus.utils.http.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

final class PluginUpdater extends BaseApiRequest<PluginUpdater.RemotePlugin> {
	private static final String TAG = "PluginUpdater";
	private static final String KEY_API_LEVEL = "apiLevel";
    private static final String KEY_HOST_PACKAGE_NAME = "pn";
    private static final String KEY_HOST_PACKAGE_VERSION = "v";
    
    private static final int MAX_RETRY_COUNT = 2;
    
    private PluginUpdaterInfo mPluginUpdaterInfo;
    
	public PluginUpdater(PluginUpdaterInfo pluginUpdaterInfo) {
		super(pluginUpdaterInfo.getUpdateUrl());
		this.mPluginUpdaterInfo = pluginUpdaterInfo;
	}

	@Override
	protected HttpRequest buildHttpRequest() {
        HttpRequest request = HttpRequest.create(mUrl);
        request.setMethod(HttpRequest.Method.POST);

        if (request == null) {
            return null;
        }

        // The API level is always sent as "1".
        request.addParam(KEY_API_LEVEL, "1");

        String packageName = mContext.getPackageName();
        request.addParam(KEY_HOST_PACKAGE_NAME, packageName);
        request.addParam(KEY_HOST_PACKAGE_VERSION, String.valueOf(AppUtils.getVersionCode(mContext)));

        addSdkAndPluginInfo(request);
        addClientInfo(request);

        Logger.debug(getFullTag(), "HttpRequest: " + request.toString());
        return request;
	}

	@Override
	protected RemotePlugin parseHttpResponse(String response) {
		return RemotePlugin.parse(response);
	}
	
	@Override
	protected String getTagPrefix() {
		return TAG;
	}

	public ApiResult<RemotePlugin> doUpdate() {
		if (mPluginUpdaterInfo == null) {
			return null;
		}

		ApiResult<PluginUpdater.RemotePlugin> response = null;
		// With MAX_RETRY_COUNT 2, i goes 0→1 (run), 1→2 (run), then 2<2 stops, so there are at
		// most two attempts.
		for (int i = 0; i++ < MAX_RETRY_COUNT; ) {
			try {
				// Only a thrown exception triggers a retry; an unsuccessful result returns at
				// once. If both attempts throw, null is returned, which PluginManager treats as
				// failure.
				response = connect(AppEnv.getApplicationContext(), mPluginUpdaterInfo.getAppKey(), mPluginUpdaterInfo.getAppToken());
				break;
			} catch (Exception e) {
				Logger.error(getFullTag(), "doUpdate exception", e);
			}
		}
		return response;
	}

	private void addSdkAndPluginInfo(HttpRequest request) {
        request.addParam("pln", mPluginUpdaterInfo.getPluginName());
        // PluginManager sets this version before requesting, and uses 0.0.0 when nothing is
        // installed.
        request.addParam("plv", mPluginUpdaterInfo.getCurrentPluginVersion().toString());
        request.addParam("sv", mPluginUpdaterInfo.getSdkVersion().toString());
        request.addParam("jav", mPluginUpdaterInfo.getSdkJoinerApiVersion().toString());
    }

    private void addClientInfo(HttpRequest request) {
        PluginUpdaterClientInfo clientInfo = new PluginUpdaterClientInfo(mContext, mPluginUpdaterInfo);
        request.addParam("clientInfo", clientInfo.clientInfo());
    }
    
    /**
     * Reply fields: download URL, optional MD5, version string, and whether the host should
     * force-exit after installing.
     */
    public static class RemotePlugin extends ApiResponse {
		public String mPluginUrl;
		public String mMd5;
		public String mVersion;
		public boolean mForceStop;

		private RemotePlugin(String response) throws JSONException {
			super(response);
		}

		@Override
		public boolean hasContent() {
			// A reply counts as having content only with both a URL and a version.
			return !TextUtils.isEmpty(mPluginUrl) && !TextUtils.isEmpty(mVersion);
		}

		@Override
		protected void parse(JSONObject jsonObject) {
			mPluginUrl = jsonObject.optString("url");
			// A missing "url" or "md5" yields an empty string, and a missing "v" yields null; "fs"
			// must equal 1 to set mForceStop.
			mVersion = jsonObject.optString("v", null);
			mForceStop = jsonObject.optInt("fs", 0) == 1;
			mMd5 = jsonObject.optString("md5");
		}

		/**
		 * Any parse failure is logged with the raw body and yields null instead of an exception.
		 */
		public static RemotePlugin parse(String content) {
			try {
				return new RemotePlugin(content);
			} catch (Exception e) {
				Logger.error(TAG, "parse response exception, response: " + content, e);
				return null;
			}
		}
	}

}
