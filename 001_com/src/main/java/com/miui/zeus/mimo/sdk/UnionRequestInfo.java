/*
 * Holds the parameters of one ad request together with a callback. toString renders upId, adCount
 * and unionSdkRequestType as a JSON string and leaves the callback out.
 */
package com.miui.zeus.mimo.sdk;

import org.json.JSONObject;

public class UnionRequestInfo {
    private static final String TAG = "u1";
    private static final String KEY_UP_ID = "upId";
    private static final String KEY_AD_COUNT = "adCount";
    private static final String KEY_UNION_SDK_REQUEST_TYPE = "unionSdkRequestType";
    private static final int DEFAULT_AD_COUNT = 1;
    public AdRequestCallback request;
    public String upId;
    /**
     * Defaults to one ad when the caller sets no count.
     */
    public int adCount = DEFAULT_AD_COUNT;
    public String unionSdkRequestType;

    @Override
    public String toString() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so an unset upId or request
            // type is simply absent from the output.
            jsonObject.put(KEY_UP_ID, upId);
            jsonObject.put(KEY_AD_COUNT, adCount);
            jsonObject.put(KEY_UNION_SDK_REQUEST_TYPE, unionSdkRequestType);
        } catch (Exception e) {
            Logger.error(TAG, "toString():", e);
        }
        // If a put throws, the object built so far is still returned; only a failed constructor
        // leaves it null and yields "".
        if (jsonObject != null) {
            return jsonObject.toString();
        }else {
            return "";
        }

    }
}
