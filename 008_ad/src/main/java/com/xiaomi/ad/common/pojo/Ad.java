/*
 * Wraps one ad record from JSON: an ad type code plus a nested JSON string stored under the key
 * "value". deserialize builds the wrapper, and toSpecificAdInfo then parses the nested string into
 * a typed ad object.
 */
package com.xiaomi.ad.common.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.miui.zeus.mimo.sdk.Logger;
import com.xiaomi.ad.entity.contract.AdInfoEntityBase;
import com.xiaomi.ad.entity.contract.GsonEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

public class Ad extends GsonEntityBase {

    private static final String TAG = "Ad";
    @Expose
    public AdType adType;
    @Expose
    @SerializedName("value")
    private String adJson;

    /**
     * Only AD_NATIVE is handled. Every other type returns null, as does a parse that throws, since
     * the exception is logged and swallowed.
     */
    public AdInfoEntityBase toSpecificAdInfo() {
        try {
            if (adType == AdType.AD_NATIVE) {
                return NativeAdInfo.deserialize(adJson);
            }
            Logger.debug(TAG, "unknown type : " + adType);
        } catch (Exception e) {
            Logger.error(TAG, "toSpecificAdInfo exception:", e);
        }
        return null;
    }

    public static Ad deserialize(String s) {
        return GsonUtils.fromJsonString(Ad.class, s, TAG);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
